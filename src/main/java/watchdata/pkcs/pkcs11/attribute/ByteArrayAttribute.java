/*
 * Holder for byte-array attributes; the getter casts the raw value, which stays null until filled.
 */
package watchdata.pkcs.pkcs11.attribute;

public class ByteArrayAttribute
	extends
	Attribute
{
	public ByteArrayAttribute( Long type )
	{
		super( type );
	}

	public byte[] getByteArrayValue()
	{
		return( (byte[]) m_ckAttribute.pValue );
	}
}
