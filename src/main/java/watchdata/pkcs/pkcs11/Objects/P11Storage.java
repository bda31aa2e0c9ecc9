/*
 * Adds the token flag, private flag and label holders to the attribute table, for subclasses such
 * as P11Key. They are read from the token after the class attribute. The no-argument constructor
 * gives an empty template, and the handle constructor goes through P11Object, which allocates and
 * then reads.
 */
package watchdata.pkcs.pkcs11.Objects;

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.attribute.Attribute;
import watchdata.pkcs.pkcs11.attribute.BooleanAttribute;
import watchdata.pkcs.pkcs11.attribute.CharArrayAttribute;
import watchdata.pkcs.pkcs11.wrapper.TokenException;

public class P11Storage
	extends
	P11Object
{
	/* Protected members (filled by allocateAttributes: no initialisers). */
	protected BooleanAttribute m_token; // CKA_TOKEN
	protected BooleanAttribute m_private; // CKA_PRIVATE
	protected CharArrayAttribute m_label; // CKA_LABEL

	public P11Storage()
	{
	}

	protected P11Storage(P11Session session, long objectHandle) throws TokenException
	{
		super( session, objectHandle );
	}

	@Override
	protected void allocateAttributes()
	{
		// Runs first so that m_attributeTable and the class holder exist before these entries are
		// added.
		super.allocateAttributes();

		m_token = new BooleanAttribute( Attribute.TOKEN );
		m_private = new BooleanAttribute( Attribute.PRIVATE );
		m_label = new CharArrayAttribute( Attribute.LABEL );

		m_attributeTable.put( Attribute.TOKEN, m_token );
		m_attributeTable.put( Attribute.PRIVATE, m_private );
		m_attributeTable.put( Attribute.LABEL, m_label );
	}

	@Override
	public void readAttributes( P11Session session )
		throws
		TokenException
	{
		super.readAttributes( session );

		// Each attribute is read separately, so a missing or sensitive one only leaves that holder
		// not present.
		P11Object.getAttributeValue( session, m_objectHandle, m_token );
		P11Object.getAttributeValue( session, m_objectHandle, m_private );
		P11Object.getAttributeValue( session, m_objectHandle, m_label );
	}

	public CharArrayAttribute getLabel()
	{
		return( m_label );
	}
}
