/*
 * An About dialog that shows a logo, several localized text lines and an OK button, and re-reads
 * its title and texts whenever the shared ResourceManager reports a language change. Both
 * constructors register the dialog as a listener and then build the UI. The one-argument
 * constructor builds an absolute-positioned content pane through lazily created getters. The
 * three-argument constructor places the labels in a grid panel instead. The OK button only hides
 * the dialog, so one instance can be shown again, and show() recenters it each time.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class About extends JDialog implements LanguageChangeListener{

	JPanel mainpanel = new JPanel();
	/**
	 * Starts as 8 rows by 2 columns with gaps of 30 and 20. jbInit later sets the horizontal gap
	 * to 10 and the rows to 2. With a non-zero row count GridLayout derives the columns from the
	 * child count, so five labels in 2 rows give 3 columns.
	 */
	GridLayout gridlayout = new GridLayout(8, 2, 30, 20);
	/**
	 * Left-aligned label whose text is taken from SystemLocale.getDlgLabel() once, when the dialog
	 * is constructed; updateResource does not refresh it.
	 */
	JLabel jLabelAbout = new JLabel(SystemLocale.getDlgLabel(),SwingConstants.LEFT);

	@Override
	public void updateResource() {
		// Called back by the ResourceManager after a language change. It reassigns the title and
		// the five label texts from the same keys used at build time, so it depends on the labels
		// already existing.
		this.setTitle(rm.getString("title.about"));
		
		jLabel.setText(rm.getString("label.about.ln1"));
		jLabel1.setText(rm.getString("label.about.ln2"));
		jLabel2.setText(rm.getString("label.about.ln3"));
		jLabel3.setText(rm.getString("label.about.ln4"));
		jLabel4.setText(rm.getString("label.about.ln5"));
	}

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel buttonPanel = null;
	private JButton okButton = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JLabel jLabel2 = null;
	private JLabel jLabel3 = null;
	private JLabel jLabel4 = null;
	private JLabel imageLabel = null;
	/**
	 * Shared singleton that supplies every localized string here and calls updateResource on
	 * registered listeners.
	 */
	private ResourceManager rm=ResourceManager.getInstance();
	
	public About(Frame frame) {
		super(frame);
		rm.addListener(this);	
		// Any exception from building the UI is printed and swallowed, so construction still
		// returns a dialog that may be only partly built.
		try{
			initialize();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		setResizable(false);
		// Fixed 450x188 size; the button panel placed at y=106 with height 49 ends at 155, which
		// is inside this height.
		this.setSize(450, 188);
		this.setResizable(false);
		this.setTitle(rm.getString("title.about"));
		this.setContentPane(getJContentPane());
	}
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Lazy build: the first call creates all the components, and later calls return the same
		// panel.
		if (jContentPane == null) {
			
			// The logo is looked up from the classpath root.
			URL url = About.class.getResource("/res/logo.png");
			ImageIcon img = new ImageIcon(url);

			imageLabel = new JLabel(img);
			imageLabel.setBounds(new Rectangle(3, 15, 77, 88));
			jLabel3 = new JLabel();
			jLabel4 = new JLabel();
			jLabel3.setText(rm.getString("label.about.ln4"));
			jLabel4.setText(rm.getString("label.about.ln5"));
			jLabel2 = new JLabel();
			jLabel2.setBounds(new Rectangle(90, 73, 224, 18));
			jLabel3.setBounds(new Rectangle(90, 73, 224, 28));
			jLabel4.setBounds(new Rectangle(90, 73, 224, 48));
			jLabel2.setFont(new Font("\u5b8b\u4f53",Font.PLAIN, 12));
			jLabel3.setFont(new Font("\u5b8b\u4f53",Font.PLAIN, 12));
			jLabel4.setFont(new Font("\u5b8b\u4f53",Font.PLAIN, 12));
			jLabel2.setText(rm.getString("label.about.ln3"));
			jLabel1 = new JLabel();
			jLabel1.setBounds(new Rectangle(90, 56, 225, 18));
			jLabel1.setFont(new Font("\u5b8b\u4f53", Font.PLAIN, 12));
			jLabel1.setText(rm.getString("label.about.ln2"));
			jLabel = new JLabel();
			jLabel.setBounds(new Rectangle(90, 19, 300, 18));
			jLabel.setFont(new Font("\u5b8b\u4f53", Font.PLAIN, 12));
			jLabel.setText(rm.getString("label.about.ln1"));
			jContentPane = new JPanel();
			// With no layout manager, each child's setBounds alone decides where it appears and
			// how big it is.
			jContentPane.setLayout(null);
			jContentPane.add(getButtonPanel(), null);
			jContentPane.add(jLabel, null);
			jContentPane.add(jLabel1, null);
			jContentPane.add(imageLabel, null);
		}
		return jContentPane;
	}
	/**
	 * This method initializes buttonPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			// A single cell with no weights, so GridBagLayout centers the button in the panel.
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.gridheight = 1;
			gridBagConstraints.gridy = 0;
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());
			// Spanning x from -18 to 452 pushes the panel past both sides of the 450-wide dialog,
			// so only its top and bottom border edges show as a separator.
			buttonPanel.setBounds(new Rectangle(-18, 106, 470, 49));
			Border etchedBorder = BorderFactory.createEtchedBorder();
			Border buttonPanelBorder = BorderFactory.createTitledBorder(
					etchedBorder, "");
			buttonPanel.setBorder(buttonPanelBorder);
			buttonPanel.add(getOkButton(), gridBagConstraints);
		}
		return buttonPanel;
	}
	/**
	 * This method initializes okButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setPreferredSize(new Dimension(60, 20));
			okButton.setText(rm.getString("btn.ok"));
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Hiding instead of disposing keeps this instance, and its listener
					// registration, alive for reuse.
					About.this.setVisible(false);
				}
			});
		}
		return okButton;
	}

	/**
	 * Builder used by the three-argument constructor. It creates the same labels, centers the
	 * dialog from its current size and adds the labels to the grid panel, where the layout
	 * overrides their bounds.
	 */
	private void jbInit() {
		URL url = About.class.getResource("/res/logo.png");
		ImageIcon img = new ImageIcon(url);

		imageLabel = new JLabel(img);
		imageLabel.setBounds(new Rectangle(3, 15, 77, 88));
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jLabel3.setText(rm.getString("label.about.ln4"));
		jLabel4.setText(rm.getString("label.about.ln5"));
		jLabel2 = new JLabel();
		jLabel2.setBounds(new Rectangle(90, 73, 224, 18));
		jLabel3.setBounds(new Rectangle(90, 73, 224, 28));
		jLabel4.setBounds(new Rectangle(90, 73, 224, 48));
		jLabel2.setFont(new Font("\u5b8b\u4f53",Font.PLAIN, 12));
		jLabel3.setFont(new Font("\u5b8b\u4f53",Font.PLAIN, 12));
		jLabel4.setFont(new Font("\u5b8b\u4f53",Font.PLAIN, 12));
		jLabel2.setText(rm.getString("label.about.ln3"));
		jLabel1 = new JLabel();
		jLabel1.setBounds(new Rectangle(90, 56, 225, 18));
		jLabel1.setFont(new Font("\u5b8b\u4f53", Font.PLAIN, 12));
		jLabel1.setText(rm.getString("label.about.ln2"));
		jLabel = new JLabel();
		jLabel.setBounds(new Rectangle(90, 19, 225, 18));
		jLabel.setFont(new Font("\u5b8b\u4f53", Font.PLAIN, 12));
		jLabel.setText(rm.getString("label.about.ln1"));
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		// Clamping keeps the computed offsets from going negative when the dialog is larger than
		// the screen.
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		this.setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);

		gridlayout.setHgap(10);
		gridlayout.setVgap(20);
		gridlayout.setRows(2);
		mainpanel.setLayout(gridlayout);
		this.getContentPane().add(mainpanel);

		gridlayout.setHgap(10);
		gridlayout.setVgap(20);
		gridlayout.setRows(2);
		mainpanel.setLayout(gridlayout);
		this.getContentPane().add(mainpanel);

		// GridLayout fills the rows left to right in this add order.
		mainpanel.add(jLabel);
		mainpanel.add(jLabel1);
		mainpanel.add(jLabel2);
		mainpanel.add(jLabel3);
		mainpanel.add(jLabel4);
	}

	

	public About(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		rm.addListener(this);
		// Unlike the one-argument constructor, exceptions from jbInit are not caught here and
		// propagate to the caller.
		jbInit();
	}

	// Centers the dialog on the screen before showing it
	public void show() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		// For example, on a 1920x1080 screen a 450x188 dialog goes to (735, 446); a dialog taller
		// than the screen is clamped and pinned at y=0.
		this.setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);
		super.show();
	}

}
