/*
 * Holds a CK_MECHANISM_INFO record, with its key size range and flags, by reference as passed.
 */
package watchdata.pkcs.pkcs11.Objects;

import watchdata.pkcs.pkcs11.wrapper.CK_MECHANISM_INFO;

public class P11MechanismInfo
{
	protected CK_MECHANISM_INFO m_ckMechanismInfo;

	public P11MechanismInfo(CK_MECHANISM_INFO ckMechanismInfo)
	{
		m_ckMechanismInfo = ckMechanismInfo;
	}
}
