/*
 * Describes a PKCS#11 public key object: it allocates, registers and reads the subject plus the
 * encrypt, verify, verify-recover and wrap flags. allocateAttributes creates these attributes and
 * adds them to the shared attribute table. readAttributes then fills each one from the token
 * through the session and the object handle. getInstance reads the key type first and builds a
 * P11RSAPublicKey for RSA keys; for any other type it returns null.
 */
package watchdata.pkcs.pkcs11.Objects;

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.attribute.Attribute;
import watchdata.pkcs.pkcs11.attribute.BooleanAttribute;
import watchdata.pkcs.pkcs11.attribute.ByteArrayAttribute;
import watchdata.pkcs.pkcs11.attribute.KeyTypeAttribute;
import watchdata.pkcs.pkcs11.wrapper.TokenException;

public class P11PublicKey
	extends
	P11Key
{
	/* Static methods. */
	protected static void putAttributesInTable( P11PublicKey object )
	{
		if( object == null )
		{
			throw new NullPointerException( "Argument \"object\" must not be null." );
		}

		// All five fields go into the table under their attribute type keys, so lookups by type
		// find these objects.
		object.m_attributeTable.put( Attribute.SUBJECT, object.m_subject );
		object.m_attributeTable.put( Attribute.ENCRYPT, object.m_encrypt );
		object.m_attributeTable.put( Attribute.VERIFY, object.m_verify );
		object.m_attributeTable.put( Attribute.VERIFY_RECOVER, object.m_verifyRecover );
		object.m_attributeTable.put( Attribute.WRAP, object.m_wrap );
	}

	/* Protected members. */
	protected ByteArrayAttribute m_subject; // CKA_SUBJECT
	protected BooleanAttribute m_encrypt; // CKA_ENCRYPT
	protected BooleanAttribute m_verify; // CKA_VERIFY
	protected BooleanAttribute m_verifyRecover; // CKA_VERIFY_RECOVER
	protected BooleanAttribute m_wrap; // CKA_WRAP

	@Override
	protected void allocateAttributes()
	{
		// The base attributes are created first. The table is filled last, because
		// putAttributesInTable reads the fields assigned just above.
		super.allocateAttributes();

		m_subject = new ByteArrayAttribute( Attribute.SUBJECT );
		m_encrypt = new BooleanAttribute( Attribute.ENCRYPT );
		m_verify = new BooleanAttribute( Attribute.VERIFY );
		m_verifyRecover = new BooleanAttribute( Attribute.VERIFY_RECOVER );
		m_wrap = new BooleanAttribute( Attribute.WRAP );

		putAttributesInTable( this );
	}

	@Override
	public void readAttributes( P11Session session )
		throws
		TokenException
	{
		super.readAttributes( session );

		// The base attributes are read first. Then each public-key attribute is fetched by its own
		// call on m_objectHandle, and a failing call ends reading with a TokenException.
		P11Object.getAttributeValue( session, m_objectHandle, m_subject );

		P11Object.getAttributeValue( session, m_objectHandle, m_encrypt );
		P11Object.getAttributeValue( session, m_objectHandle, m_verify );
		P11Object.getAttributeValue( session, m_objectHandle, m_verifyRecover );

		P11Object.getAttributeValue( session, m_objectHandle, m_wrap );
	}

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

		P11Object.getAttributeValue( session, objectHandle, keyTypeAttribute );
		Long keyType = keyTypeAttribute.getLongValue();

		/* Construct the object according to the key type. */
		P11Object newObject = null;

		// A missing key type or any type other than RSA leaves newObject null.
		if( keyTypeAttribute.isPresent()
			&& keyType != null )
		{
			if( keyType.equals( KeyType.RSA ) )
			{
				newObject = P11RSAPublicKey.getInstance( session, objectHandle );
			}
		}

		return( newObject );
	}

	public P11PublicKey()
	{
		m_objectClass.setLongValue( ObjectClass.PUBLIC_KEY );
	}

	protected P11PublicKey(P11Session session, long objectHandle) throws TokenException
	{
		super( session, objectHandle );

		// This is set after the super constructor returns, so the object always ends up with class
		// PUBLIC_KEY.
		m_objectClass.setLongValue( ObjectClass.PUBLIC_KEY );
	}
}
