/*
 * Holder for char-array attributes such as the label; it adds no accessors.
 */
package watchdata.pkcs.pkcs11.attribute;

public class CharArrayAttribute
	extends
	Attribute
{
	public CharArrayAttribute( Long type )
	{
		super( type );
	}
}
