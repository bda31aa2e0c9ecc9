/*
 * Wraps one certificate as an ObjectNode of kind X509_CERT, with an optional private key, public
 * key handle and identifier. The constructor chosen decides which fields are filled. The
 * X509Certificate constructor keeps a string identifier and marks the node as imported binary
 * data. The others keep a PKCS#11 certificate plus a UUID, a PFX flag or a key handle. Getters
 * return fields as stored.
 */
package watchdata.watchsafe;

import java.security.cert.X509Certificate;
import java.util.UUID;

import watchdata.pkcs.pkcs11.Objects.P11PrivateKey;
import watchdata.pkcs.pkcs11.Objects.X509PublicKeyCertificate;

/**
 * X509 节点
 */
public class X509Node extends ObjectNode {

	protected X509PublicKeyCertificate m_x509cert = null;

	private X509Certificate m_x509certex = null;

	protected P11PrivateKey m_privkey = null;

	/**
	 * Stays 0 unless the constructor taking a long handle supplies one.
	 */
	protected long m_pubkeyobjhandle = 0L;

	private UUID m_uuid = null;
	
	private String  m_strUUID;
	
	/**
	 * Set true only by the constructor taking a java.security X509Certificate.
	 */
	private boolean m_bIsImportCertBinData = false;// 是否导入的证书二进制数据
	
	/**
	 * Defaults to true, and only the constructor with a boolean argument changes it.
	 */
	private boolean m_bIsPfx = true;
	
	public boolean IsBinDataCert() {return m_bIsImportCertBinData;}
	
	public boolean IsPfx()			{return m_bIsPfx;}

	public X509Certificate getX509Certificate() {
		return m_x509certex;
	}
	public X509Node(X509Certificate x509cert, P11PrivateKey privKey, String  strUUID, String strCN) {
		super(strCN, ObjectName.X509_CERT);

		m_privkey = null;
		m_pubkeyobjhandle = 0L;
		m_x509certex = x509cert;
		m_uuid = null;
		m_strUUID = strUUID;
		
		m_bIsImportCertBinData = true;
	}

	public X509Node(X509PublicKeyCertificate x509cert, P11PrivateKey privKey,
			UUID uuid) {
		// The node name is the subject CN when the label is non-null, and "unknow" otherwise.
		super(x509cert.getLabel() == null ? "unknow" : x509cert.getSubjectCN(),
				ObjectName.X509_CERT);

		m_privkey = privKey;
		m_pubkeyobjhandle = 0L;
		m_x509cert = x509cert;
		m_uuid = uuid;
	}
	public X509Node(X509PublicKeyCertificate x509cert, P11PrivateKey privKey,
			boolean bispfx) {
		super(x509cert.getLabel() == null ? "unknow" : x509cert.getSubjectCN(),
				ObjectName.X509_CERT);
		if( privKey != null )
			m_privkey = privKey;

		m_bIsPfx = bispfx;
		m_pubkeyobjhandle = 0L;
		m_x509cert = x509cert;
	}
	public X509Node(X509PublicKeyCertificate x509cert, P11PrivateKey privKey,
			long pubkeyobjhandle) {
		super(x509cert.getLabel() == null ? "unknow" : x509cert.getSubjectCN(),
				ObjectName.X509_CERT);

		m_privkey = privKey;
		m_pubkeyobjhandle = pubkeyobjhandle;
		m_x509cert = x509cert;
	}

	public X509PublicKeyCertificate getX509PublicKeyCertificate() {
		return m_x509cert;
	}

	public P11PrivateKey getPrivateKey() {
		return m_privkey;
	}

	public long getPublicKeyObjectHandle() {
		return m_pubkeyobjhandle;
	}

	public UUID getCertUUID() {
		return m_uuid;
	}
	
	public  String getCertUUIDToString(){return m_strUUID;}
}
