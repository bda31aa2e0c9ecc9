/*
 * Base of the typed attribute holders. Each holder wraps one CK_ATTRIBUTE, whose type is fixed at
 * construction and whose value is read from the module or set for a template, plus a present flag.
 * The constants are the CKA type codes used as keys in the object attribute tables. equals and
 * hashCode work on type and value content, so holders of byte or char arrays compare by their
 * elements.
 */
package watchdata.pkcs.pkcs11.attribute;

import java.util.Arrays;

import watchdata.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;

public abstract class Attribute
{
	/* Attribute types (CKA_*). */
	public static final Long CLASS = Long.valueOf( 0x00000000L );
	public static final Long TOKEN = Long.valueOf( 0x00000001L );
	public static final Long PRIVATE = Long.valueOf( 0x00000002L );
	public static final Long LABEL = Long.valueOf( 0x00000003L );
	public static final Long VALUE = Long.valueOf( 0x00000011L );
	public static final Long CERTIFICATE_TYPE = Long.valueOf( 0x00000080L );
	public static final Long TRUSTED = Long.valueOf( 0x00000086L );
	public static final Long KEY_TYPE = Long.valueOf( 0x00000100L );
	public static final Long SUBJECT = Long.valueOf( 0x00000101L );
	public static final Long ID = Long.valueOf( 0x00000102L );
	public static final Long SENSITIVE = Long.valueOf( 0x00000103L );
	public static final Long ENCRYPT = Long.valueOf( 0x00000104L );
	public static final Long DECRYPT = Long.valueOf( 0x00000105L );
	public static final Long WRAP = Long.valueOf( 0x00000106L );
	public static final Long UNWRAP = Long.valueOf( 0x00000107L );
	public static final Long SIGN = Long.valueOf( 0x00000108L );
	public static final Long SIGN_RECOVER = Long.valueOf( 0x00000109L );
	public static final Long VERIFY = Long.valueOf( 0x0000010AL );
	public static final Long VERIFY_RECOVER = Long.valueOf( 0x0000010BL );
	public static final Long EXTRACTABLE = Long.valueOf( 0x00000162L );
	public static final Long NEVER_EXTRACTABLE = Long.valueOf( 0x00000164L );
	public static final Long ALWAYS_SENSITIVE = Long.valueOf( 0x00000165L );
	public static final Long SECONDARY_AUTH = Long.valueOf( 0x00000200L );
	public static final Long AUTH_PIN_FLAGS = Long.valueOf( 0x00000201L );

	/* Protected members. */
	protected CK_ATTRIBUTE m_ckAttribute;
	/**
	 * Only present holders are copied into templates by getSetAttributes; the flag starts false.
	 */
	protected boolean m_present;

	protected Attribute( Long type )
	{
		m_ckAttribute = new CK_ATTRIBUTE();
		m_ckAttribute.type = type.longValue();
	}

	// The type and value as they go to and come from the module.
	public CK_ATTRIBUTE getCkAttribute()
	{
		// Returns the live record, not a copy, so reads and template building both act on this
		// holder's value.
		return( m_ckAttribute );
	}

	public boolean isPresent()
	{
		return( m_present );
	}

	public void setPresent( boolean present )
	{
		m_present = present;
	}

	// Equal when of the same type and both present with equal values (arrays compared by content).
	@Override
	public boolean equals( Object otherObject )
	{
		if( this == otherObject )
		{
			return( true );
		}
		if( !( otherObject instanceof Attribute ) )
		{
			return( false );
		}
		Attribute other = (Attribute) otherObject;

		// Wrapping each pValue in a one-element array makes deepEquals compare byte[] and char[]
		// by content and other values with equals. For example, two ID holders with bytes {1,2}
		// are equal. A holder that is not present equals only itself, through the identity check
		// above.
		return( m_present && other.m_present
			&& m_ckAttribute.type == other.m_ckAttribute.type
			&& Arrays.deepEquals( new Object[] { m_ckAttribute.pValue }, new Object[] { other.m_ckAttribute.pValue } ) );
	}

	@Override
	public int hashCode()
	{
		// Uses the same wrapping so array values hash by content, matching equals. The type is
		// truncated to int, and presence is left out.
		return( (int) m_ckAttribute.type ^ Arrays.deepHashCode( new Object[] { m_ckAttribute.pValue } ) );
	}
}
