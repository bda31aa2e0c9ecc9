/*
 * Builds RSA test certificates with BouncyCastle and writes them under target/certs as DER,
 * PKCS#12 or PKCS#7 files, returning each file's path. The static fields form one CA that signs
 * Alice's and Bob's certificates; they are set in the order shown, since each certificate needs
 * caKey already made.
 */
package watchdata.watchsafe;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/** Test helper: makes the certificate files a user imports (a CA, a user with a key, their chain) */
class Certs
{
	static final File DIR = new File("target/certs");
	static final String PASSWORD = "secret";
	static KeyPair caKey = keys();
	/**
	 * Self-signed: the same name and key as issuer and subject.
	 */
	static X509Certificate ca = cert("CN=Test CA,O=WatchSAFE", "CN=Test CA,O=WatchSAFE", caKey, caKey, 365);
	static KeyPair userKey = keys();
	static X509Certificate user = cert("CN=Test CA,O=WatchSAFE", "CN=Alice,OU=Dev,O=Example,L=Town,ST=State,C=CN", userKey, caKey, 365);
	static X509Certificate bob = cert("CN=Test CA,O=WatchSAFE", "CN=Bob,O=Example", keys(), caKey, 365);

	static KeyPair keys()
	{
		try
		{
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			return g.generateKeyPair();
		}
		catch (Exception e)
		{
			// Checked exceptions become RuntimeException so these methods can set static fields.
			throw new RuntimeException(e);
		}
	}

	/** a certificate valid from yesterday at 15:30 (an afternoon hour) for this many days from now */
	static X509Certificate cert(String issuer, String subject, KeyPair subjectKey, KeyPair issuerKey, int days)
	{
		try
		{
			X509V3CertificateGenerator g = new X509V3CertificateGenerator();
			// Nanosecond clock as serial, so certificates made in one run get different serials.
			g.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
			g.setIssuerDN(new X509Principal(issuer));
			g.setSubjectDN(new X509Principal(subject));
			Calendar from = Calendar.getInstance();
			from.add(Calendar.DAY_OF_MONTH, -1);
			from.set(Calendar.HOUR_OF_DAY, 15);
			from.set(Calendar.MINUTE, 30);
			from.set(Calendar.SECOND, 0);
			g.setNotBefore(from.getTime());
			// The L suffix makes the product long: 365 days is 31,536,000,000 ms, beyond int. The
			// extra hour keeps the whole days left at days just after creation.
			g.setNotAfter(new Date(System.currentTimeMillis() + days * 86400000L + 3600000L));
			g.setPublicKey(subjectKey.getPublic());
			g.setSignatureAlgorithm("SHA256withRSA");
			return g.generate(issuerKey.getPrivate());
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	static String cer(X509Certificate c, String name) throws Exception
	{
		return write(name, c.getEncoded());
	}

	/** the user's key and certificate with the CA in a PKCS#12 file */
	static String pfx(String name) throws Exception
	{
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// An empty in-memory store; the key entry's password is the store password.
		ks.load(null, null);
		// The chain puts Alice's certificate before the CA.
		ks.setKeyEntry("alice", userKey.getPrivate(), PASSWORD.toCharArray(), new Certificate[] { user, ca });
		DIR.mkdirs();
		File f = new File(DIR, name);
		try (FileOutputStream out = new FileOutputStream(f))
		{
			ks.store(out, PASSWORD.toCharArray());
		}
		return f.getPath();
	}

	/** a certificate and its CA in a PKCS#7 chain */
	static String p7b(X509Certificate c, String name) throws Exception
	{
		return write(name, CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(c, ca)).getEncoded("PKCS7"));
	}

	static String write(String name, byte[] data) throws Exception
	{
		DIR.mkdirs();
		File f = new File(DIR, name);
		// Overwrites a file of the same name.
		Files.write(f.toPath(), data);
		return f.getPath();
	}
}
