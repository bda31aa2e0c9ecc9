/*
 * Key objects add the key type and ID attributes to the storage attributes. allocateAttributes
 * creates the two holders and files them in the inherited table under their CKA types.
 * readAttributes fills them from the token after the parent's attributes. The P11Object
 * constructor runs both steps in that order on the most derived object.
 */
package watchdata.pkcs.pkcs11.Objects;

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.attribute.Attribute;
import watchdata.pkcs.pkcs11.attribute.ByteArrayAttribute;
import watchdata.pkcs.pkcs11.attribute.KeyTypeAttribute;
import watchdata.pkcs.pkcs11.wrapper.TokenException;

public class P11Key
	extends
	P11Storage
{
	/* Public types. */
	public interface KeyType
	{
		final Long RSA = Long.valueOf( 0x00000000L );
	}

	/* Protected members (filled by allocateAttributes: no initialisers). */
	protected KeyTypeAttribute m_keyType; // CKA_KEY_TYPE
	protected ByteArrayAttribute m_id; // CKA_ID

	public P11Key()
	{
	}

	protected P11Key(P11Session session, long objectHandle) throws TokenException
	{
		super( session, objectHandle );
	}

	@Override
	protected void allocateAttributes()
	{
		// Must come first, because the parent creates m_attributeTable, which the puts below use.
		super.allocateAttributes();

		m_keyType = new KeyTypeAttribute();
		m_id = new ByteArrayAttribute( Attribute.ID );

		m_attributeTable.put( Attribute.KEY_TYPE, m_keyType );
		m_attributeTable.put( Attribute.ID, m_id );
	}

	@Override
	public void readAttributes( P11Session session )
		throws
		TokenException
	{
		super.readAttributes( session );

		P11Object.getAttributeValue( session, m_objectHandle, m_keyType );
		P11Object.getAttributeValue( session, m_objectHandle, m_id );
	}

	/**
	 * Returns the live holder; callers should check isPresent before using its bytes.
	 */
	public ByteArrayAttribute getId()
	{
		return( m_id );
	}
}
