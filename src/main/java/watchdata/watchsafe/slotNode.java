/*
 * Tree node for a single slot: it keeps the P11Slot it was built with, hands it out through
 * getP11Slot, and passes finalize on to it when it is non-null.
 */
package watchdata.watchsafe;

import java.util.Vector;

import watchdata.pkcs.pkcs11.P11Slot;
import watchdata.pkcs.pkcs11.wrapper.Function;

public class slotNode extends ObjectNode 
{
	protected P11Slot m_ps = null;
	protected Vector m_vector = new Vector();
	
	public slotNode(P11Slot ps, String slotName) 
	{
		super(slotName, ObjectName.SLOT_ITEM);
		m_ps = ps;
	}

	private String getLable(P11Slot ps)
	{
		String lable = "UNKNOW";
		if(ps.isPresent())
		{
		    lable = Function.CharArraryToString(ps.getP11Token().getTokenInfo().label);
		}
		else
		{
			lable = Function.CharArraryToString(ps.getSlotInfo().slotDescription);
		}
		return lable;
	}
	
	public P11Slot getP11Slot()
	{
		return m_ps;
	}
	
	public void finalize()
	{
		if(m_ps != null)
		{
		    // Reached from slotListNode.finalize when the slot children are rebuilt or released.
		    m_ps.finalize();
		}
	}
}
