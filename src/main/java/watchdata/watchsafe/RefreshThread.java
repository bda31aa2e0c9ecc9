/*
 * Background poller that watches how many PKCS11 slots with a token present the WatchSAFE module
 * reports, and calls UpdateUI when that number changes. Each pass rereads m_ws.m_p11module, so a
 * module set or replaced later is picked up; while it is null the pass only sleeps. When no token
 * slot is seen, the thread finalizes and reinitializes the library before asking again. The first
 * pass never triggers an update, and any exception is printed and the loop goes on.
 */
package watchdata.watchsafe;

import watchdata.pkcs.pkcs11.P11Module;

public class RefreshThread extends Thread
{
    // ---------------------------- Variable -------------------------------------------------//
    private WatchSAFE m_ws = null;
    /**
     * Set when the slot count differs from the last pass; cleared once UpdateUI has run.
     */
    private boolean m_bRefresh = false;
    /**
     * Slot count seen on the previous pass; because it starts at 0, an empty first reading counts
     * as no change.
     */
    private long m_lCurrentCount = 0;
    /**
     * True until the first pass with a WatchSAFE ends, so the initial count is recorded without
     * calling UpdateUI.
     */
    private boolean m_bFirst = true;

    RefreshThread(WatchSAFE ws)
    {
        this.m_ws = ws;
    }

    @Override
    public void run()
    {
        while (true)
        {
            if (this.m_ws != null)
            {
                try
                {
                    P11Module p11module = m_ws.m_p11module;
                    if (p11module != null)
                    {
                        try
                        {
                            // Passing true asks only for slots with a token present, so inserting
                            // or removing a token changes the count.
                            long[] Slots = p11module.getP11Instance().C_GetSlotList(true);
                            if (Slots.length == this.m_lCurrentCount)
                            {
                                m_bRefresh = false;
                            }
                            else
                            {
                                this.m_lCurrentCount = Slots.length;
                                m_bRefresh = true;
                            }
                            // With no token slots, the library is finalized, given 1.5 s, and
                            // initialized again so that it reads the slots afresh. For example, 0
                            // before and 1 after sets the count to 1 and requests an update.
                            if (Slots != null && Slots.length == 0)
                            {
                                p11module.getP11Instance().C_Finalize(null);
                                Thread.sleep(1500);
                                p11module.getP11Instance().C_Initialize(null);
                                Slots = p11module.getP11Instance().C_GetSlotList(true);
                                if (Slots.length > 0)
                                {
                                    m_bRefresh = true;
                                }
                                this.m_lCurrentCount = Slots.length;
                            }
                            else if (Slots != null && Slots.length > 0)
                            {
                                // With tokens present, the pass waits 3 s more, so together with
                                // the 1.5 s below the poll runs about every 4.5 s.
                                Thread.sleep(3000);
                            }
                            // Example: a count of 1 and then 2 on a later pass sets m_bRefresh and
                            // gives one UpdateUI call; the next pass, still at 2, leaves it
                            // cleared.
                            if (m_bRefresh && !m_bFirst)
                            {
                                this.m_ws.UpdateUI();
                                m_bRefresh = false;
                            }
                        }
                        catch (Exception ex)
                        {
                            // A failing PKCS11 call skips the rest of this pass but still reaches
                            // the sleep below.
                            ex.printStackTrace();
                        }
                    }
                    m_bFirst = false;
                    Thread.sleep(1500);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }
}
