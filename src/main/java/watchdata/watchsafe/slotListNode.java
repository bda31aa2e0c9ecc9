/*
 * Builds a tree node with one child node per slot that has a token and token info, each named from
 * the token label. It also warns the user through dialogs about low free token memory and about
 * certificates near or past expiry. The constructor creates the children, shows the memory warning
 * and scans each token's certificates. UpdateData rebuilds the children only when it gets a
 * different module whose slot count differs from the last one built. finalize passes cleanup on to
 * each child.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Locale;

import javax.swing.JOptionPane;

import watchdata.pkcs.pkcs11.Objects.P11Certificate;
import watchdata.pkcs.pkcs11.Objects.P11Object;
import watchdata.pkcs.pkcs11.Objects.X509PublicKeyCertificate;
import watchdata.pkcs.pkcs11.P11Module;
import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.P11Slot;
import watchdata.pkcs.pkcs11.P11SlotList;
import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.wrapper.Function;

/***********************************************************************
	包含slotNode的列表,每个slotNode相当于一个store。
	
************************************************************************/

public class slotListNode extends ObjectNode 
{
	/**
	 * Indexed by slot position; an entry stays null when its slot is skipped for lacking a token
	 * or token info.
	 */
	protected slotNode []sn = null;
	protected P11Module m_p11module = null;
	/**
	 * The slot count the children were last built for; UpdateData compares the new module's count
	 * with it.
	 */
	private long m_lOrgSoltCount = 0;
	private ResourceManager rm = ResourceManager.getInstance();

	//获取指向当前jtreebrower的P11Module对象，根据slotList更新所有的slotNode对象
	public void UpdateData(P11Module p11module)
	{
		// The same module object means there is nothing to refresh. The field is replaced before
		// the count check, so a later call with this module also returns early, even if no rebuild
		// happened.
		if(m_p11module == p11module)
		{
			return;
		}
		else
		{
			m_p11module = p11module;
		}
		
		P11SlotList sl = p11module.getSlotList();
		P11Slot []ps = sl.getSlotArrary();
		if( m_lOrgSoltCount != sl.getSlotCount())
		{
			m_lOrgSoltCount = sl.getSlotCount();
			// Old children are cleaned up and removed before the array is reallocated to the new
			// count.
			finalize();
			removeAllChildren();
			sn = new slotNode[(int) m_lOrgSoltCount];
		}
		else
		{
			return;   //如果相等，则无需再添加
		}
		
		for (int i = 0; i < sl.getSlotCount(); i++) 
		{
			if(ps[i].getP11Token() == null || ps[i].getP11Token().getTokenInfo() == null)
				continue;
			String strname = null;
			if(Locale.getDefault().getLanguage().compareTo("zh")==0)
			{
				try {
					// For a zh default locale, the label string is turned back into bytes one char
					// per byte and decoded as gb2312; if decoding throws, strname stays null.
					strname = new String(Function.CharArraryToString(ps[i].getP11Token().getTokenInfo().label).getBytes("ISO-8859-1"), "gb2312");
				} catch (UnsupportedEncodingException ex) {
					ex.printStackTrace();
				}
			}else
			{
				strname = Function.CharArraryToString(ps[i].getP11Token().getTokenInfo().label);
			}
			
			sn[i] = new slotNode(ps[i],strname);//相当于一个store；
			this.insert(sn[i], getChildCount());
		}
	}

	//构造函数
	public slotListNode(P11Module p11module) 
	{
		super(Function.CharArraryToString(p11module.getModuleInfo().manufacturerID), ObjectName.SLOT_LIST);
		P11SlotList sl = p11module.getSlotList();
		P11Slot []ps = sl.getSlotArrary();
		sn = new slotNode[(int) sl.getSlotCount()];
		for (int i = 0; i < sl.getSlotCount(); i++)
		{
			if(ps[i].getP11Token() == null || ps[i].getP11Token().getTokenInfo() == null)
			{
				//It may be removed, it will pop up the null error dialog.
				//So,it don't show info on View.
				continue;
			}
			
			// A token with 5120 or less free private memory shows a warning dialog during
			// construction, once for each such slot.
			if(ps[i].getP11Token().getTokenInfo().ulFreePrivateMemory <= 5120L)
			{
				String mess;
				mess = rm.getString("warning.dialog.content.nospace");
				JOptionPane.showMessageDialog(null, mess, rm.getString("warning.dialog.title"), JOptionPane.WARNING_MESSAGE);
			}
			
			String strname = null;
			if(Locale.getDefault().getLanguage().compareTo("zh")==0)
			{
				try {
					strname = new String(Function.CharArraryToString(ps[i].getP11Token().getTokenInfo().label).getBytes("ISO-8859-1"), "gb2312");
				} catch (UnsupportedEncodingException ex) {
					ex.printStackTrace();
				}
			}else
			{
				strname = Function.CharArraryToString(ps[i].getP11Token().getTokenInfo().label);
			}
			
			sn[i] = new slotNode(ps[i],strname);
			this.insert(sn[i], getChildCount());
			scanCerts(ps[i].getP11Token());
		}
		m_p11module = p11module;
	}

	private void scanCerts(P11Token p11Token)
	{
		boolean rc=false;
		P11Session session;
		
		session = p11Token.getP11Session();
		// Without an open session handle no search can run, so the scan is skipped.
		if(session == null || session.getSessionHandle() == -1)
		{
			return;
		}
		
		P11Certificate template = new P11Certificate();
		rc = session.findObjectsInit(template);
		if(rc==false)
		{
			return;
		}
		// Objects are fetched one at a time until an empty array comes back. The loop stops early
		// after the first warning or unreadable certificate, so each token shows at most one
		// certificate dialog.
		P11Object []p11Cert = session.findObjects(1);
		while(p11Cert.length>0)
		{
			P11Object p11object = p11Cert[0];
			if(p11object instanceof X509PublicKeyCertificate)
			{
				rc = checkCertNotAfter(p11Token,(X509PublicKeyCertificate)p11object);
				if(rc==false)
					break;
			}
			p11Cert = session.findObjects(1);
		}
		// Reached both after a normal end and after a break, so the search is closed whether or
		// not the loop stopped early.
		session.findObjectsFinal();
	}
	
	private boolean checkCertNotAfter(P11Token p11Token, X509PublicKeyCertificate x509cert)
	{
		X509Certificate x509 = null;
		try {    	  
			byte[] encodedCertificate;
			encodedCertificate = x509cert.getValue().getByteArrayValue();

			CertificateFactory x509CertificateFactory = CertificateFactory.getInstance("X.509");
			x509 = (X509Certificate) x509CertificateFactory.generateCertificate(new ByteArrayInputStream(encodedCertificate));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		if(x509 == null)
		{
			return false;
		}
		
		Date notAft = x509.getNotAfter();
		Date now = new Date();
		// Milliseconds left until notAfter; a negative value means the certificate has already
		// expired.
		long qc = notAft.getTime()-now.getTime();
		
		String mess;
		if(qc<0)
		{
			//Have expired
			mess = rm.getString("warning.dialog.content.certexpired.expired");
		}
		else
		{
			// Truncating divisions turn milliseconds into whole days: 60 days and 23 hours left
			// gives 60 and warns, while 61 days gives 61 and passes.
			qc /= 1000;
			qc /= 60;
			qc /= 60;
			qc /= 24;
			if(qc>60)
			{
				return true; //pass
			}
			else
			{
				//to expire in 2 months
				mess = rm.getString("warning.dialog.content.certexpired");
				// The XXXX placeholder in the message is replaced with the day count.
				mess = mess.replaceFirst("XXXX", Long.toString(qc));
			}
			
		}
		JOptionPane.showMessageDialog(null, mess, rm.getString("warning.dialog.title"), JOptionPane.WARNING_MESSAGE);
		
		// A false result makes scanCerts stop once a dialog has been shown.
		return false;
	}

    public P11Module getP11Module()
    {
    	return m_p11module;
    }
    
	/**
	 * UpdateData calls this directly before rebuilding; each non-null child then releases its
	 * slot.
	 */
	public void finalize() 
	{
		if (sn != null)
		{
			for (int i = 0; i < sn.length; i++) 
			{
				if (sn[i] != null)
					sn[i].finalize();
			}
		}
	}
}
