/*
 * Loads a PKCS#11 library by name, runs C_Initialize on it with no arguments, stores its module
 * info and builds a slot list bound to this module. The constructor calls load right away, so a
 * constructed object already holds an initialized instance, its info and a slot list. Any failure
 * during load is printed and rethrown as IOException. updateslots replaces the slot list with a
 * newly built one, and finalize passes cleanup to the wrapper.
 */
package watchdata.pkcs.pkcs11;

import java.io.IOException;

import watchdata.pkcs.pkcs11.wrapper.CK_INFO;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Implementation;

public class P11Module
{
    /**
     * Boolean values that name the two slot filters: slots with a token present, or all slots.
     */
    static public interface SlotRequirement
    {
        static final boolean TOKEN_PRESENT = true;
        static final boolean ALL_SLOTS = false;
    }

    // members
    protected PKCS11Implementation m_P11Instance;
    protected CK_INFO              m_info;
    protected P11SlotList         m_p11slotlist;

    // constructor
    public P11Module(String pkcs11ModuleName) throws IOException
    {
        m_P11Instance = null;
        m_p11slotlist = null;

        // Check arguments
        if((pkcs11ModuleName == null) || (pkcs11ModuleName.length() == 0))
            throw new NullPointerException("Argument \"pkcs11 Module Name\" must not be null.");

        // Create PKCS11 instance
        m_P11Instance = new PKCS11Implementation(pkcs11ModuleName);

        // Load module
        load();
    }

    // intialize and get informations
    private void load() throws IOException
    {
        try
        {
            // Initialize PKCS11 instance.
        	m_P11Instance.C_Initialize(null);
            
            // Get module information
            m_info = m_P11Instance.C_GetInfo();
            
            // Create slot list
            m_p11slotlist = new P11SlotList(this);
        }
        catch (PKCS11Exception e)
        {
            e.printStackTrace();
            throw new IOException("Cannot initialise the PKCS#11 module", e);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new IOException("Cannot initialise the PKCS#11 module", e);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            throw new IOException("Cannot initialise the PKCS#11 module", e);
        }
    }
    
    public void updateslots()
    {
    	// The old list is released before a new one is built from this module, so two lists never
    	// stay live at once.
    	if( m_p11slotlist != null )
    	{
    		m_p11slotlist.Release();
    		m_p11slotlist = null; 
    	}
    	m_p11slotlist = new P11SlotList(this);
    }

    /* finalize
     * 
     * the Java virtual machine calls the finalize() method before it deallocates it
     */
    @Override
    public void finalize()
    {
        if(m_P11Instance != null)
        {
            try
            {
                m_P11Instance.finalize();
            }
            catch (PKCS11Exception e)
            {
                e.printStackTrace();
            }
        }

        // Cleared after finalizing so that getP11Instance then returns null and a repeated
        // finalize call skips the wrapper.
        m_P11Instance = null;
    }

    // get PKCS11 instance
    public PKCS11Implementation getP11Instance()
    {
        return m_P11Instance;
    }
    
    // get module information
    public CK_INFO getModuleInfo()
    {
        return m_info;
    }
    
    public P11SlotList getSlotList()
    {
        return m_p11slotlist;
    }
    
}
