/*
 * Tree node whose displayed user object is the lable string and which also carries a separate
 * name. ObjectName holds the name constants for slot-list, slot-item and certificate nodes.
 */
package watchdata.watchsafe;

import javax.swing.tree.DefaultMutableTreeNode;

public class ObjectNode extends DefaultMutableTreeNode
{
    public static interface ObjectName
    {
        public static String SLOT_LIST    = "SLOT_LIST";
        public static String SLOT_ITEM    = "SLOT_ITEM";
        public static String SUBCERT_CERT = "SUBCERT_CERT";
        public static String X509_CERT    = "X509_CERT";
    }
    
    public String m_name = null;

    public ObjectNode(String lable, String name)
    {
        super(lable);
        m_name = name;
    }

    /**
     * Returns the name from the constructor, not the displayed label.
     */
    public String getObjectNodeName()
    {
        return m_name;
    }
}
