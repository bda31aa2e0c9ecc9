/*
 * Drives the running application through its certificate tree after a user login: imports files
 * made by Certs, then checks the messages shown, the tree's groups and the counts Ui reports. The
 * last test stops its instance itself and launches a new one, so the start-up checks run against
 * the token it filled.
 */
package watchdata.watchsafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import watchdata.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;

/** Start-up warnings, import, details, delete and export of certificates */
public class CertTest
{
	WatchSAFE ws;

	@Before
	public void start()
	{
		ws = Ui.start();
		Ui.userLogin(ws, Ui.PIN);
	}

	@After
	public void stop() throws Exception
	{
		Ui.stop(ws);
	}

	@Test
	public void importsPfxP7bAndCerIntoTheirGroups() throws Exception
	{
		// A wrong PKCS#12 password fails the import and adds nothing.
		Ui.said(Ui.importFile(ws, Certs.pfx("alice.pfx"), "wrong"), "err.importcert");
		assertEquals(0, Ui.count(ws, 1));
		Ui.said(Ui.importFile(ws, Certs.pfx("alice.pfx"), Certs.PASSWORD), "msg.importcert.ok");
		Ui.said(Ui.importFile(ws, Certs.p7b(Certs.bob, "bob.p7b"), null), "msg.importcert.ok");
		// The CA and Alice's certificate already came in with the PKCS#12 chain, so importing them
		// again is refused.
		Ui.said(Ui.importFile(ws, Certs.cer(Certs.ca, "ca.cer"), null), "err.existcert");
		Ui.said(Ui.importFile(ws, Certs.cer(Certs.user, "alice.cer"), null), "err.existcert");
		// Carol names herself as issuer but is signed with the CA key, valid 90 days.
		String carol = Certs.cer(Certs.cert("CN=Carol", "CN=Carol", Certs.keys(), Certs.caKey, 90), "carol.cer");
		Ui.said(Ui.importFile(ws, carol, null), "msg.importcert.ok");

		// Alice came with her private key; the others, imported as certificates only, go to the
		// second group in import order.
		assertEquals("[My Certificates[Alice], Other Certificates[Bob, Test CA, Carol]]", Ui.certTree(ws));
		assertEquals(4, Ui.count(ws, 1));
		assertEquals(4, Ui.count(ws, 3));
	}

	@Test
	public void deleteTakesTheCertificateWithItsKeys() throws Exception
	{
		Ui.importFile(ws, Certs.pfx("alice.pfx"), Certs.PASSWORD);
		Ui.importFile(ws, Certs.p7b(Certs.bob, "bob.p7b"), null);

		Ui.clickCert(ws, "Alice", MouseEvent.BUTTON3);
		Ui.click(ws.m_mainTree.m_certTree.delX509MenuItem);
		Ui.awaitSaid("msg.delcert.ok");
		// Waits until the rebuilt tree no longer shows Alice.
		Ui.await("tree reloaded", () -> Ui.certTree(ws).equals("[Other Certificates[Bob, Test CA]]"));
		assertEquals(2, Ui.count(ws, 1));
		assertEquals(2, Ui.count(ws, 2));
		assertEquals(2, Ui.count(ws, 3));
	}

	@Test
	public void detailsShowTheIssuerPartsAndExportWritesTheDer() throws Exception
	{
		Ui.importFile(ws, Certs.pfx("alice.pfx"), Certs.PASSWORD);
		Ui.clickCert(ws, "Alice", MouseEvent.BUTTON1);
		JTable details = (JTable) ws.subScrollPane1.getViewport().getView();
		// Row 3 of the details table is the issuer and row 4 the subject; clicking a row's first
		// cell shows its parts in the text area below.
		Rectangle issuer = details.getCellRect(3, 0, true);
		Ui.click(details, issuer.x + 5, issuer.y + 5, MouseEvent.BUTTON1);
		assertTrue(((JTextArea) ws.subScrollPane2.getViewport().getView()).getText().contains("CN = Test CA"));
		// Certs.cert starts validity at 15:30:00, which row 5 must show.
		assertTrue(details.getValueAt(5, 1).toString(), details.getValueAt(5, 1).toString().endsWith(" 15:30:00"));
		Rectangle subject = details.getCellRect(4, 0, true);
		Ui.click(details, subject.x + 5, subject.y + 5, MouseEvent.BUTTON1);
		// One subject part a line, names padded to two characters, with an empty E when there is
		// no e-mail.
		assertEquals("CN = Alice\nOU = Dev\nO  = Example\nL  = Town\nST = State\nC  = CN\nE  =\n",
				((JTextArea) ws.subScrollPane2.getViewport().getView()).getText());
		Ui.changeLang();
		Ui.columns(details, "field.version");

		File out = new File(Certs.DIR, "out.cer");
		Files.write(out.toPath(), new byte[0]);
		Ui.clickCert(ws, "Alice", MouseEvent.BUTTON3);
		// Queued before the menu click that opens the file dialog.
		Ui.answer(GetFile.class, d -> {
			d.libPathText.setText(out.getPath());
			d.OKButton.doClick();
		});
		Ui.click(ws.m_mainTree.m_certTree.exportMenuItem);
		Ui.said(Ui.settle(), "msg.exportcert.ok");
		assertArrayEquals(Certs.user.getEncoded(), Files.readAllBytes(out.toPath()));
	}

	@Test
	public void startWarnsOfAnExpiringCertificateAndFullPrivateMemory() throws Exception
	{
		// Valid 30 days from now, so the start-up expiry warning should give 30.
		String soon = Certs.cer(Certs.cert("CN=Test CA,O=WatchSAFE", "CN=Soon", Certs.keys(), Certs.caKey, 30), "soon.cer");
		Ui.importFile(ws, soon, null);
		CK_ATTRIBUTE[] data = new CK_ATTRIBUTE[] { new CK_ATTRIBUTE(), new CK_ATTRIBUTE(), new CK_ATTRIBUTE(), new CK_ATTRIBUTE() };
		data[0].pValue = 0L; // CKA_CLASS: CKO_DATA
		// CKA_TOKEN, CKA_PRIVATE and CKA_VALUE: a stored private data object filling all but 4096
		// bytes of the free private memory.
		data[1].type = 1;
		data[1].pValue = true;
		data[2].type = 2;
		data[2].pValue = true;
		data[3].type = 0x11;
		data[3].pValue = new byte[(int) Ui.token(ws).getTokenInfo().ulFreePrivateMemory - 4096];
		Ui.token(ws).getP11Session().createObject(data);
		Ui.stop(ws);

		ws = Ui.launch();
		java.util.List<String> said = Ui.settle();
		Ui.said(said, "warning.dialog.content.nospace");
		assertTrue(said.toString(), said.contains(Ui.rm.getString("warning.dialog.content.certexpired").replace("XXXX", "30")));
	}
}
