/*
 * Builds one P11Slot per slot ID returned by C_GetSlotList(true), which in PKCS#11 lists only
 * slots holding a token. Release and UpDateData finalize the current slots, closing their
 * sessions, and UpDateData then rebuilds the list.
 */
package watchdata.pkcs.pkcs11;

import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;

public class P11SlotList {
	
	long [] slotIDs;
	P11Slot[] ps;

	public void Release() {
		if(ps!=null){
			for (int i = 0; i < slotIDs.length; i++) {
				ps[i].finalize();
			}
		}
	}
	
	
	public P11SlotList(P11Module p11module) {
		try {
			slotIDs = p11module.getP11Instance().C_GetSlotList(true);
			// With no slots, ps stays null here, while UpDateData leaves an empty array.
			if ( slotIDs.length > 0){
				ps = new P11Slot[slotIDs.length];
				for (int i = 0; i < slotIDs.length; i++) {
					ps[i] = new P11Slot(p11module,slotIDs[i]);
				}
			}
		} catch (PKCS11Exception e) {
			e.printStackTrace();
		}
	}
	
	public void UpDateData(P11Module p11module){
		try {
			if(ps!=null){				
				for (int i = 0; i < slotIDs.length; i++) {	
					ps[i].finalize();
				}				
			}
			slotIDs = p11module.getP11Instance().C_GetSlotList(true);
			ps = new P11Slot[slotIDs.length];
			for (int i = 0; i < slotIDs.length; i++) {
				ps[i] = new P11Slot(p11module,slotIDs[i]);
			}

		} catch (PKCS11Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gives 0 when the slot list call failed before slotIDs was ever set.
	 */
	public long getSlotCount(){
		return slotIDs == null ? 0 : slotIDs.length;
	}
	
	public P11Slot[] getSlotArrary(){
		return ps;
	}
	
}
