/*
 * Drives the program as its main starts it, refresh thread included, on a token reset before each
 * test, with the forced PIN change answered in advance. Each test works the menus through Ui and
 * then checks the window's module and tree fields; tokens() counts the tokens the tree lists under
 * its root.
 */
package watchdata.watchsafe;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import watchdata.pkcs.pkcs11.P11Module;

/** File and Help menus, token taken out and put back, Module > Open; the program started by its main */
public class ModuleTest
{
	WatchSAFE ws;

	@Before
	public void start()
	{
		Ui.freshToken();
		// Queued before main runs because the fresh token forces a PIN change during start-up.
		Ui.answer(SetPin.class, Ui.setPin(null, Ui.PIN, Ui.PIN));
		WatchSAFE.main(new String[0]);
		// main hands back no window, so the showing WatchSAFE frame is looked up; frames disposed
		// by earlier tests can still be listed but are not showing.
		for (Frame f : Frame.getFrames())
			if (f instanceof WatchSAFE && f.isShowing())
				ws = (WatchSAFE) f;
		Ui.settle();
	}

	@After
	public void stop() throws Exception
	{
		Ui.stop(ws);
	}

	// -1 while a reload has no tree yet
	int tokens()
	{
		mainTree tree = ws.m_mainTree;
		return tree == null ? -1 : tree.getModel().getChildCount(tree.getModel().getRoot());
	}

	@Test
	public void tokenTakenOutAndPutBackRefreshesTheWindow()
	{
		File away = new File(Ui.TOKEN.getPath() + ".out");
		Ui.sleep(1000); // the refresh thread counts the tokens when it starts
		// Renaming the token's file makes the token vanish for the module, as if it were taken
		// out.
		assertTrue(Ui.TOKEN.renameTo(away));
		Ui.awaitSaid("msg.inserttoken");
		Ui.await("no token shown", () -> tokens() == 0);
		assertTrue(away.renameTo(Ui.TOKEN));
		Ui.await("token shown again", () -> tokens() == 1);
	}

	@Test
	public void refreshRebuildsTheTreeAndAboutOpens()
	{
		mainTree tree = ws.m_mainTree;
		P11Module module = ws.m_p11module;
		Ui.menu(ws.FileMenu, ws.updateMenuItem);
		Ui.settle();
		// Update builds both a new tree and a new module object, then lists the one token again.
		assertNotSame(tree, ws.m_mainTree);
		assertNotSame(module, ws.m_p11module);
		assertTrue(tokens() == 1);

		Ui.answer(About.class, d -> d.dispose());
		Ui.menu(ws.HelpMenu, ws.aboutMenuItem);
		Ui.settle();
	}

	@Test
	public void openModuleReloadsFromTheChosenLibraryAndCancelKeepsIt() throws Exception
	{
		File copy = new File("target/libcopy.so");
		Files.copy(Paths.get("stubs/wdtoken/libwdtoken.so"), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		P11Module module = ws.m_p11module;
		Ui.answer(OpenModule.class, d -> d.CancelButton.doClick());
		Ui.menu(ws.ModuleMenu, ws.openModuleMenuItem);
		Ui.settle();
		// Cancel leaves the loaded module object in place.
		assertSame(module, ws.m_p11module);

		open(copy.getPath());
		assertNotSame(module, ws.m_p11module);
		assertTrue(tokens() == 1);
		// The process's memory maps must name the copy's full path, which shows that the reload
		// loaded the chosen file.
		assertTrue(new String(Files.readAllBytes(Paths.get("/proc/self/maps"))).contains(copy.getCanonicalPath()));

		// a file that is no module leaves no tree; the next Open loads its module
		open("pom.xml");
		assertNull(ws.m_p11module);
		assertNull(ws.SlotTreeScrollPane.getViewport().getView());
		open(WrapperTest.LIB);
		assertTrue(tokens() == 1);
	}

	void open(String path)
	{
		Ui.answer(OpenModule.class, d -> {
			d.libPathText.setText(path);
			d.OKButton.doClick();
		});
		Ui.menu(ws.ModuleMenu, ws.openModuleMenuItem);
		Ui.settle();
	}
}
