package watchdata.watchsafe;

import javax.swing.tree.DefaultMutableTreeNode;

public class ObjectNode extends DefaultMutableTreeNode
{
    public static interface ObjectName
    {
        public static String SLOT_LIST    = new String("SLOT_LIST");
        public static String SLOT_ITEM    = new String("SLOT_ITEM");
        public static String SUBCERT_CERT = new String("SUBCERT_CERT");
        public static String X509_CERT    = new String("X509_CERT");
    }
    
    public String m_name = null;

    public ObjectNode(String lable, String name)
    {
        super(lable);
        m_name = new String(name);
    }

    public String getObjectNodeName()
    {
        return m_name;
    }
}
