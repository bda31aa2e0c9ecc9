/*
 * Describes one slot: the constructor reads its slot info and, when the token-present flag is set,
 * builds a P11Token, which opens a session. finalize closes every session on the slot at most
 * once.
 */
package watchdata.pkcs.pkcs11;

import watchdata.pkcs.pkcs11.wrapper.CK_SLOT_INFO;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;

public class P11Slot {

	protected long m_slodid = -1;
	protected CK_SLOT_INFO m_slotinfo=null;	
	protected P11Token m_p11token=null;
	protected P11Module	m_p11module=null;
	private boolean m_closed = false;
	/**
	 * If C_GetSlotInfo throws, the fields keep their defaults: slot ID -1, no module and no token.
	 */
	public P11Slot(P11Module p11module ,long slodID) {
		try {
			m_slotinfo = p11module.getP11Instance().C_GetSlotInfo(slodID);
			m_slodid=slodID;
		    m_p11module=p11module;
			if (isPresent() ) {
				m_p11token = new P11Token( this);
			}
		} catch (PKCS11Exception e) {
			e.printStackTrace();
		}
	}
	
	public P11Token getP11Token() {
		return m_p11token;
	}

	public CK_SLOT_INFO getSlotInfo() {
		return m_slotinfo;
	}
	public P11Module getP11Module() {
		return m_p11module;
	}
	
	
	public long getSlotID() {
		return m_slodid;
	}
	
	/* bit 1 of the slot flags: token present */
	public boolean isPresent() {
		if (m_slotinfo != null && (m_slotinfo.flags
				& 1L) != 0) {
			return true;
		} else
			return false;
	}
	@Override
	public void finalize(){
		// m_closed makes the close run once, whether finalize is called by P11SlotList or by the
		// garbage collector.
		if (isPresent() && !m_closed) {
			m_closed = true;
			try {
				m_p11module.getP11Instance().C_CloseAllSessions( m_slodid );
			} catch (PKCS11Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
}
