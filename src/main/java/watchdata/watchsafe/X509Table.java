/*
 * Shows an X.509 certificate as a read-only two-column Swing table of field names and values, and
 * reacts to language changes and row clicks. Either certificate constructor re-parses the DER
 * bytes with the Java CertificateFactory, appends up to ten rows in a fixed order, fixes the
 * column widths and then calls jbInit, which needs m_watchSafe already assigned. A click on a row
 * sends that row's value to the WatchSAFE details pane; issuer and subject are split into
 * attributes taken from the BouncyCastle structure kept in x. updateResource relabels rows by
 * position, so it depends on the row order that addX509Cert writes.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Name;

import watchdata.pkcs.pkcs11.Objects.X509PublicKeyCertificate;
import watchdata.pkcs.pkcs11.wrapper.Function;

public class X509Table extends JTable implements LanguageChangeListener {
	/** X509 cert-des */
	X509PublicKeyCertificate	m_x509cert		= null;
	/** Java CERT API */
        private X509Certificate		m_x509certex	= null;
	/** WatchSAFE Component */
	WatchSAFE					m_watchSafe		= null;
	
	/**
	 * BouncyCastle view of the certificate, set only inside addX509Cert's second try block;
	 * this_mouseClicked reads the issuer and subject names from it.
	 */
	X509CertificateStructure x = null;
	
	/**
	 * Model behind the table, taken from the JTable in addX509Cert; updateResource rewrites column
	 * 0 of its rows.
	 */
	private DefaultTableModel mTableModel;
	
	/**
	 * Source of localized labels; the certificate constructors register this table with it so that
	 * language changes reach updateResource.
	 */
	private ResourceManager rm = ResourceManager.getInstance();
    /**
     * Replaces both header columns with new ones bound to model columns 0 and 1 under the current
     * language, then rewrites each row's label by its index, which must follow the order
     * addX509Cert adds rows: 0 version through 9 public key. The new columns start at
     * TableColumn's default width, not the 200 and 500 set by the constructors.
     */
    public void updateResource() {
    	TableColumn c1 = getTableHeader().getColumnModel().getColumn(0);
    	TableColumn c2 = getTableHeader().getColumnModel().getColumn(1);
    			
    	getTableHeader().getColumnModel().removeColumn(c1);
    	getTableHeader().getColumnModel().removeColumn(c2);
    	
    	TableColumn TypeColumn = new TableColumn(0);
    	TableColumn ValueColumn = new TableColumn(1);
    	TypeColumn.setHeaderValue(rm.getString("field.type"));
    	ValueColumn.setHeaderValue(rm.getString("field.value"));
    	
    	TableColumnModel columnModel = new DefaultTableColumnModel(); 
    	columnModel.addColumn(TypeColumn);
    	columnModel.addColumn(ValueColumn);
    	setColumnModel(columnModel);
    	
    	int nRow = mTableModel.getRowCount();
    	for(int j = 0; j< nRow; j++)
		{
			String strType ="";
			switch(j)
			{
			case 0:
				strType = rm.getString("field.version");
				break;
			case 1:
				strType = rm.getString("field.sn");
				break;
			case 2:
				strType = rm.getString("field.signalgname");
				break;
			case 3:
				strType = rm.getString("field.issuer");
				break;
			case 4:
				strType = rm.getString("field.subject");
				break;
			case 5:
				strType = rm.getString("field.notbefore");
				break;
			case 6:
				strType = rm.getString("field.notafter");
				break;
			case 7:
				strType = rm.getString("field.hashalgname");
				break;
			case 8:
				strType = rm.getString("field.fingerprint");
				break;
			case 9:
				strType = rm.getString("field.pubencoded");
				break;
				default:
					break;
			}
			mTableModel.setValueAt(strType, j, 0);
		}
    }

	/**
	 * X509 Cert-Table
	 * @param x509cert X509 cert-data
	 * @param watchSafe WatchSAFE Component
	 */
	public X509Table(X509Certificate x509cert, WatchSAFE watchSafe, String strType, String strValue) {
		super(new DefaultTableModel(null, new String []{strType, strValue}));
		rm.addListener(this);
		setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		addX509Cert(x509cert);
        // Rows are filled under subsequent-column resizing; resizing is then switched off so that
        // the preferred widths of 200 and 500 set next are kept as given.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        getColumnModel().getColumn(0).setPreferredWidth(200);
        getColumnModel().getColumn(1).setPreferredWidth(500);
        
		
		// Assigned before jbInit, which reads m_watchSafe to decide whether to touch the token
		// info table.
		m_x509certex = x509cert;
		m_watchSafe = watchSafe;
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * X509-Cert Table
	 * @param x509cert X509 cert data
	 * @param watchSafe WatchSAFE Component
	 */
	public X509Table(X509PublicKeyCertificate x509cert, WatchSAFE watchSafe, String strType, String strValue) {
		super(new DefaultTableModel(null, new String []{strType, strValue}));
		rm.addListener(this);
		setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		addX509Cert(x509cert);
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        getColumnModel().getColumn(0).setPreferredWidth(200);
        getColumnModel().getColumn(1).setPreferredWidth(500);
        
		m_x509cert = x509cert;
		m_watchSafe = watchSafe;
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every cell is read-only, whatever the row or column.
	 */
	public boolean isCellEditable(int row, int column) {
		return false;
	}
	
	/**
	 * Add the X509-des to table
	 * @param x509cert X509 cert-des
	 */
	protected void addX509Cert(X509Certificate x509cert) {
		// Dates are formatted to the second in the JVM default time zone, with no zone marker.
		Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		X509Certificate x509 = null;
		// The model is captured here, since the constructors hand it to the superclass without
		// keeping it.
		mTableModel = (DefaultTableModel)super.getModel();
		try {
	    	// Re-encodes the certificate and re-parses it through CertificateFactory; any failure
	    	// is only printed and leaves x509 null.
	    	byte[] encodedCertificate = x509cert.getEncoded();
			CertificateFactory x509CertificateFactory = CertificateFactory.getInstance("X.509");
			
			x509 = (X509Certificate)x509CertificateFactory.generateCertificate(
					new ByteArrayInputStream(encodedCertificate));
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		// On a parse failure the table keeps zero rows and x stays null.
		if(x509 == null)
			return;
			
		Vector mV = new Vector();
		mV.add(rm.getString("field.version"));
		// getVersion gives 1 to 3, so a version 3 certificate shows as v3.
		mV.add("v"+String.valueOf(x509.getVersion()));
		mTableModel.addRow(mV);
		
		mV = new Vector();
		mV.add(rm.getString("field.sn"));
		// BigInteger.toByteArray gives minimal two's-complement bytes, so a serial of 128 becomes
		// the two bytes 0x00 0x80, leading zero included, before hex conversion.
		mV.add(Function.ByteArraryToHEX(x509.getSerialNumber().toByteArray()));
		mTableModel.addRow(mV);
		
		mV = new Vector();
		mV.add(rm.getString("field.signalgname"));
		mV.add(x509.getSigAlgName());
		mTableModel.addRow(mV);
		
		mV = new Vector();
		mV.add(rm.getString("field.issuer"));
		mV.add(x509.getIssuerDN().toString());
		mTableModel.addRow(mV);
		
		mV = new Vector();
		mV.add(rm.getString("field.subject"));
		mV.add(x509.getSubjectDN().toString());
		mTableModel.addRow(mV);
		
		mV = new Vector();
		mV.add(rm.getString("field.notbefore"));
	    mV.add(formatter.format(x509.getNotBefore()));
	    mTableModel.addRow(mV);
	    
		mV = new Vector();
		mV.add(rm.getString("field.notafter"));
		mV.add(formatter.format(x509.getNotAfter()));
	    mTableModel.addRow(mV);

	    // The seven rows above are already in the model; if anything below throws, the table stops
	    // after the not-after row and the error is only printed.
	    try {
			ByteArrayInputStream bin = new ByteArrayInputStream(x509.getEncoded());
			ASN1InputStream dIn = new ASN1InputStream(bin);
			ASN1Sequence seq = (ASN1Sequence)dIn.readObject(); 
			x = new X509CertificateStructure(seq);          
			// The fingerprint is SHA-1 over the whole DER encoding of the certificate, signature
			// included.
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(x509.getEncoded());

			mV = new Vector();
			mV.add(rm.getString("field.hashalgname"));
			mV.add("SHA-1");
			mTableModel.addRow(mV);

			mV = new Vector();
			mV.add(rm.getString("field.fingerprint"));
			mV.add(Function.ByteArraryToHEX(md.digest()));
			mTableModel.addRow(mV);

			
			mV = new Vector();
			mV.add(rm.getString("field.pubencoded"));
			// Hex of the key re-encoded from inside the subject public key bit string, without the
			// algorithm identifier that the full SubjectPublicKeyInfo carries.
			mV.add(Function.ByteArraryToHEX(x.getSubjectPublicKeyInfo().getPublicKey().getEncoded()));
			mTableModel.addRow(mV);
		}
		catch(Exception ee){
			ee.printStackTrace();
		}

	}

	/**
	 * Add X509-cert des to table
	 * @param x509cert X509 cert des
	 */
	protected void addX509Cert(X509PublicKeyCertificate x509cert)
	{
		Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		X509Certificate x509 = null;
		mTableModel = (DefaultTableModel)super.getModel();
		try
		{
	    	// Certificate bytes come from the PKCS#11 object's value attribute; from here on the
	    	// rows and their order match the other overload, which updateResource relies on.
	    	byte[] encodedCertificate = x509cert.getValue().getByteArrayValue();
			CertificateFactory x509CertificateFactory = CertificateFactory.getInstance("X.509");
			
			x509 = (X509Certificate)x509CertificateFactory.generateCertificate(
					new ByteArrayInputStream(encodedCertificate));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		if(x509 == null)
			return;
			
		Vector mV = new Vector();
		mV.add(rm.getString("field.version"));
		mV.add("v"+String.valueOf(x509.getVersion()));
		mTableModel.addRow(mV);
		
		mV = new Vector();
		mV.add(rm.getString("field.sn"));
		mV.add(Function.ByteArraryToHEX(x509.getSerialNumber().toByteArray()));
		mTableModel.addRow(mV);
		
		mV = new Vector();
		mV.add(rm.getString("field.signalgname"));
		mV.add(x509.getSigAlgName());
		mTableModel.addRow(mV);
		
		mV = new Vector();
		mV.add(rm.getString("field.issuer"));
		mV.add(x509.getIssuerDN().toString());
		mTableModel.addRow(mV);
		
		mV = new Vector();
		mV.add(rm.getString("field.subject"));
		mV.add(x509.getSubjectDN().toString());
		mTableModel.addRow(mV);
		
		mV = new Vector();
		mV.add(rm.getString("field.notbefore"));
	    mV.add(formatter.format(x509.getNotBefore()));
	    mTableModel.addRow(mV);
	    
		mV = new Vector();
		mV.add(rm.getString("field.notafter"));
		mV.add(formatter.format(x509.getNotAfter()));
	    mTableModel.addRow(mV);

	    try
		{
			ByteArrayInputStream bin = new ByteArrayInputStream(x509.getEncoded());
			ASN1InputStream dIn = new ASN1InputStream(bin);
			ASN1Sequence seq = (ASN1Sequence)dIn.readObject(); 
			x = new X509CertificateStructure(seq);          
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(x509.getEncoded());

			mV = new Vector();
			mV.add(rm.getString("field.hashalgname"));
			mV.add("SHA-1");
			mTableModel.addRow(mV);

			mV = new Vector();
			mV.add(rm.getString("field.fingerprint"));
			mV.add(Function.ByteArraryToHEX(md.digest()));
			mTableModel.addRow(mV);

			
			mV = new Vector();
			mV.add(rm.getString("field.pubencoded"));
			mV.add(Function.ByteArraryToHEX(x.getSubjectPublicKeyInfo().getPublicKey().getEncoded()));
			mTableModel.addRow(mV);
		}
		catch(Exception ee){
			ee.printStackTrace();
		}

	}
	
	/**
	 * Builds an empty table on JTable's default model, with no listener registration, no
	 * certificate and no m_watchSafe, so jbInit only adds the mouse listener.
	 */
	public X509Table()
	{
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Installs the click handler for this table; when a WatchSAFE component is set, it also
	 * removes the column header of the main tree's token info table if that table exists.
	 */
	private void jbInit() throws Exception {
		addMouseListener(new X509Table_this_mouseAdapter(this));
		if( m_watchSafe != null)
		{
			// Remove the table head.
			if( m_watchSafe.m_mainTree.GetTokeInfoTable() != null)
				m_watchSafe.m_mainTree.GetTokeInfoTable().RemoveColumnHeader();
		}
		
	}
	
	/**
	 * Builds a read-only text area with one line per name attribute in the order CN, OU, O, L, ST,
	 * C, E, each line holding the label, an equals sign and every value of that attribute joined
	 * by spaces. An absent attribute still gets a line: a name with OU values A and B and no L
	 * gives lines such as OU = A B and L  =.
	 */
	private JTextArea getJText(X509Name xn)
	{
		JTextArea ta = new JTextArea();
		
		 ta.setEditable(false);
 		//CN
 		Vector values = xn.getValues(X509Name.CN);
 		String tmp = "CN =" ;
 		for(int i = 0; i< values.size(); i++){
 			tmp +=" "+values.get(i).toString();
 		}
 		// Round-trips the text through the platform default charset for both encoding and
 		// decoding.
 		ta.append(new String(tmp.getBytes()));
 		ta.append("\n");
 		values = xn.getValues(X509Name.OU);
 		tmp = "OU =" ;
 		for(int i = 0; i< values.size(); i++){
 			tmp +=" "+values.get(i).toString();
 		}
 		ta.append(new String(tmp.getBytes()));
 		ta.append("\n");
 		values = xn.getValues(X509Name.O);
 		tmp = "O  =" ;
 		for(int i = 0; i< values.size(); i++){
 			tmp +=" "+values.get(i).toString();
 		}
 		ta.append(new String(tmp.getBytes()));
 		ta.append("\n");
 		
 		values = xn.getValues(X509Name.L);
 		tmp = "L  =" ;
 		for(int i = 0; i< values.size(); i++){
 			tmp +=" "+values.get(i).toString();
 		}
 		ta.append(new String(tmp.getBytes()));
 		ta.append("\n");
 		
 		values = xn.getValues(X509Name.ST);
 		tmp = "ST =" ;
 		for(int i = 0; i< values.size(); i++){
 			tmp +=" "+values.get(i).toString();
 		}
 		ta.append(new String(tmp.getBytes()));
 		ta.append("\n");

 		values = xn.getValues(X509Name.C);
 		tmp = "C  =" ;
 		for(int i = 0; i< values.size(); i++){
 			tmp +=" "+values.get(i).toString();
 		}
 		ta.append(new String(tmp.getBytes()));
 		ta.append("\n");
 		
 		values = xn.getValues(X509Name.E);
 		tmp = "E  =" ;
 		for(int i = 0; i< values.size(); i++){
 			tmp +=" "+values.get(i).toString();
 		}
 		ta.append(new String(tmp.getBytes()));
 		ta.append("\n");
 		
 		return ta;
	}
	/**
	 * Shows the clicked row in the WatchSAFE details pane, or removes that pane when the click
	 * hits no row, since rowAtPoint then gives -1.
	 */
	void this_mouseClicked(MouseEvent e) {
		int row = rowAtPoint(e.getPoint());		

		if(row>=0)
		{
			// Labels are compared with the current localized strings, which still match because
			// updateResource rewrites column 0 whenever the language changes.
			String value = getModel().getValueAt(row,0).toString();
			JTextArea ta = null;
			if(value.equals(rm.getString("field.issuer")))
			{
				ta = getJText(x.getIssuer());
			}
			else if(value.equals(rm.getString("field.subject")))
			{
				ta = getJText(x.getSubject());
			}
			else {
			ta = new JTextArea();
			ta.append(getModel().getValueAt(row,1).toString());
			}
			ta.setLineWrap(true);
			ta.setEditable(false);
			
			if( m_watchSafe != null)
			{
				m_watchSafe.setDetailsPane(ta);
			}
		}
		else if( m_watchSafe != null)
		{
			m_watchSafe.RemoveDetailsPane();
		}
	}

}
