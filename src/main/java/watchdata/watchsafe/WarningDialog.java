/*
 * A modal warning dialog, built and shown straight from its constructors, lets the user continue
 * to token initialization or back out. OK closes the dialog and then calls initTokenAction on the
 * given mainTree, while Cancel only closes it. A first-show flag picks which title and body
 * resource keys updateResource uses. The dialog registers with the shared ResourceManager, so
 * these texts follow language changes.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WarningDialog extends JDialog implements LanguageChangeListener {
private static final long serialVersionUID = 1L;
    private JLabel questionLabel = new JLabel("", JLabel.LEFT);
    private JLabel contentFirst = new JLabel("", JLabel.LEFT);
    private JLabel contentSecond = new JLabel("", JLabel.LEFT);
    private mainTree mMainTree = null;
	JPanel mainpanel = new JPanel();
	private JButton OKButton = new JButton();
	private JButton CancelButton = new JButton();
	private boolean m_bSuccessed = false;
	/**
	 * Picks the first or second set of title and body strings; the one-argument constructor leaves
	 * it true.
	 */
	private boolean m_bFirstShow = true;

	public boolean Successed(){
		return m_bSuccessed;
	}
	
	private ResourceManager rm = ResourceManager.getInstance();

	@Override
    public void updateResource() {
		if (m_bFirstShow) {
			setTitle(rm.getString("warning.dialog.titlefirst"));
			contentFirst.setText("<html>"+rm.getString("warning.dialog.content.firstinfo")+"</html>");
		} else {
			setTitle(rm.getString("warning.dialog.titlesecond"));
			contentFirst.setText("<html>"+rm.getString("warning.dialog.content.secondtinfo")+"</html>");
		}
		OKButton.setText(rm.getString("warning.dialog.btn.ok"));
		CancelButton.setText(rm.getString("warning.dialog.btn.cancel"));
	}
	
	/**
	 * The dialog is modal and setVisible comes last, so this constructor returns only after the
	 * dialog is closed; if jbInit throws, the trace is printed and the dialog is never shown.
	 */
	public WarningDialog(mainTree mt, boolean bFirstShow){
		super(mt.getMainFrame());
		mMainTree = mt;
		m_bFirstShow = bFirstShow;
		setModal(true);
		if (bFirstShow) {
			setTitle(rm.getString("warning.dialog.titlefirst"));
		} else {
			setTitle(rm.getString("warning.dialog.titlesecond"));
		}
		rm.addListener(this);
		try{
			jbInit();
		}catch (Exception e){
			e.printStackTrace();
			return;
		}
		setVisible(true);
	}
	public WarningDialog(mainTree mt){
		super(mt.getMainFrame());
		mMainTree = mt;
		setModal(true);
		setTitle(rm.getString("warning.dialog.titlefirst"));
		rm.addListener(this);
		try{
			jbInit();
		}catch (Exception e){
			e.printStackTrace();
			return;
		}
		setVisible(true);
	}
    /**
     * Centres the dialog, capping its size to the screen size first; setVisible(true) in the
     * constructors reaches this override. At 640x230 on a 1920x1080 screen it is placed at (640,
     * 425).
     */
    public void show(){
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension abs = getSize();
		if(abs.height > dim.height)
			abs.height = dim.height;
		if(abs.width > dim.width)
			abs.width = dim.width;
		this.setLocation((dim.width - abs.width) / 2, (dim.height - abs.height) / 2);
		super.show();
	}
    
    private void closeWindows(){
    	dispose();
    }
    
	private void jbInit() throws Exception {
    	setResizable(false);
    	// Fills in the title, body and button texts for the current language before the labels are
    	// placed.
    	updateResource();
    	mainpanel.setLayout(null);
    	questionLabel.setBounds(20, 25, 600, 20);
    	mainpanel.add(questionLabel);   	
    	contentFirst.setBounds(25, 45,600, 80);
    	contentFirst.setFont(new Font("Times New Roman", Font.PLAIN, 12));
    	mainpanel.add(contentFirst);   	
    	contentSecond.setBounds(25, 115, 600, 20);
    	contentSecond.setFont(new Font("Times New Roman", Font.PLAIN, 12));
    	mainpanel.add(contentSecond);  
    	OKButton.setText(rm.getString("warning.dialog.btn.ok"));
		CancelButton.setText(rm.getString("warning.dialog.btn.cancel"));
		OKButton.addActionListener(new ActionListener() {	
			public void actionPerformed(ActionEvent arg0) {
				// The dialog is disposed before initTokenAction runs, so the warning is already
				// closed when token initialization starts.
				closeWindows();
				mMainTree.initTokenAction();
			}
		});
    	OKButton.setBounds(490, 160, 120, 25);
    	OKButton.setFont(new Font("Times New Roman", Font.PLAIN, 12));
    	mainpanel.add(OKButton);
    	CancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				closeWindows();
			}
		});
    	CancelButton.setFont(new Font("Times New Roman", Font.PLAIN, 12));
    	CancelButton.setBounds(25, 160, 120, 25);
    	mainpanel.add(CancelButton);
    	this.setSize(640, 230);
    	this.getContentPane().add(mainpanel);
    }

}
