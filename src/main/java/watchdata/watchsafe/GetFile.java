/*
 * Shows a modal dialog where the user types or browses to a certificate file path, and returns
 * that path only once the file opens for reading. getPath centres the dialog and blocks in
 * setVisible until a handler disposes it, then returns m_Path, the state shared by the OK, Cancel
 * and key handlers. The browse button fills the text field through a file chooser that offers a
 * single filter. The OK handler trims that text, tries to open it with a FileInputStream, and
 * disposes the dialog only on success. Enter and Escape typed in any of the four controls that
 * register this listener go to the same handlers.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

 /**
 *<p>Description: File Selection Dialog</p>
 */

public class GetFile extends JDialog implements LanguageChangeListener , KeyListener{

    /**
     * getPath returns this after the dialog closes: null after a cancel, otherwise the trimmed
     * text from the last OK press.
     */
    String m_Path = null;
    BorderLayout borderLayout1 = new BorderLayout();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel TopPanel = new JPanel();
    JLabel jLabel1 = new JLabel();
    JButton SelectFileButton = new JButton();
    JPanel jPanel1 = new JPanel();
    JButton OKButton = new JButton();
    JButton CancelButton = new JButton();
    JTextField libPathText = new JTextField();

    /**
     * Title passed to the JFileChooser that the browse button opens.
     */
    private String m_strSelectFileDlgTitle = null;
    
    // 语言包管理类
    private ResourceManager rm = ResourceManager.getInstance();
    
    /**刷新语言包的方法。*/
    public void updateResource() {
    }
  
    //KeyListener
	public void keyTyped(KeyEvent e) {
		// Which control has focus decides what Enter does: Cancel cancels, the browse button opens
		// the chooser, and the text field or OK runs the OK check, so the dialog stays open if the
		// path is rejected.
		char key = e.getKeyChar();
		if ('\n' == key){
			if (CancelButton.isFocusOwner()){//键入回车时，如果焦点在取消按钮,则取消 
				m_Path = null;
				dispose();
				return;
			}
			if (SelectFileButton.isFocusOwner()){//键入回车时，如果焦点在浏览按钮,则点击浏览按钮 
				SelectFileButton_actionPerformed(null);
				return ;
			}
			OKButton_actionPerformed(null);
			return;
		}
		// Escape cancels from any control that registers this listener, and clears m_Path so
		// getPath returns null.
		if (KeyEvent.VK_ESCAPE == key){//取消 
			m_Path = null;
			dispose();
			return;
		}
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}
     
    /**构造函数。*/
    protected GetFile(Frame frame, String title, boolean modal, String strSelectFileDlgTitle)  {
      super(frame, title, modal);
      // An exception while building the controls is only printed, which leaves a partly built
      // dialog that can still be shown.
      try {
    	m_strSelectFileDlgTitle = strSelectFileDlgTitle;
        jbInit();
      }
      catch(Exception ex) {
        ex.printStackTrace();
      }
    }
    
    /**构造函数。*/
    public GetFile(Frame owner, String title, String strSelectFileDlgTitle) {
      this(owner, title, true, strSelectFileDlgTitle);
    }
    
    /**显示对话框。*/
    public String getPath() {
      // The size is clamped to the screen before centring; for example, a 320x150 dialog on a
      // 1920x1080 screen is placed at (800, 465).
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
      this.setLocation((screenSize.width - frameSize.width  ) / 2, (screenSize.height - frameSize.height) / 2);
      // With the modal flag that the public constructor passes, this call blocks until a handler
      // calls dispose, so m_Path is read only after the user has finished.
      this.setVisible(true) ; 
      return m_Path;
    }
    
    /**初始化对话框界面元素。*/
    private void jbInit() throws Exception {
        this.setResizable(false);
    	this.setSize(320, 150);
        int x; int y;
        // With null layouts, every control needs the explicit bounds set below.
        this.setLayout(null);
        JPanel rootPanel = new JPanel() ;
        rootPanel.setLayout(null);
        rootPanel.setSize(320, 150);
        this.getContentPane().add(rootPanel);
        x = 70;
        y = 20;
        jLabel1.setText(rm.getString("label.selectfile"));
        jLabel1.setBounds(x,y,180,20);
        rootPanel.add(jLabel1);
        x = 20;
        y = 40;
        libPathText.setBounds(x, y, 230, 20);
        libPathText.addKeyListener(this);
        rootPanel.add(libPathText);
        
        SelectFileButton.setText("...");
        SelectFileButton.addKeyListener(this);
        SelectFileButton.addActionListener(new GetFile_SelectFileButton_actionAdapter(this));
        // The browse button starts where the 230-pixel text field ends, at x = 250.
        x += 230;
        SelectFileButton.setBounds(x, y, 40, 20);  
        rootPanel.add(SelectFileButton);
        
        OKButton.setText(rm.getString("btn.ok"));
        OKButton.addKeyListener(this);
        OKButton.addActionListener(new GetFile_OKButton_actionAdapter(this));
        y = y + 20 + 25;
        OKButton.setBounds(20,y,100,25);
        rootPanel.add(OKButton);
        CancelButton.setText(rm.getString("btn.cancel"));
        CancelButton.addKeyListener(this);
        CancelButton.addActionListener(new GetFile_CancelButton_actionAdapter(this));
        // Cancel goes to x = 190 on the same row as OK (y = 85), so its right edge lines up with
        // the browse button's edge at 290.
        x -= 60;
        CancelButton.setBounds(x,y,100,25);
        rootPanel.add(CancelButton);
    }
    
    /**单击选择文件按钮的响应函数。*/
    void SelectFileButton_actionPerformed(ActionEvent e) {
    	JFileChooser jfC = new JFileChooser();

    	// Removing every default filter, including the accept-all one, leaves the certificate
    	// filter as the only choice.
    	FileFilter[] filters = jfC.getChoosableFileFilters();
    	for (FileFilter filter : filters) 
    	{
    		jfC.removeChoosableFileFilter(filter);
    	}
    	String[] certExts = new String[] {"pfx", "cer", "p7b", "p12"};
    	String desc = "*.pfx;*.cer;*.p7b;*.p12";
    	GenericFileFilter fileFilter = new GenericFileFilter(certExts, desc);
    	
    	jfC.addChoosableFileFilter(fileFilter);
    	
		jfC.setDialogTitle(m_strSelectFileDlgTitle);
		// Only an approved selection writes the path into the text field; m_Path is set when OK is
		// pressed, not here.
		int op = jfC.showOpenDialog(this);
		if (op == JFileChooser.APPROVE_OPTION)
		{
			File sf = jfC.getSelectedFile();
			libPathText.setText(sf.getPath());
		}
    }
    
    /**单击确定按钮的响应函数。*/
    void OKButton_actionPerformed(ActionEvent e) {
    	m_Path = libPathText.getText().trim();
        if(m_Path == null || m_Path.length() == 0) {
            JOptionPane.showMessageDialog(this, rm.getString("msg.selectcertfile"), rm.getString("label.selectfile"), JOptionPane.ERROR_MESSAGE);
        }
        else {
            boolean bValid = true;
            try {
                // FileInputStream raises FileNotFoundException for a path that is missing, is a
                // directory, or cannot be opened for reading; an IOException from available() also
                // marks the path invalid.
                FileInputStream fis = new FileInputStream(m_Path);
                try {
                	fis.available();
                }
                catch(IOException ex){
                    bValid = false;
                }
                finally {
                    // Closing in finally releases the stream whatever available() did, and an
                    // error on close does not change the result.
                    try {
                        fis.close();
                    }
                    catch(IOException ignored){
                    }
                }
            }
            catch(FileNotFoundException ex){
                bValid = false;
            }
            if (bValid) {
                dispose();
            }
            else {
            	JOptionPane.showMessageDialog(this, rm.getString("err.nosuchdir"), rm.getString("label.selectfile"), JOptionPane.ERROR_MESSAGE);
                // On rejection the field is cleared and the dialog stays open for another try.
                libPathText.setText(null);
            }
        }
    }
    
    /**单击撤销按钮的响应函数。*/
    void CancelButton_actionPerformed(ActionEvent e) {
        // Clearing m_Path makes getPath report a cancel as null.
        m_Path = null;
        dispose();
    }
    
}
