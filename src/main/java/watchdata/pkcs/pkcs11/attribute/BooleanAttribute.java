/*
 * Holder for a caller-chosen boolean attribute type; it adds no value accessors.
 */
package watchdata.pkcs.pkcs11.attribute;

public class BooleanAttribute
	extends
	Attribute
{
	public BooleanAttribute( Long type )
	{
		super( type );
	}
}
