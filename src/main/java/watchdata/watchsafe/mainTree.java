/*
 * Shows the slots of a PKCS#11 module as a Swing tree and keeps the owning frame's info, details
 * and certificate-tree panes in step with the node the user clicks. A left click on the root or on
 * a slot picks the panes to show. A right click on a slot whose token is present opens a popup
 * menu, and the items in that menu are enabled or disabled to match the token's login state. The
 * menu handlers run login, logout, PIN change, PIN unlock, token init, rename and certificate
 * import, then refresh the shared certificate tree. Most token work happens while holding a Mutex
 * taken from the frame, and that same Mutex is handed to each CertificateTree. The constructor
 * must get the mutex and run jbInit before initSlot builds the model.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.event.MouseEvent;
import java.security.cert.X509Certificate;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import watchdata.pkcs.pkcs11.Objects.X509PublicKeyCertificate;
import watchdata.pkcs.pkcs11.P11Module;
import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;

/**
 * Registers itself with the shared ResourceManager in the constructor, so updateResource is called
 * back to relabel the menu items when the language changes.
 */
public class mainTree extends JTree implements LanguageChangeListener {
	/**
	 * Replaced on every initSlot call with a new model wrapped around the new m_sln root.
	 */
	protected DefaultTreeModel m_rootTreeModel = null;
	/**
	 * Root node of the tree; initSlot rebuilds it each time, first clearing the old root's
	 * children.
	 */
	protected slotListNode m_sln = null;
	/**
	 * Assigned only as the constructor's last step, so it is still null while initSlot runs during
	 * construction; methods check it before touching the frame.
	 */
	protected WatchSAFE m_WatchSAFE = null;
	/**
	 * Module kept by initSlot so the update menu item can rebuild the tree from it later.
	 */
	protected P11Module m_p11module = null;

	public WatchSAFE getMainFrame() {
		return m_WatchSAFE;
	}

	/**
	 * Set from the login dialog's GetSO after an SO login, from the "sopin" resource in
	 * initTokenAction, and from SetPin's getSO when the SO was logged in.
	 */
	private String m_strPUK = null;
	/**
	 * True at start and after a root click, false once a slot with a present token is clicked;
	 * while true, clicks on an absent slot or on other nodes clear the cert-tree and details
	 * panes.
	 */
	private boolean m_bTokenClicked = true;
	/**
	 * Built lazily on the first root click and updated in place on later clicks.
	 */
	private libInfoTable libInfo = null;
	/**
	 * Shared with the frame through GetMutex and given to every CertificateTree created here; each
	 * acquire in this class is paired with a release on every branch that follows it.
	 */
	private Mutex m_mutex = null;

	public void SetMutex(Mutex mutex) {
		m_mutex = mutex;
	}

	public libInfoTable GetLibInfoTable() {
		return libInfo;
	}

	/**
	 * Rebuilt on each click of a slot whose token is present; the old table's header and contents
	 * are removed first.
	 */
	private TokenInfoTable tokenInfoTable = null;

	public TokenInfoTable GetTokeInfoTable() {
		return tokenInfoTable;
	}

	/**
	 * Each adapter is created once in jbInit and kept here, so OnRightClick can detach it from and
	 * re-attach it to the same menu item as the login state changes.
	 */
	private mainTree_setPinMenuItem_mouseAdapter setPinMenuItem_mouseAdapter = null; 
	private mainTree_InitTokenMenuItem_mouseAdapter InitTokenMenuItem_mouseAdapter = null; 
	private mainTree_UserLoginMenuItem_mouseAdapter UserLoginMenuItem_mouseAdapter = null; 
	private mainTree_LogoutMenuItem_mouseAdapter LogoutMenuItem_mouseAdapter = null; 
	private mainTree_SOLoginMenuItem_mouseAdapter SOLoginMenuItem_mouseAdapter = null;
	private mainTree_UnlockPinMenuItem_mouseAdapter UnlockPinMenuItem_mouseAdapter = null; 
	private mainTree_RenameTokenMenuItem_mouseAdapter RenameTokenMenuItem_mouseAdapter = null;
	private mainTree_ImportCertMenuItem_mouseAdapter ImportCertMenuItem_mouseAdapter = null; 
	/**
	 * Shown on a right click of a present slot; jbInit fills it with items in a fixed order,
	 * separated from each other.
	 */
	JPopupMenu tokenPopupMenu = new JPopupMenu();
	JMenuItem ImportCertMenuItem = new JMenuItem();
	JMenuItem UserLoginMenuItem = new JMenuItem();
	JMenuItem LogoutMenuItem = new JMenuItem();
	JMenuItem setPinMenuItem = new JMenuItem();
	JMenuItem UnlockPinMenuItem = new JMenuItem();
	JMenuItem InitTokenMenuItem = new JMenuItem();
	JMenuItem SOLoginMenuItem = new JMenuItem();
	JMenuItem UpdateMenuItem = new JMenuItem();
	JMenuItem RenameTokenMenuItem = new JMenuItem();
	private ResourceManager rm = ResourceManager.getInstance();

	/**
	 * Certificate tree for the selected token; set back to null after removeAll whenever the root,
	 * an absent slot or an unhandled click is processed.
	 */
	public CertificateTree m_certTree = null;

	/**
	 * Acquiring and then releasing the mutex at once means the root click only goes on after the
	 * mutex can be taken.
	 */
	private void OnRootClick(ObjectNode objNode) {
		try {
			m_mutex.acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		m_mutex.release();
		m_bTokenClicked = true;

		slotListNode sln = (slotListNode) objNode;
		// The first root click builds the table from the module info; later clicks reuse it and
		// only refresh its data.
		if (libInfo == null)
			libInfo = new libInfoTable(sln.getP11Module().getModuleInfo(), rm.getString("field.type"), rm.getString("field.value"));
		else
			libInfo.UpdateData(sln.getP11Module().getModuleInfo());

		// The root view shows module info only, so the cert-tree and details panes are removed and
		// the token table's header is dropped.
		if (m_WatchSAFE != null) {
			m_WatchSAFE.setInfoPane(libInfo);
			m_WatchSAFE.RemoveCertTreePane();
			m_WatchSAFE.RemoveDetailsPane();
			if (tokenInfoTable != null)
				tokenInfoTable.RemoveColumnHeader();
			m_WatchSAFE.repaint();
		}

		// Dropping the tree makes the next slot click or right click build a fresh one for
		// whichever token it targets.
		if (m_certTree != null) {
			m_certTree.removeAll();
			m_certTree = null;
		}
	}

	/**
	 * Probes the token by asking its session for 5 random bytes. A PKCS11Exception is taken to
	 * mean the token is gone, so the frame is told to reload the module and refresh its UI, and
	 * the method returns false. When the slot or its module is null, no probe is made and the
	 * method returns true.
	 */
	private boolean CheckIsPresentToken(ObjectNode objNode) {
		slotNode sn = (slotNode) objNode;
		boolean bIsPresent = true;
		if (sn.getP11Slot() != null && sn.getP11Slot().getP11Module() != null) {
			try {
				byte[] randomData = new byte[5];
				sn.getP11Slot()
						.getP11Module()
						.getP11Instance()
						.C_GenerateRandom(
								sn.getP11Slot().getP11Token().getP11Session()
										.getSessionHandle(), randomData);
			} catch (PKCS11Exception ex) {
				m_WatchSAFE.SetReloadModule(true);
				m_WatchSAFE.UpdateUI();
				bIsPresent = false;
			}
		}

		return bIsPresent;
	}

	/**
	 * Shows slot info, then either rebuilds the token table and the certificate tree for a present
	 * token or clears the token panes when no token is present.
	 */
	private void OnSlotClick(ObjectNode objNode) {
		slotNode sn = (slotNode) objNode;
		// Stops here when the probe failed, because the frame has already been told to reload the
		// module.
		if (!CheckIsPresentToken(objNode))
			return;

		if (m_WatchSAFE != null) {
			slotInfoTable sIT = new slotInfoTable(sn.getP11Slot().getSlotInfo(), rm.getString("field.type"), rm.getString("field.value"));
			m_WatchSAFE.setInfoPane(sIT);
			m_WatchSAFE.RemoveDetailsPane();
			if (tokenInfoTable != null)
				tokenInfoTable.RemoveColumnHeader();
		}

		if (sn.getP11Slot().isPresent()) {
			m_bTokenClicked = false;

			// The mutex is held from here until the release at the end of this branch while the
			// token table and cert tree are rebuilt.
			try {
				m_mutex.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			if (tokenInfoTable != null) {
				m_WatchSAFE.RemoveDetailsPane();
				tokenInfoTable.removeAll();
				tokenInfoTable.RemoveColumnHeader();
				tokenInfoTable = null;
			}

			tokenInfoTable = new TokenInfoTable(sn.getP11Slot().getP11Token()
					.getTokenInfo(), rm.getString("field.type"), rm.getString("field.value"));
			if (m_WatchSAFE != null) {
				m_WatchSAFE.RemoveDetailsPane();
				m_WatchSAFE.setDetailsPane(tokenInfoTable);
			}

			// The cert tree is only built when the token has an open session; any existing tree is
			// discarded first, so the new tree always belongs to the token just clicked.
			if (sn.getP11Slot().getP11Token() != null
					&& sn.getP11Slot().getP11Token().getP11Session() != null) {
				if (m_certTree != null) {
					m_certTree.removeAll();
					m_certTree = null;
				}
				if (m_certTree == null) {
					m_certTree = new CertificateTree(sn.getP11Slot().getP11Token(),
							m_WatchSAFE);
					m_certTree.SetMutex(m_mutex);
				} else
					m_certTree.reload();
			}
			// Calls this class's own repaint, which pushes the info pane for the selected node and
			// syncs the cert-tree pane.
			repaint();
			if (m_WatchSAFE != null && m_certTree != null) {
				m_WatchSAFE.setCertTreePane(m_certTree);

				// Expanding a row can add rows below it, and getRowCount is checked on every pass,
				// so rows revealed by an expansion are expanded too.
				for (int i = 0; i < m_certTree.getRowCount(); i++)
					m_certTree.expandRow(i);
			}
			m_mutex.release();
		} else {
			// No token is in the slot; the panes are only cleared if a token view was not the last
			// thing shown.
			if (m_WatchSAFE != null && m_bTokenClicked) {

				m_WatchSAFE.RemoveCertTreePane();
				m_WatchSAFE.RemoveDetailsPane();
				if (tokenInfoTable != null)
					tokenInfoTable.RemoveColumnHeader();
			}
			if (m_certTree != null) {
				m_certTree.removeAll();
				m_certTree = null;
			}
		}
	}

	/**
	 * Sets up the popup menu for the current login state and shows it at the mouse position.
	 */
	private void OnRightClick(ObjectNode objNode, java.awt.event.MouseEvent e) {
		slotNode sn = (slotNode) objNode;
		if (!CheckIsPresentToken(objNode))
			return;

		if (e.getButton() == MouseEvent.BUTTON3) {
			if (sn.getP11Slot().isPresent()) {
				if (m_certTree == null) {
					m_certTree = new CertificateTree(sn.getP11Slot()
							.getP11Token(), m_WatchSAFE);
					m_certTree.SetMutex(m_mutex);
				}

				{
					// Baseline for a present token: import disabled, logout enabled, both logins
					// disabled and set-PIN enabled; the three cases below then adjust this.
					ImportCertMenuItem.setEnabled(false);
					ImportCertMenuItem.removeMouseListener(ImportCertMenuItem_mouseAdapter);

					// A listener count of 1 is taken to mean only the item's own default listener
					// is present, so the adapter is added once and never twice.
					if (LogoutMenuItem.getMouseListeners().length == 1)
						LogoutMenuItem.addMouseListener(LogoutMenuItem_mouseAdapter);

					LogoutMenuItem.setEnabled(true);
					LogoutMenuItem.setText(rm.getString("menu.logout"));

					UserLoginMenuItem.setEnabled(false);
					UserLoginMenuItem.removeMouseListener(UserLoginMenuItem_mouseAdapter);
					SOLoginMenuItem.setEnabled(false);
					SOLoginMenuItem.removeMouseListener(SOLoginMenuItem_mouseAdapter);
					if (setPinMenuItem.getMouseListeners().length == 1)
						setPinMenuItem.addMouseListener(setPinMenuItem_mouseAdapter);
					setPinMenuItem.setEnabled(true);
					// User logged in: set-PIN and logout get user-specific labels, import is
					// enabled, and unlock and init are disabled.
					if (sn.getP11Slot().getP11Token().isUserLogin()) {
						setPinMenuItem.setText(rm.getString("menu.setuserpin"));
						LogoutMenuItem.setText(rm.getString("menu.logoutusr"));
						UnlockPinMenuItem.setEnabled(false);
						UnlockPinMenuItem.removeMouseListener(UnlockPinMenuItem_mouseAdapter);
						InitTokenMenuItem.setEnabled(false);
						InitTokenMenuItem.removeMouseListener(InitTokenMenuItem_mouseAdapter);
						ImportCertMenuItem.setEnabled(true);
						if (ImportCertMenuItem.getMouseListeners().length == 1)
							ImportCertMenuItem.addMouseListener(ImportCertMenuItem_mouseAdapter);
					} else if (sn.getP11Slot().getP11Token().isSoLogin()) {
						setPinMenuItem.setEnabled(false);
						setPinMenuItem.removeMouseListener(setPinMenuItem_mouseAdapter);
						InitTokenMenuItem.setEnabled(true);
						if (InitTokenMenuItem.getMouseListeners().length == 1)
							InitTokenMenuItem.addMouseListener(InitTokenMenuItem_mouseAdapter);
						UnlockPinMenuItem.setEnabled(true);
						if (UnlockPinMenuItem.getMouseListeners().length == 1)
							UnlockPinMenuItem.addMouseListener(UnlockPinMenuItem_mouseAdapter);
						ImportCertMenuItem.setEnabled(false);
						ImportCertMenuItem.removeMouseListener(ImportCertMenuItem_mouseAdapter);
					} else {
						InitTokenMenuItem.setEnabled(false);
						InitTokenMenuItem.removeMouseListener(InitTokenMenuItem_mouseAdapter);
						UnlockPinMenuItem.setEnabled(false);
						UnlockPinMenuItem.removeMouseListener(UnlockPinMenuItem_mouseAdapter);
						setPinMenuItem.setText(rm.getString("menu.setuserpin"));
						setPinMenuItem.setEnabled(false);
						setPinMenuItem.removeMouseListener(setPinMenuItem_mouseAdapter);
						UserLoginMenuItem.setEnabled(true);
						if (UserLoginMenuItem.getMouseListeners().length == 1)
							UserLoginMenuItem.addMouseListener(UserLoginMenuItem_mouseAdapter);
						SOLoginMenuItem.setEnabled(true);
						if (SOLoginMenuItem.getMouseListeners().length == 1)
							SOLoginMenuItem.addMouseListener(SOLoginMenuItem_mouseAdapter);
						LogoutMenuItem.setEnabled(false);
						LogoutMenuItem.removeMouseListener(LogoutMenuItem_mouseAdapter);
						ImportCertMenuItem.setEnabled(false);
						ImportCertMenuItem.removeMouseListener(ImportCertMenuItem_mouseAdapter);
					}
					{
						// The coordinates are relative to this tree, so the menu opens at the
						// click point.
						tokenPopupMenu.show(this, e.getX(), e.getY());
					}
				}
			}
		}
	}

	/**
	 * Resets every label to its generic text; the user-specific set-PIN and logout labels come
	 * back only on the next right click.
	 */
	@Override
	public void updateResource()
	{
		ImportCertMenuItem.setText(rm.getString("menu.import"));
		UserLoginMenuItem.setText(rm.getString("menu.usrlogin"));
		LogoutMenuItem.setText(rm.getString("menu.logout"));
		setPinMenuItem.setText(rm.getString("menu.setpin"));
		UnlockPinMenuItem.setText(rm.getString("menu.unlock"));
		InitTokenMenuItem.setText(rm.getString("menu.formattoken"));
		SOLoginMenuItem.setText(rm.getString("menu.sologin"));
		UpdateMenuItem.setText(rm.getString("menu.update"));
		RenameTokenMenuItem.setText(rm.getString("menu.rename"));
	}

	/**
	 * Order matters here: jbInit needs the mutex from the frame, and initSlot runs under that
	 * mutex before m_WatchSAFE is assigned. If jbInit throws, the exception is printed and
	 * construction goes on.
	 */
	public mainTree(P11Module p11module, WatchSAFE wS) {
		rm.addListener(this);
		try {
			m_mutex = wS.GetMutex();
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			m_mutex.acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		initSlot(p11module);
		m_mutex.release();
		m_WatchSAFE = wS;
	}

	/**
	 * Finalizes the root node and removes the cert tree, module-info table and token table, taking
	 * the cert-tree pane off the frame first.
	 */
	@Override
	public void finalize() {
		if (m_sln != null)
			m_sln.finalize();
		if (m_certTree != null)
		{
			if(m_WatchSAFE != null)
				m_WatchSAFE.RemoveCertTreePane();
			m_certTree.removeAll();
			m_certTree = null;
		}
		
		if (libInfo != null)
		{
			libInfo.removeAll();
			libInfo = null;
		}
		
		if (tokenInfoTable != null)
		{
			tokenInfoTable.RemoveColumnHeader();
			tokenInfoTable.removeAll();
			tokenInfoTable = null;
		}
	}

	/**
	 * Rebuilds the model first, so UpdateData is applied to the newly created root.
	 */
	public void UpdateData(P11Module p11module) {
		initSlot(p11module);
		m_sln.UpdateData(p11module);
	}

	/**
	 * Clears the tree's components and model, drops the old root's children, then builds a new
	 * root and model for the module.
	 */
	public void initSlot(P11Module p11module) {
		this.removeAll();
		this.setModel(null);
		m_p11module = p11module;
		if (m_sln != null) {
			m_sln.removeAllChildren();
			m_sln = null;
		}

		m_sln = new slotListNode(p11module);
		m_rootTreeModel = new DefaultTreeModel(m_sln);
		this.setModel(m_rootTreeModel);
		// With single selection, the selection path is the only selected node, which
		// getSelectedNode relies on.
		selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	}

	/**
	 * Creates the adapters that OnRightClick attaches and detaches, sets the initial labels, and
	 * fills the popup menu in display order.
	 */
	private void jbInit() throws Exception {
		this.addMouseListener(new mainTree_this_mouseAdapter(this));

		setPinMenuItem_mouseAdapter = new mainTree_setPinMenuItem_mouseAdapter(this);
		InitTokenMenuItem_mouseAdapter = new mainTree_InitTokenMenuItem_mouseAdapter(this);
		UserLoginMenuItem_mouseAdapter = new mainTree_UserLoginMenuItem_mouseAdapter(this);
		LogoutMenuItem_mouseAdapter = new mainTree_LogoutMenuItem_mouseAdapter(this);
		SOLoginMenuItem_mouseAdapter = new mainTree_SOLoginMenuItem_mouseAdapter(this);
		UnlockPinMenuItem_mouseAdapter = new mainTree_UnlockPinMenuItem_mouseAdapter(this);
		RenameTokenMenuItem_mouseAdapter = new mainTree_RenameTokenMenuItem_mouseAdapter(this);
		ImportCertMenuItem_mouseAdapter = new mainTree_ImportCertMenuItem_mouseAdapter(this);

		ImportCertMenuItem.setText(rm.getString("menu.import"));
		setPinMenuItem.setText(rm.getString("menu.setpin"));
		UpdateMenuItem.setText(rm.getString("menu.update"));
		UpdateMenuItem.addMouseListener(new mainTree_UpdateMenuItem_mouseAdapter(this));
		InitTokenMenuItem.setText(rm.getString("menu.formattoken"));
		SOLoginMenuItem.setText(rm.getString("menu.sologin"));
		ImportCertMenuItem.setText(SystemLocale.getMenuImportCert());
		UnlockPinMenuItem.setText(rm.getString("menu.unlock"));
		UserLoginMenuItem.setText(rm.getString("menu.usrlogin"));
		LogoutMenuItem.setText(rm.getString("menu.logout"));

		// Popup order: user login, SO login, logout, set PIN, unlock, init, rename and import,
		// with a separator after each item but the last.
		tokenPopupMenu.add(UserLoginMenuItem);
		tokenPopupMenu.addSeparator();
		tokenPopupMenu.add(SOLoginMenuItem);
		tokenPopupMenu.addSeparator();
		tokenPopupMenu.add(LogoutMenuItem);
		tokenPopupMenu.addSeparator();
		tokenPopupMenu.add(setPinMenuItem);
		tokenPopupMenu.addSeparator();
		tokenPopupMenu.add(UnlockPinMenuItem);
		tokenPopupMenu.addSeparator();
		tokenPopupMenu.add(InitTokenMenuItem);
		tokenPopupMenu.addSeparator();
		RenameTokenMenuItem.setText(rm.getString("menu.rename"));
		// The rename listener is attached once here and is never removed by OnRightClick, so
		// rename stays active in every login state.
		RenameTokenMenuItem.addMouseListener(RenameTokenMenuItem_mouseAdapter);
		tokenPopupMenu.add(RenameTokenMenuItem);
		tokenPopupMenu.addSeparator();
		ImportCertMenuItem.setText(rm.getString("menu.import"));
		tokenPopupMenu.add(ImportCertMenuItem);
	}

	// Return current selected object node.
	protected ObjectNode getSelectedNode() {
		// Returns the last element of the selection path, which is the node the user picked, or
		// null when nothing is selected.
		ObjectNode objNode = null;

		Object[] nodes = null;

		// Get current selection path
		TreePath tp = getSelectionPath();
		if (tp == null)
			return objNode;

		// Set select current node
		setSelectionPath(tp);

		// Get node on current path
		nodes = tp.getPath();

		// Get the current selected node
		objNode = (ObjectNode) nodes[nodes.length - 1];

		return objNode;
	}

	/**
	 * Also runs on every Swing repaint request and picks the info pane from the selected node's
	 * type. For example, with the root selected, a module-info table is shown and m_certTree is
	 * set to null, so the cert-tree pane is removed at the end.
	 */
	@Override
	public void repaint() {
		ObjectNode objNode = getSelectedNode();
		if (objNode == null) {
			if (m_WatchSAFE != null)
				m_WatchSAFE.RemoveInfoPane();
			if (m_certTree != null)
				m_certTree.removeAll();
		}

		else if (objNode.getObjectNodeName().compareTo(
				ObjectNode.ObjectName.SLOT_LIST) == 0) {
			slotListNode sln = (slotListNode) objNode;
			libInfoTable lIT = new libInfoTable(sln.getP11Module()
					.getModuleInfo(), rm.getString("field.type"), rm.getString("field.value"));
			if (m_WatchSAFE != null)
				m_WatchSAFE.setInfoPane(lIT);

			m_certTree = null;
		}// root
		else if (objNode.getObjectNodeName().compareTo(
				ObjectNode.ObjectName.SLOT_ITEM) == 0) {
			slotNode sn = (slotNode) objNode;
			slotInfoTable sIT = new slotInfoTable(sn.getP11Slot().getSlotInfo(), rm.getString("field.type"), rm.getString("field.value"));
			if (m_WatchSAFE != null)
				m_WatchSAFE.setInfoPane(sIT);

		}// slot
		// Every repaint syncs the cert-tree pane: it is shown when a tree exists and removed
		// otherwise.
		if (m_certTree != null) {
			if (m_WatchSAFE != null)
				m_WatchSAFE.setCertTreePane(m_certTree);
			m_certTree.repaint();

		} else if (m_WatchSAFE != null)
			m_WatchSAFE.RemoveCertTreePane();
		super.repaint();
	}

	/**
	 * Selects the node under the pointer first, so left and right clicks both act on that node. It
	 * then toggles expansion and dispatches: a root click with any button, a left click on a slot,
	 * or a right click on a slot. Any other click clears the token panes.
	 */
	void this_mouseClicked(MouseEvent e) {
		this.setSelectionPath(getPathForLocation(e.getX(), e.getY()));
		ObjectNode objNode = getSelectedNode();
		if (objNode == null)
			return;
		// Clicking empty space gives a null path, which clears the selection, so getSelectedNode
		// returns null and the method stops before tp is used.
		TreePath tp = getPathForLocation(e.getX(), e.getY());
		if (this.isExpanded(tp))
			this.collapsePath(tp);
		else
			this.expandPath(tp);
		// root is clicked
		if (objNode.getObjectNodeName().compareTo(
				ObjectNode.ObjectName.SLOT_LIST) == 0) {
			OnRootClick(objNode);
		}

		// slot is clicked
		else if (e.getButton() == MouseEvent.BUTTON1
				&& objNode.getObjectNodeName().compareTo(
						ObjectNode.ObjectName.SLOT_ITEM) == 0) {
			OnSlotClick(objNode);
		}

		// slot has right press
		else if (e.getButton() == MouseEvent.BUTTON3
				&& objNode.getObjectNodeName().compareTo(
						ObjectNode.ObjectName.SLOT_ITEM) == 0) {
			OnRightClick(objNode, e);
		}

		else if (m_WatchSAFE != null && m_bTokenClicked) {
			m_WatchSAFE.RemoveCertTreePane();
			m_WatchSAFE.RemoveDetailsPane();

			if (m_certTree != null) {
				m_certTree.removeAll();
				m_certTree = null;
			}
		}
	}

	/**
	 * who is true for a user login and false for an SO login. The mutex is held while the modal
	 * login dialog runs and is released on each outcome. On success the cert tree is rebuilt or
	 * reloaded and its pane replaced.
	 */
	void doLogin(boolean who) {
		ObjectNode objNode = getSelectedNode();
		if (objNode == null)
			return;

		if (objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM) == 0) {
			slotNode sn = (slotNode) objNode;
			if (sn.getP11Slot().isPresent()) {
				try {
					m_mutex.acquire();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				String title;
				if (who)
					title = rm.getString("title.loginusr");
				else if (!who)
					title = rm.getString("title.loginso");
				else
					title = "Login";
				login ln = new login(title, who);
				ln.setModal(true);
				if (ln.Login(sn.getP11Slot().getP11Token(), who)) {
					if (ln.IsLogined()) {
						m_mutex.release();

						if (!who)
							m_strPUK = ln.GetSO();
						if (m_certTree == null) {
							m_certTree = new CertificateTree(sn.getP11Slot().getP11Token(), m_WatchSAFE);
							m_certTree.SetMutex(m_mutex);
						} else
							m_certTree.reload();
						if (m_WatchSAFE != null) {
							m_WatchSAFE.RemoveCertTreePane();
							m_WatchSAFE.setCertTreePane(m_certTree);
						}
					}
					else
						m_mutex.release();
				} else
					m_mutex.release();
			}
		}
	}

	/**
	 * Counts the entries of the cert tree's list by type and passes both counts to the import
	 * dialog. For example, a list with two X509PublicKeyCertificate entries and one other entry
	 * gives 2 and 0; entries of any other type are counted in neither. It relies on m_certTree,
	 * which OnRightClick creates before the popup is shown.
	 */
	void ImportCertMenuItem_mousePressed(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1)
			return;

		tokenPopupMenu.setVisible(false);
		ObjectNode objNode = getSelectedNode();
		if (objNode == null)
			return;

		if (objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM) == 0) {
			{
				slotNode sn = (slotNode) objNode;
				if (sn.getP11Slot().isPresent()) {
					P11Token p11token = sn.getP11Slot().getP11Token();
					int nSize = 0;
					if (m_certTree.GetVX509() != null)
						nSize = m_certTree.GetVX509().size();

					int nX509PublicCertCount = 0;
					int nX509CertCount = 0;
					for (int i = 0; i < nSize; i++) {
						if (m_certTree.GetVX509().get(i) instanceof X509PublicKeyCertificate)
							nX509PublicCertCount++;
						else if (m_certTree.GetVX509().get(i) instanceof X509Certificate)
							nX509CertCount++;
					}

					ImportCert ic = new ImportCert(m_WatchSAFE,
							nX509PublicCertCount, nX509CertCount,
							m_certTree.GetVX509());
					// When the download reports failure the tree is left as it is.
					if (!ic.DownloadCert(p11token))
						return;
					
					if (m_certTree != null)
						m_certTree.reload();

				}
			}
		}
	}

	/**
	 * After a user login, every row of the certificate tree is expanded, using the same
	 * growing-row loop as OnSlotClick.
	 */
	void UserLoginMenuItem_mousePressed(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1)
			return;

		tokenPopupMenu.setVisible(false);
		doLogin(true);

		if (m_certTree != null) {
			for (int i = 0; i < m_certTree.getRowCount(); i++)
				m_certTree.expandRow(i);
		}
	}

	/**
	 * SO login uses the same flow as user login but does not expand the certificate tree
	 * afterwards.
	 */
	void SOLoginMenuItem_mousePressed(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		
		tokenPopupMenu.setVisible(false);
		doLogin(false);
	}

	/**
	 * Logs out only if a user or the SO is logged in, then rebuilds or reloads the cert tree so it
	 * reflects the logged-out view; this handler does not take the mutex.
	 */
	void LogoutMenuItem_mousePressed(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		
		tokenPopupMenu.setVisible(false);

		ObjectNode objNode = getSelectedNode();
		if (objNode == null)
			return;

		if (objNode.getObjectNodeName().compareTo(
				ObjectNode.ObjectName.SLOT_ITEM) == 0) {
			slotNode sn = (slotNode) objNode;
			if (sn.getP11Slot().isPresent()) {
				P11Token p11token = sn.getP11Slot().getP11Token();
				if (p11token.isUserLogin() || p11token.isSoLogin()) {
					p11token.getP11Session().logout();
					if (m_certTree == null) {
						m_certTree = new CertificateTree(sn.getP11Slot()
								.getP11Token(), m_WatchSAFE);
						m_certTree.SetMutex(m_mutex);
					} else
						m_certTree.reload();
					repaint();
				}
			}
		}
	}

	/**
	 * Rebuilds the model from the stored module and selects row 0, the root, so repaint shows
	 * module info; unlike the other handlers, it accepts any mouse button.
	 */
	void UpdateMenuItem_mousePressed(MouseEvent e) {
		initSlot(m_p11module);
		this.setSelectionPath(this.getPathForRow(0));
		repaint();
	}
	
	/**
	 * The mutex is acquired before the presence check and released on both branches; on a
	 * successful rename the frame's UI is refreshed as well.
	 */
	void RenameTokenMenuItem_mousePressed(MouseEvent e)
	{
		if (e.getButton() != MouseEvent.BUTTON1)
			return;

		ObjectNode objNode = getSelectedNode();
		if (objNode == null)
			return;

		if (objNode.getObjectNodeName().compareTo(
				ObjectNode.ObjectName.SLOT_ITEM) == 0) {
			try {
				m_mutex.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			slotNode sn = (slotNode) objNode;
			if (sn.getP11Slot().isPresent()) {
				P11Token p11token = sn.getP11Slot().getP11Token();
				tokenPopupMenu.setVisible(false);
				Rename rn = new Rename(p11token, m_WatchSAFE);
				rn.setModal(true);
				rn.show();
				if (rn.IsSuccessed()) {
					m_mutex.release();
					repaint();
					m_WatchSAFE.UpdateUI();
				} else
					m_mutex.release();
			} else {
				m_mutex.release();
			}
		}
	}

	/**
	 * Passes the "sopin" resource string to InitToken and also stores it in m_strPUK; on success
	 * the root row is selected. The mutex is held for the duration and released on both outcomes.
	 */
	void initTokenAction() {
		tokenPopupMenu.setVisible(false);

		ObjectNode objNode = getSelectedNode();
		if (objNode == null)
			return;

		if (objNode.getObjectNodeName().compareTo(
				ObjectNode.ObjectName.SLOT_ITEM) == 0) {

			slotNode sn = (slotNode) objNode;
			if (sn.getP11Slot().isPresent()) {
				try {
					m_mutex.acquire();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				P11Token p11token = sn.getP11Slot().getP11Token();

				String strSO = rm.getString("sopin");
				m_strPUK = strSO;

				InitToken it = new InitToken(m_WatchSAFE, p11token, strSO);

				if (it.IsSuccessed()) {
					{
						this.setSelectionPath(getPathForRow(0));
					}
					m_mutex.release();
				} else
					m_mutex.release();
			}
		}
	}

	/**
	 * Opens a WarningDialog with this tree and does nothing else here.
	 */
	void InitTokenMenuItem_mousePressed(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		
		tokenPopupMenu.setVisible(false);

		new WarningDialog(this);
	}


	void setPinMenuItem_mousePressed(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		
		tokenPopupMenu.setVisible(false);

		ObjectNode objNode = getSelectedNode();
		if (objNode == null)
			return;

		if (objNode.getObjectNodeName().compareTo(
				ObjectNode.ObjectName.SLOT_ITEM) == 0) {
			try {
				m_mutex.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			slotNode sn = (slotNode) objNode;
			if (sn.getP11Slot().isPresent()) {
				P11Token p11token = sn.getP11Slot().getP11Token();
				// Example: when flags has bit 0x80000 set, bPinChanged becomes false, so SetPin
				// receives true as its second argument.
				long lflags = p11token.getTokenInfo().flags;
				boolean bPinChanged = true;
				// token flag: user PIN has to be changed
				if ((lflags & 0x80000L) != 0L)
					bPinChanged = false;
				// The SO state is read before the dialog runs and used after it to decide whether
				// to store the dialog's getSO value.
				boolean bSO = p11token.isSoLogin();
				SetPin st = new SetPin(null, !bPinChanged, p11token,
						!p11token.isSoLogin());
				if (st.Successed()) {
	
					if (bSO) {
						String strSO = st.getSO();
						m_strPUK = strSO;
					}
					st.dispose();
					repaint();
				} else {
					// When the PIN change fails, the session is logged out and the cert tree is
					// refreshed to the logged-out view.
					p11token.getP11Session().logout();
					if (m_certTree == null) {
						m_certTree = new CertificateTree(sn.getP11Slot()
								.getP11Token(), m_WatchSAFE);
						m_certTree.SetMutex(m_mutex);
					} else
						m_certTree.reload();
					repaint();
				}
			}
			// The mutex is released here on every path, whether or not a token was present.
			m_mutex.release();
		}
	}

	/**
	 * If the SO is not logged in, this asks for an SO login, unlocks the PIN and then logs out
	 * again. If the SO is already logged in, it unlocks without logging out, so that session stays
	 * open.
	 */
	void UnlockPinMenuItem_mousePressed(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		
		tokenPopupMenu.setVisible(false);

		ObjectNode objNode = getSelectedNode();
		if (objNode == null)
			return;

		if (objNode.getObjectNodeName().compareTo(
				ObjectNode.ObjectName.SLOT_ITEM) == 0) {
			try {
				m_mutex.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			slotNode sn = (slotNode) objNode;
			if (sn.getP11Slot().isPresent()) {
				P11Token p11token = sn.getP11Slot().getP11Token();
				if (!p11token.isSoLogin()) {
					String strTitle = rm.getString("title.loginso");
					login ln = new login(strTitle, false);
					if (ln.Login(p11token, false) && ln.IsLogined()) {
						UnlockPIN ud = new UnlockPIN();
						ud.unlockpin(p11token);
						p11token.getP11Session().logout();
					} else {
						repaint();
					}
				} else {
					UnlockPIN ud = new UnlockPIN();
					ud.unlockpin(p11token);
				}
			}
			m_mutex.release();
		}
	}
}
