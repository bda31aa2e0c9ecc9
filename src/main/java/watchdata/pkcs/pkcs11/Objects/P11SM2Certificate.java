/*
 * Models a certificate object whose PKCS#11 object class is CERTIFICATE_SM2, extending P11Storage
 * directly. It carries the same certificate-type and trusted attributes as P11Certificate, with
 * the same table registration and trusted-flag reading. Both constructors stamp the object class
 * as CERTIFICATE_SM2. The static getInstance reads the certificate type behind a handle and, for
 * the X.509 public-key type, returns an X509PublicKeyCertificate rather than an instance of this
 * class; any other or absent type gives null.
 */
package watchdata.pkcs.pkcs11.Objects;

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.attribute.Attribute;
import watchdata.pkcs.pkcs11.attribute.BooleanAttribute;
import watchdata.pkcs.pkcs11.attribute.CertificateTypeAttribute;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;
import watchdata.pkcs.pkcs11.wrapper.TokenException;

public class P11SM2Certificate
	extends
	P11Storage
{
	/* Public types. */
	public interface CertificateType
	{
		final Long X_509_PUBLIC_KEY = Long.valueOf( 0x00000000L );
		final Long X_509_ATTRIBUTE = Long.valueOf( 0x00000001L );
		final Long VENDOR_DEFINED = Long.valueOf( 0x80000000L );
	}

	/* Static methods. */
	protected static void putAttributesInTable( P11SM2Certificate object )
	{
		if( object == null )
		{
			throw new NullPointerException( "Argument \"object\" must not be null." );
		}

		// The table holds references to the holders, so it only reflects real attributes after
		// allocateAttributes has created them.
		object.m_attributeTable.put( Attribute.CERTIFICATE_TYPE, object.m_certificateType );
		object.m_attributeTable.put( Attribute.TRUSTED, object.m_trusted );
	}

	/* Protected members. */
	protected CertificateTypeAttribute m_certificateType;

	protected BooleanAttribute m_trusted;

	/* Public static methods. */
	// Get instance from token.
	public static P11Object getInstance(P11Session session, long objectHandle) throws TokenException
	{
		/* Read certificate type. */
		if( session == null )
		{
			throw new NullPointerException( "Argument \"session\" must not be null." );
		}

		CertificateTypeAttribute certificateTypeAttribute = new CertificateTypeAttribute();

		try
		{

			// The type is read into a throwaway holder so no object is built before the type is
			// known; PKCS11Exception is logged and rethrown.
			P11Object.getAttributeValue( session, objectHandle, certificateTypeAttribute );
		}
		catch (PKCS11Exception exception)
		{
			exception.printStackTrace();
			throw exception;
		}
		Long certificateType = certificateTypeAttribute.getLongValue();

		/* Construct the object according to the certificate type. */
		P11Object newObject = null;


		// Type 0 builds an X509PublicKeyCertificate, while a type of 1, 0x80000000 or a missing
		// attribute leaves the result null.
		if( certificateTypeAttribute.isPresent()
			&& certificateType != null )
		{
			if(certificateType.equals( CertificateType.X_509_PUBLIC_KEY ))
            {
                newObject = X509PublicKeyCertificate.getInstance( session, objectHandle );
            }
		}

		return( newObject );
	}

	public P11SM2Certificate()
	{
		m_certificateType = new CertificateTypeAttribute();
        // This writes through m_objectClass, which the implicit P11Storage constructor must
        // already have set up.
        m_objectClass.setLongValue( ObjectClass.CERTIFICATE_SM2 );
	}

	protected P11SM2Certificate(P11Session session, long objectHandle) throws TokenException
	{
		super( session, objectHandle );

		/* Make sure that the object class is correct. */
		m_objectClass.setLongValue( ObjectClass.CERTIFICATE_SM2 );
	}

    @Override
    protected void allocateAttributes()
    {
        super.allocateAttributes();

        m_certificateType = new CertificateTypeAttribute();
        m_trusted = new BooleanAttribute( Attribute.TRUSTED );

        // Runs after both holders are created, so neither key is registered with a null value.
        putAttributesInTable( this );

    }

    @Override
    public void readAttributes( P11Session session )
            throws
            TokenException
    {
        super.readAttributes( session );

        // Beyond the superclass attributes, only the trusted flag is read; the certificate type is
        // not refreshed here.
        P11Object.getAttributeValue( session, m_objectHandle , m_trusted );
    }
}
