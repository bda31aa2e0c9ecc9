/*
 * Loads X.509 certificates and keys either from raw bytes or from a file whose format the caller
 * names: a PKCS12 keystore (PFX), a single certificate (CER) or a PKCS#7 bundle (P7B). A PFX
 * keystore is opened in the constructor and kept, while CER and P7B files are read again on each
 * getX509Certificate call. Results are cached in fields: getPublicKey reuses x509Cert or fills it
 * through getX509Certificate. Multi-certificate sources are reordered by orderX509CertChain so
 * that the certificate returned is the one furthest from the root. Failures while opening the
 * keystore or reading its key clear the flag that IsOK reports.
 */
package com.garbebex.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

public class CertUtil {

	private static final String X509_CERT_TYPE = "X.509";
	private KeyStore keyStore = null;
	private PrivateKey privateKey = null;
	private PublicKey publicKey = null;
	private X509Certificate x509Cert = null;
	private X509Certificate[] x509CertChain = null;

	private String file = null;
	private String password = null;
	private FileType fileType = null;

	/**
	 * Starts true and is only ever set to false, when getKeyStore or getPrivateKey fails; nothing
	 * sets it back.
	 */
	private boolean bok = true;

	/**
	 * 
	 * 功能描述：  提供给外部判断证书文件及密码是否正确
	 */
	public boolean IsOK()
	{
		return bok;
	}
		
	public CertUtil(){
		
	}
	
	/**
	 * Parses one certificate from the bytes and also stores it in x509Cert, so a later
	 * getPublicKey uses it without reading any file.
	 */
	public X509Certificate getCertFromByte(byte[] bcertdata) throws CertificateException{
		InputStream ns = new ByteArrayInputStream(bcertdata);
		CertificateFactory cf = CertificateFactory.getInstance(X509_CERT_TYPE);
		x509Cert = (X509Certificate) cf.generateCertificate(ns);
		return x509Cert;
	}
	    /**
	     * @param file    
	     *            文件路径
	     * @param fileType
	     *            文件类型
	     * @throws Exception 
	     */
	    public CertUtil(String file, FileType fileType, String password) throws Exception {
	        this.file = file;
	        this.password = password;
	        this.fileType = fileType;
	        // Only PFX is opened here; for CER and P7B, a missing or unreadable file shows up only
	        // when the certificate is requested.
	        if (fileType == FileType.PFX) {
	        	keyStore = getKeyStore(this.file, password);
	        }
	    }

	    
	    /**
		 * 获取<code>privateKey</code> 属性的值
		 * 
		 * @return getprivateKey <code>privateKey</code>
		 */
	    public PrivateKey getPrivateKey()throws Exception {
	        if (fileType != FileType.PFX) {
	            throw new Exception("Not PFX file");
	        }
	        try {
	        	if(keyStore != null){
	        		// Takes the entry under the first alias the keystore lists, unlocked with the
	        		// same password that opened the file; the cast fails if that entry holds no
	        		// private key.
	        		KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyStore.aliases().nextElement() ,  
                            new KeyStore.PasswordProtection(password.toCharArray()));
	        		privateKey = privateKeyEntry.getPrivateKey();            
	        		return privateKey;
	        	}else{
	        		privateKey = null;
	        		return null;
	        	}    	
	        } 
	        catch(Exception e){
	        	privateKey = null;
	        	this.bok = false;
	        	throw e;
	        }		
			
	    }
	    
	    /**
		 * 获取<code>x509CertChain</code> 属性的值
		 * 
		 * @return getx509CertChain <code>x509CertChain</code>
		 */
	    public X509Certificate[] getX509CertificateChain() {
	        // Filled only by the P7B path, in the order the certificates appear in the file and
	        // not reordered; it is null before that and for other file types.
	        return x509CertChain;
	    }
	    
	    /**
		 * 获取<code>x509Cert</code> 属性的值
		 * 
		 * @return getx509Cert <code>x509Cert</code>
		 * @throws Exception 
		 */
	    public X509Certificate getX509Certificate() throws Exception {
	        if (fileType == FileType.PFX) {
	        	if(this.keyStore == null){
	        		// The return value is ignored because getKeyStore also stores the loaded
	        		// keystore in the keyStore field.
	        		getKeyStore(file, password);
	        	
	        	}
	        	try{
	        		// Uses the chain under the first alias, converts it to X509Certificate and
	        		// reorders it so that index 0 holds the certificate furthest from the root.
	        		Certificate[] certs = keyStore.getCertificateChain(keyStore.aliases().nextElement()); 
	             	X509Certificate[] x509Certs = convertCertificates(certs);
	        		if (x509Certs == null || x509Certs.length < 1) {
	        			return null;
	        		}
		            x509Certs = orderX509CertChain(x509Certs);
		            x509Cert = x509Certs[0];
		            return x509Cert;
	        	}
	        	catch(Exception e){
	        		this.x509Cert = null;
	        		throw e;
	        	}	            	            	           
	        } else if (fileType == FileType.CER) { // cer 格式
	            return getX509CertificateFromCer();
	        } else if (fileType == FileType.P7B) { // p7b 格式
	            return getX509CertificateFromP7B();
	        } else {
	        	x509Cert = null;
	            return null;
	        }
	    }
	    
		/**
		 * 获取<code>publicKey</code> 属性的值
		 * 
		 * @return getpublicKey <code>publicKey</code>
		 */
	    public PublicKey getPublicKey(){
	    	// When nothing is cached, the certificate is loaded first; if that throws, or returns
	    	// null so that the call on x509Cert fails, the catch returns null instead.
	    	if(x509Cert == null)
	    	{
		    	try{
		        	getX509Certificate();
		        	publicKey = x509Cert.getPublicKey();
		        	return publicKey;
		        }
		        catch(Exception e)
		        {
		        	this.publicKey = null;
		        	return null;
		        }
	    	}
	    	publicKey = x509Cert.getPublicKey();
	    	return publicKey;
	        
	    }
	    
	    /**
	     * 从文件中获得 PKCS12 的密钥库
	     * 
	     * @param pfxFile
	     *            文件名
	     * @return keyStore PKCS12的密钥库
	     */
	    private KeyStore getKeyStore(String pfxFile, String password) throws Exception {
	    	 File fPkcs12 = null;
	    	 try{	    		    		 
	    		 if (pfxFile != null && !pfxFile.trim().equals("")) {
		            fPkcs12 = new File(pfxFile);
		         }	        
		    	 FileInputStream fis = new FileInputStream(fPkcs12); 
		        
		         keyStore = KeyStore.getInstance("PKCS12");
		         try{
		        	 // A wrong password or bad file content only clears the IsOK flag here; the
		        	 // keystore is still stored in the field and returned.
		        	 keyStore.load(fis, password.toCharArray());
		         }
		         catch(Exception e){
		        	 this.bok = false;			                		        	
		         }
		         fis.close();
		         return keyStore;       
	    	 }
	    	catch (Exception e) {
	        	this.bok = false;
	            throw e;
	         }		        
	    	 
	    	 
	    } 
	    
	    /**
	     * 从cer文件中获取证书
	     * 
	     * @return x509Cert 产品证书
	     * @throws IOException
	     * @throws CertificateException
	     */
	    private X509Certificate getX509CertificateFromCer()
	            throws IOException, CertificateException {
	        // Reads one certificate from the start of the file and caches it in x509Cert;
	        // try-with-resources closes the stream on both return and failure.
	        try (FileInputStream inputStream = new FileInputStream(file)) {
	              
	        CertificateFactory cf = CertificateFactory.getInstance(X509_CERT_TYPE);
	        
	        x509Cert = (X509Certificate) cf.generateCertificate(inputStream);
	        
	        return x509Cert;
	        }
	    }
	    
	    /**
	     * 从p7b文件中获取证书
	     * 
	     * @return x509Cert 产品证书  
	     * @throws Exception 
	     * @throws FileNotFoundException
	     * @throws CertificateException
	     */
	    private X509Certificate getX509CertificateFromP7B() throws Exception {
	        try {
	        	Certificate[] certs = getCertsFromP7B(file);	        	
	            if (certs == null) {
	                x509Cert = null;
	                return null;
	            }
	            // The raw chain keeps file order; the casts throw ClassCastException for non-X.509
	            // entries, which the catch below turns into a cleared x509Cert and a rethrow.
	            x509CertChain = new X509Certificate[certs.length];
	            for(int i = 0; i < certs.length; i++){
	            	x509CertChain[i] = (X509Certificate) certs[i];
	            }
	            
	            X509Certificate[] x509Certs = convertCertificates(certs);
	            if (x509Certs == null || x509Certs.length < 1) {
	                return null;
	            }
	            x509Certs = orderX509CertChain(x509Certs);
	            x509Cert = x509Certs[0];
	            return x509Cert;
	        } catch (Exception e) {
	        	this.x509Cert = null;
	            throw e;
	        }

	    }
	    
	    /**
	     * 从P7B文件中获得Certificate对象数组
	     * 
	     * @param fileName
	     *            P7B证书文件
	     * @return Certificate[] 对象数组
	     */
	    private Certificate[] getCertsFromP7B(String fileName) throws Exception {
	        try (FileInputStream fis = new FileInputStream(fileName)) {
	            CertificateFactory cf = CertificateFactory
	                    .getInstance(X509_CERT_TYPE);
	            Collection c = cf.generateCertificates(fis);
	            // A result with no certificates gives null rather than an empty array, and the
	            // caller then returns null.
	            if (c.size() < 1) {
	                return null;
	            }
	            Iterator i = c.iterator();
	            Certificate[] certs = new Certificate[c.size()];
	            int index = 0;
	            while (i.hasNext()) {
	                Certificate cert = (Certificate) i.next();
	                certs[index] = cert;
	                index++;
	            }
	            return certs;
	        } catch (Exception e) {
	            throw e;
	        }
	    }
	    
	    /**
	     * 重新排序X509Certificate数组
	     *
	     * @param certs
	     *            Certificate[] 对象
	     * @return X509Certificate 对象数组
	     */
	    private X509Certificate[] orderX509CertChain(X509Certificate[] certs) {

	        X509Certificate[] tmpCerts = certs.clone();
	        X509Certificate[] orderedCerts = new X509Certificate[certs.length];
	        int iOrdered = 0;

	        // Collects every self-signed certificate (issuer equal to subject) first, and the last
	        // one found becomes the start of the walk; if none is self-signed, the input is
	        // returned unchanged.
	        X509Certificate issuerCert = null;
	        // issuerCert = Root CA or Root CA of child CAs, orderedCerts[0]
	        for (X509Certificate aCert : tmpCerts) {
	            if (aCert.getIssuerDN().equals(aCert.getSubjectDN())) {
	                issuerCert = aCert;
	                orderedCerts[iOrdered] = issuerCert;
	                iOrdered++;
	            }
	        }
	        if (issuerCert == null) {
	            return certs;
	        }

	        boolean bFoundNext = false;
	        do {
	            bFoundNext = false;
	            for (X509Certificate aCert : tmpCerts) {
	                if (aCert.getIssuerDN().equals(issuerCert.getSubjectDN())) {
	                    if (aCert != issuerCert) {
	                        issuerCert = aCert;
	                        orderedCerts[iOrdered] = issuerCert;
	                        iOrdered++;
	                        bFoundNext = true;
	                        break;
	                    }
	                }
	            }
	        } while (bFoundNext);

	        tmpCerts = new X509Certificate[iOrdered];
	        System.arraycopy(orderedCerts, 0, tmpCerts, 0, iOrdered);
	        orderedCerts = new X509Certificate[iOrdered];

	        // Reverses the collected list, so the example becomes [L, I, R] and callers take L
	        // from index 0.
	        for (int iCnt = 0; iCnt < iOrdered; iCnt++) {
	            orderedCerts[iCnt] = tmpCerts[tmpCerts.length - 1 - iCnt];
	        }

	        return orderedCerts;

	    }
	    
	    /**
	     * 转换Certificate[]为X509Certificate[]
	     *
	     * @param certsIn
	     *            Certificate[] 对象
	     * @return X509Certificate[] 对象
	     * @throws CertificateException
	     */
	    private X509Certificate[] convertCertificates(Certificate[] certsIn) throws CertificateException {
	    	
	        X509Certificate[] certsOut = new X509Certificate[certsIn.length];	       
	        for (int iCnt = 0; iCnt < certsIn.length; iCnt++) {
	            certsOut[iCnt] = convertCertificate(certsIn[iCnt]);
	        }
	        return certsOut;
	        
	    }
	    
	    /**
	     * 转换Certificate为X509Certificate
	     *
	     * @param certIn
	     *            Certificate 对象
	     * @return X509Certificate 对象
	     * @throws CertificateException
	     */
	    private X509Certificate convertCertificate(Certificate certIn) throws CertificateException {
	    	     	
	        try {
	        	CertificateFactory cf = CertificateFactory.getInstance(X509_CERT_TYPE);
	            // Re-parses the encoded form through the X.509 factory, giving a new
	            // X509Certificate built from the input's encoded bytes.
	            ByteArrayInputStream bais = new ByteArrayInputStream(certIn.getEncoded());
	            return (X509Certificate) cf.generateCertificate(bais);	           
	        } catch (CertificateException ex) {
	            throw ex;
	        }
	        
	    }
}
