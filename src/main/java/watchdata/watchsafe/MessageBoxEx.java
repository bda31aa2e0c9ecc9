/*
 * AWT modal message box. Each show call builds it on the spot: an icon on the west, the message in
 * the center and a button row at the south, placed at one third of the screen. show then blocks
 * until a button is pressed. actionPerformed sets isOk to true only for OK or Yes, then disposes
 * the dialog, which lets the blocked show call return. The constructor only fixes the owner, a
 * placeholder title and modality.
 */
package watchdata.watchsafe;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessageBoxEx extends Dialog implements ActionListener {

	enum MessageBoxButtons
    {   
        AbortRetryIgnore,   
        OK,   
        OKCancel,   
        RetryCancel,   
        YesNo,   
        YesNoCancel           
    }
	private Button btn;
	enum MessageBoxIcons
	{
		error,
		warn,
		question,
		infomation
	}
	
	MessageBoxEx(Frame frame, String msg, boolean okcan)
	{
		super(frame,"Message",true);
	}
	
	/**
	 * Read after show returns. It stays false unless the pressed button was OK or Yes.
	 */
	public boolean isOk = false;
	/**
	 * Uses the warn icon and a single OK button. The three-argument form uses the error icon with
	 * the given buttons.
	 */
	public void show(String msg,String title)
	{
		SetMsgBoxProperty();
		setTitle(title);
		IconStatements(MessageBoxIcons.warn);
		// The leading spaces pad the text away from the icon.
		add("Center", new Label("    " + msg));// the first message
		ButtonStatements(MessageBoxButtons.OK);
		createFrame();
		pack();
		setVisible(true);
	}
	public void show(String msg,String title, MessageBoxButtons buttons)
	{
		SetMsgBoxProperty();
		setTitle(title);
		IconStatements(MessageBoxIcons.error);
		add("Center", new Label("    " + msg));// the first message
		ButtonStatements(buttons);
		createFrame();
		pack();
		setVisible(true);
	}
	
	public void show(String msg,String title, MessageBoxButtons buttons,MessageBoxIcons icon)
	{
		SetMsgBoxProperty();
		setTitle(title);
		IconStatements(icon);
		add("Center", new Label("    " + msg));// the first message
		ButtonStatements(buttons);
		createFrame();
		pack();
		setVisible(true);
	}
	
	/**
	 * setUndecorated is allowed here because every show overload calls this before pack makes the
	 * dialog displayable.
	 */
	void SetMsgBoxProperty()
	{
		setResizable(false);
		setModal(true);
		setLayout(new BorderLayout());
		setUndecorated(false);   
	}
	
	/**
	 * Chooses the image by icon kind. Warn is both the default and its own case. The icon panel
	 * copies the dialog background so it blends in.
	 */
	void IconStatements(MessageBoxIcons MIcon)
	{		
		URL url=MessageBoxEx.class.getResource("/res/warn.jpg");
		JLabel img = new JLabel(new ImageIcon("D://warn.png"));
		JPanel jp= new JPanel(new BorderLayout());
		
		if(MIcon==MessageBoxIcons.error)
		{
			url=MessageBoxEx.class.getResource("/res/error.jpg");
			img = new JLabel(new ImageIcon("D://error.png"));
		}
		else if(MIcon==MessageBoxIcons.warn)
		{
			url=MessageBoxEx.class.getResource("/res/warn.jpg");
			img = new JLabel(new ImageIcon("D://warn.png"));
		}
		else if(MIcon==MessageBoxIcons.question)
		{
			url=MessageBoxEx.class.getResource("/res/question.jpg");
			img = new JLabel(new ImageIcon("D://question.png"));
		}
		else if(MIcon==MessageBoxIcons.infomation)
		{
			url=MessageBoxEx.class.getResource("/res/infomation.jpg");
			img = new JLabel(new ImageIcon("D://infomation.png"));
		}
		
		jp.setBackground(getBackground());
		jp.add(img);
		
		add("West",jp);
	}
	
	/**
	 * Each enum value matches exactly one branch. Buttons are added left to right in the order
	 * shown, so YesNo reads No then Yes, and YesNoCancel reads Cancel, No, Yes.
	 */
	void ButtonStatements(MessageBoxButtons buttons)
	{
		Panel p= new Panel();
		p.setLayout(new FlowLayout());
		if (buttons==MessageBoxButtons.AbortRetryIgnore)
		{    		
			showIgnoreButton(p);
			showRetryButton(p);
			showAbortButton(p);
		}
		if (buttons==MessageBoxButtons.OK)
		{
			showOKButton(p);   		
		}
		if (buttons==MessageBoxButtons.OKCancel)
		{     		
			showOKButton(p);
			showCancelButton(p);
		}
		if (buttons==MessageBoxButtons.RetryCancel)
		{   
			showCancelButton(p);
			showRetryButton(p);
		}
		if (buttons==MessageBoxButtons.YesNo)
		{   
			showNoButton(p);
			showYesButton(p);
		}
		if (buttons==MessageBoxButtons.YesNoCancel)
		{    
			showCancelButton(p);
			showNoButton(p);
			showYesButton(p);
		}
		add("South",p);
	}
	/**
	 * Each show*Button method overwrites btn, so btn ends up as the last button added.
	 */
	void showOKButton(Panel p)
	{
		btn = new Button("OK");
		btn.setPreferredSize(new Dimension(80, 25));   
		p.add(btn);
		btn.addActionListener(this);
	}
	void showCancelButton(Panel p)
	{
		p.add(btn = new Button("Cancel"));
		btn.setPreferredSize(new Dimension(80, 25));   
		btn.addActionListener(this);
	}
	void showYesButton(Panel p)
	{
		p.add(btn = new Button("Yes"));
		btn.setPreferredSize(new Dimension(80, 25));   
		btn.addActionListener(this);
	}
	void showNoButton(Panel p)
	{
		p.add(btn = new Button("No"));
		btn.setPreferredSize(new Dimension(80, 25));   
		btn.addActionListener(this);
	}
	void showIgnoreButton(Panel p)
	{
		p.add(btn = new Button("Ignore"));
		btn.setPreferredSize(new Dimension(80, 25));   
		btn.addActionListener(this);
	}
	void showRetryButton(Panel p)
	{
		p.add(btn = new Button("Retry"));
		btn.setPreferredSize(new Dimension(80, 25));   
		btn.addActionListener(this);
	}
	void showAbortButton(Panel p)
	{
		p.add(btn = new Button("Abort"));
		btn.setPreferredSize(new Dimension(80, 25));   
		btn.addActionListener(this);
	}
    /**
     * Relies on btn being non-null. ButtonStatements always runs first and adds at least one
     * button for every enum value. The top-left corner goes to one third of the screen, for
     * example (640, 360) on a 1920x1080 screen.
     */
    void createFrame()	
    {
		Dimension d = getToolkit().getScreenSize();
		btn.setPreferredSize(new Dimension(80, 25));
		setLocation(d.width/3, d.height/3);
    }

	/**
	 * An AWT Button's action command defaults to its label, so only the OK and Yes buttons set
	 * isOk to true. Hiding and disposing the dialog ends the modal show call.
	 */
	public void actionPerformed(ActionEvent ae) {
		System.out.println(ae.getSource());
		isOk = "OK".equals(ae.getActionCommand()) || "Yes".equals(ae.getActionCommand());
		this.setVisible(false);
		this.dispose();
	}
}
