/*
 * Shows the certificates stored on a PKCS#11 token as a Swing tree and offers delete, export and
 * register actions on them from a right-click popup menu. The constructor or UpdateData hands over
 * the token and the main WatchSAFE window, and initTree then enumerates the token's certificates
 * (and, when the user is logged in, its private keys) into tree nodes. A mouse press first probes
 * that the token is still present, then shows the clicked certificate's details in the main window
 * under the shared mutex. The menu handlers act on the current selection through the token's
 * session. reload discards the group nodes and rebuilds the tree from the token.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;
import com.garbebex.util.wdpkcsutil;

import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Name;

import watchdata.pkcs.pkcs11.Objects.P11Certificate;
import watchdata.pkcs.pkcs11.Objects.P11Key;
import watchdata.pkcs.pkcs11.Objects.P11Object;
import watchdata.pkcs.pkcs11.Objects.P11PrivateKey;
import watchdata.pkcs.pkcs11.Objects.X509PublicKeyCertificate;
import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.attribute.Attribute;
import watchdata.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;

public class CertificateTree extends JTree implements LanguageChangeListener{
	/**
	 * Token whose session is used for every lookup and action; while it is null the constructor
	 * skips building the tree and the menus.
	 */
	protected P11Token m_p11token = null;
	protected  DefaultTreeModel rootTreeModel;
	protected DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
	protected WatchSAFE m_WatchSAFE = null;
	/**
	 * Shared lock held while a certificate detail table is built and installed; SetMutex must be
	 * called before any certificate node is clicked.
	 */
	private Mutex m_mutex = null;
	public void SetMutex(Mutex mutex){
		m_mutex = mutex;
	}
  
	JPopupMenu x509PopupMenu = new JPopupMenu();
	JMenuItem delX509MenuItem = new JMenuItem();
	JMenuItem exportMenuItem = new JMenuItem();
	JMenuItem registerMenuItem = new JMenuItem();
	/**
	 * Group node for certificates paired with a private key that IsPfx accepts. It is created
	 * lazily by initTree and reset to null by reload so that the next build creates a fresh node
	 * under the emptied root.
	 */
	private subCertificateNode youNode = null;
	/**
	 * Group node for certificates with no matching private key, or whose key IsPfx rejects; it is
	 * created and reset the same way as youNode.
	 */
	private subCertificateNode otherNode = null;
	private boolean m_bHasCert = false;
	
	private int m_nX509PublicCertCount = 0;	
	private int m_nX509CertCount = 0;
	public int  GetX509PublicCertCount(){
		return m_nX509PublicCertCount;
	}
	public int  GetX509CertCount(){
		return m_nX509CertCount;
	}
	public boolean HasCert(){
		return m_bHasCert;
	}
	
	private ResourceManager rm = ResourceManager.getInstance();
	private CertificateTree_exportMenuItem_mouseAdapter exportMenuItem_mouseAdapter=null;
  	private CertificateTree_delX509MenuItem_mouseAdapter delX509MenuItem_mouseAdapter = null;
	private CertificateTree_registerMenuItem_mouseAdapter registerMenuItem_mouseAdapter = null;
	public Vector GetVX509(){
		return m_x509s;
	}
	/**
	 * Certificates found on the token in enumeration order; initTree replaces the vector on every
	 * build.
	 */
	private Vector m_x509s = null;
    private Vector m_priKeys = null;
     
  	/**
  	 * Re-reads the menu captions from the resource manager, so an active language change relabels
  	 * the menu items.
  	 */
  	public void updateResource() {
   	   	delX509MenuItem.setText(rm.getString("menu.delcert"));
		exportMenuItem.setText(rm.getString("menu.exportcert"));
		registerMenuItem.setText(rm.getString("menu.registercert"));
		
   	}

	/**
	 * Rebuilds the tree for a different token or window; exceptions from the rebuild are printed
	 * rather than passed to the caller.
	 */
	public void  UpdateData(P11Token p11token,WatchSAFE ws)
	{		
		m_WatchSAFE = ws;
		m_p11token = p11token;
		try
		{

			initTree(p11token);
			reload();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Registers for language changes first, then builds the tree and wires the menus only when a
	 * token is supplied; a null token leaves both the tree and the popup menu unconfigured.
	 */
	public CertificateTree(final P11Token p11token,WatchSAFE ws) 
    {
    	try
        {
			rm.addListener(this);
    	 	m_WatchSAFE = ws;
    		m_p11token = p11token;
			if (m_p11token != null)
			{
				initTree(p11token);
    	         jbInit();
			}
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }
  
  	/**
  	 * Only the export item gets its adapter here. The delete and register adapters are attached or
  	 * detached on each right-click according to the login state and the kind of certificate.
  	 */
  	private void jbInit()throws Exception
	{
    	addMouseListener(new CertificateTree_this_mouseAdapter(this));	
		exportMenuItem_mouseAdapter=new  CertificateTree_exportMenuItem_mouseAdapter(this);
		delX509MenuItem_mouseAdapter=new CertificateTree_delX509MenuItem_mouseAdapter(this);
		registerMenuItem_mouseAdapter=new CertificateTree_registerMenuItem_mouseAdapter(this);

		delX509MenuItem.setText(rm.getString("menu.delcert"));
		x509PopupMenu.add(delX509MenuItem);		
		exportMenuItem.setText(rm.getString("menu.exportcert"));
		exportMenuItem.addMouseListener(exportMenuItem_mouseAdapter);
		x509PopupMenu.add(exportMenuItem);
		registerMenuItem.setText(rm.getString("menu.registercert"));
   	}  

	// A private key whose attribute 2049 ends with "WD" is not treated as a PFX key
 	private boolean IsPfx(P11Session session,P11PrivateKey key)
	{
		boolean bIsPfx=true;

		try
		{
			// Reads one vendor attribute of the key; a PKCS11Exception is ignored and leaves the
			// key classed as PFX.
			CK_ATTRIBUTE[] pTemplateprikey = new CK_ATTRIBUTE[1];
			pTemplateprikey[0] = new CK_ATTRIBUTE();
			pTemplateprikey[0].type = 0x00000801L;
			session.getAttributeValue(key.getObjectHandle(),pTemplateprikey);	
			if (pTemplateprikey[0].pValue !=null )
			{
				String strValue = new String((byte[])pTemplateprikey[0].pValue );
				if ( strValue.endsWith("WD"))
				{
					bIsPfx=false;
				}
			}
		}
		catch(PKCS11Exception e1)
		{
		}

		return bIsPfx;
	}
    /**
     * When the user is logged in, certificates are grouped under two child nodes: one for
     * certificates whose ID matches a private key accepted by IsPfx, and one for all others.
     * Without login every certificate is placed flat under the hidden root.
     */
    public void initTree(P11Token p11token) 
    {
    	boolean rc=false;
    	// JTree.removeAll clears child components only; the node structure is rebuilt further down
    	// and, on a rebuild, has already been emptied by reload.
    	removeAll();
    	P11Session session=p11token.getP11Session();
    	boolean login=p11token.isUserLogin();
    	m_x509s= new Vector();
    	m_priKeys = new Vector();
    	Vector vuuid = new Vector();
    	Vector x509s = new Vector();
 
    	if (session != null && session.getSessionHandle() != -1)
    	{
			long[] p11PubKeyObjectHandle=null;

			try
			{
				// The template selects RSA public keys on the token that may wrap, encrypt and
				// verify. Up to 32 of their handles are collected, and a failure here only leaves
				// the handle array null.
				CK_ATTRIBUTE[] pTemplatepub = new CK_ATTRIBUTE[6];
				pTemplatepub[0] = new CK_ATTRIBUTE();
				pTemplatepub[1] = new CK_ATTRIBUTE();
				pTemplatepub[2] = new CK_ATTRIBUTE();
				pTemplatepub[3] = new CK_ATTRIBUTE();
				pTemplatepub[4] = new CK_ATTRIBUTE();		
				pTemplatepub[5] = new CK_ATTRIBUTE();	
				pTemplatepub[0].type=Attribute.CLASS;
				pTemplatepub[1].type=Attribute.KEY_TYPE;
				pTemplatepub[2].type=Attribute.WRAP;
				pTemplatepub[3].type=Attribute.ENCRYPT;
				pTemplatepub[4].type=Attribute.VERIFY;	
				pTemplatepub[5].type=Attribute.TOKEN;	
	
				pTemplatepub[0].pValue=P11Object.ObjectClass.PUBLIC_KEY;
				pTemplatepub[1].pValue=P11Key.KeyType.RSA;
				pTemplatepub[2].pValue=Boolean.TRUE;
				pTemplatepub[3].pValue=Boolean.TRUE;
				pTemplatepub[4].pValue=Boolean.TRUE;	
				pTemplatepub[5].pValue=Boolean.TRUE;	
  
				rc = session.findObjectsInit(pTemplatepub);
				if (rc == true)
				{
					p11PubKeyObjectHandle = session.findObjectsEx(32);
					session.findObjectsFinal();				
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
	 
		
			//X509 certificates
			rc=session.findObjectsInit(new P11Certificate());
	    	// If the certificate search cannot start, the method returns before a new model is
	    	// installed, so the tree keeps its previous model.
	    	if (rc == false)
	    	{
	    		// an error
		    	return;
	    	}
	    	// Certificates are fetched one at a time until an empty array ends the search;
	    	// findObjectsFinal must close the search before the private-key search can begin.
	    	P11Object[] p11Cert = session.findObjects(1);
	    	while (p11Cert.length > 0)
	    	{
		    	P11Object p11object=p11Cert[0];
		    	if (p11object instanceof X509PublicKeyCertificate)
		    	{
		    		m_x509s.addElement(p11object);
					m_bHasCert = true;
		    	}
		    	p11Cert = session.findObjects(1);
	    	}
	    	session.findObjectsFinal();
			m_nX509PublicCertCount = m_x509s.size();
		
			if (login)
	    	{
				//	Private keys
			    rc=session.findObjectsInit(new P11PrivateKey());	    
			    if (rc == false)
	    	    {
	    	    	// an error
	    	    	return;
	    	    }
			
	     	    P11Object[] p11PrivKey = session.findObjects(1);
	    	    while (p11PrivKey.length > 0)
	    	    {
		    	    P11Object p11object=p11PrivKey[0];
		    	    if (p11object instanceof P11PrivateKey)
		    	    {
		    		    m_priKeys.addElement(p11object);
		    	   	}
		    	    p11PrivKey = session.findObjects(1);
	    	    }
	    	    session.findObjectsFinal();

				int i=0;
				// For each certificate the first private key with an equal ID decides its group,
				// and break stops the search there. If the inner loop runs out, j equals the key
				// count, which files the certificate under otherNode with no key.
				for (i = 0;i<m_x509s.size();i++)
				{
					X509PublicKeyCertificate x=(X509PublicKeyCertificate) m_x509s.get(i);
					int j=0;
					for (j=0;j<m_priKeys.size();j++)
					{
						P11PrivateKey key= (P11PrivateKey) m_priKeys.get(j);
						boolean bIsPfx=IsPfx(session,key);
						if (key.getId().equals(x.getId()))
						{
							if (bIsPfx)				
							{
								if (youNode == null)
								{
									youNode = new subCertificateNode(rm.getString("label.certicate"));
									rootNode.insert(youNode, rootNode.getChildCount());
								}
					 			X509Node xn=null;
								// The public-key handle is paired with the certificate by
								// position, so certificate i takes handle i only while i is below
								// the number of handles found. Otherwise the node is built without
								// a handle.
								if ( p11PubKeyObjectHandle != null && i < p11PubKeyObjectHandle.length)
								{
									xn = new X509Node(x,key,p11PubKeyObjectHandle[i]);
								}
								else
								{
									xn = new X509Node(x,key,bIsPfx);							
								}
								youNode.insert(xn, youNode.getChildCount());						
							}
							else
							{
								if (otherNode == null)
								{
									otherNode = new subCertificateNode(rm.getString("label.other"));
									rootNode.insert(otherNode, rootNode.getChildCount());
								}					
								X509Node xn = null;
								if ( p11PubKeyObjectHandle != null && i < p11PubKeyObjectHandle.length)
								{
									xn = new X509Node(x,key,p11PubKeyObjectHandle[i]);
								}
								else
								{
									xn = new X509Node(x,key,bIsPfx);							
								}
								otherNode.insert(xn, otherNode.getChildCount());
							}
							break;
						}
					}
					if (j>= m_priKeys.size())  // no matching private key
					{
						if (otherNode == null)
						{
							otherNode = new subCertificateNode(rm.getString("label.other"));
							rootNode.insert(otherNode, rootNode.getChildCount());
						}
						X509Node xn=new X509Node(x,null,false);
						otherNode.insert(xn, otherNode.getChildCount());
					}
				}
				// Each entry here gets a node built from its parsed subject CN and the UUID at the
				// same index, and is also appended to m_x509s.
				for (i = 0;i<x509s.size();i++)
				{
					X509Certificate x=(X509Certificate) x509s.get(i);
					String strSubjectDN=GetSubjectCN(x);

					X509Node xn=new X509Node(x,null,(String)vuuid.get(i),strSubjectDN);
					if (otherNode != null )
					{
						otherNode.insert(xn,otherNode.getChildCount());
					}					
					else if (otherNode == null )
					{
						otherNode = new subCertificateNode(rm.getString("label.other"));
						rootNode.insert(otherNode, rootNode.getChildCount());
						otherNode.insert(xn,otherNode.getChildCount());
					}				
					else if ( youNode != null && otherNode != null )
					{
						rootNode.insert(youNode, rootNode.getChildCount());
					}
					m_x509s.addElement(x);
				}
	    	}
	    	else
	    	{
				int i=0;
				for (i = 0;i<m_x509s.size();i++)
				{
					X509PublicKeyCertificate x=(X509PublicKeyCertificate) m_x509s.get(i);				

					X509Node xn=new X509Node(x,null,true);	
					rootNode.insert(xn, rootNode.getChildCount());

				}
				for (i = 0;i<x509s.size();i++)
				{
					X509Certificate x=(X509Certificate) x509s.get(i);
					String strSubjectDN=GetSubjectCN(x);
					X509Node xn=new X509Node(x,null,(String)vuuid.get(i),strSubjectDN);
					rootNode.insert(xn,rootNode.getChildCount());		
					m_x509s.addElement(x);
				}
	    	}
    	}

		// A fresh model wraps the rebuilt root node; the root stays hidden, so the group nodes or
		// certificates appear as the top level.
		rootTreeModel = new DefaultTreeModel(rootNode);
		setModel(rootTreeModel);
        setRootVisible(false);
    }	
  
  // Probes the token with a random request; on failure the module is reloaded
  private boolean CheckIsPresentToken()
  {
	  // A null token or module counts as present, so the click goes on without probing.
	  boolean bIsPresent=true;
	  if (m_p11token == null || m_p11token.getP11Module() == null)
		  return bIsPresent;
	  try
	  {

		  byte[] randomData = new byte[5];
		  // Asks the token for five random bytes only to check that the session still answers. A
		  // PKCS11Exception marks the module for reload and refreshes the main window's UI.
		  m_p11token.getP11Module().getP11Instance().C_GenerateRandom(m_p11token.getP11Session().getSessionHandle(),randomData);
	  }
	  catch(PKCS11Exception ex)
	  {
		  m_WatchSAFE.SetReloadModule(true);
		  m_WatchSAFE.UpdateUI();
		  bIsPresent =false;
	  }
	  return bIsPresent;
  }
    void this_mousePressed(MouseEvent e)
    {

		TreePath tp = getPathForLocation(e.getX(), e.getY());

		if (tp == null)
			return;

		// After a failed probe the click is dropped entirely, and neither the selection nor the
		// panes change.
		if (CheckIsPresentToken() == false)
			return;
		setSelectionPath(tp);

		// Any mouse button toggles expansion of the clicked path before the node is inspected.
		if (isExpanded(tp) )
			collapsePath(tp);
	   	else
	    	expandPath(tp);	                
		Object[] nodes = tp.getPath();
		ObjectNode objNode = (ObjectNode)nodes[nodes.length - 1];
		if (m_WatchSAFE != null)
		{
     		m_WatchSAFE.RemoveInfoPane();
			m_WatchSAFE.RemoveDetailsPane();
		}
		// Only certificate nodes show details and the popup; a group node just expands or
		// collapses.
		if ( objNode.getObjectNodeName().compareTo( ObjectNode.ObjectName.X509_CERT ) == 0 ){

				X509Node x509n = (X509Node) objNode;
				try {
					// The lock covers building the table and handing it to the main window; an
					// interrupt is printed and the table is still built.
					m_mutex.acquire();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			X509Table xt = null;
				// Certificates held as binary data carry a standard X509Certificate, while token
				// objects are shown from their PKCS#11 certificate object.
				if (x509n.IsBinDataCert() )
				{
					xt=new X509Table(x509n.getX509Certificate(),m_WatchSAFE,
								rm.getString("field.type"), rm.getString("field.value"));
				}
				else
				{
					xt=new X509Table(x509n.getX509PublicKeyCertificate(),m_WatchSAFE,
								rm.getString("field.type"), rm.getString("field.value"));
				}
	
			if (m_WatchSAFE != null)
			{
				m_WatchSAFE.setInfoPane(xt);
			}	
				m_mutex.release();			
			x509PopupMenu.setEnabled(m_p11token.getP11Session().isUserLogin());
		    if (e.getButton() == MouseEvent.BUTTON3) 
				{

					// With any login, registering is blocked only for token certificates that are
					// PFX, and deleting needs a user login. With no login, deleting is always
					// disabled.
					if (m_p11token.getP11Session().isUserLogin() || m_p11token.getP11Session().isSoLogin())
					{
						if(!x509n.IsBinDataCert() && x509n.IsPfx())
						{
							registerMenuItem.setEnabled(false);		
							registerMenuItem.removeMouseListener(registerMenuItem_mouseAdapter);						
						}
						else
						{
							registerMenuItem.setEnabled(true);
							// The adapter is added only while the item reports a single mouse
							// listener, so repeated right-clicks do not attach it twice.
							if (registerMenuItem.getMouseListeners().length == 1)
								registerMenuItem.addMouseListener(registerMenuItem_mouseAdapter);				   			
						}
						if (m_p11token.getP11Session().isUserLogin() )	
						{
							delX509MenuItem.setEnabled(true);
							if (delX509MenuItem.getMouseListeners().length == 1)
									delX509MenuItem.addMouseListener(delX509MenuItem_mouseAdapter);
   						}
						else
						{
							delX509MenuItem.setEnabled(false);
							delX509MenuItem.removeMouseListener(delX509MenuItem_mouseAdapter);
						}
					}
					else
					{
						if(!x509n.IsBinDataCert() && x509n.IsPfx())
						{
							registerMenuItem.setEnabled(false);		
							registerMenuItem.removeMouseListener(registerMenuItem_mouseAdapter);						
						}
						else
						{
							registerMenuItem.setEnabled(true);
							if (registerMenuItem.getMouseListeners().length == 1)
								registerMenuItem.addMouseListener(registerMenuItem_mouseAdapter);				   			
						}
						delX509MenuItem.setEnabled(false);
						delX509MenuItem.removeMouseListener(delX509MenuItem_mouseAdapter);
					}
				 x509PopupMenu.show(this, e.getX(), e.getY());
			}
		}	
    }
	/**
	 * Joins every CN value of the subject, each preceded by a space; a subject with CNs A and B
	 * yields " A B", and one with no CN yields an empty string. A parse failure is printed and an
	 * empty string is returned.
	 */
	private String GetSubjectCN(X509Certificate x509)
	{
   		String strSubjectCN = "";
   		X509CertificateStructure x=null;
    	try
    	{
    		ByteArrayInputStream bin = new ByteArrayInputStream(x509.getEncoded());
    		ASN1InputStream dIn = new ASN1InputStream( bin);
    		ASN1Sequence seq = (ASN1Sequence)dIn.readObject();
    		x = new X509CertificateStructure(seq);	
  
    		if (x != null)
    		{
    	    	Vector v = x.getSubject().getValues(X509Name.CN);
				strSubjectCN = "";
				for (int i =0;i<v.size();i++)
				{
					strSubjectCN += " ";
					strSubjectCN += v.get(i).toString();
				}
				return strSubjectCN;
    		}		
    	}	
    	catch(Exception ee)
    	{
			ee.printStackTrace();
			return strSubjectCN;
		}   
		strSubjectCN = "NULL_PTR";
		return strSubjectCN;
    }
	/**
	 * Both group nodes must be dropped and set to null before initTree runs, because it creates a
	 * group only while its field is null. Otherwise it would add certificates to nodes that are no
	 * longer attached to the root.
	 */
	protected void reload()
	{   
		if (youNode != null )
		{
			youNode.removeAllChildren();
			youNode = null;
		}
		if (otherNode != null )
		{
			otherNode.removeAllChildren();
			otherNode = null;
		}
		m_x509s.removeAllElements();
		m_x509s = null;
      	rootNode.removeAllChildren();
		initTree(m_p11token);  
		m_WatchSAFE.repaint();
		repaint();
	}

	  /**
	   * Installs the selected certificate's DER encoding with the native utility. A zero result
	   * from Install is reported as success, and any other value as failure.
	   */
	  void registerMenuItem_mousePressed(MouseEvent e) 
    {

	    TreePath tp = getSelectionPath();
	    if (tp == null)
    		return;
	    Object[] nodes = tp.getPath();
    	ObjectNode objNode = (ObjectNode)nodes[nodes.length - 1];
		X509Node x509n = (X509Node)objNode;
    	X509Certificate certObj = x509n.getX509Certificate();
    	// Nodes without a standard X509Certificate are ignored.
    	if (certObj == null)
    		return;
		
		long lrv=0;

	  try
	  {
		  byte[] derEncodedCertificate = certObj.getEncoded();		
		  wdpkcsutil wdpkcsutil1 = new wdpkcsutil();
		  lrv = wdpkcsutil1.Install(derEncodedCertificate,derEncodedCertificate.length);
	  }
	  catch(CertificateEncodingException ex)
	  {
		  ex.printStackTrace();
	  }
	  if (0 != lrv)
	  {
		  JOptionPane.showMessageDialog(m_WatchSAFE,rm.getString("err.registercert"), rm.getString("menu.registercert"), JOptionPane.ERROR_MESSAGE);
	  }
	  else
	  {
		  JOptionPane.showMessageDialog(m_WatchSAFE,rm.getString("msg.registercert.ok"), rm.getString("menu.registercert"), JOptionPane.INFORMATION_MESSAGE);
     }
				
    }
  	void exportMenuItem_mousePressed(MouseEvent e) 
    {

	    TreePath tp = getSelectionPath();
	    if (tp == null)
    		return;
	    Object[] nodes = tp.getPath();
    	ObjectNode objNode = (ObjectNode)nodes[nodes.length - 1];
		X509Node x509n = (X509Node)objNode;
    	X509PublicKeyCertificate certObj = x509n.getX509PublicKeyCertificate();
    	if (certObj == null)
    		return;

		// The certificate's value attribute is written to the file unchanged, as raw DER bytes.
		byte[] derEncodedCertificate = certObj.getValue().getByteArrayValue();
    	if (derEncodedCertificate != null)
    	{
			x509PopupMenu.setVisible(false);

			// A null path from the file chooser is treated as a cancelled export, and a message is
			// shown.
			GetFile gf= new GetFile( m_WatchSAFE ,"Select File","Save Certificate File");
			String strPath=gf.getPath();
			if (strPath == null )
			{
				JOptionPane.showMessageDialog(this, rm.getString("err.exportcert"), rm.getString("menu.exportcert"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}  
			try (FileOutputStream fos=new FileOutputStream(strPath))
			{
				fos.write(derEncodedCertificate);
				fos.flush();
				fos.close();
				JOptionPane.showMessageDialog(m_WatchSAFE,rm.getString("msg.exportcert.ok"), rm.getString("menu.exportcert"), JOptionPane.INFORMATION_MESSAGE);

			}			
			catch (IOException ex)
			{
				ex.printStackTrace();
				JOptionPane.showMessageDialog(m_WatchSAFE,rm.getString("err.exportcert"), rm.getString("menu.exportcert"), JOptionPane.ERROR_MESSAGE);
			}    
		}
    	else
    	{
			JOptionPane.showMessageDialog(m_WatchSAFE,rm.getString("err.exportcert"), rm.getString("menu.exportcert"), JOptionPane.INFORMATION_MESSAGE);
		}
		
    }


	void delX509MenuItem_mousePressed(MouseEvent e)
	{
		// Only a left-button press deletes, so a right-click on the menu item does nothing.
		if (e.getButton() != MouseEvent.BUTTON1)
		{
			return;
		}
          
		x509PopupMenu.setVisible(false);

		TreePath tp = getSelectionPath();
		if (tp == null)
			return;

		P11Session session=m_p11token.getP11Session();

		Object[] nodes = tp.getPath();
		ObjectNode objNode = (ObjectNode)nodes[nodes.length - 1];
		X509Node x509n = (X509Node)objNode;
		
		try
		{
			// A binary-data certificate is removed by writing two vendor attributes through the
			// session, keyed by its UUID. A token certificate is deleted on a separate
			// processThread so the event thread is not blocked.
			if (x509n.IsBinDataCert())
			{
				String strUUID = x509n.getCertUUIDToString();
			    CK_ATTRIBUTE[] pAttributesTemplates = new CK_ATTRIBUTE[2];
    			pAttributesTemplates[0] = new CK_ATTRIBUTE();
    			pAttributesTemplates[1] = new CK_ATTRIBUTE();
    			pAttributesTemplates[0].type = 0x8000002AL;
    			pAttributesTemplates[1].type = 0x8000002CL;
			    pAttributesTemplates[0].pValue = null;
    		    pAttributesTemplates[1].pValue = strUUID.getBytes();
			    session.setAttributeValues(pAttributesTemplates);
			}
			else
			{ 		
				processThread delcertth=new processThread(m_WatchSAFE,x509n,session);
				delcertth.start();	
			}
		}					 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
		
	}
}
