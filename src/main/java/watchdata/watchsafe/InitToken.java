/*
 * Modal dialog that shows a preset, read-only SO PIN and an editable token label, checks both,
 * then starts a processThread that initializes the P11Token and closes without waiting for it. The
 * constructor reads the current label into the text field, and jbInit places every control at
 * fixed pixel bounds with localized text. updateResource reapplies that text on a language change.
 * Enter from keyTyped and the OK button both lead to OnOK. Escape, Enter while Cancel has focus,
 * and the Cancel button close the dialog. keyTyped also blocks bad label characters as they are
 * typed.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;

import watchdata.pkcs.pkcs11.P11Token;

public class InitToken extends JDialog implements LanguageChangeListener, KeyListener
{
	/**
	 * Loaded once when the class initializes. The three-argument constructor passes it as the
	 * first title, which the main constructor replaces at once with the localized one.
	 */
	private static String m_title = SystemLocale.getMenuInitToken();
	private boolean m_initsuccess = false;
	/**
	 * Set only while keyTyped is running OnOK. While it is set, Enter and Escape do nothing, so
	 * the OK path cannot run twice at once.
	 */
	private boolean m_bRuning = false;
	private Mutex m_mutex = null;

	public void SetMutex(Mutex mutex)
	{
		m_mutex = mutex;
	}

	/**
	 * Token to initialize. If it is null, OnOK shows err.unknowtoken and closes instead of
	 * starting the thread.
	 */
	P11Token m_p11token = null;
	JPanel mainpanel = new JPanel();
	JLabel jLabel0 = new JLabel("So", javax.swing.SwingConstants.LEFT);
	JLabel jLabel1 = new JLabel("", javax.swing.SwingConstants.RIGHT);
	JLabel jLabel11 = new JLabel("defautusrpin", javax.swing.SwingConstants.LEFT);
	JLabel jLabel3 = new JLabel("", javax.swing.SwingConstants.RIGHT);
	JLabel jLabel33 = new JLabel("", javax.swing.SwingConstants.LEFT);
	JLabel jLabel5 = new JLabel(SystemLocale.getDlgLabel(), javax.swing.SwingConstants.LEFT);
	JLabel jLabeltab1 = new JLabel(SystemLocale.getDlgPinLength(), javax.swing.SwingConstants.LEFT);
	JLabel jLabel6 = new JLabel(SystemLocale.getDlgPinRange(), javax.swing.SwingConstants.LEFT);
	/**
	 * Filled from m_strSO in jbInit and not editable, so OnOK only checks the preset value.
	 */
	JPasswordField SOPassword = new JPasswordField();
	JTextField LabelText = new JTextField();
	JButton OKButton = new JButton();
	JButton CancelButton = new JButton();
	private String m_strSO = null;
	private boolean m_bSuccessed = false;

	public boolean IsSuccessed()
	{
		return m_bSuccessed;
	}

	private Border titled = null;

	/**
	 * Owner frame. OnOK casts it to WatchSAFE for processThread, so the owner must be a WatchSAFE
	 * or a ClassCastException is thrown.
	 */
	private Frame m_ws = null;
	private JLabel uPCounterLabel = new JLabel("", javax.swing.SwingConstants.LEFT);
	private JLabel pukErrorCounter = new JLabel("", javax.swing.SwingConstants.LEFT);
	private JLabel labelNotice = new JLabel("", javax.swing.SwingConstants.LEFT);

	private ResourceManager rm = ResourceManager.getInstance();

	/**
	 * Uses the same keys as jbInit, so the text stays the same after a language switch.
	 */
	public void updateResource() {
		uPCounterLabel.setText(rm.getString("init.userPinCounter"));
		pukErrorCounter.setText(rm.getString("init.pukErrorCounter"));
		labelNotice.setText(rm.getString("init.tokenLabel"));

		jLabel0.setText(rm.getString("label.sopin"));
		jLabel33.setText(rm.getString("label.defaultsopin"));
		jLabel11.setText(rm.getString("label.defaultusrpin"));
		jLabel5.setText(rm.getString("label.inputlabel"));

		jLabeltab1.setText(rm.getString("label.puklength") + " " + rm.getString("label.pinrangeso"));

		OKButton.setText(rm.getString("btn.ok"));
		CancelButton.setText(rm.getString("btn.cancel"));

		setTitle(rm.getString("title.inittoken"));
	}

	/* InheritDoc */
	public void keyTyped(KeyEvent arg0) {
		char ch = arg0.getKeyChar();
		// While Cancel has focus, Enter closes the dialog. Otherwise Enter validates and submits
		// through OnOK.
		if (ch == KeyEvent.VK_ENTER && m_bRuning == false) {
			if (CancelButton.isFocusOwner() == true) {
				dispose();
				return;
			}
			m_bRuning = true;
			OnOK();
			m_bRuning = false;
			return;
		}
		else if (ch == KeyEvent.VK_ENTER && m_bRuning == true) {
			return;
		}
		else if (ch == KeyEvent.VK_ESCAPE && m_bRuning == false) {
			dispose();
			return;
		}

		/* Filter a leading blank and ':' in the label */
		else if (LabelText.getText().getBytes().length == 0
			&& KeyEvent.VK_SPACE == ch) {
			arg0.setKeyChar((char) KeyEvent.VK_CLEAR);
			JOptionPane.showMessageDialog(this, rm.getString("err.labelcodeother"), 
					rm.getString("title.inittoken"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		else if (ch == ':' && LabelText.getText().length() < 32 && LabelText.isFocusOwner() == true) {
			arg0.setKeyChar((char) KeyEvent.VK_CLEAR);
			JOptionPane.showMessageDialog(this, rm.getString("err.label"), 
					rm.getString("title.inittoken"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		else if (LabelText.getText().length() >= 32 && LabelText.isFocusOwner() == true) {
			arg0.setKeyChar((char) KeyEvent.VK_CLEAR);
			String msg = rm.getString("err.labelrange");
			JOptionPane.showMessageDialog(this, msg, 
					rm.getString("title.inittoken"), JOptionPane.ERROR_MESSAGE);
			return;
		}
	}

	/* InheritDoc */
	public void keyPressed(KeyEvent arg0) {
	}

	/* InheritDoc */
	public void keyReleased(KeyEvent arg0) {
	}

	/**
	 * Exceptions from reading the token info or from jbInit are printed and swallowed.
	 */
	public InitToken(Frame frame, String title, boolean modal, P11Token p11token, String strSO)
	{
		super(frame, title, modal);
		try {
			m_ws = frame;
			setTitle(rm.getString("title.inittoken"));
			String newlabel=P11Token.LabelToString(p11token.getTokenInfo().label);
			String strname = null;
			/* Locale is Chinese */ 
			if (Locale.getDefault().getLanguage().compareTo("zh") == 0) {
				try {
					strname = new String(newlabel.getBytes("ISO-8859-1"), "gb2312");
				} catch (UnsupportedEncodingException ex) {
					ex.printStackTrace();
				}
			}
			else {
				strname = newlabel;
			}
			LabelText.setText(strname);
			m_p11token = p11token;
			m_strSO = strSO;
			jbInit();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Always modal, and it calls show() at once, so the caller blocks until the dialog is
	 * disposed.
	 */
	public InitToken(Frame frame, P11Token p11token, String strSO)
	{
		this(frame, m_title, true, p11token, strSO);
		show();
	}

	/**
	 * Layout is absolute. Rows start at y=25 and step 30 (25, 55, 85, 115). Labels sit at x=20 and
	 * are 250 wide; inputs sit at x=270 and are 100 wide. A 390x170 titled panel sits above a
	 * 400x130 panel at y=170, inside a 400x320 dialog.
	 */
	private void jbInit() throws Exception
	{
		this.setResizable(false);
		uPCounterLabel.setText(rm.getString("init.userPinCounter"));
		pukErrorCounter.setText(rm.getString("init.pukErrorCounter"));
		labelNotice.setText(rm.getString("init.tokenLabel"));

		jLabel0.setText(rm.getString("label.sopin"));
		jLabel5.setText(rm.getString("label.inputlabel"));
		jLabel33.setText(rm.getString("label.defaultsopin"));
		jLabel11.setText(rm.getString("label.defaultusrpin"));

		jLabeltab1.setText(rm.getString("label.puklength") + " " + rm.getString("label.pinrangeso"));
		
		OKButton.setText(rm.getString("btn.ok"));
		CancelButton.setText(rm.getString("btn.cancel"));

		CancelButton.addActionListener(new InitToken_CancelButton_actionAdapter(this));
		OKButton.addActionListener(new InitToken_OKButton_actionAdapter(this));

		// The key listener goes on both buttons and both fields, so Enter and Escape work wherever
		// focus is among them.
		OKButton.addKeyListener(this);
		CancelButton.addKeyListener(this);

		// SO PIN is preset and read-only
		SOPassword.setText(m_strSO);
		SOPassword.setEditable(false);
		SOPassword.setMaximumSize(new Dimension(10, 10));
		SOPassword.setMinimumSize(new Dimension(10, 5));

		SOPassword.addKeyListener(this);
		LabelText.addKeyListener(this);

		mainpanel.setLayout(null);
		int labelX = 20,
		labelY = 25;
		
		uPCounterLabel.setBounds(labelX, labelY, 250, 20);
		mainpanel.add(uPCounterLabel);

		// Disabled spinner showing 10 in the range 1 to 10. It only displays the counter and
		// cannot be changed.
		SpinnerNumberModel iPSpinnerModel = new SpinnerNumberModel(10, 1, 10, 1);
		JSpinner boundedSpinner = new JSpinner(iPSpinnerModel);
		boundedSpinner.setEnabled(false);
		boundedSpinner.setVisible(true);
		boundedSpinner.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
		((JSpinner.DefaultEditor)boundedSpinner.getEditor()).
		getTextField().setDisabledTextColor(SwingConstants.SWING_INITTOKEN_SPINNER_FONT_COLOR);

		int inputX = labelX + 250;
		boundedSpinner.setBounds(inputX, labelY, 100, 20);
		mainpanel.add(boundedSpinner);
		labelY = labelY + 20 + 10;
		
		jLabel0.setBounds(labelX, labelY, 250, 20);
		mainpanel.add(jLabel0);
		
		SOPassword.setBounds(inputX, labelY, 100, 20);
		SOPassword.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
		mainpanel.add(SOPassword);
		labelY = labelY + 20 + 10;

		pukErrorCounter.setBounds(labelX, labelY, 250, 20);
		mainpanel.add(pukErrorCounter);

		// Same display-only setup as above, with value 15 in the range 1 to 15.
		SpinnerNumberModel pUKSpinnerModel = new SpinnerNumberModel(15, 1, 15, 1);
		JSpinner errorSpinner = new JSpinner(pUKSpinnerModel);
		errorSpinner.setEnabled(false);
		errorSpinner.setVisible(true);
		errorSpinner.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
		errorSpinner.setBackground(Color.BLACK);
		errorSpinner.setBounds(inputX, labelY, 100, 20);
		((JSpinner.DefaultEditor)errorSpinner.getEditor()).
		getTextField().setDisabledTextColor(SwingConstants.SWING_INITTOKEN_SPINNER_FONT_COLOR);
		mainpanel.add(errorSpinner);
		labelY = labelY + 20 + 10;

		jLabel5.setBounds(labelX, labelY, 250, 20);
		mainpanel.add(jLabel5);

		LabelText.setBounds(inputX, labelY, 100, 20);
		mainpanel.add(LabelText);
		
		Border etched = BorderFactory.createEtchedBorder();
		titled = BorderFactory.createTitledBorder(etched, rm.getString("init.title"));
		mainpanel.setBorder(titled);
		mainpanel.setBounds(0, 0, 390, 170);
		int dialogSize = 320;
		setSize(400, dialogSize);
		setLayout(null);
		this.getContentPane().add(mainpanel);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(null);
		buttonPanel.setBounds(0, 170, 400, 130);
		int newLabelX = 2,
		newLabelY = 0;
		
		jLabel11.setBounds(newLabelX, newLabelY, 300, 20);
		buttonPanel.add(jLabel11);
		newLabelY += 20;
		
		jLabel33.setBounds(newLabelX, newLabelY, 300, 20);
		buttonPanel.add(jLabel33);
		newLabelY += 20;
		labelNotice.setBounds(newLabelX, newLabelY, 390, 40);
		labelNotice.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		buttonPanel.add(labelNotice);

		
		// newLabelY is 40 here, so the buttons go at y=85. OK is at x=75 and Cancel at x=225, with
		// a 50-pixel gap.
		int buttonX = 75, buttonY = newLabelY + 20 + 25;
		
		OKButton.setBounds(buttonX, buttonY, 100, 25);
		buttonPanel.add(OKButton);
		buttonX = buttonX + 100 + 50;
		
		CancelButton.setBounds(buttonX, buttonY, 100, 25);
		buttonPanel.add(CancelButton);
		this.getContentPane().add(buttonPanel);
	}

	/**
	 * Centers the dialog on screen. The size is first clamped to the screen, so an oversized
	 * dialog lands at the origin. For example, a 400x320 dialog on a 1920x1080 screen goes to
	 * (760, 380).
	 */
	public void show()
	{
		Dimension scrDim = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frmDim = getSize();

		if (frmDim.height > scrDim.height) {
			frmDim.height = scrDim.height;
		}
		if (frmDim.width > scrDim.width) {
			frmDim.width = scrDim.width;
		}
		setLocation((scrDim.width - frmDim.width) / 2, (scrDim.height - frmDim.height) / 2);
		super.show();
	}

	public void repaint()
	{
		super.repaint();
	}

	void CancelButton_actionPerformed(ActionEvent e)
	{
		dispose();
	}

	/**
	 * Checks run in order, and the first failure shows a message and returns. The order is: SO PIN
	 * length, label byte length, ':' and a leading blank, then a non-null token. Only then are the
	 * label bytes converted and the thread started.
	 */
	private void OnOK()
	{
		char[] soPin = SOPassword.getPassword();
		String label = LabelText.getText();
		// The SO PIN must be exactly 10 characters.
		if (soPin.length < 10 || soPin.length > 10) {
			JOptionPane.showMessageDialog(this, rm.getString("label.puklength") + " " 
					+ rm.getString("label.pinrangeso"), rm.getString("label.puklength"), 
					JOptionPane.ERROR_MESSAGE);
			SOPassword.setText(null);
			SOPassword.setFocusable(true);
			return;
		}

		// The limit counts GB2312 bytes, not characters. For example, 32 ASCII letters pass, and
		// 16 Chinese characters (2 bytes each) pass, but 17 fail.
		if (label.length() <= 0 || label.getBytes(Charset.forName("gb2312")).length > 32) {
			String msg = rm.getString("err.labelrange");
			JOptionPane.showMessageDialog(this, msg, 
					rm.getString("title.inittoken"), JOptionPane.ERROR_MESSAGE);
			repaint();
			return;
		}

		// The loop actually rejects any label whose first character is a space, since it breaks at
		// once with the flag still true. Later spaces cannot reset a flag already cleared. Example
		// traces: " ab" is rejected, "a b" passes, and "a:b" fails on the colon. A colon that
		// comes after a leading space is not reached.
		boolean bIsAllBlank = true;
		for (int i = 0; i < label.length(); i++) {
			char ch = label.charAt(i);
			if (ch == ':') {
				JOptionPane.showMessageDialog(this, rm.getString("err.label"), 
						rm.getString("title.inittoken"), JOptionPane.ERROR_MESSAGE);
				LabelText.setText(null);
				LabelText.setFocusable(true);
				return;
			}
			else if (i == 0 && bIsAllBlank == true && KeyEvent.VK_SPACE == ch) {
				break;
			}
			else if (bIsAllBlank == true && KeyEvent.VK_SPACE == ch) {
				bIsAllBlank &= true;
			}
			else {
				bIsAllBlank = false;
			}
		}
		if (bIsAllBlank == true) {
			JOptionPane.showMessageDialog(this, rm.getString("err.labelcodeother"), 
					rm.getString("title.inittoken"), JOptionPane.ERROR_MESSAGE);
			LabelText.setText(null);
			LabelText.setFocusable(true);
			return;
		}

		/* Initialize the token in a background thread */
		if (null == m_p11token) {
			String msg = rm.getString("err.unknowtoken");
			JOptionPane.showMessageDialog(this, msg, 
					rm.getString("title.inittoken"), JOptionPane.ERROR_MESSAGE);
			dispose();
			return;
		}

		String strname = null;
		try {
			// Each GB2312 byte becomes one ISO-8859-1 char, so processThread gets one char per
			// byte. For example, a two-character Chinese label becomes four chars. If the charset
			// is missing, null is passed.
			strname = new String(label.getBytes("gb2312"), "ISO-8859-1");
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		// The thread receives the same char array read from the field. The dialog closes without
		// waiting for the thread to finish.
		processThread initth = new processThread((WatchSAFE) m_ws, m_p11token, soPin, strname);
		initth.start();
		dispose();
	}

	void OKButton_actionPerformed(ActionEvent e)
	{
		OnOK();
	}

}
