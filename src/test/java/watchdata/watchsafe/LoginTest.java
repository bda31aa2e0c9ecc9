/*
 * Drives the login, PIN-change and unlock dialogs from the token's pop-up menu. Answers for each
 * dialog are queued with Ui.answer before the menu item is clicked, and Ui.settle returns the
 * messages shown, in order, for comparison with the texts from the resource bundle.
 */
package watchdata.watchsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** User and SO login, logout, change and unlock the user PIN */
public class LoginTest
{
	static final String NEW_PIN = "86421357";
	WatchSAFE ws;

	@Before
	public void start()
	{
		ws = Ui.start();
	}

	@After
	public void stop() throws Exception
	{
		Ui.stop(ws);
	}

	/**
	 * The expected message for a failed PIN, e.g. the err.loginusr text with 9 tries left.
	 */
	static String triesLeft(String key, int tries)
	{
		return Ui.rm.getString(key) + Ui.rm.getString("err.retrytimes1") + tries + Ui.rm.getString("err.retrytimes2");
	}

	/** right-clicks the token and presses an item of its pop-up (the tree is read after the click) */
	void popup(Supplier<Component> item)
	{
		Ui.clickRow(ws.m_mainTree, 1, MouseEvent.BUTTON3);
		Ui.click(item.get());
	}

	@Test
	public void wrongPinsLockTheUserPinAndTheSoUnlocksIt()
	{
		// Ten wrong PINs, then the right one, then Cancel to leave the dialog.
		for (int i = 0; i < 10; i++)
			Ui.answer(login.class, Ui.pin("24681357"));
		Ui.answer(login.class, Ui.pin(Ui.PIN));
		Ui.answer(login.class, d -> d.CancelButton.doClick());
		popup(() -> ws.m_mainTree.UserLoginMenuItem);
		List<String> said = Ui.settle();
		// Wrong tries 1 to 9 report 9 down to 1 left; the tenth locks the PIN, and the right PIN
		// after it is still refused as locked: 11 messages.
		assertEquals(11, said.size());
		assertEquals(triesLeft("err.loginusr", 9), said.get(0));
		assertEquals(triesLeft("err.loginusr", 1), said.get(8));
		assertEquals(Arrays.asList(Ui.rm.getString("err.pinlocked"), Ui.rm.getString("err.pinlocked")), said.subList(9, 11));
		assertFalse(Ui.token(ws).isUserLogin());

		Ui.answer(login.class, Ui.pin(Ui.SO_PIN));
		popup(() -> ws.m_mainTree.SOLoginMenuItem);
		Ui.said(Ui.settle(), "msg.sologin.ok");
		// Logged in as SO, the unlock dialog sets NEW_PIN, which the user login at the end must
		// accept.
		Ui.answer(UnlockPIN.class, d -> {
			d.NewPassword.setText(NEW_PIN);
			d.rePassword.setText(NEW_PIN);
			d.OKButton.doClick();
		});
		popup(() -> ws.m_mainTree.UnlockPinMenuItem);
		Ui.said(Ui.settle(), "msg.unlock.ok");
		popup(() -> ws.m_mainTree.LogoutMenuItem);
		Ui.userLogin(ws, NEW_PIN);
	}

	@Test
	public void soLoginRefusesAShortPinAndLogoutEndsIt()
	{
		// Five digits, refused by the application before any call to the token.
		Ui.answer(login.class, Ui.pin("57415"));
		Ui.answer(login.class, Ui.pin(Ui.SO_PIN));
		popup(() -> ws.m_mainTree.SOLoginMenuItem);
		List<String> said = Ui.settle();
		assertEquals(Ui.rm.getString("label.puklength") + " " + Ui.rm.getString("label.pinrangeso"), said.get(0));
		Ui.said(said, "msg.sologin.ok");
		assertTrue(Ui.token(ws).isSoLogin());
		// 0x100000 is CKF_SO_PIN_COUNT_LOW; it is clear when no failed SO login was counted.
		assertEquals("the short PIN reached the token", 0, Ui.token(ws).getTokenInfo().flags & 0x100000L);

		popup(() -> ws.m_mainTree.LogoutMenuItem);
		Ui.settle();
		assertFalse(Ui.token(ws).isSoLogin());
		Ui.userLogin(ws, Ui.PIN);
	}

	@Test
	public void changeUserPinRefusesBadPinsThenChangesIt()
	{
		Ui.userLogin(ws, Ui.PIN);
		// Each answer is old, new and repeated PIN; the first four fail in turn on a mismatch, a
		// simple PIN, a short PIN and a wrong old PIN.
		Ui.answer(SetPin.class, Ui.setPin(Ui.PIN, NEW_PIN, "86421358"));
		Ui.answer(SetPin.class, Ui.setPin(Ui.PIN, "12345678", "12345678"));
		Ui.answer(SetPin.class, Ui.setPin(Ui.PIN, "8642", "8642"));
		Ui.answer(SetPin.class, Ui.setPin("24681357", NEW_PIN, NEW_PIN));
		Ui.answer(SetPin.class, Ui.setPin(Ui.PIN, NEW_PIN, NEW_PIN));
		popup(() -> ws.m_mainTree.setPinMenuItem);
		assertEquals(Arrays.asList(Ui.rm.getString("err.pinnotequa"), Ui.rm.getString("err.simplepin"),
				Ui.rm.getString("label.pinlength") + " " + Ui.rm.getString("label.pinrange"),
				triesLeft("err.changepin", 9), Ui.rm.getString("msg.setpin.ok")), Ui.settle());

		popup(() -> ws.m_mainTree.LogoutMenuItem);
		Ui.userLogin(ws, NEW_PIN);
	}
}
