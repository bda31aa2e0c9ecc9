package watchdata.watchsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;

/**
 * Test helper: starts WatchSAFE on a factory-fresh stand-in token, clicks as a user does, answers the
 * modal dialogs an action opens (an answer fills the dialog's fields and presses its button) and records
 * every JOptionPane message.
 */
class Ui
{
	/**
	 * The variable must be set: new File(null) throws NullPointerException and this class then
	 * fails to load.
	 */
	static final File TOKEN = new File(System.getenv("WDTOKEN_FILE"));
	static final String PIN = "13572468";
	static final String SO_PIN = "5741544348";
	static final ResourceManager rm = ResourceManager.getInstance();
	static final List<String> messages = new CopyOnWriteArrayList<String>();
	private static final List<Object[]> answers = new CopyOnWriteArrayList<Object[]>();

	static
	{
		// A daemon thread, so it never keeps the JVM alive. It steps every 50 ms on the event
		// thread and prints errors without stopping.
		Thread t = new Thread(() -> {
			while (true)
			{
				try
				{
					Thread.sleep(50);
					SwingUtilities.invokeAndWait(Ui::step);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private static final List<Window> seen = new ArrayList<Window>();

	// one step on the event thread: close a message box, else give the next answer to its dialog; a dialog
	// is touched from the step after the one that first saw it, when the thread that shows it waits in it
	private static void step()
	{
		// A window is only recorded the first time it shows. Acting on it waits for the next step,
		// when its modal loop is running.
		for (Window w : Window.getWindows())
			if (w.isShowing() && !seen.contains(w))
			{
				seen.add(w);
				return;
			}
		for (Window w : Window.getWindows())
		{
			// Message boxes come before answers, so a JOptionPane never takes an answer meant for
			// a dialog.
			if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
					&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
			{
				messages.add(String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage()));
				w.dispose();
				return;
			}
		}
		for (Window w : Window.getWindows())
		{
			// Only the first queued answer is tried. A dialog of another class waits until the
			// answers before it are used.
			if (w.isShowing() && !answers.isEmpty() && ((Class<?>) answers.get(0)[0]).isInstance(w))
			{
				@SuppressWarnings("unchecked")
				Consumer<Window> action = (Consumer<Window>) answers.remove(0)[1];
				// Given later, not inline. An OK that opens a modal message would otherwise block
				// this step, and the watching thread would stop.
				SwingUtilities.invokeLater(() -> action.accept(w));
				return;
			}
		}
	}

	/** the next dialog of this class gets this answer (answers are given in order) */
	static <T extends Window> void answer(Class<T> c, Consumer<T> action)
	{
		// The cast hands the consumer its own dialog type.
		answers.add(new Object[] { c, (Consumer<Window>) w -> action.accept(c.cast(w)) });
	}

	static void await(String what, BooleanSupplier condition)
	{
		// Polls every 100 ms for up to 30 s. The failure lists the messages and the number of
		// answers still unused.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; )
		{
			if (condition.getAsBoolean())
				return;
			sleep(100);
		}
		fail("timed out waiting: " + what + "; messages " + messages + "; answers left " + answers.size());
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** waits until every answer is given and no dialog is left; returns the messages and forgets them */
	static List<String> settle()
	{
		await("dialogs answered", () -> answers.isEmpty() && !dialogShowing());
		List<String> said = new ArrayList<String>(messages);
		// Cleared, so each settle returns only the messages since the one before.
		messages.clear();
		return said;
	}

	static boolean dialogShowing()
	{
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof JDialog)
				return true;
		return false;
	}

	/** asserts that a message holds the text of this key */
	static void said(List<String> said, String key)
	{
		for (String m : said)
			if (m.contains(rm.getString(key)))
				return;
		fail("no message '" + rm.getString(key) + "' in " + said);
	}

	/** runs this on the event thread, as a user's action, and waits until it (and its dialogs) ended */
	static void onEdt(Runnable r)
	{
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			try
			{
				r.run();
			}
			finally
			{
				// Counted down even when the action throws, so the wait ends at once instead of
				// after 60 s. The exception stays on the event thread.
				done.countDown();
			}
		});
		try
		{
			assertTrue("action did not end", done.await(60, TimeUnit.SECONDS));
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** the user's language change: every window updates its texts */
	static void changeLang()
	{
		onEdt(() -> rm.changeLang(new Locale("en", "US")));
	}

	/** a table after a language change: two columns, the type over the names, and the header on the table's columns */
	static void columns(JTable t, String firstName)
	{
		assertEquals(2, t.getColumnCount());
		assertEquals(rm.getString("field.type"), t.getColumnModel().getColumn(0).getHeaderValue());
		assertEquals(rm.getString(firstName), t.getValueAt(0, 0));
		// The same column model in header and table means the header shows the table's columns.
		assertSame(t.getColumnModel(), t.getTableHeader().getColumnModel());
	}

	/** a mouse click of this button at x, y: pressed, released, clicked */
	static void click(Component c, int x, int y, int button)
	{
		onEdt(() -> {
			// All three events are sent with one click count and no modifiers, so listeners on
			// press, release or click all fire.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, button));
		});
	}

	/** clicks an item the user sees (an item of a shown pop-up, a button) */
	static void click(Component c)
	{
		assertTrue("not shown: " + c, c.isShowing());
		click(c, 1, 1, MouseEvent.BUTTON1);
	}

	/** opens a menu of the menu bar and clicks its item */
	static void menu(JMenu m, Component item)
	{
		// doClick(0) opens the menu without holding the press.
		onEdt(() -> m.doClick(0));
		click(item);
	}

	/** clicks the row of a tree */
	static void clickRow(JTree t, int row, int button)
	{
		Rectangle r = t.getRowBounds(row);
		// Null when the tree has no such row.
		assertTrue("no row " + row, r != null);
		click(t, r.x + r.width / 2, r.y + r.height / 2, button);
	}

	/** presses the button with this text in a dialog */
	static void press(Container c, String text)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
			{
				((AbstractButton) child).doClick();
				return;
			}
			if (child instanceof Container)
				press((Container) child, text);
		}
	}

	/** the answer to SetPin: old PIN (when given), the new PIN twice, then OK */
	static Consumer<SetPin> setPin(String old, String pin, String again)
	{
		return d -> {
			if (old != null)
				d.OldPasswordField.setText(old);
			d.NewPasswordField.setText(pin);
			d.rePasswordField.setText(again);
			d.OKButton.doClick();
		};
	}

	/** the answer to login: the PIN, then OK */
	static Consumer<login> pin(String pin)
	{
		return d -> {
			d.PasswordField.setText(pin);
			d.OKButton.doClick();
		};
	}

	/** removes the token's folder: the next C_Initialize makes a factory-fresh token */
	static void freshToken()
	{
		File dir = TOKEN.getParentFile();
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
		// Removes only one level; the folder itself goes last, once it is empty.
		dir.delete();
	}

	/** starts the program on a factory-fresh token; the forced PIN change at start sets PIN */
	static WatchSAFE start()
	{
		freshToken();
		// Queued before the launch, for the PIN change forced at start.
		answer(SetPin.class, setPin(null, PIN, PIN));
		WatchSAFE ws = launch();
		settle();
		return ws;
	}

	/** starts the program as its main does (without its refresh thread); the start's messages stay for settle() */
	static WatchSAFE launch()
	{
		WatchSAFE ws = new WatchSAFE();
		ws.setVisible(true);
		ws.UpdateUI();
		// Every queued answer must be used and no dialog be left, or the start fails after 30 s.
		await("start", () -> answers.isEmpty() && !dialogShowing());
		return ws;
	}

	/** the user logs in with this PIN on the token of the first slot, through the token's pop-up */
	static void userLogin(WatchSAFE ws, String pin)
	{
		clickRow(ws.m_mainTree, 1, MouseEvent.BUTTON3);
		// Queued after the pop-up opens and before the item is clicked, so the login dialog takes
		// it.
		answer(login.class, pin(pin));
		click(ws.m_mainTree.UserLoginMenuItem);
		said(settle(), "msg.usrlogin.ok");
	}

	/** imports a certificate file through the token's pop-up, as a logged-in user does; returns the messages */
	static List<String> importFile(WatchSAFE ws, String path, String password)
	{
		clickRow(ws.m_mainTree, 1, MouseEvent.BUTTON3);
		answer(GetFile.class, d -> {
			d.libPathText.setText(path);
			d.OKButton.doClick();
		});
		// GetPassword is only answered when a password is given; its answer is queued after
		// GetFile's.
		if (password != null)
			answer(GetPassword.class, d -> {
				d.password.setText(password);
				d.OKButton.doClick();
			});
		click(ws.m_mainTree.ImportCertMenuItem);
		return settle();
	}

	/** the tree's nodes as text: node[child, child] */
	static String text(TreeModel m, Object node)
	{
		String s = String.valueOf(node);
		if (m.getChildCount(node) > 0)
		{
			List<String> children = new ArrayList<String>();
			for (int i = 0; i < m.getChildCount(node); i++)
				children.add(text(m, m.getChild(node, i)));
			// A list prints as [a, b], so a root with children a and b, where b has child c, gives
			// root[a, b[c]].
			s += children;
		}
		return s;
	}

	/** clicks the certificate node with this text */
	static void clickCert(WatchSAFE ws, String name, int button)
	{
		JTree t = ws.m_mainTree.m_certTree;
		onEdt(() -> {
			// getRowCount is read again on each pass, so rows shown by an expansion are expanded
			// too.
			for (int i = 0; i < t.getRowCount(); i++)
				t.expandRow(i);
		});
		for (int i = 0; i < t.getRowCount(); i++)
			if (name.equals(String.valueOf(t.getPathForRow(i).getLastPathComponent())))
			{
				clickRow(t, i, button);
				return;
			}
		fail("no certificate " + name + " in " + certTree(ws));
	}

	static P11Token token(WatchSAFE ws)
	{
		return ws.m_p11module.getSlotList().getSlotArrary()[0].getP11Token();
	}

	/** how many objects of this class the token's session sees */
	static int count(WatchSAFE ws, long objectClass)
	{
		CK_ATTRIBUTE a = new CK_ATTRIBUTE();
		a.pValue = objectClass;
		P11Session s = token(ws).getP11Session();
		s.findObjectsInit(new CK_ATTRIBUTE[] { a });
		int n = s.findObjectsEx(100).length;
		// Ends the search before the session's next findObjectsInit.
		s.findObjectsFinal();
		return n;
	}

	/** waits for a message with the text of this key (an action's own thread may show it), then settles */
	static List<String> awaitSaid(String key)
	{
		// The message may come from the action's own thread after onEdt returned, so this waits
		// for it.
		await(rm.getString(key), () -> messages.toString().contains(rm.getString(key)));
		return settle();
	}

	static String certTree(WatchSAFE ws)
	{
		TreeModel m = ws.m_mainTree.m_certTree.getModel();
		return text(m, m.getRoot());
	}

	/** ends the program's use of the module */
	static void stop(WatchSAFE ws) throws Exception
	{
		// Left-over answers are dropped first, so they cannot go to this test's or the next test's
		// dialogs.
		answers.clear();
		settle();
		// Finalised, so the next P11Module or C_Initialize does not meet an initialised module.
		ws.m_p11module.getP11Instance().C_Finalize(null);
		ws.dispose();
	}
}
