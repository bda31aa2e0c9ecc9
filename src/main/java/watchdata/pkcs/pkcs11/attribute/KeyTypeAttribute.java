/*
 * LongAttribute fixed to the key-type code, which P11Key uses.
 */
package watchdata.pkcs.pkcs11.attribute;

public class KeyTypeAttribute
	extends
	LongAttribute
{
	public KeyTypeAttribute()
	{
		super( Attribute.KEY_TYPE );
	}
}
