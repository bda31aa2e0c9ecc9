/*
 * Describes a PKCS#11 private key object and builds the right key subclass for a token object
 * handle. getInstance reads only the key type through the session and hands RSA keys to
 * P11RSAPrivateKey; any other type yields null. The protected fields hold the private-key
 * attributes, and putAttributesInTable registers them in the shared attribute table under their
 * attribute type keys. Both constructors set the object class to PRIVATE_KEY.
 */
package watchdata.pkcs.pkcs11.Objects;

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.attribute.Attribute;
import watchdata.pkcs.pkcs11.attribute.BooleanAttribute;
import watchdata.pkcs.pkcs11.attribute.ByteArrayAttribute;
import watchdata.pkcs.pkcs11.attribute.KeyTypeAttribute;
import watchdata.pkcs.pkcs11.attribute.LongAttribute;
import watchdata.pkcs.pkcs11.wrapper.TokenException;

public class P11PrivateKey
	extends
	P11Key
{
	/* Static methods. */
	protected static void putAttributesInTable( P11PrivateKey object )
	{
		// A null object is rejected up front, because every following line dereferences it.
		if( object == null )
		{
			throw new NullPointerException( "Argument \"object\" must not be null." );
		}

		// All eleven fields are stored under their attribute type constants, so a lookup by type
		// reaches the same attribute object the getters return. Whatever each field holds when
		// this runs is what gets stored.
		object.m_attributeTable.put( Attribute.SUBJECT, object.m_subject );
		object.m_attributeTable.put( Attribute.SENSITIVE, object.m_sensitive );
		object.m_attributeTable.put( Attribute.SECONDARY_AUTH, object.m_secondaryAuth );
		object.m_attributeTable.put( Attribute.AUTH_PIN_FLAGS, object.m_authPinFlags );
		object.m_attributeTable.put( Attribute.DECRYPT, object.m_decrypt );
		object.m_attributeTable.put( Attribute.SIGN, object.m_sign );
		object.m_attributeTable.put( Attribute.SIGN_RECOVER, object.m_signRecover );
		object.m_attributeTable.put( Attribute.UNWRAP, object.m_unwrap );
		object.m_attributeTable.put( Attribute.EXTRACTABLE, object.m_extractable );
		object.m_attributeTable.put( Attribute.ALWAYS_SENSITIVE, object.m_alwaysSensitive );
		object.m_attributeTable.put( Attribute.NEVER_EXTRACTABLE, object.m_neverExtractable );
	}

	/* Public static methods. */
	public static P11Object getInstance( P11Session session, long objectHandle )
			throws TokenException
	{
		/* Get the key type to know what kind of object is to be created. */
		if( session == null )
		{
			throw new NullPointerException( "Argument \"session\" must not be null." );
		}

		/* Get key type value. */
		KeyTypeAttribute keyTypeAttribute = new KeyTypeAttribute();

		// Only the key type is fetched here, before any key object exists, because it decides
		// which subclass to build.
		P11Object.getAttributeValue( session, objectHandle, keyTypeAttribute );
		Long keyType = keyTypeAttribute.getLongValue();

		/* Construct the object according to the key type. */
		P11Object newObject = null;

		// Both checks must pass. A missing attribute, an unset value or any key type other than
		// RSA leaves newObject null, so callers must handle a null result.
		if( keyTypeAttribute.isPresent()
			&& keyType != null )
		{
			if( keyType.equals( KeyType.RSA ) )
			{
				// The RSA subclass builds and fills the full object for the same handle.
				newObject = P11RSAPrivateKey.getInstance( session, objectHandle );
			}
		}

		return( newObject );
	}

	/**
	 * The getters return the held attribute objects themselves, so changes made through them are
	 * seen by this key.
	 */
	public BooleanAttribute getSensitive()
	{
		return( m_sensitive );
	}

	public ByteArrayAttribute getSubject()
	{
		return( m_subject );
	}

	public BooleanAttribute getDecrypt()
	{
		return( m_decrypt );
	}

	public BooleanAttribute getSign()
	{
		return( m_sign );
	}

	public BooleanAttribute getSignRecover()
	{
		return( m_signRecover );
	}

	public BooleanAttribute getUnwrap()
	{
		return( m_unwrap );
	}
	/**
	 * Each field stands for the PKCS#11 attribute named beside it.
	 */
	protected ByteArrayAttribute m_subject; // CKA_SUBJECT

	protected BooleanAttribute m_sensitive; // CKA_SENSITIVE
	protected BooleanAttribute m_secondaryAuth; // CKA_SECONDARY_AUTH
	protected LongAttribute m_authPinFlags; // CKA_AUTH_PIN_FLAGS

	protected BooleanAttribute m_decrypt; // CKA_DECRYPT
	protected BooleanAttribute m_sign; // CKA_SIGN
	protected BooleanAttribute m_signRecover; // CKA_SIGN_RECOVER

	protected BooleanAttribute m_unwrap; // CKA_UNWRAP
	protected BooleanAttribute m_extractable; // CKA_EXTRACTABLE
	protected BooleanAttribute m_alwaysSensitive; // CKA_ALWAYS_SENSITIVE
	protected BooleanAttribute m_neverExtractable; // CKA_NEVER_EXTRACTABLE

	/**
	 * Builds a private key without a session or handle, with only the object class set.
	 */
	public P11PrivateKey()
	{
		m_objectClass.setLongValue( ObjectClass.PRIVATE_KEY );
	}

	protected P11PrivateKey(P11Session session, long objectHandle) throws TokenException
	{
		super( session, objectHandle );

		// This is set after the super constructor returns, so the object always ends up with class
		// PRIVATE_KEY.
		m_objectClass.setLongValue( ObjectClass.PRIVATE_KEY );
	}
}
