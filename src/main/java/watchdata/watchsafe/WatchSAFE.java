/*
 * Main Swing window of a PKCS#11 token manager: it builds the menus and split panes, loads a
 * PKCS#11 library through P11Module, shows its module info and slot tree, and prompts for a PIN
 * change on tokens that require one. openModule is the central path. The Refresh and Open menus,
 * and main's first UpdateUI call, all feed it, and it reuses, refreshes or re-creates the module
 * depending on m_bIsReload. A shared Mutex guards module loading and is handed to the tree. The
 * pane setters and removers let the tree, which receives this frame, swap what the right side and
 * the certificate pane show.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

import watchdata.pkcs.pkcs11.P11Module;
import watchdata.pkcs.pkcs11.P11Slot;
import watchdata.pkcs.pkcs11.P11SlotList;

/**
 * Main window class for WatchSAFE
 */
public class WatchSAFE extends JFrame implements LanguageChangeListener {

	/**
	 * Started by main only after the first module load, with this frame as its argument.
	 */
	private RefreshThread m_autorefreshth = null;
	/**
	 * Created in the constructor. openModule acquires it and releases it on every return path,
	 * before building the tree, and passes the same instance to the tree.
	 */
	private Mutex m_mutex = null;
	
	/**
	 * Counts openModule calls that reached the tree-building step. While it is 0, the "insert
	 * token" message is suppressed, so a startup with no token shows no dialog.
	 */
	private int  m_nShowTimes = 0;
	
	public Mutex GetMutex() { return m_mutex ; }
	public void SetMutex(Mutex mutex) { m_mutex = mutex ;}

	/**
	 * Null until a library loads successfully. It is finalized with C_Finalize on window close, on
	 * Exit and before a reload.
	 */
	P11Module m_p11module = null;
	mainTree m_mainTree = null;

	JToolBar mainToolBar = new JToolBar();

	JMenuBar mainMenuBar = new JMenuBar();

	JMenu FileMenu = new JMenu();

	JMenu LanguageMenu = new JMenu();

	JMenu HelpMenu = new JMenu();

	JLabel statusLabel = new JLabel();

	JSplitPane mainSplitPane = new JSplitPane();
	JSplitPane treeSplitPane = new JSplitPane();
	
	JScrollPane SlotTreeScrollPane = new JScrollPane();
	JScrollPane CertTreeScrollPane = new JScrollPane();

	JSplitPane subSplitPane1 = new JSplitPane();

	JScrollPane subScrollPane1 = new JScrollPane();

	JScrollPane subScrollPane2 = new JScrollPane();

	JMenu ModuleMenu = new JMenu();

	JMenuItem openModuleMenuItem = new JMenuItem();

	JMenuItem closeModuleMenuItem = new JMenuItem();

	JMenuItem exitMenuItem = new JMenuItem();

	JMenuItem updateMenuItem = new JMenuItem();

	JMenuItem englishMenuItem = new JMenuItem();

	JMenuItem portugueseMenuItem = new JMenuItem();

	JMenuItem zhMenuItem = new JMenuItem();

	JMenuItem aboutMenuItem = new JMenuItem();
	
	/**
	 * Number of slots with a token present, from C_GetSlotList(true) in the last openModule. It is
	 * 0 when the module is missing or the query fails.
	 */
	private long m_lSoltCount = 0;

	/**
	 * Set by the Refresh and Open menus. openModule clears it only after the old module is
	 * finalized and a new one is created successfully.
	 */
	private boolean m_bIsReload = false;// 判断是否重新刷新设备
	
	/**
	 * Stays false until main finishes the first UpdateUI, so Refresh presses before then are
	 * ignored.
	 */
	private boolean m_bIsRefreshed = false;
	
	private ResourceManager rm = ResourceManager.getInstance();

	public ResourceManager GetResource() {
		return rm;
	}

	public void SetReloadModule(boolean bIsReload) {
		m_bIsReload = bIsReload;
	}
	/**
	 * Passing null makes openModule pick the library path for the current operating system.
	 */
	public void UpdateUI()
	{
		openModule(null);
	}
	/**
	 * Only the title and the File, Exit, Refresh, Help and About labels are re-read; the Module
	 * menu and the Open item keep their text.
	 */
	public void updateResource() {
    	this.setTitle(rm.getString("title.Main")); 
		FileMenu.setText(rm.getString("menu.file"));
		exitMenuItem.setText(rm.getString("menu.exit"));
    	updateMenuItem.setText(rm.getString("menu.refresh"));
		HelpMenu.setText(rm.getString("menu.help"));
		aboutMenuItem.setText(rm.getString("menu.about"));
	}
	/**
	 * Construct the frame
	 */
	public WatchSAFE() {
		rm.addListener(this); 
		try {
             URL url = WatchSAFE.class.getResource("/res/logo.png");

			 // The locale is fixed to en_US before jbInit reads its strings, so the initial labels
			 // come from that locale.
			 ResourceManager.getInstance().changeLang(new Locale("en", "US"));	
			 ImageIcon img = new ImageIcon(url);            
			 this.setIconImage(img.getImage());
			
			// jbInit must run first, because setPlace centres the frame using the 600x450 size
			// that jbInit sets.
			jbInit();
			setPlace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 创建互斥锁
		m_mutex = new Mutex();
		setTitle(rm.getString("title.Main"));
		// 添加P11模块
		 try
		 {
			// The command is the tool path, "-addP11", the module name and the library path,
			// joined by spaces. exec(String) splits on whitespace, so a path containing spaces
			// becomes several arguments.
			String toolpath = rm.getString("P11ModelToolPath");
			String P11ModelName = rm.getString("P11ModelName");
			String P11ModelPath = rm.getString("libpath");
			 
				Process prcex = Runtime.getRuntime().exec( toolpath +" -addP11 " + P11ModelName + " " + P11ModelPath);
				try {
					// Blocks the constructor until the tool exits. Any failure is printed and
					// construction continues.
					prcex.waitFor();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
		  }catch(Exception ex)
		 {
				ex.printStackTrace();
		 }	
	}
	
	private  static int iPort = 50000;
	private static JFrame frame = null;
	
	/**
	 * Order matters: the frame is shown, the module is loaded once, Refresh is enabled, and only
	 * then does the background refresh thread start.
	 */
	public static void main(String[] args) {
		WatchSAFE ws = new WatchSAFE();
		frame = ws;
		ws.setVisible(true);
		ws.UpdateUI();
		ws.m_bIsRefreshed = true;		
		ws.m_autorefreshth = new RefreshThread(ws);
		ws.m_autorefreshth.start();
	}

	/**
	 * Clamps the frame to the screen and centres it. For example, a 1920x1080 screen and a 600x450
	 * frame give location (660, 315).
	 */
	private void setPlace() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        Dimension frameSize = this.getSize();

        if (frameSize.height > screenSize.height)
        {frameSize.height = screenSize.height;}

        if (frameSize.width > screenSize.width)
        {frameSize.width = screenSize.width;}

        this.setLocation((screenSize.width - frameSize.width) / 2,
                                  (screenSize.height - frameSize.height) / 2);
	}

	/**
	 * Component initialization
	 * 
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		this.setSize(600, 450);
		this.setResizable(false);
		statusLabel.setText("");
		subSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
		subSplitPane1.setPreferredSize(new Dimension(59, 60));
		subSplitPane1.setOneTouchExpandable(true);
		// This label comes from SystemLocale, not from rm, so updateResource never changes it.
		ModuleMenu.setText(SystemLocale.getMenuModule());

		FileMenu.setText(rm.getString("menu.file"));
        exitMenuItem.setText(rm.getString("menu.exit")); 
        updateMenuItem.setText(rm.getString("menu.refresh")); 
        openModuleMenuItem.setText(rm.getString("menu.open")); 
        
		// Handlers are mouse listeners, and each handler acts only on BUTTON1.
		exitMenuItem.addMouseListener(new WatchSAFE_exitMenuItem_mouseAdapter(
				this));
		updateMenuItem.addMouseListener(new WatchSAFE_updateMenuItem_mouseAdapter(this));
		openModuleMenuItem.addMouseListener(new WatchSAFE_openModuleMenuItem_mouseAdapter(this));
		ModuleMenu.add(openModuleMenuItem);
		
		this.getContentPane().add(statusLabel, BorderLayout.SOUTH);
		this.getContentPane().add(mainSplitPane, BorderLayout.CENTER);

		
		treeSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		treeSplitPane.add(SlotTreeScrollPane,JSplitPane.TOP);
		treeSplitPane.add(CertTreeScrollPane,JSplitPane.BOTTOM);
		
		mainSplitPane.add(treeSplitPane, JSplitPane.LEFT);
		subSplitPane1.add(subScrollPane1, JSplitPane.LEFT);
		subSplitPane1.add(subScrollPane2, JSplitPane.RIGHT);

		mainSplitPane.add(subSplitPane1, JSplitPane.RIGHT);

		HelpMenu.setText(rm.getString("menu.help"));
        aboutMenuItem.setText(rm.getString("menu.about"));  

		aboutMenuItem
				.addMouseListener(new WatchSAFE_aboutMenuItem_mouseAdapter(this));

		HelpMenu.add(aboutMenuItem);

		mainMenuBar.add(FileMenu);
		mainMenuBar.add(ModuleMenu);
		mainMenuBar.add(HelpMenu);

		FileMenu.add(updateMenuItem);
		FileMenu.add(exitMenuItem);
		this.setJMenuBar(mainMenuBar);

		// A divider at 1000, far below the 450-pixel frame, pushes the certificate pane out of
		// view until setCertTreePane halves it.
		subSplitPane1.setDividerLocation(300);
		mainSplitPane.setDividerLocation(120);
		treeSplitPane.setDividerLocation(1000);
	}

	/**
	 * Overridden so we can exit when window is closed
	 */
	protected void processWindowEvent(WindowEvent e) {
		// The superclass runs first so that normal window listeners still fire. Closing then
		// finalizes the module and releases the mutex before exiting.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			try {
				if (m_p11module != null) {
					m_p11module.getP11Instance().C_Finalize(null);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			m_mutex.release();
			System.exit(0);
		}
	}

	// openmodule()
	// 动作：打开一个模块
	// operation：创建一个token树
	void openModule(String path) {

		try {
			m_mutex.acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		

		// On an OS other than Linux, Mac or Windows, the mutex is released and nothing changes.
		// Linux uses the same "libpath" key that the constructor registers.
		if (path == null) {
			String strOS = System.getProperty( "os.name" );
			
			if(strOS.contains("Linux"))
			{
				path = rm.getString("libpath");
			}else if(strOS.contains("Mac"))
			{
				path = rm.getString("libpathMAC"); 
			}else if(strOS.contains("Windows"))
			{
				path = rm.getString("libpathWIN32");
			}else
			{
				m_mutex.release();
				return;
			}
		}

		// The old tree is dismantled before the module is replaced, so it never keeps using a
		// finalized module.
		if (m_mainTree != null) {
			m_mainTree.removeAll();
			m_mainTree.finalize();
			m_mainTree = null;
		}

		// Reload path. If C_Finalize throws, the old module is kept. If the P11Module constructor
		// throws, the field stays null and m_bIsReload stays true.
		if (m_bIsReload && m_p11module != null) {
			if (m_p11module != null) {
				try {
					m_p11module.getP11Instance().C_Finalize(null);
					m_p11module = null;
					m_p11module = new P11Module(path);
					m_bIsReload = false;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {
			// First load creates the module; later plain refreshes only rescan the slots. Catching
			// Throwable also covers errors raised while loading the native library.
			try {
				if (m_p11module == null) {
					m_p11module = new P11Module(path);
				} else {
					m_p11module.updateslots();
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}

		long lSlots = 0;
		if(m_p11module != null)
		{
			try{
				long[] Slots = null;
				if(m_p11module!= null)
					Slots = m_p11module.getP11Instance().C_GetSlotList(true);
				if(Slots != null)
					 lSlots = Slots.length;
			}catch(Throwable ex)
			{
				ex.printStackTrace();
			}
		}
		m_lSoltCount = lSlots;
		// With no module, the slot tree is removed, and repaint clears the info, details and
		// certificate panes.
		if (m_p11module == null) {
			// the module could not be opened: no tree and no information
			RemoveMainPane();
			repaint();
			m_mutex.release();
			return;
		}
		
		libInfoTable libIT = new libInfoTable(m_p11module.getModuleInfo(), 
				rm.getString("field.type"),
				rm.getString("field.value"));

		setInfoPane(libIT);
		
		// The lock is released before the tree is built, and the tree receives the same mutex to
		// use from then on.
		m_mutex.release();

		m_mainTree = new mainTree(m_p11module, this);
		m_mainTree.SetMutex(m_mutex);
		m_mainTree.setSelectionPath(m_mainTree.getPathForRow(0));
		SlotTreeScrollPane.getViewport().removeAll();
		SlotTreeScrollPane.getViewport().add(m_mainTree);
		
		// On the first call (m_nShowTimes 0), an empty slot list shows no dialog. On later calls
		// it asks the user to insert a token.
		if(lSlots == 0 && m_nShowTimes != 0)
		{
			JOptionPane.showMessageDialog(WatchSAFE.this,
					rm.getString("msg.inserttoken"),
					rm.getString("title.errmsg"),
					JOptionPane.INFORMATION_MESSAGE);
		}
		else if(m_lSoltCount > 0){
			// 检测 Token CKF_USER_PIN_TO_BE_CHANGED 是否置起
			P11SlotList ps = m_p11module.getSlotList();
			P11Slot slots[] = ps.getSlotArrary();
			// Each present token with the must-change-PIN flag gets its own warning followed by a
			// SetPin dialog, so two such tokens produce two prompts.
			for (int i = 0; i < slots.length; i++) {
				if( slots[i].isPresent() )
				{				
				  long lflags = slots[i].getP11Token().getTokenInfo().flags;
				  if( (lflags & 0x80000L) != 0)  //  CKF_USER_PIN_TO_BE_CHANGED
				  {
					JOptionPane.showMessageDialog(WatchSAFE.this, rm.getString("msg.setpin.warning"), rm.getString("title.Main"), JOptionPane.INFORMATION_MESSAGE);
					new SetPin(WatchSAFE.this, true, slots[i].getP11Token(), true );
				  }
				}
			}
		}		
		// Early returns skip this increment, so failed loads do not count.
		m_nShowTimes++;
	}

	// 退出时关闭模块与回收模块的资源
	void exitMenuItem_mousePressed(MouseEvent e) {
		// A null event is accepted and exits directly. The other handlers read e without a null
		// check.
		if (e != null) {
			
			if (e.getButton() != MouseEvent.BUTTON1 ) {
				return;
			}
		}
		
		try {
			if (m_p11module != null)
				m_p11module.getP11Instance().C_Finalize(null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		System.exit(0);
	}

	void updateMenuItem_mousePressed(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1 ) {
			return;
		}
		
		if( !m_bIsRefreshed )
			return;
		m_bIsReload = true;
		openModule(null);
	}

	// Action: choose a PKCS#11 library and reload the module from it
	void openModuleMenuItem_mousePressed(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1 ) {
			return;
		}

		// A null path leaves the current module and tree untouched.
		String path = new OpenModule(this, rm.getString("menu.open"), true).showOpen();
		if (path != null) {
			m_bIsReload = true;
			openModule(path);
		}
	}

	// aboutMenuItem_mousePressed()
	// 动作：弹出“关于”对话窗口
	void aboutMenuItem_mousePressed(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1 ) {
			return;
		}	
		
		About about = new About(this);
		// 显示“关于”对话框
		about.show();
	}

	/**
	 * The info, details and certificate panes are cleared and the tree is repainted. openModule's
	 * no-module branch relies on this to empty the right side.
	 */
	public void repaint() {

		if (m_p11module != null) {
			libInfoTable libIT = new libInfoTable(m_p11module.getModuleInfo(), 
					rm.getString("field.type"),
					rm.getString("field.value"));
			setInfoPane(libIT);
		}

		RemoveInfoPane();
		RemoveDetailsPane();
		RemoveCertTreePane();
		
		// 刷新树
		if (m_mainTree != null) {
			 m_mainTree.repaint();
		}

		super.repaint();
	}

	/**
	 * Replaces whatever the upper-right viewport shows. It always returns true, as do the other
	 * pane methods.
	 */
	public boolean setInfoPane(JTable jt) {
		subScrollPane1.getViewport().removeAll();
		subScrollPane1.getViewport().add(jt);
		return true;
	}

	public boolean RemoveInfoPane() {
		subScrollPane1.getViewport().removeAll();
		subScrollPane1.getViewport().repaint();
		return true;
	}
	
	/**
	 * Shows the certificate tree and moves the divider to half the split's current height,
	 * revealing the bottom pane.
	 */
	public boolean setCertTreePane(Component jt) {
		CertTreeScrollPane.getViewport().removeAll();
		CertTreeScrollPane.getViewport().add(jt);
		CertTreeScrollPane.getViewport().repaint();
		CertTreeScrollPane.setVisible(true);
		treeSplitPane.setDividerLocation(treeSplitPane.getSize().height / 2);
		return true;
	}
	
	/**
	 * Restores the 1000-pixel divider from jbInit, hiding the emptied certificate pane again.
	 */
	public boolean RemoveCertTreePane() {

		CertTreeScrollPane.getViewport().removeAll();
		CertTreeScrollPane.getViewport().repaint();
		treeSplitPane.setDividerLocation(1000);
		treeSplitPane.repaint();
		return true;
	}
	
	public boolean setDetailsPane(Component jt) {

		subScrollPane2.getViewport().removeAll();
		subScrollPane2.getViewport().add(jt);
		subScrollPane2.getViewport().repaint();
		return true;
	}

	public boolean RemoveDetailsPane() {
		subScrollPane2.getViewport().removeAll();
		subScrollPane2.getViewport().repaint();
		return true;
	}

	/**
	 * Clears only the slot tree viewport; the other panes are left as they are.
	 */
	public boolean RemoveMainPane() {

		SlotTreeScrollPane.getViewport().removeAll();
		SlotTreeScrollPane.getViewport().repaint();
		return true;
	}
}
