/*
 * Runs one token operation on its own thread against a WatchSAFE window: either initializing a
 * token with an SO PIN and label, or destroying the key and certificate objects held by an
 * X509Node through a session. The constructor used fixes the operation and run dispatches on it.
 * Both paths disable the window and show status text while working, report the outcome in a
 * dialog, then re-enable the window.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Cursor;

import javax.swing.JOptionPane;

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.wrapper.TokenException;

public class processThread extends Thread implements LanguageChangeListener { 
	private WatchSAFE m_ws = null;
    private ResourceManager rm = ResourceManager.getInstance(); 
    
    /**
     * 1 selects token initialization and 2 certificate deletion; any other value, including the
     * default 0, makes run do nothing.
     */
    private int	m_nprocesstype = 0;

    private P11Token	m_p11token = null;
    private char[]		m_soPin = null;
    private String		m_label = null;
    
    private P11Session	m_session = null;
    private X509Node	m_x509n = null;
    
	processThread(WatchSAFE ws, X509Node x509n, P11Session session){
		m_ws = ws;
		m_x509n = x509n;
		m_session = session;
		m_nprocesstype = 2;
	}
    
	
	processThread(WatchSAFE ws, P11Token p11token, char[] soPin, String label){
		m_ws = ws;
		m_p11token = p11token;
		m_soPin = soPin;
		m_label = label;
		m_nprocesstype = 1;
	}
	
	/**
     * update resource
     */
    public void updateResource() {
    }
	public void run(){
		switch(m_nprocesstype){
		case 1:
			this.inittoken();
			break;
			
		case 2:
			this.delcert();
			break;
		
		default:
			break;
		}
	}

	private void inittoken(){
		// The current cursor is saved here so it can be put back after the wait cursor.
		Cursor cursor = m_ws.getCursor();
		m_ws.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		m_ws.setEnabled(false);		
		m_ws.statusLabel.setText("    " + rm.getString("status.inittoken"));	
		// Success or failure only picks which dialog is shown; either way the window is restored
		// and openModule(null) runs afterwards.
		boolean rc = m_p11token.initToken(m_soPin, null, null, m_label);
		
        if (!rc) {
        	String msg = rm.getString("err.inittoken");
             JOptionPane.showMessageDialog(m_ws, msg, rm.getString("title.inittoken"), JOptionPane.ERROR_MESSAGE);
        }
        else {
        	String msg = rm.getString("msg.inittoken.ok");
            JOptionPane.showMessageDialog(m_ws, msg, rm.getString("title.inittoken"), JOptionPane.INFORMATION_MESSAGE);
        	
        }
        
		m_ws.statusLabel.setText(null);			
		m_ws.setEnabled(true);
		m_ws.setCursor(cursor);	        
        m_ws.openModule(null);
        
	}
	private void delcert(){
		m_ws.setEnabled(false);	
		m_ws.statusLabel.setText("    " + rm.getString("status.delcert"));	

		// Each destroyObject return code is ORed in, so lrv stays 0 only if every attempted
		// deletion returned 0; a TokenException stops further deletions and keeps the codes
		// gathered so far. For example, 0 for the private key and a nonzero code for the
		// certificate give a nonzero lrv and the error dialog.
		long lrv = 0L;
		try {
			if(m_x509n.getPrivateKey() != null){
				lrv = m_session.destroyObject(m_x509n.getPrivateKey().getObjectHandle());
			}
			// A public key handle of 0 is read as no public key object to delete.
			if(0 != m_x509n.getPublicKeyObjectHandle()){
				lrv = lrv | m_session.destroyObject(m_x509n.getPublicKeyObjectHandle());
			}
			if(m_x509n.getX509PublicKeyCertificate() != null){
				lrv = lrv | m_session.destroyObject(m_x509n.getX509PublicKeyCertificate().getObjectHandle());
			}
			
		} catch (TokenException e) {
		}

		m_ws.statusLabel.setText(null);	
		
		// The certificate tree is reloaded only on success; after an error it keeps its current
		// contents.
		if(lrv == 0L){
			JOptionPane.showMessageDialog(m_ws,rm.getString("msg.delcert.ok") , rm.getString("menu.delcert"), JOptionPane.INFORMATION_MESSAGE);
			m_ws.m_mainTree.m_certTree.reload();
		}
		else{
			JOptionPane.showMessageDialog(m_ws,rm.getString("err.delcert") , rm.getString("menu.delcert"), JOptionPane.ERROR_MESSAGE);
		}
		
		m_ws.setEnabled(true);

		
	}
}
