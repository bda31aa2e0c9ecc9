/*
 * Imports certificates from a user-chosen .cer, .pfx/.p12 or .p7b file into a PKCS#11 token.
 * DownloadCert asks for the file, and for a password when it is a PFX. It picks a FileType from
 * the extension and runs OnDownload. OnDownload reads keys and certificates through CertUtil,
 * skips any already on the token by checking them against m_vX509, and enforces a limit of 15
 * counted in m_npfxcert. OnDownLoadByTemplate builds private-key, public-key and certificate
 * attribute templates and creates them in the logged-in session. Each step reports through the
 * shared m_nRel code, which DownloadCert turns into a dialog and a boolean.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;
import com.garbebex.util.CertUtil;
import com.garbebex.util.FileType;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;

import javax.swing.JOptionPane;

import watchdata.pkcs.pkcs11.Objects.P11Certificate;
import watchdata.pkcs.pkcs11.Objects.P11Key;
import watchdata.pkcs.pkcs11.Objects.P11Object;
import watchdata.pkcs.pkcs11.Objects.X509PublicKeyCertificate;
import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.attribute.Attribute;
import watchdata.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import watchdata.pkcs.pkcs11.wrapper.Function;

/**
 * 证书导入类
 */
public class ImportCert implements LanguageChangeListener {
    private String m_getfiletitle = null; /*<获取文件窗口名称 */
    private String m_getpasswordtitle = null; /*<输入文件密码框名称 */
    /**
     * Set by DownloadCert and handed to CertUtil by OnDownload, so DownloadCert must run first.
     */
    protected String  m_certpath = null;  /*<导入文件路径*/
    /**
     * Only assigned for .pfx/.p12 files; for other types CertUtil receives whatever value is
     * already here, null on a new instance.
     */
    protected String  m_password = null; /*<导入文件密码*/
    /**
     * Assigned at the start of DownloadCert; both import methods reach the token only through this
     * reference's session.
     */
    private P11Token  m_p11token = null; /*<token设备*/
    private ResourceManager rm = ResourceManager.getInstance(); /*<国际化文件管理*/
    /**
     * Read by DownloadCert after OnDownload: 0 shows success, 1 or 3 shows the import error, and 2
     * returns false with no further dialog. The initial -1 also gives false with no dialog when no
     * step sets it.
     */
    private int m_nRel = -1;  /*<证书导入错误码*/
    /**
     * Running certificate count that starts from the constructor value and is compared with 15
     * before each import. It grows by 1 per PFX or CER file and by the whole chain length per P7B,
     * even when the import is then skipped.
     */
    private int m_npfxcert = 0; /* P7B包的证书或者PFX导入的证书 */
    private int m_nbincert = 0; /* Bin是证书 */
    /**
     * Token objects to compare against; entries may be X509PublicKeyCertificate or
     * X509Certificate, and null disables the duplicate check.
     */
    private Vector m_vX509 = null; /* 所有的证书列表  */
    /**
     * Parent component for every dialog in this class.
     */
    private WatchSAFE m_ws = null;
    
	/**
	 * Dialog texts are fetched from rm at the moment each dialog is shown, so there is nothing
	 * cached to refresh here.
	 */
	@Override
	public void updateResource() {
	}
    
    /**
     * 检测是否已经有该证书了
     * @param userCertificate 待循环检测的证书
     * @param bIsShow 存在时是否弹出提示
     * @return true -- 存在
     *         false -- 不存在
     */
    private boolean CheckCertInToken(X509Certificate userCertificate, boolean bIsShow) {
        boolean bIsExists = false;

        try { 	
    		PublicKey currentpubkey  = userCertificate.getPublicKey();

        	// With no list, nothing can match and the method returns false.
        	if (m_vX509 != null)
        	{
        		for (int i = 0; i < m_vX509.size(); i++)
        		{
        			if (m_vX509.get(i) instanceof X509PublicKeyCertificate)
        			{
                		X509PublicKeyCertificate certintoken = (X509PublicKeyCertificate)m_vX509.get(i);
                		// Token certificate objects hold the DER bytes in their value attribute;
                		// they are decoded with the standard X.509 CertificateFactory so keys can
                		// be compared.
                		byte [] encodedCertificate  = certintoken.getValue().getByteArrayValue();
            		   CertificateFactory x509CertificateFactory  = CertificateFactory.getInstance("X.509");
            		   X509Certificate x509 = (X509Certificate) x509CertificateFactory.generateCertificate(new ByteArrayInputStream(encodedCertificate));
                		// Matching on the public key alone means a different certificate for the
                		// same key also counts as present.
                		if ( x509.getPublicKey().equals(currentpubkey) || x509.equals(userCertificate))
                		{
                			bIsExists = true;
                			break;
                		}
        			}
        			else if (m_vX509.get(i) instanceof X509Certificate)
        			{
        				// Plain X509Certificate entries are compared by public key only.
        				if  ( ((X509Certificate) m_vX509.get(i)).getPublicKey().equals(currentpubkey))
                		{
                			bIsExists = true;
                			break;
                		}
        			}
        		}
        	}
		} catch (Exception ex) {
			// Any exception, for example an undecodable token value, ends the scan early; the
			// result stays false unless a match was found before it.
			ex.printStackTrace();
		}     
        
        // The dialog appears only when a match is found and the caller asked for it; P7B chains
        // pass false so they can count duplicates quietly.
        if  ( bIsExists && bIsShow )
        {
        	JOptionPane.showMessageDialog(m_ws, rm.getString("err.existcert"), rm.getString("title.import"), JOptionPane.INFORMATION_MESSAGE);
        }
        return bIsExists;       
    }
    
    /**
     * The counts and list come from the caller; npfxcert is taken as the number of certificates
     * already on the token.
     */
    ImportCert(WatchSAFE ws, int npfxcert, int nbincert, Vector vX509)
    {
    	m_ws = ws ;
    	m_npfxcert = npfxcert;
    	m_nbincert = nbincert;
    	m_vX509 = vX509;
    }
    
    /*
     * 通过Bin文件导入证书
     * @param userCertificate 证书
     */
    private void ImportCertByBinData(X509Certificate userCertificate){
    	// Two-entry template with vendor-specific attribute types: the first carries the DER
    	// certificate and the second a fresh random UUID string.
    	CK_ATTRIBUTE[] pTemplate = new CK_ATTRIBUTE[2];
        UUID uuid=UUID.randomUUID(); 
    	pTemplate[0] = new CK_ATTRIBUTE();
    	pTemplate[1] = new CK_ATTRIBUTE();
    	String strUUID = uuid.toString();
    	pTemplate[0].type = 0x80000028L;
    	pTemplate[1].type = 0x8000002CL;
    	pTemplate[1].pValue = strUUID.getBytes();
        
        try {
        	 pTemplate[0].pValue = userCertificate.getEncoded();
			 // When no user is logged in nothing is written and m_nRel keeps its previous value;
			 // an exception sets it to 1.
			 if (m_p11token.getP11Session().isUserLogin())
			 {
				 m_p11token.getP11Session().setAttributeValues(pTemplate);
				 m_nRel = 0;
			 }
		} catch (Exception ex) {
			ex.printStackTrace();
			m_nRel = 1;
		}

    }

	/**
     * 通过公钥X509证书模板导入证书，私钥默认源文件模板
     * 
     * @param pubkey
     *            公钥
     * @param prikey
     *            私钥，为null时只导入公钥和证书
     * @param userCertificate
     *            X509证书
     * @param bisPfx
     *            是否来自PFX文件
     * @return false 未登录或导入出现异常，否则 true
     */
    private boolean OnDownLoadByTemplate(PublicKey pubkey, PrivateKey prikey, X509Certificate userCertificate, boolean bisPfx) {
        CK_ATTRIBUTE[] pTemplateprikey = null;

        boolean bSuccessed = true;
        boolean bIs1024 = true;

        try {
            // Two random UUIDs are generated: the first becomes the ID and the second the label of
            // all three created objects, which links key pair and certificate on the token.
            UUID uuid = UUID.randomUUID();
            String strUUID = uuid.toString();

            UUID uuid1 = UUID.randomUUID();
            String strUUID1 = uuid1.toString();
            
            // getKeyUsage returns null when the certificate has no key-usage extension. Indices
            // follow X.509: 0 digitalSignature, 1 nonRepudiation, 2 keyEncipherment, 4
            // keyAgreement.
            boolean[] KeyUsage = userCertificate.getKeyUsage();
            CK_ATTRIBUTE[] pTemplatepub = new CK_ATTRIBUTE[10];
            for (int i = 0; i < 10; i++) {
                pTemplatepub[i] = new CK_ATTRIBUTE();
            }

            pTemplatepub[0].type = Attribute.CLASS;
            pTemplatepub[1].type = Attribute.KEY_TYPE;
            pTemplatepub[2].type = Attribute.WRAP;
            pTemplatepub[3].type = 288L; // CKA_MODULUS
            pTemplatepub[4].type = 290L; // CKA_PUBLIC_EXPONENT
            pTemplatepub[5].type = Attribute.ENCRYPT;
            pTemplatepub[6].type = Attribute.VERIFY;
            pTemplatepub[7].type = Attribute.ID;
            pTemplatepub[8].type = Attribute.LABEL;
            pTemplatepub[9].type = Attribute.TOKEN;

            pTemplatepub[0].pValue = P11Object.ObjectClass.PUBLIC_KEY;
            pTemplatepub[1].pValue = P11Key.KeyType.RSA;
            pTemplatepub[2].pValue = Boolean.TRUE;
            // The key is cast to RSAPublicKey; any other key type throws here and ends in the
            // catch with m_nRel 3.
            pTemplatepub[3].pValue = Function.unsignedBigIntergerToByteArray(((RSAPublicKey) pubkey).getModulus());
            // The modulus length in bytes picks the placeholder size used when there is no private
            // key. A 1024-bit key gives 128 bytes and bIs1024 stays true; 256 bytes or any other
            // length sets it false, so a 2048-bit placeholder is used.
            int nLen = Function.unsignedBigIntergerToByteArray(((RSAPublicKey) pubkey).getModulus()).length;
            if (nLen == 128) {
                bIs1024 = true;
            } else if (nLen == 256) {
                bIs1024 = false;
            } else {
                bIs1024 = false;
            }
            pTemplatepub[4].pValue = Function.unsignedBigIntergerToByteArray(((RSAPublicKey) pubkey).getPublicExponent());
            pTemplatepub[5].pValue = Boolean.TRUE;
            pTemplatepub[6].pValue = Boolean.TRUE;
            pTemplatepub[7].pValue = strUUID.getBytes();
            pTemplatepub[8].pValue = strUUID1.getBytes();
            pTemplatepub[9].pValue = Boolean.TRUE;

            // 17 attributes in total, with one extra slot at index 17 only when no private key is
            // supplied.
            int nCount = 17;
            if (prikey == null) {
                nCount++;
            }
            pTemplateprikey = new CK_ATTRIBUTE[nCount];
            for (int i = 0; i < nCount; i++) {
                pTemplateprikey[i] = new CK_ATTRIBUTE();
            }

            pTemplateprikey[0].type = Attribute.CLASS;
            pTemplateprikey[1].type = Attribute.KEY_TYPE;
            pTemplateprikey[2].type = Attribute.UNWRAP;
            pTemplateprikey[3].type = 288L; // CKA_MODULUS
            pTemplateprikey[4].type = 290L; // CKA_PUBLIC_EXPONENT
            pTemplateprikey[5].type = 291L; // CKA_PRIVATE_EXPONENT
            pTemplateprikey[6].type = Attribute.DECRYPT;
            pTemplateprikey[7].type = Attribute.SIGN;
            pTemplateprikey[8].type = 292L; // CKA_PRIME_1
            pTemplateprikey[9].type = 293L; // CKA_PRIME_2
            pTemplateprikey[10].type = 294L; // CKA_EXPONENT_1
            pTemplateprikey[11].type = 295L; // CKA_EXPONENT_2
            pTemplateprikey[12].type = 296L; // CKA_COEFFICIENT
            pTemplateprikey[13].type = Attribute.ID;
            pTemplateprikey[14].type = Attribute.LABEL;
            pTemplateprikey[15].type = Attribute.TOKEN;
            pTemplateprikey[16].type = Attribute.PRIVATE;
            if (prikey == null) {
                pTemplateprikey[17].type = 0x00000801L;
            }

            pTemplateprikey[0].pValue = P11Object.ObjectClass.PRIVATE_KEY;
            pTemplateprikey[1].pValue = P11Key.KeyType.RSA;
            // The public exponent is always taken from the public key, in both branches below.
            pTemplateprikey[4].pValue = Function.unsignedBigIntergerToByteArray(((RSAPublicKey) pubkey).getPublicExponent());
            // The private-exponent slot stays null in both branches; only the CRT fields below
            // receive private key material.
            pTemplateprikey[5].pValue = null;

            if (prikey != null) {
            	
            	// The flags follow the certificate's key usage: unwrap needs keyEncipherment;
            	// decrypt needs keyEncipherment or keyAgreement; sign needs digitalSignature or
            	// nonRepudiation. Without the extension, all three are allowed.
            	if ( KeyUsage != null)
            	{
            		if ( KeyUsage[2] )
            		{
                        pTemplateprikey[2].pValue = Boolean.TRUE;
            		} else
            		{
                        pTemplateprikey[2].pValue = Boolean.FALSE;
            		}

            		
            		if ( KeyUsage[2] ||  KeyUsage[4])
            		{
                        pTemplateprikey[6].pValue = Boolean.TRUE;
            		}
            		else
            		{
                        pTemplateprikey[6].pValue = Boolean.FALSE;
            		}
            		
            		if ( KeyUsage[0] ||  KeyUsage[1])
            		{
                        pTemplateprikey[7].pValue = Boolean.TRUE;
            		}
            		else
            		{
                        pTemplateprikey[7].pValue = Boolean.FALSE;
            		}
            	} else
            	{
            		pTemplateprikey[2].pValue = Boolean.TRUE;
            		pTemplateprikey[6].pValue = Boolean.TRUE;
            		pTemplateprikey[7].pValue = Boolean.TRUE;
            	}
                // OnDownload has already refused PFX keys whose algorithm is not RSA, so this cast
                // expects an RSA key.
                RSAPrivateKey rsaprivatekey = (RSAPrivateKey) prikey;
                pTemplateprikey[3].pValue = Function.unsignedBigIntergerToByteArray(rsaprivatekey.getModulus());

                // Prime factors, their exponents and the coefficient are only available from a CRT
                // key; for other RSA private keys those five slots stay null.
                if (rsaprivatekey instanceof RSAPrivateCrtKey) {
                    RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey) rsaprivatekey;
                    pTemplateprikey[8].pValue = Function.unsignedBigIntergerToByteArray(crtKey.getPrimeP());
                    pTemplateprikey[9].pValue = Function.unsignedBigIntergerToByteArray(crtKey.getPrimeQ());
                    pTemplateprikey[10].pValue = Function.unsignedBigIntergerToByteArray(crtKey.getPrimeExponentP());
                    pTemplateprikey[11].pValue = Function.unsignedBigIntergerToByteArray(crtKey.getPrimeExponentQ());
                    pTemplateprikey[12].pValue = Function.unsignedBigIntergerToByteArray(crtKey.getCrtCoefficient());

                } else {
                    pTemplateprikey[8].pValue = null;
                    pTemplateprikey[9].pValue = null;
                    pTemplateprikey[10].pValue = null;
                    pTemplateprikey[11].pValue = null;
                    pTemplateprikey[12].pValue = null;
                }

            } else {
                // 没有私钥时用随机模数占位
                pTemplateprikey[2].pValue = Boolean.FALSE;
                // With no private key, a random value of 1024 or 2048 bits fills the modulus slot.
                // BigInteger(bits, Random) returns a value from 0 up to 2^bits minus 1, so its
                // byte form can be shorter than 128 or 256 bytes.
                if (bIs1024) {
                    pTemplateprikey[3].pValue = Function.unsignedBigIntergerToByteArray(new BigInteger(1024, new Random()));
                } else {
                    pTemplateprikey[3].pValue = Function.unsignedBigIntergerToByteArray(new BigInteger(2048, new Random()));
                }
                pTemplateprikey[6].pValue = Boolean.FALSE;
                pTemplateprikey[7].pValue = Boolean.FALSE;
                pTemplateprikey[8].pValue = null;
                pTemplateprikey[9].pValue = null;
                pTemplateprikey[10].pValue = null;
                pTemplateprikey[11].pValue = null;
                pTemplateprikey[12].pValue = null;
                // Fills the extra attribute that exists only in this branch.
                pTemplateprikey[17].pValue = "WD".getBytes();
            }

            // ID and label repeat those of the public key, and TOKEN true makes the object persist
            // on the token.
            pTemplateprikey[13].pValue = strUUID.getBytes();
            pTemplateprikey[14].pValue = strUUID1.getBytes();
            pTemplateprikey[15].pValue = Boolean.TRUE;
            pTemplateprikey[16].pValue = Boolean.TRUE;

            // Certificate object template, sharing the ID and label given to the two keys.
            CK_ATTRIBUTE[] pTemplatecert = new CK_ATTRIBUTE[10];
            for (int i = 0; i < 10; i++) {
                pTemplatecert[i] = new CK_ATTRIBUTE();
            }

            pTemplatecert[0].type = Attribute.CLASS;
            pTemplatecert[1].type = Attribute.TOKEN;
            pTemplatecert[2].type = Attribute.CERTIFICATE_TYPE;
            pTemplatecert[3].type = Attribute.ID;
            pTemplatecert[4].type = Attribute.LABEL;
            pTemplatecert[5].type = Attribute.TOKEN;
            pTemplatecert[6].type = Attribute.VALUE;
            pTemplatecert[7].type = 0x00000081L; // CKA_ISSUER
            pTemplatecert[8].type = 0x00000082L; // CKA_SERIAL_NUMBER
            pTemplatecert[9].type = Attribute.SUBJECT;

            pTemplatecert[0].pValue = P11Object.ObjectClass.CERTIFICATE;
            pTemplatecert[1].pValue = Boolean.TRUE;
            pTemplatecert[2].pValue = P11Certificate.CertificateType.X_509_PUBLIC_KEY;
            pTemplatecert[3].pValue = strUUID.getBytes();
            pTemplatecert[4].pValue = strUUID1.getBytes();
            pTemplatecert[5].pValue = Boolean.TRUE;
            pTemplatecert[6].pValue = userCertificate.getEncoded();
            pTemplatecert[7].pValue = userCertificate.getIssuerX500Principal().getEncoded();
            // The serial number is wrapped as a DER INTEGER: tag 0x02, one length byte, then the
            // content. For example, content bytes 12 34 become 02 02 12 34. A single length byte
            // is DER short form, which holds for content up to 127 bytes.
            byte[] bOrgSN = Function.unsignedBigIntergerToByteArray(userCertificate.getSerialNumber());
            // DER INTEGER 编码的序列号
            byte[] bSN = new byte[bOrgSN.length + 2];
            bSN[0] = 0x02;
            bSN[1] = (byte) bOrgSN.length;
            for (int i = 0; i < bOrgSN.length; i++) {
                bSN[2 + i] = bOrgSN[i];
            }
            pTemplatecert[8].pValue = bSN;
            pTemplatecert[9].pValue = userCertificate.getSubjectX500Principal().getEncoded();

            // Without a logged-in user, no object is created and the import counts as failed with
            // m_nRel 1.
            if (m_p11token.getP11Session().isUserLogin()) {

                long rv = 0;
                // Objects are created in order: private key, then public key, then certificate.
                // Each step runs only if the previous one returned a non-zero handle, so a zero
                // handle at any step leaves rv 0 and sets m_nRel to 1.
                long m_priObjectHandle = m_p11token.getP11Session().createObject(pTemplateprikey);

                if (0 != m_priObjectHandle) {
                    rv = m_p11token.getP11Session().createObject(pTemplatepub);
                }

                if (0L != rv) {
                    rv = m_p11token.getP11Session().createObject(pTemplatecert);
                }

                if (0L == rv) { 
                    m_nRel = 1;
                    bSuccessed = false;
                } else {
                    m_nRel = 0;
                }

            } else {
                m_nRel = 1;
                bSuccessed = false;
            }

        } catch (Exception ex) {
            // Exceptions from casts, encoding or the session all end as m_nRel 3.
            bSuccessed = false;
            m_nRel = 3;
            ex.printStackTrace();
        }
        return bSuccessed;
    }    

    
    /**
     * 从文件导入证书
     * @param p11token token设备
     */
    public boolean DownloadCert(P11Token p11token)
    {
    	// Stored before any dialog because OnDownLoadByTemplate later reads the token from the
    	// field.
    	m_p11token = p11token;    
    	GetFile gf = new GetFile(m_ws, rm.getString("label.selectfile"), 
        		rm.getString("label.selectfile"));
    	boolean rv = false;
    	
    	// getPath yields the chosen path, or null when the dialog is dismissed.
    	gf.setModal(true);
    	m_certpath = gf.getPath();
		
    	// A cancelled selection returns false without any message.
    	if(m_certpath == null) {
    		return rv;
    	}
    	
    	FileType fileType = null;
    	// The extension test is case-sensitive, so a name ending in ".CER" falls to the final else
    	// and returns false silently.
    	if (m_certpath.endsWith(".cer")) {
    		fileType = FileType.CER;
    	} else if (m_certpath.endsWith(".pfx") || m_certpath.endsWith(".p12")) {
    		GetPassword gp = new GetPassword(m_ws, rm.getString("title.getpwd"));

    		char[] pwd = gp.getpassword();
    		// Cancelling the password dialog stops the import before any file is read.
    		if( !gp.IsOK()){
    			return false;
    		}
    		m_password = new String(pwd);
    		fileType = FileType.PFX;
    	} else if (m_certpath.endsWith(".p7b")){
    		fileType = FileType.P7B;
    	} else {
    		return false;
    	}
    	
    	// The boolean returned by OnDownload is not used; the outcome is read from m_nRel alone.
    	OnDownload(fileType);
    	
    	if(m_nRel == 0) {
    		//导入证书成功
    		String msg = rm.getString("msg.importcert.ok");
    		JOptionPane.showMessageDialog(m_ws,msg, rm.getString("title.import"),
    				JOptionPane.INFORMATION_MESSAGE);
    		rv = true;
    	} else if(m_nRel == 1 || 3 == m_nRel) {
    		//导入证书失败
    		rv = false;
    		String msg = rm.getString("err.importcert");
    		JOptionPane.showMessageDialog(m_ws,msg, rm.getString("title.import"),
    				JOptionPane.ERROR_MESSAGE);
    	} else if(m_nRel == 2) {
    		rv = false;
    	}
    	
    	return rv;
    }
    
    /**
     * 从文件下载证书
     * @param fileType 证书文件类型
     * @return 仅在导入CER证书时返回true
     */
    private boolean OnDownload(FileType fileType)
    {
    	boolean bok = false;
    	CertUtil certutil = null;
    	PublicKey         pubkey = null;
    	PrivateKey        prikey = null;
    	X509Certificate userCertificate = null;
    	X509Certificate[] CertificateChain = null;	

    	try{
    		// CertUtil opens the file with the given type and password; if this fails, the catch
    		// uses certutil's state to choose the error code.
    		certutil = new CertUtil(m_certpath, fileType, m_password);
    		pubkey = certutil.getPublicKey();
	    	switch (fileType) {
	    	case PFX:
		    	prikey = certutil.getPrivateKey();
		    	userCertificate = certutil.getX509Certificate();
		    	pubkey = certutil.getPublicKey();
		    	// The count rises before the duplicate and limit checks, so a rejected file still
		    	// raises it.
		    	m_npfxcert += 1;
		    	
	    		// A duplicate is reported by CheckCertInToken's own dialog and ends with code 2.
	    		if (CheckCertInToken(userCertificate, true)){
	    			//已经存在此证书了。
	    			m_nRel = 2;
	    			return bok;
	    		}
	    		
	    		// Private keys that are not RSA are refused without a message, also with code 2.
	    		if ( !prikey.getAlgorithm().equals("RSA")){
	    			//非RSA证书无法导入到卡中
	    			m_nRel = 2;
	    			return bok;
	    		}
	    		
		    	// Example: a starting count of 14 becomes 15 and the import goes ahead; a starting
		    	// count of 15 becomes 16 and the limit dialog is shown.
		    	if ( pubkey != null && prikey != null && m_npfxcert <= 15)
		    	{
		    		// The result of the template import overrides whatever code
		    		// OnDownLoadByTemplate set: success gives 0, any failure gives 1.
		    		if ( OnDownLoadByTemplate(pubkey, prikey, userCertificate, true))
		    		{
		        		m_nRel = 0;
		    		} else
		    		{
		        		m_nRel = 1;
		    		}
		    		
		    	} else
		    	{
		    		//导入后证书超过卡的最大容量，请至少保存一个证书。
					JOptionPane.showMessageDialog(m_ws, rm.getString("err.importcertwillmaxcount"), rm.getString("title.import"), JOptionPane.INFORMATION_MESSAGE);
		    		m_nRel = 2;
			    }
	    		
	    		break;
	    	case P7B:
				userCertificate = certutil.getX509Certificate();
		    	// The whole chain length is added before duplicates are known; the first pass
		    	// imports each new certificate, with a placeholder private key, only while the
		    	// count is at most 15.
		    	CertificateChain = certutil.getX509CertificateChain();
		    	m_npfxcert += CertificateChain.length;
		    	int nFindCount = 0;
		    	for (int i = 0; i < CertificateChain.length; i++)
		    	{
		    		if (CheckCertInToken(CertificateChain[i], false))
		    		{
		    			//已经存在此证书了。
		    			nFindCount++;
		    			continue;
		    		}
		    		else if (m_npfxcert <= 15)
		    		{
		    			OnDownLoadByTemplate(CertificateChain[i].getPublicKey(), null, CertificateChain[i], false);
		    		}
		    	}
		    	
		    	// P7b包里面有新证书
		    	if ( (nFindCount < CertificateChain.length) && m_npfxcert <= 15)
		    	{
		    		m_nRel = 0;
		    	} else if ( nFindCount == CertificateChain.length)
				{
	    			JOptionPane.showMessageDialog(m_ws, rm.getString("err.existcert"), rm.getString("title.import"), JOptionPane.INFORMATION_MESSAGE);
	    			m_nRel = 2;
				} else if ((nFindCount < CertificateChain.length) && m_npfxcert > 15)
		    	{
		    		// 这个包已经满了
		    		if (m_npfxcert - nFindCount <= 15)
		    		{
		    			// 导入非 ISSUED证书
		    			for (int i = 0; i < CertificateChain.length; i++)
		    	    	{
		    	    		// The second pass rechecks every certificate and imports those not
		    	    		// found on the token.
		    	    		if (!CheckCertInToken(CertificateChain[i], false))
		    	    		{
		    	    			OnDownLoadByTemplate(CertificateChain[i].getPublicKey(), null, CertificateChain[i], false);
		    	    		}
		    	    	}
		    			m_nRel = 0;
		    		} else
		    		{
		    			JOptionPane.showMessageDialog(m_ws, rm.getString("err.importcertwillmaxcount"), rm.getString("title.import"), JOptionPane.INFORMATION_MESSAGE);
			    		m_nRel = 2;
		    		}
		    	}
	    		
	    		break;
	    	case CER:
	    		//验证用户证书是否已经存在于卡内
	    		userCertificate = certutil.getX509Certificate();
	    		// The count rises before the duplicate check; a duplicate returns false right
	    		// after CheckCertInToken's dialog.
	    		m_npfxcert++;
	    		if (CheckCertInToken(userCertificate, true))
	    		{
	    			return bok;
	    		}
	    		
	    		if ( m_npfxcert <= 15)
		    	{
	    			// 导入非 ISSUED证书
	    			OnDownLoadByTemplate(userCertificate.getPublicKey(), null, userCertificate, false);
	    			// Returns true whatever the import result; m_nRel is the code set inside
	    			// OnDownLoadByTemplate, which is 0 on success and 1 or 3 on failure.
	    			return true;
		    	} 
	    		else
		    	{
	    			 // 导入后证书超过卡的最大容量，请至少保存一个证书。
					JOptionPane.showMessageDialog(m_ws, rm.getString("err.importcertwillmaxcount"), rm.getString("title.import"), JOptionPane.INFORMATION_MESSAGE);
		    		m_nRel = 2;
			    }	    		
	    		break;
	    	default:
	    		break;
	    	}
    	} catch(Exception ex) {
    		// If certutil could not open the file the code is 1; a failure after opening it gives
    		// 3. DownloadCert shows the same error dialog for both.
    		if ( !certutil.IsOK())
    		{
    			// 文件打开失败
        		m_nRel = 1;	
    		} 
    		else
    		{
    			// 导入下载证书失败
        		m_nRel = 3;	
    		}
    		ex.printStackTrace();
    		
    	}
    	return bok;
    }
    
    
}
