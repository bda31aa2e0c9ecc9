/*
 * Represents the token in a slot and holds one serial read/write session, opened by init at
 * construction and reopened after initToken. Login queries forward to that session and fall back
 * to false or -1 when it could not be opened. initToken closes the held session, reinitializes the
 * token, optionally sets the PINs through a temporary SO session, then reopens the held session.
 * The remaining methods query token and mechanism details from the native instance by slot ID.
 */
package watchdata.pkcs.pkcs11;

import java.util.Arrays;

import watchdata.pkcs.pkcs11.Objects.P11MechanismInfo;
import watchdata.pkcs.pkcs11.wrapper.CK_MECHANISM_INFO;
import watchdata.pkcs.pkcs11.wrapper.CK_TOKEN_INFO;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Implementation;
import watchdata.pkcs.pkcs11.wrapper.TokenException;

public class P11Token {
	protected CK_TOKEN_INFO m_tokeninfo = null;
	protected P11Slot m_p11slot = null;
	protected P11Session m_session = null;

	public P11Token(P11Slot p11slot) {
		this.m_p11slot = p11slot;
		init();
	}

	/**
	 * Any PKCS11Exception leaves m_session null rather than propagating.
	 */
	private void init() {
		m_tokeninfo = null;
		m_session = null;
		try {
			m_session = P11Session.OpenSession(this,
					P11Session.SessionType.SERIAL_SESSION,
					P11Session.SessionReadWriteBehavior.RW_SESSION, null);
		} catch (PKCS11Exception e) {
			m_session = null;
		}
	}

	public static interface TokenInfoLimit {
		static final int LABEL_MAX = 32;
	}

	/**
	 * Copies at most 32 characters and pads the rest with '\0'; for example "token" gives 5
	 * characters followed by 27 '\0'.
	 */
	public static char[] StringToLabel(String sLabel) {
		int maxlen = TokenInfoLimit.LABEL_MAX;
		char[] cLabel = new char[maxlen];
		Arrays.fill(cLabel, '\0');
		int len = (sLabel.length() > maxlen) ? maxlen : sLabel.length();
		System.arraycopy(sLabel.toCharArray(), 0, cLabel, 0, len);
		return cLabel;
	}

	/**
	 * Keeps everything up to the end of the trimmed text, dropping trailing '\0' and spaces but
	 * not leading ones. "token" followed by 27 '\0' gives "token", and a label that is all '\0'
	 * gives the empty string.
	 */
	public static String LabelToString(char[] cLabel) {
		String sLabel = String.valueOf(cLabel);
		sLabel = sLabel
				.substring(0, sLabel.indexOf(sLabel.trim())
						+ sLabel.trim().length());
		return sLabel;
	}

	public P11Session getP11Session() {
		return m_session;
	}

	public boolean isSoLogin() {
		if (null != m_session)
			return m_session.isSoLogin();
		return false;
	}

	public boolean isUserLogin() {
		if (null != m_session)
			return m_session.isUserLogin();
		return false;
	}

	public long whoLogin() {
		if (null == m_session)
			return -1L;
		return m_session.whoLogin();
	}

	public P11Module getP11Module() {
		return m_p11slot.getP11Module();
	}

	/**
	 * Fetches fresh info on each call; if the call fails, the previously fetched value, or null,
	 * is returned.
	 */
	public CK_TOKEN_INFO getTokenInfo() {
		try {
			m_tokeninfo = m_p11slot.getP11Module().getP11Instance()
					.C_GetTokenInfo(m_p11slot.getSlotID());
		} catch (PKCS11Exception e) {
		}
		return m_tokeninfo;
	}

	public P11Slot getP11Slot() {
		return m_p11slot;
	}

	public boolean initToken(char[] SOpwd, char[] newuserpwd, char[] newSOpwd,
			String label) {
		boolean rc = false;
		boolean bPinsSet = true;
		char[] newlabel = StringToLabel(label);
		long slotid = this.getP11Slot().m_slodid;
		P11Session tmpSession = null;
		PKCS11Implementation p11instance = this.getP11Module()
				.getP11Instance();
		// The held session is closed before C_InitToken, since PKCS#11 rejects token
		// initialization while sessions are open.
		if (m_session != null) {
			m_session.CloseSession();
		}
		try {
			p11instance.C_InitToken(slotid, SOpwd, newlabel);
			tmpSession = P11Session.OpenSession(this,
					P11Session.SessionType.SERIAL_SESSION,
					P11Session.SessionReadWriteBehavior.RW_SESSION, null);
			rc = true;
		} catch (TokenException e) {
			// On failure the held session is reopened and false is returned.
			init();
			return rc;
		}
		if (false == rc)
			return rc;
		if (tmpSession != null) {
			// the SO gives the new token the new user PIN and the new SO PIN
			if (newuserpwd != null || newSOpwd != null)
				bPinsSet = tmpSession.login(P11Session.UserType.SO, SOpwd) == 0L
						&& (newuserpwd == null || tmpSession.initpin(newuserpwd))
						&& (newSOpwd == null || tmpSession.setPin(SOpwd, newSOpwd) == 0L);
			rc = tmpSession.CloseSession();
			if (false == rc)
				return rc;
		}
		init();
		return rc && bPinsSet;
	}

	public P11Mechanism[] getMechanismList() throws TokenException {
		long[] mechanismIdList = m_p11slot.getP11Module().getP11Instance()
				.C_GetMechanismList(m_p11slot.getSlotID());
		P11Mechanism[] mechanisms = new P11Mechanism[mechanismIdList.length];
		for (int i = 0; i < mechanisms.length; i++) {
			mechanisms[i] = new P11Mechanism(mechanismIdList[i]);
		}
		return mechanisms;
	}

	public P11MechanismInfo getMechanismInfo(P11Mechanism mechanism)
			throws TokenException {
		long mechanismCode = mechanism.getMechanismCode();
		CK_MECHANISM_INFO ckMechanismInfo = m_p11slot.getP11Module()
				.getP11Instance().C_GetMechanismInfo(m_p11slot.getSlotID(),
						mechanismCode);
		return new P11MechanismInfo(ckMechanismInfo);
	}

}
