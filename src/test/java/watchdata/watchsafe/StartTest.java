package watchdata.watchsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;

import org.junit.Test;

import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.wrapper.Function;

/** Start, forced PIN change, library, slot and token information, refresh and about; the message box's answer */
public class StartTest
{
	@Test
	public void startShowsTheTokenAfterTheForcedPinChange() throws Exception
	{
		// The token's folder is removed first, so the start meets a fresh token that forces a PIN
		// change.
		Ui.freshToken();
		// Queued before the launch, because the forced PIN change opens during the start; no old
		// PIN is entered.
		Ui.answer(SetPin.class, Ui.setPin(null, Ui.PIN, Ui.PIN));
		WatchSAFE ws = Ui.launch();
		// The start's messages stay until this settle, so the warning shown before the PIN change
		// is among them.
		Ui.said(Ui.settle(), "msg.setpin.warning");
		P11Token token = ws.m_p11module.getSlotList().getSlotArrary()[0].getP11Token();

		// Registered, the tree shows the token's label under the module
		String module = new String(Files.readAllBytes(new File(System.getProperty("user.home"), ".config/pkcs11/modules/WatchSAFE.module").toPath()));
		// The module file holds one line naming the library by its canonical path, ending in a
		// newline.
		assertEquals("module: " + new File("stubs/wdtoken/libwdtoken.so").getCanonicalPath() + "\n", module);
		assertEquals(Function.CharArraryToString(token.getTokenInfo().label), ws.m_mainTree.getModel().getChild(ws.m_mainTree.getModel().getRoot(), 0).toString());
		// The flag is gone and the new PIN logs in
		assertEquals(0L, token.getTokenInfo().flags & 0x80000L);
		Ui.userLogin(ws, Ui.PIN);

		// The slot shows the slot and the token information, and the certificate tree
		Ui.clickRow(ws.m_mainTree, 1, MouseEvent.BUTTON1);
		assertEquals("WatchSAFE token stand-in slot", ((JTable) ws.subScrollPane1.getViewport().getView()).getValueAt(1, 1));
		JTable info = (JTable) ws.subScrollPane2.getViewport().getView();
		assertEquals(Function.CharArraryToString(token.getTokenInfo().serialNumber), info.getValueAt(2, 1));
		assertTrue(ws.CertTreeScrollPane.getViewport().getView() instanceof CertificateTree);
		// a language change keeps the columns of the tables, the type over the names
		Ui.changeLang();
		Ui.columns((JTable) ws.subScrollPane1.getViewport().getView(), "field.manufacturerid");
		Ui.columns(info, "field.label");

		// The root shows the library information; the token table that loses its header keeps its columns
		Ui.clickRow(ws.m_mainTree, 0, MouseEvent.BUTTON1);
		assertEquals("WatchSAFE stand-in", ((JTable) ws.subScrollPane1.getViewport().getView()).getValueAt(1, 1));
		// The token table is still two columns after the library table took its place.
		assertEquals(2, ws.m_mainTree.GetTokeInfoTable().getColumnCount());
		Ui.changeLang();
		Ui.columns((JTable) ws.subScrollPane1.getViewport().getView(), "field.cryptokiver");
		Ui.stop(ws);
	}

	@Test
	public void messageBoxTellsThatOkWasPressed()
	{
		MessageBoxEx box = new MessageBoxEx(null, "", true);
		// The box is modal and its show blocks, so the answer is queued first. The show runs
		// through onEdt, which returns once the box has closed.
		Ui.answer(MessageBoxEx.class, d -> {
			// The OK button is an AWT Button one container down, found by its label and pressed
			// with an action event.
			for (Component panel : d.getComponents())
				for (Component c : panel instanceof Container ? ((Container) panel).getComponents() : new Component[0])
					if (c instanceof Button && "OK".equals(((Button) c).getLabel()))
						c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "OK"));
		});
		Ui.onEdt(() -> box.show("Go on?", "Question", MessageBoxEx.MessageBoxButtons.OKCancel));
		// Read after show returned, that is after the box closed.
		assertTrue(box.isOk);
	}
}
