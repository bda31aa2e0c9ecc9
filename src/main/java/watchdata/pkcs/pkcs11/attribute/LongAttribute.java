/*
 * Holder for numeric attributes. Setting a value also marks the holder present, so it goes into
 * templates.
 */
package watchdata.pkcs.pkcs11.attribute;

public class LongAttribute
	extends
	Attribute
{
	public LongAttribute( Long type )
	{
		super( type );
	}

	public Long getLongValue()
	{
		return( (Long) m_ckAttribute.pValue );
	}

	public void setLongValue( Long value )
	{
		m_ckAttribute.pValue = value;
		m_present = true;
	}
}
