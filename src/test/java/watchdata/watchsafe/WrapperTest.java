/*
 * Tests the wrapper and the object classes directly against the token library, with no window.
 * Before each test the token is reset, a P11Module is loaded and the first slot's session is
 * logged in as user. Afterwards the instance is finalised, because the module refuses a second
 * initialisation in the same process. Objects are made through the session from templates of
 * type-value pairs built by attribute().
 */
package watchdata.watchsafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import watchdata.pkcs.pkcs11.P11Module;
import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.Objects.P11Object;
import watchdata.pkcs.pkcs11.Objects.P11PrivateKey;
import watchdata.pkcs.pkcs11.Objects.P11RSAPrivateKey;
import watchdata.pkcs.pkcs11.Objects.P11RSAPublicKey;
import watchdata.pkcs.pkcs11.Objects.X509PublicKeyCertificate;
import watchdata.pkcs.pkcs11.attribute.Attribute;
import watchdata.pkcs.pkcs11.attribute.ByteArrayAttribute;
import watchdata.pkcs.pkcs11.wrapper.CKR_TYPE;
import watchdata.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Implementation;

/** The rules the program rests on in the wrapper and the object classes, against the stand-in token */
public class WrapperTest
{
	/**
	 * Shared with ModuleTest, which opens it again after a failed Open.
	 */
	static final String LIB = "stubs/wdtoken/libwdtoken.so";
	P11Module module;
	P11Session session;
	PKCS11Implementation p11;

	@Before
	public void open() throws Exception
	{
		Ui.freshToken();
		module = new P11Module(LIB);
		p11 = module.getP11Instance();
		session = module.getSlotList().getSlotArrary()[0].getP11Token().getP11Session();
		// A freshly reset token accepts this user PIN; login returns 0 on success.
		assertEquals(0L, session.login(P11Session.UserType.USER, "88888888".toCharArray()));
	}

	@After
	public void close() throws Exception
	{
		// Ends the initialisation, so the next test's new P11Module can initialise the module
		// again.
		p11.C_Finalize(null);
	}

	static CK_ATTRIBUTE attribute(long type, Object value)
	{
		// Only the type and the value are set; the other fields keep their defaults.
		CK_ATTRIBUTE a = new CK_ATTRIBUTE();
		a.type = type;
		a.pValue = value;
		return a;
	}

	long create(CK_ATTRIBUTE... template) throws Exception
	{
		return session.createObject(template);
	}

	@Test
	public void valuesGoToTheModuleAndComeBackByType() throws Exception
	{
		// Each attribute carries a different Java type: Long, Integer, Boolean, byte[], char[],
		// null and byte[].
		long h = create(attribute(0, 1L), attribute(0x100, 0), attribute(2, true), attribute(0x11, new byte[] { 1, 2, 3 }),
				attribute(3, "label".toCharArray()), attribute(0x8000001EL, null), attribute(0x801, "WD".getBytes()));
		CK_ATTRIBUTE[] read = { attribute(0, null), attribute(0x100, null), attribute(2, null), attribute(0x11, null),
				attribute(3, null), attribute(0x8000001EL, null), attribute(0x801, null) };
		// Read with null values, each comes back as the type the wrapper picks for its attribute
		// type: the Integer 0 returns as Long 0, and the null returns as an empty byte array.
		session.getAttributeValue(h, read);
		assertEquals(1L, read[0].pValue);
		assertEquals(0L, read[1].pValue);
		assertEquals(Boolean.TRUE, read[2].pValue);
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) read[3].pValue);
		assertArrayEquals("label".toCharArray(), (char[]) read[4].pValue);
		assertEquals(0, ((byte[]) read[5].pValue).length);
		assertArrayEquals("WD".getBytes(), (byte[]) read[6].pValue);
	}

	@Test
	public void objectsComeAsTheirClassAndKeysMatchTheirCertificateById() throws Exception
	{
		// Three objects with the same ID bytes and class values 3, 2 and 1.
		create(attribute(0, 3L), attribute(0x100, 0L), attribute(1, true), attribute(2, true), attribute(0x102, "id-1".getBytes()));
		create(attribute(0, 2L), attribute(0x100, 0L), attribute(1, true), attribute(0x102, "id-1".getBytes()));
		long cert = create(attribute(0, 1L), attribute(0x80, 0L), attribute(1, true), attribute(0x102, "id-1".getBytes()),
				attribute(0x11, Certs.user.getEncoded()));

		// A bare P11PrivateKey's template holds only its class value 3, while a bare P11Object
		// sets nothing, just like the empty template used below to find all three objects.
		CK_ATTRIBUTE[] template = P11Object.getSetAttributes(new P11PrivateKey());
		assertEquals(1, template.length);
		assertEquals(3L, template[0].pValue);
		assertEquals(0, P11Object.getSetAttributes(new P11Object()).length);

		session.findObjectsInit(new CK_ATTRIBUTE[0]);
		P11Object[] found = session.findObjects(10);
		session.findObjectsFinal();
		// The objects come back in creation order, each as the class for its class value: 3 as an
		// RSA private key, 2 as an RSA public key and 1 as an X.509 certificate.
		assertEquals(3, found.length);
		assertTrue(found[0] instanceof P11RSAPrivateKey);
		assertTrue(found[1] instanceof P11RSAPublicKey);
		X509PublicKeyCertificate x = (X509PublicKeyCertificate) found[2];
		assertEquals(cert, x.getObjectHandle());
		assertArrayEquals(Certs.user.getEncoded(), x.getValue().getByteArrayValue());
		assertEquals("Alice", x.getSubjectCN());
		// ID attributes compare by their bytes ("id-1"), so the key's ID equals the certificate's
		// ID but not its value attribute.
		assertTrue(((P11RSAPrivateKey) found[0]).getId().equals(x.getId()));
		assertFalse(((P11RSAPrivateKey) found[0]).getId().equals(x.getValue()));
	}

	@Test
	public void anAbsentAttributeIsReadAsNotPresent() throws Exception
	{
		long h = create(attribute(0, 1L), attribute(1, true));
		ByteArrayAttribute id = new ByteArrayAttribute(Attribute.ID);
		// The object wrapper reports a missing attribute as not present, while the raw session
		// call throws instead.
		P11Object.getAttributeValue(session, h, id);
		assertFalse(id.isPresent());
		try
		{
			session.getAttributeValue(h, new CK_ATTRIBUTE[] { attribute(0x102, null) });
			fail();
		}
		catch (PKCS11Exception e)
		{
			assertEquals(CKR_TYPE.CKR_ATTRIBUTE_TYPE_INVALID, e.getErrorCode());
		}
	}

	@Test
	public void aModuleErrorReachesTheCallerWithItsCode() throws Exception
	{
		assertTrue(session.logout());
		// A wrong SO PIN and an unknown handle come back as return codes, not as exceptions.
		assertEquals(0x6000000EL, session.login(P11Session.UserType.SO, "0000000000".toCharArray()));
		assertEquals(CKR_TYPE.CKR_OBJECT_HANDLE_INVALID, session.destroyObject(4711));
		try
		{
			new P11Module(LIB); // the module is initialised already
			fail();
		}
		catch (IOException e)
		{
			// The constructor wraps the module's PKCS11Exception as the cause of an IOException.
			assertEquals(CKR_TYPE.CKR_CRYPTOKI_ALREADY_INITIALIZED, ((PKCS11Exception) e.getCause()).getErrorCode());
		}
	}

	@Test
	public void anInstanceEndedByFinalizeNoLongerReachesTheModule() throws Exception
	{
		// A second instance of the library initialises once the first is finalised; the old
		// instance then fails with CKR_CRYPTOKI_NOT_INITIALIZED, while the session of the new
		// instance works.
		p11.C_Finalize(null);
		p11 = new PKCS11Implementation(LIB);
		p11.C_Initialize(null);
		long slot = p11.C_GetSlotList(true)[0];
		long h = p11.C_OpenSession(slot, 6, null, null);
		try
		{
			module.getP11Instance().C_CloseAllSessions(slot);
			fail();
		}
		catch (PKCS11Exception e)
		{
			assertEquals(CKR_TYPE.CKR_CRYPTOKI_NOT_INITIALIZED, e.getErrorCode());
		}
		p11.C_GenerateRandom(h, new byte[8]);
		assertNotEquals(0, h);
	}
}
