/*
 * LongAttribute fixed to the certificate-type code, CKA_CERTIFICATE_TYPE.
 */
package watchdata.pkcs.pkcs11.attribute;

public class CertificateTypeAttribute
	extends
	LongAttribute
{
	public CertificateTypeAttribute()
	{
		super( Attribute.CERTIFICATE_TYPE );
	}
}
