/*
 * Builds a private key object from a token handle. Once the inherited constructors have read the
 * attributes, it sets the key type to RSA and marks it present.
 */
package watchdata.pkcs.pkcs11.Objects;

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.wrapper.TokenException;

public class P11RSAPrivateKey
	extends
	P11PrivateKey
{
	// Get instance from token.
	public static P11Object getInstance( P11Session session, long objectHandle )
			throws TokenException
	{
		return( new P11RSAPrivateKey( session, objectHandle ) );
	}

	protected P11RSAPrivateKey(P11Session session, long objectHandle) throws TokenException
	{
		super( session, objectHandle );

		m_keyType.setLongValue( KeyType.RSA );
	}
}
