/*
 * This dialog asks for a new user PIN twice and, once the entries pass its checks, sends the PIN
 * to the token through a P11Session initpin call. The caller passes a P11Token to unlockpin, which
 * stores it and shows the dialog centred on the screen. Pressing OK, or Enter on any control
 * except Cancel, runs OnOK, which checks the length, then equality, then simple patterns before it
 * touches the token. Key events from both password fields and both buttons go to one keyTyped
 * handler. Label texts are refreshed from the shared ResourceManager whenever the language
 * changes.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.P11Token;

public class UnlockPIN extends JDialog implements LanguageChangeListener, KeyListener {
    /**
     * Title for the result and error message boxes; the constructor and updateResource keep it in
     * step with the dialog title.
     */
    String m_title = null;
    /**
     * Token whose session receives the new PIN; only unlockpin sets it, so unlockpin must run
     * before OnOK can reach the token.
     */
    P11Token m_p11Token = null;
    JPanel mainpanel = new JPanel();
    GridLayout gridLayout = new GridLayout(4, 2, 30, 20);
    JLabel jLabel2 = new JLabel(SystemLocale.getDlgUserNewPin(), SwingConstants.LEFT);
    JPasswordField NewPassword = new JPasswordField();
    JLabel jLabel3 = new JLabel(SystemLocale.getDlgUserConfirmPin(), SwingConstants.LEFT);
    JPasswordField rePassword = new JPasswordField();
    JLabel jLabelPinRange = new JLabel(SystemLocale.getDlgPinRange(), SwingConstants.LEFT);
    JLabel jLabeltab1 = new JLabel(SystemLocale.getDlgPinLength(), SwingConstants.LEFT);

    JButton OKButton = new JButton();
    JButton CancelButton = new JButton();

    private ResourceManager rm = ResourceManager.getInstance();

	@Override
    public void updateResource() {
    	jLabel2.setText(rm.getString("label.newpin"));
		jLabel3.setText(rm.getString("label.confirmusrpin"));
		// The length and range strings are wrapped in html tags so the JLabel can wrap them within
		// its 40-pixel-high area.
		jLabeltab1.setText("<html>"+rm.getString("label.pinlength") + " " + rm.getString("label.pinrange") + "</html>");
		OKButton.setText(rm.getString("btn.ok"));
		CancelButton.setText(rm.getString("btn.cancel"));
		m_title = rm.getString("title.unlock");
		setTitle(rm.getString("title.unlock"));
	}

    /**
     * Enter closes the dialog when Cancel has focus and submits otherwise; Escape closes it from
     * any of the four controls.
     */
    public void keyTyped(KeyEvent e) {
        char keyChar = e.getKeyChar();
        if (keyChar == KeyEvent.VK_ENTER) //提交
        {
            if (CancelButton.isFocusOwner()) {
                dispose();
            } else {
                OnOK();
            }
        } else if (keyChar == KeyEvent.VK_ESCAPE) //取消
        {
            dispose();
        } else if ((NewPassword.getPassword().length >= 32) && NewPassword.isFocusOwner()) {
            e.setKeyChar((char) KeyEvent.VK_CLEAR);

            NewPassword.setText(null);
            NewPassword.requestFocus();
            JOptionPane.showMessageDialog(UnlockPIN.this, rm.getString("label.pinlength") + " " + 
            		rm.getString("label.pinrange"), 
            		rm.getString("label.pinlength"),
                    JOptionPane.ERROR_MESSAGE);
        } else if ((rePassword.getPassword().length >= 32) && rePassword.isFocusOwner()) {
            e.setKeyChar((char) KeyEvent.VK_CLEAR);
            rePassword.setText(null);
            rePassword.requestFocus();
            JOptionPane.showMessageDialog(UnlockPIN.this, rm.getString("label.pinlength") + " " + 
            		rm.getString("label.pinrange"),
            		rm.getString("label.pinlength"), JOptionPane.ERROR_MESSAGE);
        }

    }

    public void keyPressed(KeyEvent e) {

    }

    public void keyReleased(KeyEvent e) {
    }

    /**
     * The dialog registers with the ResourceManager before it builds its components; if jbInit
     * throws, the trace is printed and the half-built dialog is still returned.
     */
    public UnlockPIN(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
        rm.addListener(this);
        m_title = rm.getString("title.unlock");
        setTitle(m_title);
        try {
            jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public UnlockPIN() {
        // Creates a modal dialog with no owner and no title; the main constructor then sets the
        // localized title.
        this(null, null, true);
    }

    /**
     * Builds the controls once; the closing repaint call empties both fields and puts focus on the
     * new-PIN field.
     */
    private void jbInit() throws Exception {
        this.setResizable(false);
    	mainpanel.setLayout(gridLayout);
     	gridLayout.setHgap(5);
    	CancelButton.addActionListener(new UnlockPIN_CancelButton_actionAdapter(this));
    	OKButton.addActionListener(new UnlockPIN_OKButton_actionAdapter(this));
		this.getContentPane().add(mainpanel);
    	NewPassword.enableInputMethods(true);
    	rePassword.enableInputMethods(true);
    	NewPassword.setMinimumSize(new Dimension(120, 22));
    	NewPassword.setPreferredSize(new Dimension(120, 22));
    	rePassword.setMinimumSize(new Dimension(120, 22));
    	rePassword.setPreferredSize(new Dimension(120, 22));
    	NewPassword.addKeyListener(this);
    	rePassword.addKeyListener(this);
    	
    	/*按钮和输入栏的监听，现实的控制*/
    	jLabel2.setText(rm.getString("label.newpin"));
		jLabel3.setText(rm.getString("label.confirmusrpin"));
		jLabeltab1.setText("<html>"+rm.getString("label.pinlength") + " " + rm.getString("label.pinrange") + "</html>");
		OKButton.setText(rm.getString("btn.ok"));
		CancelButton.setText(rm.getString("btn.cancel"));
    	OKButton.addKeyListener(this);
    	CancelButton.addKeyListener(this);
		
    	JPanel panel = new JPanel();
    	panel.setLayout(null);
    	
    	jLabel2.setBounds(20, 25, 100, 20);
    	panel.add(jLabel2);
    	NewPassword.setBounds(130, 25, 170, 20);
    	panel.add(NewPassword);
    setSize(350, 200);
    int height = 55;
    	jLabel3.setBounds(20, height, 100, 20);
    	panel.add(jLabel3);
    	int rePanel = 130;
    	rePassword.setBounds(rePanel, height, 170, 20);
    	panel.add(rePassword);
    	height += 25;
    	int jLabelLength = 320;
    	jLabeltab1.setBounds(20, height, jLabelLength, 40);
    	jLabeltab1.setVerticalAlignment(SwingConstants.TOP);
    	panel.add(jLabeltab1);
    	// The hint label starts at y 55 + 25 = 80 and is 40 high, so the buttons sit at 80 + 40 +
    	// 10 = 130, with Cancel at x 130 + 70 = 200.
    	int buttonHeight = height + 40 + 10;
    	OKButton.setBounds(20, buttonHeight, 100, 25);
    	panel.add(OKButton);
    	int cancelPanel = rePanel + 70;
    	CancelButton.setBounds(cancelPanel, buttonHeight, 100, 25);
    	panel.add(CancelButton);
    	this.getContentPane().add(panel);
        repaint();
    }

    /**
     * Overridden so that every call also wipes both PIN fields and refocuses the first one; OnOK
     * relies on this to reset the form after a mismatch or a simple PIN.
     */
    public void repaint() {
        NewPassword.setText("");
        rePassword.setText("");
        NewPassword.requestFocus();
        super.repaint();
    }

    /**
     * Stores the token and shows the dialog; for a modal dialog, show blocks until the dialog is
     * disposed. It returns true whatever the outcome, which reaches the user only through message
     * boxes.
     */
    public boolean unlockpin(P11Token p11token) {
        m_p11Token = p11token;

        show();

        return true;
    }

    /**
     * Centres the dialog, first capping its size to the screen size so the offsets cannot go
     * negative; at 350x200 on a 1920x1080 screen it is placed at (785, 440).
     */
    public void show() {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension abs = this.getSize();

        if (abs.height > dim.height) {
            abs.height = dim.height;
        }

        if (abs.width > dim.width) {
            abs.width = dim.width;
        }

        this.setLocation((dim.width - abs.width) / 2, (dim.height - abs.height) / 2);

        super.show();
    }

    void CancelButton_actionPerformed(ActionEvent e) {
        dispose();
    }
    
    /**
     * Returns false when the PIN is a single run: each character one above the previous (123456),
     * one below it (654321), or the same as it (111111). Each loop stops at the first character
     * that breaks its pattern, and i reaches the length only for a full run. For 123457 the first
     * loop stops at i = 5, so the checks go on.
     */
    private boolean WDSCardValidatePin(char[] pin)
	{
			int i = 0;
			
			for (i = 1; i < pin.length; i++)
			{
				if (pin[i] == pin[i - 1] + 1)
					continue;
				else
					break;
			}
			if (i == pin.length)
				return false;
			
			for (i = 1; i < pin.length; i++)
			{
				if (pin[i] == pin[i - 1] - 1)
					continue;
				else
					break;
			}
			if (i == pin.length)
				return false;
			
			for (i = 1; i < pin.length; i++)
			{
				if (pin[i] == pin[i - 1])
					continue;
				else
					break;
			}
			if (i == pin.length)
				return false;
			
			return true;
	}
    
    private void OnOK(){
    	char[] userPin1 = this.NewPassword.getPassword();
        char[] userPin2 = this.rePassword.getPassword();
        boolean bOK = false;

        // Both entries must have 6 to 32 characters. A bad first entry clears both fields, while a
        // valid first entry with a bad confirmation clears only the confirmation; with 8 and 4
        // characters, the first entry is kept.
        if ((userPin1.length >= 6) && (userPin1.length <= 32)) {
            if ((userPin2.length >= 6) && (userPin2.length <= 32)) {
                bOK = true;
            } else {
                this.rePassword.setText(null);
                this.rePassword.requestFocus();
            }
        } else {
            this.NewPassword.setText(null);
            this.rePassword.setText(null);
            NewPassword.requestFocus();
        }

        if (!bOK) {
            JOptionPane.showMessageDialog(this, rm.getString("label.pinlength") + " " + 
            		rm.getString("label.pinrange"), rm.getString("label.pinlength"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The entries are compared only after both lengths pass; after that comes the simple-run
        // check.
        if (!(Arrays.equals(userPin1, userPin2))) {
            String msg = rm.getString("err.pinnotequa");
            JOptionPane.showMessageDialog(this, msg, m_title, JOptionPane.ERROR_MESSAGE);
            repaint();
            return;
        }
        
        if(!WDSCardValidatePin(userPin1)){
        	String msg = rm.getString("err.simplepin");
            JOptionPane.showMessageDialog(this, msg, m_title, JOptionPane.ERROR_MESSAGE);
            repaint();
            return;
        }
        
        // The token is called once, and the dialog is disposed after either result message, so
        // after a failure the user must open the dialog again.
        P11Session p11Session = m_p11Token.getP11Session();
        if(!p11Session.initpin(userPin1)){
        	String m = rm.getString("err.unlockpin");
			JOptionPane.showMessageDialog(this, m, m_title, JOptionPane.ERROR_MESSAGE);
        }else {
			String m = rm.getString("msg.unlock.ok");
			JOptionPane.showMessageDialog(this, m, m_title, JOptionPane.INFORMATION_MESSAGE);
		}
        dispose();
    }

    void OKButton_actionPerformed(ActionEvent e) {
        OnOK();
    }
}
