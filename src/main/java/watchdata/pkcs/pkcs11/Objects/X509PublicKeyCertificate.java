/*
 * Certificate object that also holds the DER value and the ID. Both are read from the token after
 * the parent's certificate attributes. Once reading is done, the constructor marks the certificate
 * type as X.509 public key. getSubjectCN parses the stored DER with Bouncy Castle and builds a
 * display name from the subject.
 */
package watchdata.pkcs.pkcs11.Objects;

import java.util.Vector;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Name;

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.attribute.Attribute;
import watchdata.pkcs.pkcs11.attribute.ByteArrayAttribute;
import watchdata.pkcs.pkcs11.wrapper.TokenException;

public class X509PublicKeyCertificate
	extends
	P11Certificate
{
	// Get instance from token.
	public static P11Object getInstance( P11Session session, long objectHandle )
			throws TokenException
	{
		return( new X509PublicKeyCertificate( session, objectHandle ) );
	}

	/* Protected members (filled by allocateAttributes: no initialisers). */
	protected ByteArrayAttribute m_value; // CKA_VALUE, the DER encoding
	protected ByteArrayAttribute m_id; // CKA_ID

	protected X509PublicKeyCertificate(P11Session session, long objectHandle) throws TokenException
	{
		super( session, objectHandle );

		// Runs after every attribute has been read, so this value replaces whatever the token
		// returned and marks the holder present.
		m_certificateType.setLongValue( CertificateType.X_509_PUBLIC_KEY );
	}

	@Override
	protected void allocateAttributes()
	{
		// Parent first, because it creates the table and the certificate-type holder used by the
		// constructor.
		super.allocateAttributes();

		m_value = new ByteArrayAttribute( Attribute.VALUE );
		m_id = new ByteArrayAttribute( Attribute.ID );

		m_attributeTable.put( Attribute.VALUE, m_value );
		m_attributeTable.put( Attribute.ID, m_id );
	}

	@Override
	public void readAttributes( P11Session session )
		throws
		TokenException
	{
		super.readAttributes( session );

		P11Object.getAttributeValue( session, m_objectHandle, m_value );
		P11Object.getAttributeValue( session, m_objectHandle, m_id );
	}

	public ByteArrayAttribute getValue()
	{
		return( m_value );
	}

	public ByteArrayAttribute getId()
	{
		return( m_id );
	}

	// The subject's common name(s); the whole subject without a CN, "unknow" when the value can't be parsed.
	public String getSubjectCN()
	{
		try
		{
			X509CertificateStructure x = X509CertificateStructure.getInstance( new ASN1InputStream( m_value.getByteArrayValue() ).readObject() );
			// getValues returns every CN value in the subject in encoded order, so a subject with
			// two CNs yields both.
			Vector cns = x.getSubject().getValues( X509Name.CN );

			if( cns.isEmpty() )
			{
				// Without a CN, the whole subject is returned in X509Name's string form.
				return( x.getSubject().toString() );
			}
			StringBuffer subjectCN = new StringBuffer( cns.get( 0 ).toString() );
			// The values are joined with single spaces: the CNs "Sign CA" and "Test" give "Sign CA
			// Test".
			for( int i = 1; i < cns.size(); i++ )
			{
				subjectCN.append( ' ' ).append( cns.get( i ).toString() );
			}
			return( subjectCN.toString() );
		}
		catch (Exception exception)
		{
			// Any exception from reading or parsing the value gives this fixed string instead of
			// propagating.
			return( "unknow" );
		}
	}
}
