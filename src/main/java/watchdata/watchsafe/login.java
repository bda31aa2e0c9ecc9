/*
 * Shows a PIN entry dialog that logs into a PKCS#11 token session either as user or as SO. Login
 * centres the dialog, picks the mode (title, prompt, maximum length) and shows it. Enter or the OK
 * button then runs OnOK, which checks the length, logs out any SO login, calls session.login and
 * decodes the return value into a retry, lock, device-error or success message. On success the
 * session (and in SO mode the PIN text) is kept for callers, who read IsLogined, GetSession, GetSO
 * and IsPresented after the dialog closes.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.wrapper.CKR_TYPE;

@SuppressWarnings({"serial", "deprecation"})
public class login extends JDialog implements LanguageChangeListener, KeyListener{
	P11Token m_p11token = null;
    boolean      m_userType = false;  //true:User Pin; FALSE;SO PIN
    // Maximum PIN length. Login sets it to 32 for user mode and 10 for SO mode; keyTyped and OnOK
    // both check against it.
    private long m_lMaxLen = 32;
    
    JPanel       panel1 = new JPanel();
    GridLayout   gridlayout = new GridLayout(3, 2, 30, 20);
    JPanel       jPanel1 = new JPanel();
    JLabel       jLabel1 = new JLabel(SystemLocale.getDlgInputPin(), JLabel.LEFT);
    // Created in jbInit with 8 columns in SO mode or 13 in user mode, so it stays null until the
    // constructor has run jbInit.
    JPasswordField PasswordField = null;
    JButton      OKButton = new JButton();
    JButton      CancelButton = new JButton();
    JLabel       jLabelPinLength = new JLabel(SystemLocale.getDlgPinLength(), JLabel.LEFT);
    JLabel       jLabelPinRange = new JLabel(SystemLocale.getDlgPinRange(), JLabel.LEFT);
    JLabel       jLabeltab = new JLabel(" ", JLabel.LEFT);
    // Set true only by a successful OnOK; keyTyped reads it so Enter does not try to log in again.
    private boolean m_bIsLogined = false;
    // Starts true and is cleared only when login reports a device error or a removed device, so
    // callers can tell the token is gone.
    private boolean m_bIsPresented = true;

	public boolean IsPresented(){
    	return m_bIsPresented;
    }
    // Holds the SO PIN text only after a successful SO login; GetSO returns null otherwise.
    private String  m_strpwd = null;
    private P11Session m_sessionlogined;

	public String GetSO(){
    	return m_strpwd;
    }
    
      
    public boolean IsLogined(){
    	return m_bIsLogined;
    }
    
    public P11Session GetSession(){
    	return m_sessionlogined;
    }

    
    private ResourceManager rm = ResourceManager.getInstance();
    
    // Enter closes the dialog when Cancel has focus and otherwise runs OnOK unless already logged
    // in; Escape closes it. For any other key, if the field already holds m_lMaxLen or more
    // characters, the keystroke is voided, the field is emptied and the length message for the
    // current mode is shown. For example, in SO mode (limit 10), the eleventh keystroke clears all
    // ten characters.
    public void keyTyped(KeyEvent e) {
        char ch = e.getKeyChar();
        if (ch == '\n') {
            if (CancelButton.isFocusOwner()) {
                dispose();
            	return;
            }
            if(!m_bIsLogined)
                OnOK();
            return;
       }
        
        if (ch == KeyEvent.VK_ESCAPE) {
            dispose();
            return;
        }

        String strpwd = String.valueOf(PasswordField.getPassword());

        if (strpwd.length() >= m_lMaxLen && PasswordField.isFocusOwner()){
            e.setKeyChar('\f');

            PasswordField.setText(null);
            PasswordField.requestFocus();

            // In SO mode (false) the SO length and range texts are shown; in user mode the user
            // PIN texts are shown.
            if (!m_userType) {
                JOptionPane.showMessageDialog(this, rm.getString("label.puklength") + " " + rm.getString("label.pinrangeso"), rm.getString("label.puklength"),JOptionPane.ERROR_MESSAGE);
            }
            else {
                JOptionPane.showMessageDialog(this, rm.getString("label.pinlength") + " " + rm.getString("label.pinrange"), rm.getString("label.pinlength"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    public void keyPressed(KeyEvent e) {
        {
        }
    }

    public void keyReleased(KeyEvent e) {
        {
        }
    }

    /**
     * update resource
     */
    public void updateResource() {
        // Called through the LanguageChangeListener registered in the constructor; it reloads
        // every visible text from the ResourceManager. The prompt is reset to label.inputpin in
        // both modes.
        jLabel1.setText(rm.getString("label.inputpin"));
        if (!m_userType)
        	jLabelPinLength.setText("<html>"+rm.getString("label.puklength")+" " + rm.getString("label.pinrangeso")+"</html>");
        else
        	jLabelPinLength.setText("<html>"+rm.getString("label.pinlength")+" " + rm.getString("label.pinrange")+"</html>");
        OKButton.setText(rm.getString("btn.ok"));
        CancelButton.setText(rm.getString("btn.cancel"));
    }

    /**
     * Title interface
     */
    public interface TITLE {
        /**
         * Read from SystemLocale once, when the interface is first initialised, so later language
         * changes do not alter these values.
         */
        public static final String SO     = SystemLocale.getMenuSOLogin();
        public static final String User = SystemLocale.getMenuUserLogin();
        public static final String UNKNOW = "Login";
    }

    //Construct the dialog
    public login(JFrame frame, String title, boolean modal, boolean who) {
        super(frame, title, modal);
        // Registering here makes updateResource run on each language change for as long as the
        // manager keeps this listener.
        rm.addListener(this);
        try {
            m_userType = who;
            setSize(440, 160);
            // Any exception from jbInit is printed, and the dialog keeps only the components set
            // up before the failure.
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Construct a modal dialog without owner
    public login(String title, boolean who) {
        // Has no owner frame and is always modal.
        this(null, title, true, who);
    }

    //Component initialization
    private void jbInit() throws Exception {
        // Uses a null layout, so every component's position and size come from its setBounds call;
        // the column counts and preferred sizes do not drive the layout.
        setResizable(false);
        this.setIconImage(new ImageIcon(login.class.getResource("/res/logo.png")).getImage());
        jLabel1.setText(rm.getString("label.inputpin"));
        if (!m_userType){
        	jLabelPinLength.setText("<html>"+rm.getString("label.puklength")+" " + rm.getString("label.pinrangeso")+"</html>");
        	PasswordField= new JPasswordField(8);
        }
        else{
        	PasswordField= new JPasswordField(13);
            jLabelPinLength.setText("<html>"+rm.getString("label.pinlength")+" " + rm.getString("label.pinrange")+"</html>");
        }
        PasswordField.enableInputMethods(true);
        PasswordField.setMinimumSize(new Dimension(100, 22));
        PasswordField.setPreferredSize(new Dimension(100, 22));
        // The field and both buttons share this key listener, so Enter and Escape work whichever
        // one has focus.
        PasswordField.addKeyListener(this);
        
        OKButton.setText(rm.getString("btn.ok"));
        // The OK action reaches OnOK through OKButton_actionPerformed.
        OKButton.addActionListener(new login_OKButton_actionAdapter(this));
        OKButton.addKeyListener(this);
        CancelButton.addKeyListener(this);
        CancelButton.setText(rm.getString("btn.cancel"));
        CancelButton.addActionListener(new login_CancelButton_actionAdapter(this));
        
        JPanel panelLayout = new JPanel();
        panelLayout.setLayout(null);
        
        //PIN Label        x,y
        jLabel1.setBounds(20, 25, 180, 20);
        panelLayout.add(jLabel1);
        
        //PIN Password field
        
        int fieldX=200;
        PasswordField.setBounds(fieldX,25,210,20);
        panelLayout.add(PasswordField);

        //PIN LENGTH
        int labelLength=450;
        // The label is 40 pixels high with top alignment, so wrapped HTML text starts at the top
        // of its box.
        jLabelPinLength.setBounds(20, 55, labelLength, 40);
        jLabelPinLength.setVerticalAlignment(JLabel.TOP);
        panelLayout.add(jLabelPinLength);
        
        //OK
        OKButton.setBounds(20, 95, 100, 25);
        panelLayout.add(OKButton);
        
        //Cancel
        int buttonX=fieldX+110;
        // The Cancel button sits at x = 200 + 110 = 310.
        CancelButton.setBounds(buttonX, 95, 100, 25);
        panelLayout.add(CancelButton);
 
        this.getContentPane().add(panelLayout);

    }

    /**
     * clean up.
     */
    private void clean() {
        PasswordField.setText(null);
    }

    public boolean Login(P11Token p11token, boolean userType) {
        Dimension dlgSize;
        Toolkit toolkit;
        toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        // getSize returns a copy, so clamping it changes only the computed position, not the
        // dialog. For a 1920x1080 screen and a 440x160 dialog, the location is (740, 460).
        dlgSize = this.getSize();
        if (dlgSize.height > screenSize.height)
            dlgSize.height = screenSize.height;
        if (dlgSize.width > screenSize.width)
            dlgSize.width = screenSize.width;
        this.setLocation((screenSize.width - dlgSize.width) / 2, (screenSize.height - dlgSize.height) / 2);

        m_p11token = p11token;

        // This overrides the mode given to the constructor, but the field's column count and the
        // length label were already chosen from that earlier value.
        m_userType = userType;
        if (m_userType){
            this.setTitle(rm.getString("title.loginusr"));
            m_lMaxLen = 32;
        }
        else if (!m_userType) {
            jLabel1.setText(rm.getString("label.inputsopin"));
            this.setTitle(rm.getString("title.loginso"));
            m_lMaxLen = 10;
        }
        // show centres the dialog again before displaying it. The method returns true whatever the
        // login outcome; the result is read through IsLogined.
        this.show();

        return true;
    }

    // Overrides the deprecated Component.show, which is why deprecation warnings are suppressed,
    // and repeats the centring of Login.
    public void show() {
        Dimension dlgSize;
        Toolkit toolkit;
        toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        dlgSize = this.getSize();
        if (dlgSize.height > screenSize.height)
            dlgSize.height = screenSize.height;
        if (dlgSize.width > screenSize.width)
            dlgSize.width = screenSize.width;
        this.setLocation((screenSize.width - dlgSize.width) / 2, (screenSize.height - dlgSize.height) / 2);
        super.show();
    }

    //Close the dialog on a button event
    void CancelButton_actionPerformed(ActionEvent e) {
        dispose();
    }

    private void OnOK() {
        char[] passw            = null;
        StringBuffer msg        = new StringBuffer();
        String      strTitle    = null;
        long        rv = CKR_TYPE.CKR_ARGUMENTS_BAD;
        passw = PasswordField.getPassword();
        
        // User mode always enters here and must be 6 to m_lMaxLen characters long. SO mode enters
        // only with exactly 10 characters; for example, a 9-character SO PIN falls to the final
        // else branch.
        if (m_userType || passw.length == 10) {
            if ((passw.length < 6) || (passw.length > m_lMaxLen))
            {
                msg.append(rm.getString("label.pinlength"));
                msg.append(" ");
                msg.append(rm.getString("label.pinrange"));
                strTitle = rm.getString("label.pinlength");

                JOptionPane.showMessageDialog(this,msg.toString(),strTitle,JOptionPane.ERROR_MESSAGE);
                PasswordField.setText(null);
                return;
            }

            String strError = null;
            String strOK = null;

            if (m_userType)
            {
                strTitle = rm.getString("title.loginusr");
                strOK = rm.getString("msg.usrlogin.ok");
                strError = rm.getString("err.loginusr");
            }
            else if (!m_userType)
            {
                strOK = rm.getString("msg.sologin.ok");
                strError = rm.getString("err.loginso");
                strTitle = rm.getString("title.loginso");
            }
            else
            {
                strError = rm.getString("err.login");
                strOK = rm.getString("msg.login.ok");
               	strTitle = rm.getString("title.login");
            }

            // An existing SO login on the token is logged out before the new login on the same
            // session.
            if(m_p11token.isSoLogin())
            {
                m_p11token.getP11Session().logout();
            }
            P11Session session = m_p11token.getP11Session();
	        rv = session.login(m_userType, passw);
			
            long pinIncorrect = 0x60000000L; // | the retries left; with none left the PIN is locked
            long rvWithoutRetries = 0xFFFFFFF0L & rv;

            // The locked branch below handles two cases: rv exactly 0x60000000 (no retries left)
            // and CKR_PIN_LOCKED. For example, rv 0x60000003 masks to 0x60000000, so it lands in
            // the retry branch with 3 tries reported.
            if (pinIncorrect != rv && rv != CKR_TYPE.CKR_PIN_LOCKED)//PIN locked
            {
                if(pinIncorrect == rvWithoutRetries)
                {
                    msg.append(strError);
                    // low four bits carry the remaining retries
                    long tryTimes = rv & 0x0F;
                    msg.append(rm.getString("err.retrytimes1"));
                    msg.append(tryTimes);
                    msg.append(rm.getString("err.retrytimes2"));
                    JOptionPane.showMessageDialog(this,msg.toString(),strTitle,JOptionPane.ERROR_MESSAGE);
                    PasswordField.setText(null);
                }
                else if(rv == CKR_TYPE.CKR_DEVICE_ERROR || rv == CKR_TYPE.CKR_DEVICE_REMOVED)
                {
                    JOptionPane.showMessageDialog(this,strError,strTitle,JOptionPane.ERROR_MESSAGE);
                    dispose();
                    // The dialog is closed and not presented, so callers see that there is no
                    // usable token as well as no login.
                    m_bIsPresented = false;
                    m_bIsLogined = false;
                }
                else
                {
                   // Every return value not handled above reaches this path, which records the
                   // session, sets the logged-in flag, reports success and closes the dialog.
                   if (!m_userType)
                    {
                        // Kept so GetSO can hand the SO PIN to the caller after the dialog closes.
                        m_strpwd = new String(passw);
                    }

                    m_sessionlogined = session;
                    m_bIsLogined = true;
                    msg.append(strOK);
                    JOptionPane.showMessageDialog(this,msg.toString(),strTitle,JOptionPane.INFORMATION_MESSAGE);
                    dispose();
                }
            }
            else
            {
                // A locked SO PIN uses the err.puklocked text and a locked user PIN uses
                // err.pinlocked. The field is cleared but the dialog stays open.
                if(!m_userType)
                    msg.append(rm.getString("err.puklocked"));
                else
                    msg.append(rm.getString("err.pinlocked"));

                JOptionPane.showMessageDialog(this,msg.toString(),strTitle,JOptionPane.ERROR_MESSAGE);
                PasswordField.setText(null);
            }
        }
        else{
                // Reached only in SO mode when the PIN length is not exactly 10.
                msg.append(rm.getString("label.puklength"));
                msg.append(" ");
                msg.append(rm.getString("label.pinrangeso"));
                strTitle = rm.getString("label.puklength");
                JOptionPane.showMessageDialog(this,msg.toString(),strTitle,JOptionPane.ERROR_MESSAGE);
                PasswordField.setText(null);
                return;
            }
    }

    //Try to log in on a button event
    void OKButton_actionPerformed(ActionEvent e) {
        OnOK();
    }
}
