/*
 * Shows a modal dialog that reads a password and hands it to the caller only when it is confirmed
 * with a non-empty value. getpassword centres the dialog and blocks in show until a handler
 * disposes it, then checks rv, which only the OK handler sets to true. keyTyped handles Enter,
 * Escape and a length check; it is registered on the field, both buttons and the dialog itself.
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class GetPassword   extends JDialog
                                                    implements LanguageChangeListener ,KeyListener
{
    //=============属性=============================================================================
    

    String    m_title = null ;                    //对话框标题

    JPanel           mainpanel   = new JPanel() ;

    GridLayout gridLayout = new GridLayout( 2 , 2 , 30 , 20); 

    JLabel jLabel1 = new JLabel("input password" ,JLabel.LEFT);

    JPasswordField password = new JPasswordField();

    JButton OKButton = new JButton();

    JButton CancelButton = new JButton();
    
    /**
     * Set to true only by an OK press with a non-empty password; Cancel resets it, while Escape
     * and Enter on Cancel close the dialog without changing it.
     */
    public boolean IsOK(){ return rv; };
    private boolean rv = false;
    
    // 语言包管理类
    private ResourceManager rm = ResourceManager.getInstance();
    
    /**刷新语言包的方法。*/
    public void updateResource() {
    }
    
    //=============方法定义=========================================================================
    public void keyTyped(KeyEvent e) {
		// Enter confirms unless Cancel has focus, and Escape closes; both paths leave rv as it is.
		char key = e.getKeyChar();
		if ('\n' == key ){
			if (CancelButton.isFocusOwner()) {
				dispose();
			}else
			{
				OKButton_actionPerformed(null);
			}
			return ;
		}else if (KeyEvent.VK_ESCAPE == key){
			dispose();
			return ;
		}	
		// If the field already holds 32 or more characters when a key is typed in it, the typed
		// character is replaced with KeyEvent.VK_CLEAR, the field is emptied and focused again,
		// and the length message is shown.
		char[] pwd = password.getPassword();
		if (pwd.length >= 32 && password.isFocusOwner()) {
			e.setKeyChar((char) KeyEvent.VK_CLEAR);
			password.setText(null);
			password.requestFocus();
			JOptionPane.showMessageDialog(this, rm.getString("label.pwdlength") +" "+ rm.getString("label.pwdrange"), rm.getString("label.pwdlength") , JOptionPane.ERROR_MESSAGE);						
		}					    
	}
    public void keyPressed(KeyEvent e) {
	}	
	public void keyReleased(KeyEvent e) {
	}	    
    /**
     * Errors from jbInit are printed and swallowed, so the dialog can still be shown in a partly
     * built state.
     */
    protected GetPassword(Frame owner,String title, boolean modal)  {
      super(owner, title, modal);

      m_title = title ;
      try {
        jbInit();
      }
      catch(Exception ex) {
        ex.printStackTrace();
      }
    }
    //constr
    public GetPassword(Frame owner,String title) 
    {
      this( owner, title, true );
    }

    public  char[] getpassword(){
    	Dimension  screenSize  = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension  frameSize   = this.getSize();

        if (frameSize.height > screenSize.height)
        {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width  > screenSize.width )
        {
            frameSize.width = screenSize.width;
        }
        // Same clamp-and-centre step as in GetFile; a 350x150 dialog on a 1920x1080 screen is
        // placed at (785, 465).
        this.setLocation((screenSize.width - frameSize.width  ) / 2, (screenSize.height - frameSize.height) / 2);
        this.show();
        // The field's characters are returned only when OK set rv; in every other case the result
        // is null.
        if( rv  ){ 
            return password.getPassword() ;
        }
        return null;
    }
    
    /**初始化对话框界面元素。*/
    private void jbInit()  throws Exception { 
        this.setResizable(false);
        // The null layout relies on the bounds set below for each control.
        mainpanel.setLayout(null) ;        
        password.enableInputMethods(true) ;   
        OKButton.setText(rm.getString("btn.ok"));   
        OKButton.addKeyListener(this);
        OKButton.addActionListener(new GetPassword_OKButton_actionAdapter(this));
        password.addKeyListener(this);
        CancelButton.setText(rm.getString("btn.cancel"));
        CancelButton.addKeyListener(this);
        CancelButton.addActionListener(new GetPassword_CancelButton_actionAdapter(this));
        this.getContentPane().add(mainpanel);
        this.addKeyListener(this);
        this.setSize( 350,150);
        int  x=20 , y =25 ; 
        jLabel1.setText(rm.getString("label.inputpwd"));
        jLabel1.setBounds(x , y ,120 , 20) ;
        mainpanel.add(  jLabel1 );
        x += 120 ;        
        password.setBounds( x , y , 170 , 20 ) ;
        mainpanel.add( password );
        y += 20 ;
        y += 25 ;
        OKButton.setBounds(  20 , y , 100 , 25 ) ;        
        mainpanel.add(  OKButton );
        // x moves from 140 to 210, which puts Cancel at (210, 70) on the same row as OK at (20,
        // 70).
        x += 70 ;
        CancelButton.setBounds( x , y , 100 , 25 )  ; 
        mainpanel.add(  CancelButton );
    }
    
    void CancelButton_actionPerformed(ActionEvent e) {
        this.rv = false ;
        dispose();
    }

    void OKButton_actionPerformed(ActionEvent e) {
        // An empty field shows the length message and keeps the dialog open; OK is then made
        // unfocusable and the password field focusable.
        if( password.getPassword()==null || password.getPassword().length==0)    {
        	JOptionPane.showMessageDialog(this, rm.getString("label.pwdlength") +" "+ rm.getString("label.pwdrange"), rm.getString("label.pwdlength") , JOptionPane.ERROR_MESSAGE);						
            OKButton.setFocusable( false);
			password.setFocusable(true);
        }  else {
            // rv is set before dispose so that getpassword, resuming after the modal show, returns
            // the entered characters.
            rv = true ;
            dispose();
        }

    }
    
  
}
