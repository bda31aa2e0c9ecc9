/*
 * Base of the token object model. Each object keeps a table from CKA type to attribute holder,
 * built by the overridable allocateAttributes and filled from the token by readAttributes through
 * getAttributeValue. getInstance reads only CKA_CLASS first, then hands the handle to the factory
 * for certificates, public keys, private keys or vendor SM2 certificates, and falls back to a
 * plain object. getSetAttributes turns a template's present attributes into the array that module
 * calls take.
 */
package watchdata.pkcs.pkcs11.Objects;

import java.util.Hashtable;
import java.util.Vector;

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.attribute.Attribute;
import watchdata.pkcs.pkcs11.attribute.LongAttribute;
import watchdata.pkcs.pkcs11.wrapper.CKR_TYPE;
import watchdata.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;
import watchdata.pkcs.pkcs11.wrapper.TokenException;

public class P11Object
{
	/* Public types. */
	public interface ObjectClass
	{
		final Long CERTIFICATE = Long.valueOf( 0x00000001L );
		final Long PUBLIC_KEY = Long.valueOf( 0x00000002L );
		final Long PRIVATE_KEY = Long.valueOf( 0x00000003L );
		final Long CERTIFICATE_SM2 = Long.valueOf( 0x80000001L ); // CKO_VENDOR_DEFINED | 1
	}

	/* Static methods. */
	// Read one attribute; an attribute the object lacks or keeps secret is marked not present.
	public static void getAttributeValue( P11Session session, long objectHandle, Attribute attribute )
		throws
		PKCS11Exception
	{
		try
		{
			session.getAttributeValue( objectHandle, new CK_ATTRIBUTE[] { attribute.getCkAttribute() } );
			attribute.setPresent( true );
		}
		catch (PKCS11Exception exception)
		{
			// Only a missing or sensitive attribute is tolerated; any other module error
			// propagates to the caller and stops the whole read.
			if( exception.getErrorCode() != CKR_TYPE.CKR_ATTRIBUTE_TYPE_INVALID
				&& exception.getErrorCode() != CKR_TYPE.CKR_ATTRIBUTE_SENSITIVE )
			{
				throw exception;
			}
			attribute.setPresent( false );
		}
	}

	// Get instance from token, according to the object class.
	public static P11Object getInstance( P11Session session, long objectHandle )
		throws
		TokenException
	{
		LongAttribute objectClassAttribute = new LongAttribute( Attribute.CLASS );

		P11Object.getAttributeValue( session, objectHandle, objectClassAttribute );
		// If CLASS was not readable, a null here equals none of the constants below, because each
		// comparison is called on the constant; the object then falls through to a plain
		// P11Object.
		Long objectClass = objectClassAttribute.getLongValue();

		P11Object newObject;

		// For example, class 0x00000002 goes to P11PublicKey.getInstance. The chosen constructor
		// reads CLASS again through readAttributes.
		if( ObjectClass.CERTIFICATE.equals( objectClass ) )
		{
			newObject = P11Certificate.getInstance( session, objectHandle );
		}
		else if( ObjectClass.PUBLIC_KEY.equals( objectClass ) )
		{
			newObject = P11PublicKey.getInstance( session, objectHandle );
		}
		else if( ObjectClass.PRIVATE_KEY.equals( objectClass ) )
		{
			newObject = P11PrivateKey.getInstance( session, objectHandle );
		}
		else if( ObjectClass.CERTIFICATE_SM2.equals( objectClass ) )
		{
			newObject = P11SM2Certificate.getInstance( session, objectHandle );
		}
		else
		{
			// Unknown classes still get their CLASS attribute read by the constructor.
			newObject = new P11Object( session, objectHandle );
		}

		return( newObject );
	}

	// The present attributes of the template, for C_FindObjectsInit, C_CreateObject, C_SetAttributeValue.
	public static CK_ATTRIBUTE[] getSetAttributes( P11Object template )
	{
		Vector<CK_ATTRIBUTE> setAttributes = new Vector<CK_ATTRIBUTE>();

		// Hashtable iteration order is unspecified, so the order of the returned array is too.
		for( Attribute attribute : template.m_attributeTable.values() )
		{
			if( attribute.isPresent() )
			{
				setAttributes.addElement( attribute.getCkAttribute() );
			}
		}

		// A template with no present attribute yields an empty array.
		return( setAttributes.toArray( new CK_ATTRIBUTE[setAttributes.size()] ) );
	}

	/* Protected members (filled by allocateAttributes: no initialisers). */
	protected Hashtable<Long, Attribute> m_attributeTable;

	protected LongAttribute m_objectClass; // CKA_CLASS

	/**
	 * Module handle of the object; stays 0 for templates built with the public constructor.
	 */
	protected long m_objectHandle;

	public P11Object()
	{
		// Builds an empty template: holders are allocated but none is present, and nothing is read
		// from a token.
		allocateAttributes();
	}

	protected P11Object(P11Session session, long objectHandle) throws TokenException
	{
		// Set before the calls below, since every readAttributes override reads through
		// m_objectHandle.
		m_objectHandle = objectHandle;

		// Both calls dispatch to the most derived overrides before any subclass constructor body
		// runs. Subclasses can only adjust values after this, as the RSA key classes do with the
		// key type.
		allocateAttributes();
		readAttributes( session );
	}

	protected void allocateAttributes()
	{
		// A fresh table on each call; overrides call this first and then add their own entries.
		m_attributeTable = new Hashtable<Long, Attribute>();

		m_objectClass = new LongAttribute( Attribute.CLASS );

		m_attributeTable.put( Attribute.CLASS, m_objectClass );
	}

	public void readAttributes( P11Session session )
		throws
		TokenException
	{
		P11Object.getAttributeValue( session, m_objectHandle, m_objectClass );
	}

	public long getObjectHandle()
	{
		return( m_objectHandle );
	}
}
