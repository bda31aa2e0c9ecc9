/*
 * Tests token initialisation, renaming and refresh through the main window made by Ui.start, and
 * also directly through the token objects. rename and initialise each queue one dialog answer.
 * Several are queued before a single menu click: settle waits until every answer is used, so each
 * refused label must bring the dialog back for the next answer. The messages are checked together
 * afterwards, and stop finalises the module after each test.
 */
package watchdata.watchsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.P11Slot;
import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.wrapper.Function;

/** Initialise (also with new PINs) and rename the token; a refreshed token keeps its login when released slots are finalised */
public class TokenTest
{
	WatchSAFE ws;

	@After
	public void stop() throws Exception
	{
		Ui.stop(ws);
	}

	String label()
	{
		return Function.CharArraryToString(Ui.token(ws).getTokenInfo().label);
	}

	String treeLabel()
	{
		// The first child of the tree's root is the token's node, and its text is the label.
		return String.valueOf(ws.m_mainTree.getModel().getChild(ws.m_mainTree.getModel().getRoot(), 0));
	}

	static void rename(String label)
	{
		Ui.answer(Rename.class, d -> {
			d.LabelText.setText(label);
			d.OKButton.doClick();
		});
	}

	static void initialise(String label)
	{
		Ui.answer(InitToken.class, d -> {
			d.LabelText.setText(label);
			d.OKButton.doClick();
		});
	}

	@Test
	public void initialiseErasesTheCertificatesAndRestoresTheDefaultPin() throws Exception
	{
		ws = Ui.start();
		Ui.userLogin(ws, Ui.PIN);
		Ui.importFile(ws, Certs.cer(Certs.ca, "ca.cer"), null);
		// One certificate imported as user makes one object of class value 1 visible to the
		// session.
		assertEquals(1, Ui.count(ws, 1));
		Ui.clickRow(ws.m_mainTree, 1, MouseEvent.BUTTON3);
		Ui.click(ws.m_mainTree.LogoutMenuItem);
		// The user logs out and the SO logs in, so the initialisation below runs in an SO session.
		Ui.answer(login.class, Ui.pin(Ui.SO_PIN));
		Ui.clickRow(ws.m_mainTree, 1, MouseEvent.BUTTON3);
		Ui.click(ws.m_mainTree.SOLoginMenuItem);
		Ui.settle();

		// Answers go to dialogs strictly in order, so this warning, shown before the
		// initialisation dialog, takes the first queued answer.
		Ui.answer(WarningDialog.class, d -> Ui.press(d, Ui.rm.getString("warning.dialog.btn.ok")));
		initialise("bad:label");
		initialise("   ");
		// The first two labels are refused, and only the last one is applied.
		initialise("Fresh Token");
		// After initialising, the program asks for a new PIN, answered here with NEW_PIN.
		Ui.answer(SetPin.class, Ui.setPin(null, LoginTest.NEW_PIN, LoginTest.NEW_PIN));
		Ui.clickRow(ws.m_mainTree, 1, MouseEvent.BUTTON3);
		Ui.click(ws.m_mainTree.InitTokenMenuItem);
		// The dialogs can be gone before the final message appears, so this waits for the message
		// itself.
		List<String> said = Ui.awaitSaid("mymsg.setpin.ok");
		Ui.said(said, "err.label");
		Ui.said(said, "err.labelcodeother");
		Ui.said(said, "msg.inittoken.ok");

		assertEquals("Fresh Token", label());
		assertEquals("Fresh Token", treeLabel());
		// Initialising erased the imported certificate, and the user PIN is now NEW_PIN.
		assertEquals(0, Ui.count(ws, 1));
		Ui.userLogin(ws, LoginTest.NEW_PIN);
	}

	@Test
	public void initialiseWithNewPinsSetsThem()
	{
		ws = Ui.start();
		P11Token token = Ui.token(ws);
		// Arguments are the SO PIN, the new user PIN, the new SO PIN and the label; login returns
		// 0 on success for both new PINs.
		assertTrue(token.initToken(Ui.SO_PIN.toCharArray(), LoginTest.NEW_PIN.toCharArray(), "1234509876".toCharArray(), "New PINs"));
		assertEquals(0L, token.getP11Session().login(P11Session.UserType.USER, LoginTest.NEW_PIN.toCharArray()));
		assertTrue(token.getP11Session().logout());
		assertEquals(0L, token.getP11Session().login(P11Session.UserType.SO, "1234509876".toCharArray()));
	}

	@Test
	public void renameShowsTheNewLabel()
	{
		ws = Ui.start();
		// A 33-character label and one with a colon are refused before Renamed is accepted.
		rename("123456789012345678901234567890123");
		rename("a:b");
		rename("Renamed");
		Ui.clickRow(ws.m_mainTree, 1, MouseEvent.BUTTON3);
		Ui.click(ws.m_mainTree.RenameTokenMenuItem);
		List<String> said = Ui.settle();
		Ui.said(said, "err.labelrange");
		Ui.said(said, "err.label");
		Ui.said(said, "msg.rename.ok");
		assertEquals("Renamed", label());
		assertEquals("Renamed", treeLabel());

		// a Chinese label goes to the token as its GB2312 bytes
		rename("\u4e2d\u6587");
		Ui.clickRow(ws.m_mainTree, 1, MouseEvent.BUTTON3);
		Ui.click(ws.m_mainTree.RenameTokenMenuItem);
		Ui.said(Ui.settle(), "msg.rename.ok");
		// The two characters are four GB2312 bytes, which label() shows one char per byte, as
		// ISO-8859-1 decodes them.
		assertEquals(new String("\u4e2d\u6587".getBytes(Charset.forName("gb2312")), StandardCharsets.ISO_8859_1), label());
	}

	@Test
	public void aSlotListUpdatedFromANewModuleHoldsOnlyItsSlots()
	{
		ws = Ui.start();
		slotListNode nodes = ws.m_mainTree.m_sln;
		Ui.onEdt(() -> {
			// A reload on the event thread swaps in a new module; the old slot-list node updated
			// from it must then hold only that module's single slot.
			ws.SetReloadModule(true);
			ws.UpdateUI();
		});
		nodes.UpdateData(ws.m_p11module);
		assertEquals(1, nodes.getChildCount());
		assertSame(Ui.token(ws).getP11Slot(), ((slotNode) nodes.getChildAt(0)).getP11Slot());
	}

	@Test
	public void loginAfterARefreshSurvivesTheFinalisationOfReleasedSlots() throws Exception
	{
		ws = Ui.start();
		// A slot object kept from before the refresh.
		P11Slot released = ws.m_p11module.getSlotList().getSlotArrary()[0];
		ws.UpdateUI();
		Ui.settle();
		Ui.userLogin(ws, Ui.PIN);

		// Finalising the old slot must neither log out nor close the session of the token shown
		// after the refresh; the random call and the logout succeed only while that session is
		// still live.
		released.finalize();
		System.gc();
		System.runFinalization();
		P11Token token = Ui.token(ws);
		assertTrue(token.isUserLogin());
		token.getP11Module().getP11Instance().C_GenerateRandom(token.getP11Session().getSessionHandle(), new byte[4]);
		assertTrue("the user was logged out", token.getP11Session().logout());
	}
}
