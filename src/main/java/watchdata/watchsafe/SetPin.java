/*
 * A modal Swing dialog that changes a token PIN. It can change either the security-officer PIN or
 * the user PIN, depending on who is logged in to the given P11Token. The constructor picks the
 * mode and the maximum length, builds an absolute-positioned form with jbInit, and blocks in
 * show(). OK or Enter runs OnOK. OnOK checks the length, the match and the simplicity of the new
 * PIN, then calls P11Session.setPin and maps the result code to a message. Callers read
 * Successed() and, after an SO change, getSO() once the dialog closes.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.wrapper.CKR_TYPE;

public class SetPin extends JDialog implements LanguageChangeListener, KeyListener{

	private static final long serialVersionUID = 1L;

	/**
	 * Token whose login state picks the mode and whose session performs the change; the
	 * constructors call it without a null check.
	 */
	P11Token m_p11token=null;
    boolean m_userType = false;
    /**
     * Upper bound on PIN length, used both by OnOK's range check and by keyTyped's live check; the
     * constructors set it to 10 for the SO and 32 for the user.
     */
    private long m_lMaxLen = 32;
    
    public String getSO()
    {
    	return m_strSO;
    }
    /**
     * Holds the new SO PIN only after a successful SO change; in every other outcome it stays
     * null.
     */
    private String m_strSO = null;
    
    /**
     * When true, the old-PIN row is hidden and pre-filled with a fixed value, and the dialog is
     * forced into user mode with its own title and success message.
     */
    private boolean m_bNoChanged = false;// default is false

    public interface TITLE{
    	String SO = SystemLocale.getDlgSOPin();
    	String User = SystemLocale.getDlgUserPin();
    	String UNKNOW = "Login";
    };
    String m_title = null;

    JPanel mainpanel = new JPanel();
    JLabel jLabelPinLength= new JLabel(SystemLocale.getDlgPinLength(),JLabel.LEFT);
    JLabel jLabelPinRange = new JLabel(SystemLocale.getDlgPinRange(),JLabel.LEFT);
    JLabel jLabel1 = new JLabel(SystemLocale.getDlgOldPin(),JLabel.LEFT);
    JPasswordField OldPasswordField = new JPasswordField();
    JLabel jLabel2 = new JLabel(SystemLocale.getDlgNewPin(),JLabel.LEFT);
    JPasswordField NewPasswordField = new JPasswordField();
    JLabel jLabel3 = new JLabel(SystemLocale.getDlgConfirmPin(),JLabel.LEFT);
    JPasswordField rePasswordField = new JPasswordField();
    JButton OKButton = new JButton();
    JButton CancelButton = new JButton();
	
  	/**
  	 * Result read by callers through Successed(); both Cancel and a successful change can set it
  	 * true.
  	 */
  	private boolean m_bSuccessed=false;
  	/**
  	 * Becomes true once setPin has been sent to the card, so a later Cancel no longer reports
  	 * success.
  	 */
  	private boolean m_bsetPIN = false;
  	public boolean Successed(){
  		return m_bSuccessed;
  	}

    
    /*
   	 *Internationalization
   	 */
   	private ResourceManager rm = ResourceManager.getInstance();

   	
	/**
	 * When change language, this function will be called.
	 */
	public void updateResource() {
		// Repeats jbInit's label texts from the current resources, so that a language switch
		// relabels the form for the active SO or user mode.
		if( m_userType == false ){
        	jLabelPinLength.setText("<html>" + rm.getString("label.puklength") + " "+ rm.getString("label.pinrangeso")+"</html>");
    		jLabel1.setText(rm.getString("label.oldpuk"));
            jLabel2.setText(rm.getString("label.newpuk"));
            jLabel3.setText(rm.getString("label.confirmsopin"));
        }else{
        	jLabelPinLength.setText("<html>"+ rm.getString("label.pinlength") + " " + rm.getString("label.pinrange")+"</html>");
    		jLabel1.setText(rm.getString("label.oldpin"));
            jLabel2.setText(rm.getString("label.newpin"));
            jLabel3.setText(rm.getString("label.confirmusrpin"));
        }
        OKButton.setText(rm.getString("btn.ok"));
        CancelButton.setText(rm.getString("btn.cancel"));
	}

    
	/**
	 * whoLogin() decides the mode and overrides the who argument: 0 selects SO mode, 1 selects
	 * user mode. Any other value disposes the dialog and returns before show(), so that dialog
	 * never appears. An exception raised during setup is printed, and show() still runs.
	 */
	public SetPin(Frame frame, String title, boolean modal, P11Token p11token,boolean who) {
        super(frame, title, modal);
        
        rm.addListener(this);
        
        try {
            m_userType = who;
        	m_p11token = p11token;
            if( p11token.whoLogin() == 0 ){
            	m_title = rm.getString("title.setsopin");
            	m_lMaxLen = 10;//SO is 10 bytes.
            	m_userType = false;
            }else if (p11token.whoLogin() == 1) 
            	{
            	m_title = rm.getString("title.setuserpin");
            	m_lMaxLen = 32;
            	m_userType = true;
            }else{
            	this.dispose();
            	return;
            }
            this.setTitle(m_title);
            
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        // For a modal dialog, show() blocks until the dialog is disposed, so the caller can read
        // Successed() as soon as the constructor returns.
        show();
    }

	/**
	 * Always modal and untitled at first. Unlike the other constructor, an unknown whoLogin()
	 * value does not dispose the dialog, so the title stays null unless bNoChanged is set.
	 */
	public SetPin(Frame frame, boolean bNoChanged, P11Token p11token,boolean who) {
        super(frame, null, true);
        m_bNoChanged =bNoChanged;
        rm.addListener(this);
        
        try {
            m_userType = who;
        	m_p11token = p11token;
            if( p11token.whoLogin() == 0 ){
            	m_title = rm.getString("title.setsopin");
            	m_lMaxLen = 10;//SO is 10 bytes.
            	m_userType = false;
            }else if (p11token.whoLogin() == 1)
            	{
            	m_title = rm.getString("title.setuserpin");
            	m_lMaxLen = 32;
            	m_userType = true;
            }
            // Applied after the login check so that it wins over SO mode: with bNoChanged true the
            // dialog is always in user mode with a 32-character limit.
            if( m_bNoChanged == true )
            {
            	m_title = rm.getString("mytitle.setuserpin");
            	m_lMaxLen = 32;
            	m_userType = true;
            }
            this.setTitle(m_title);
            
            
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        show();
    }

	/**
	 * Delegates with no owner frame and no title; the title comes from the login state.
	 */
	public SetPin(P11Token p11token,boolean who) {
        this(null, null, true, p11token,who);
    }
    /**
     * Centres the dialog on the screen, first clamping its size to the screen so that the offsets
     * are never negative.
     */
    public void show(){
        // set frame size and show
        Dimension dlgSize =Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getSize();
        if (frameSize.height > dlgSize.height) {
            frameSize.height = dlgSize.height;
        }
        if (frameSize.width >  dlgSize.width) {
            frameSize.width =  dlgSize.width;
        }
    	this.setLocation((dlgSize.width - frameSize.width) / 2,
        (dlgSize.height - frameSize.height) / 2);
    	//Show dialog
    	super.show();
    }

    /**
     * Must run after the mode and m_lMaxLen are set, because the labels depend on m_userType. It
     * uses a null layout, so every component is placed with explicit bounds.
     */
    private void jbInit() throws Exception {
    	this.setResizable(false);
    	this.setIconImage(new ImageIcon(login.class.getResource("/res/logo.jpg")).getImage());
    	
        OldPasswordField.enableInputMethods(true);
        NewPasswordField.enableInputMethods(true);
        rePasswordField.enableInputMethods(true);

        OldPasswordField.setMinimumSize(new Dimension(120,22));
        NewPasswordField.setPreferredSize(new Dimension(120,22));
        rePasswordField.setPreferredSize(new Dimension(120,22));
        
        OldPasswordField.addKeyListener(this);
        NewPasswordField.addKeyListener(this);
        rePasswordField.addKeyListener(this);

        // The hidden old-PIN field still holds a value of valid length, so OnOK's range check
        // passes and setPin receives it as the old PIN.
        if (m_bNoChanged == true)
        {
        	OldPasswordField.setText("88888888");
        	OldPasswordField.setEnabled(false);
        	OldPasswordField.setVisible(false);
        	jLabel1.setVisible(false);
        }
        OKButton.setText(rm.getString("btn.ok"));
        OKButton.addActionListener(new SetPin_OKButton_actionAdapter(this));
        CancelButton.setText(rm.getString("btn.cancel"));
        CancelButton.addActionListener(new SetPin_CancelButton_actionAdapter(this));
        OKButton.addKeyListener(this);
        CancelButton.addKeyListener(this);
        
        if( m_userType == false ){
        	jLabelPinLength.setText("<html>" + rm.getString("label.puklength") + " "+ rm.getString("label.pinrangeso")+"</html>");
        	jLabel1.setText(rm.getString("label.oldpuk"));
            jLabel2.setText(rm.getString("label.newpuk"));
            jLabel3.setText(rm.getString("label.confirmsopin"));
        }else{
        	jLabelPinLength.setText("<html>"+ rm.getString("label.pinlength") + " " + rm.getString("label.pinrange")+"</html>");
        	jLabel1.setText(rm.getString("label.oldpin"));
            jLabel2.setText(rm.getString("label.newpin"));
            jLabel3.setText(rm.getString("label.confirmusrpin"));
        }
        
        // Rows stack downward. Each label/field row adds INPUT_HEIGTH plus CONTENT_SPACE to y, and
        // the fields sit to the right of the labels at x = CONTENT_X + LABEL_LENGTH.
        mainpanel.setLayout(null);
        
        int inposition = SwingConstants.SWING_CONTENT_X ;//20
        
        int inputY = SwingConstants.SWING_CONTENT_Y ;
        int y = inputY ; 
         // 25
        jLabel1.setBounds(inposition,y,SwingConstants.SWING_SETPIN_LABEL_LENGTH,SwingConstants.SWING_SETPIN_LABEL_HEIGHT);// 150, 20
        mainpanel.add(jLabel1);
        
        int inputX = SwingConstants.SWING_SETPIN_LABEL_LENGTH +  inposition;//170
        OldPasswordField.setBounds(inputX,y,SwingConstants.SWING_SETPIN_INPUT_LENGTH,SwingConstants.SWING_SETPIN_INPUT_HEIGTH);  // 170, 20
      mainpanel.add(OldPasswordField);
      y = y + SwingConstants.SWING_SETPIN_INPUT_HEIGTH + SwingConstants.SWING_SETPIN_CONTENT_SPACE;
      
        jLabel2.setBounds(inposition,y,SwingConstants.SWING_SETPIN_LABEL_LENGTH,SwingConstants.SWING_SETPIN_LABEL_HEIGHT);// 150, 20
        mainpanel.add(jLabel2);
        
        NewPasswordField.setBounds(inputX,y,SwingConstants.SWING_SETPIN_INPUT_LENGTH,SwingConstants.SWING_SETPIN_INPUT_HEIGTH);//170, 20
        mainpanel.add(NewPasswordField);
        
        y = y + SwingConstants.SWING_SETPIN_INPUT_HEIGTH  + SwingConstants.SWING_SETPIN_CONTENT_SPACE;
        
        jLabel3.setBounds(inposition,y,SwingConstants.SWING_SETPIN_LABEL_LENGTH,SwingConstants.SWING_SETPIN_LABEL_HEIGHT);
        mainpanel.add(jLabel3);
        
        rePasswordField.setBounds(inputX,y,SwingConstants.SWING_SETPIN_INPUT_LENGTH,SwingConstants.SWING_SETPIN_INPUT_HEIGTH);
        mainpanel.add(rePasswordField);
        
        y = y + SwingConstants.SWING_SETPIN_INPUT_HEIGTH + SwingConstants.SWING_SETPIN_CONTENT_SPACE;
        
        int labelLength = 320;
        
        jLabelPinLength.setBounds(inposition,y,labelLength,40);
        jLabelPinLength.setVerticalAlignment(JLabel.TOP);
        mainpanel.add(jLabelPinLength);
        
        // The button row sits below the 40-pixel hint label plus BUTTON_UP_SPACE, then moves up 15
        // pixels.
        y = y + 40 + SwingConstants.SWING_SETPIN_BUTTON_UP_SPACE ;
        y = y - 15;
        OKButton.setBounds(inposition,y,SwingConstants.SWING_BUTTON_LENGTH,SwingConstants.SWING_BUTTON_HEIGHT);
        mainpanel.add(OKButton);
        
        // Cancel is placed 70 pixels right of the input column, beside OK.
        int buttonX  = inputX + 70;
        CancelButton.setBounds(buttonX,y,SwingConstants.SWING_BUTTON_LENGTH,SwingConstants.SWING_BUTTON_HEIGHT);// 100 x 25
        mainpanel.add(CancelButton);
        
        // The panel Size is set to be the same with the dialog Size.
        this.setSize(SwingConstants.SWING_SETPIN_DIALOG_LENGTH, SwingConstants.SWING_SETPIN_DIALOG_HEIGHT);// 380
        //The panel is added to the dialog
        this.getContentPane().add(mainpanel);
    }

    /**
     * Reports success only if no setPin call has been made, then closes.
     */
    void CancelButton_actionPerformed(ActionEvent e) {
    	if(!m_bsetPIN)
    		m_bSuccessed = true;
    	this.dispose();
    }

    void OKButton_actionPerformed(ActionEvent e) {
        //Enter the confirm button
    	OnOK();
    }
    /**
     * Rejects trivially simple PINs. It returns false when every character is one more than the
     * previous one, one less, or equal to it. For example, "123456", "654321" and "111111" are
     * rejected, while "123457" passes. OnOK only calls it with at least 6 characters.
     */
    private boolean WDSCardValidatePin(char[] table)
    {
	    int i=0;
    	
	    // When all steps match, the loop ends with i equal to the length, which marks the whole
	    // sequence as one run.
	    for(i=1; i<table.length ; i++) 
	    {
			if(table[i] == table[i-1] + 1) continue;
			else break;
		}
	    if( i == table.length )
			return false;
	
		for(i=1; i<table.length ; i++) 
		{
			if(table[i] == table[i-1] - 1) continue;
			else break;
		}
	    if( i == table.length )
			return false;
	
		for(i=1; i<table.length ; i++) 
		{
			if(table[i] == table[i-1] ) continue;
			else break;
		}
	    if( i == table.length )
			return false;
	
	    return true;
	}

    private void OnOK(){
    	//Declare variables
        char[] oldpassw = null;
        char[] newpassw = null;
        char[] repassw = null;
        long rlv = CKR_TYPE.CKR_ARGUMENTS_BAD;
        
        //Get passwords
        repassw = rePasswordField.getPassword();
        newpassw = NewPasswordField.getPassword();
        oldpassw = OldPasswordField.getPassword();
        
        P11Session session = m_p11token.getP11Session();
        
        //Checking the pin
        if( (repassw.length < 6 )|| (repassw.length > m_lMaxLen) ){
            // Each field whose length is outside 6..m_lMaxLen is emptied and asked to take focus.
            // The checks run in the order confirm, new, old, so when several fail the last focus
            // request goes to the old-PIN field.
            rePasswordField.setText(null);
            rePasswordField.requestFocus(true);
        	}
        if( (newpassw.length < 6 )|| (newpassw.length > m_lMaxLen)){
        	NewPasswordField.setText(null);
        	NewPasswordField.requestFocus(true);
            }
        if( (oldpassw.length < 6 )|| (oldpassw.length > m_lMaxLen)){
        	OldPasswordField.setText(null);
        	OldPasswordField.requestFocus(true);
        }
         
        //Check if the two passwords are same
        StringBuffer msg = new StringBuffer();
        String strTitle = null;
        String strNoEqual = null;
        String strChangeError = null;
        String strCode = null;
        // The message texts, title and error strings depend on mode: SO mode uses the PUK wording,
        // user mode the PIN wording.
        if( m_userType == false ){
        	msg.append(rm.getString("label.puklength"));
            msg.append(" ");
            msg.append(rm.getString("label.pinrangeso"));
            strTitle = rm.getString("label.puklength");
            strNoEqual = rm.getString("err.puknotequa");
            strChangeError = rm.getString("err.changepuk");
        }else{
        	msg.append(rm.getString("label.pinlength"));
        	msg.append(" ");
            msg.append(rm.getString("label.pinrange"));
            strTitle = rm.getString("label.pinlength");
            strNoEqual = rm.getString("err.pinnotequa");
            strChangeError = rm.getString("err.changepin");
        }
      // Repeats the range test on the arrays read before clearing, and shows one combined length
      // message instead of sending anything to the card.
      if( (repassw.length < 6 )|| (repassw.length > m_lMaxLen) ||
        (newpassw.length < 6 )|| (newpassw.length > m_lMaxLen) ||
        (oldpassw.length < 6 )|| (oldpassw.length > m_lMaxLen))
      {
    	  JOptionPane.showMessageDialog(this, msg.toString(), strTitle, JOptionPane.ERROR_MESSAGE);
       	  m_bSuccessed = false;
    	  return;
      }
      
        // Compares contents, not references. A mismatch clears both new-PIN fields so they are
        // typed again.
        if(Arrays.equals(newpassw, repassw) != true)
        {
        	JOptionPane.showMessageDialog(this, strNoEqual, m_title, JOptionPane.ERROR_MESSAGE);

            rePasswordField.setText(null);// empty
            NewPasswordField.setText(null);// empty
            NewPasswordField.setFocusable(true);
            NewPasswordField.requestFocus();
            return;
        }
        // The simplicity check runs only after the lengths and the match are confirmed, so it
        // always sees at least 6 characters.
        if(WDSCardValidatePin(newpassw)!=true)
        {
        	strCode = rm.getString("err.simplepin");
        	JOptionPane.showMessageDialog(this, strCode, m_title, JOptionPane.ERROR_MESSAGE);

            rePasswordField.setText(null);// empty
            NewPasswordField.setText(null);// empty
            NewPasswordField.setFocusable(true);
            NewPasswordField.requestFocus();
            return;
        }
        //The two password are same ,send command to card to change the password
        msg = null;
        msg = new StringBuffer();// Reject the previous information.
        // The returned value is a result code: 0 means success, and the branches below read the
        // rest.
        rlv = session.setPin(oldpassw, newpassw);
        m_bsetPIN = true;
        long pinIncorrect = 0x60000000L; // | the retries left; with none left the PIN is locked
        // Masking the low four bits gives the code without its retry count. For example,
        // 0x60000003 masks to 0x60000000 and has 3 retries left. An exact 0x60000000 has no
        // retries left and is handled as locked.
        long rlvWithoutRetries = 0xfffffff0L & rlv;
        // With the PIN locked, the old-PIN field is cleared unless it is hidden, and the dialog
        // closes with failure.
        if( pinIncorrect == rlv || rlv == CKR_TYPE.CKR_PIN_LOCKED ){ // Pin is locked.
        	if (!m_bNoChanged)
        	{
        		OldPasswordField.setText(null);// empty
        	}
            msg.append(rm.getString("err.pinlocked"));
            JOptionPane.showMessageDialog(this, msg.toString(), m_title, JOptionPane.ERROR_MESSAGE);
       		m_bSuccessed = false;
       		this.dispose();
       		
        }else if( pinIncorrect == rlvWithoutRetries ){ // Pin is incorrect.
            // A wrong old PIN keeps the dialog open, clears the old-PIN field for another try, and
            // reports the remaining retry count.
            msg.append(strChangeError);
            long tryTimes = rlv & 0x0f;//remaining retry count is in the low bits
            msg.append(rm.getString("err.retrytimes1"));
            msg.append(tryTimes); 
            msg.append(rm.getString("err.retrytimes2"));
            OldPasswordField.setText(null);// empty
            OldPasswordField.setFocusable(true);
            OldPasswordField.requestFocus();
            JOptionPane.showMessageDialog(this, msg.toString(), m_title, JOptionPane.ERROR_MESSAGE);
       		m_bSuccessed = false;
        }
        else if( rlv == CKR_TYPE.CKR_DEVICE_ERROR ){
        	// A device error only shows an information message. The dialog stays open and
        	// m_bSuccessed keeps its earlier value.
        	msg.append(rm.getString("err.enterconfirebtn"));
            JOptionPane.showMessageDialog(this, msg.toString(), m_title,JOptionPane.INFORMATION_MESSAGE);    		
        }
        else if( 0 != rlv)
        {// Other error
        	// Any other nonzero code closes the dialog with failure.
        	msg.append(rm.getString("err.setpin"));
            JOptionPane.showMessageDialog(this, msg.toString(), m_title,JOptionPane.ERROR_MESSAGE);
            
       		m_bSuccessed = false;
       		this.dispose();
        }
        else 
        {// Change password successfully!
            String strOK = null;
            if( m_userType == false ){
            	strOK = rm.getString("msg.setpuk.ok");
            	// The new SO PIN is read again from the field, which still holds the text at this
            	// point, and kept for getSO().
            	m_strSO = new String(NewPasswordField.getPassword());
            }else{
                if (m_bNoChanged == true)
            	    strOK = rm.getString("mymsg.setpin.ok");
                else
            	    strOK = rm.getString("msg.setpin.ok");
            }
            msg.append(strOK);
            JOptionPane.showMessageDialog(this, msg.toString(), m_title,JOptionPane.INFORMATION_MESSAGE);
            
       		m_bSuccessed = true;
       		this.dispose();
        }

    }

	
	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Runs on each of the three fields and both buttons. Enter on Cancel closes the dialog; Enter
	 * anywhere else runs OnOK. Escape closes the dialog without changing m_bSuccessed.
	 */
	public void keyTyped(KeyEvent e) {
		char ch = e.getKeyChar();
    	if( ch == '\n'){
    		if(CancelButton.isFocusOwner()){
    			this.dispose();
    		}else{
    			OnOK();
    		}
    		return;
    	}else if( ch == KeyEvent.VK_ESCAPE){
    		this.dispose();
    		return;
    	}
    			
    	//Check length 
    	String strMsg = null;
        String strTitle = null;
        if( m_userType == false ){
        	strMsg = rm.getString("label.puklength");
        	strMsg = strMsg + " ";
        	strMsg = strMsg + (rm.getString("label.pinrangeso"));
            strTitle = rm.getString("label.puklength");
        }else{
        	strMsg = rm.getString("label.pinlength");
        	strMsg = strMsg + " ";
        	strMsg  = strMsg + (rm.getString("label.pinrange"));
            strTitle = rm.getString("label.pinlength");
        }
        // Counts the characters already in the focused field. With a limit of 10, typing while
        // that field holds 10 characters replaces the typed character, empties the field and shows
        // the length hint. Only the focused field is checked.
        if( ( OldPasswordField.getPassword().length >= m_lMaxLen)
        		&& OldPasswordField.isFocusOwner())
		{
        	e.setKeyChar('\f');
        	OldPasswordField.setText(null);// empty
        	OldPasswordField.requestFocus();
			JOptionPane.showMessageDialog(this, strMsg, strTitle, JOptionPane.ERROR_MESSAGE);
		}
        else if( ( NewPasswordField.getPassword().length >= m_lMaxLen)
        		&& NewPasswordField.isFocusOwner())
		{
        	e.setKeyChar('\f');
        	NewPasswordField.setText(null);// empty
        	NewPasswordField.requestFocus();
			JOptionPane.showMessageDialog(this, strMsg, strTitle, JOptionPane.ERROR_MESSAGE);
		}
        else if( ( rePasswordField.getPassword().length >= m_lMaxLen)
        		&& rePasswordField.isFocusOwner())
		{
        	e.setKeyChar('\f');
        	rePasswordField.setText(null);// empty
        	rePasswordField.requestFocus();
			JOptionPane.showMessageDialog(this, strMsg, strTitle, JOptionPane.ERROR_MESSAGE);
		}

	}

	
}
