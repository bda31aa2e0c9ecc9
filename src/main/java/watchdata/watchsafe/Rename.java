/*
 * Provides a dialog in which the user types a new label for a token and, on confirmation, writes
 * it to the token through the token's PKCS#11 session. keyTyped filters keys as they arrive and
 * maps Enter and Escape to confirm or close. OnOK then re-checks the whole text, encodes it as
 * GB2312 bytes and sends them in a three-attribute template through setAttributeValues. Afterwards
 * the caller reads the outcome through IsSuccessed and GetNewLabel. Both are set only when that
 * write returns without an exception. Captions come from the shared ResourceManager and are
 * refreshed by updateResource.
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
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;

public class Rename extends JDialog implements LanguageChangeListener, KeyListener
{
    // ---------------------------- Variable -------------------------------------------------//
    private static String m_title = null;

    /**
     * Becomes true only in OnOK, after setAttributeValues returns normally; a failed or skipped
     * write leaves it false.
     */
    private boolean m_bIsSuccessed = false;
    /**
     * Holds the label exactly as typed, not the GB2312 byte form sent to the token.
     */
    private String m_strNewLabel = null;

    /**
     * Returns null until a successful write; the caller should check IsSuccessed first.
     */
    public String GetNewLabel()
    {
        return m_strNewLabel;
    }

    JPanel mainpanel = new JPanel();
    JPanel tippanel = new JPanel();
    JLabel jLabelRename = new JLabel("", SwingConstants.LEFT);
    JTextField LabelText = new JTextField();
    JLabel jLabelrange = new JLabel("", SwingConstants.LEFT);
    JButton OKButton = new JButton();
    JButton CancelButton = new JButton();

    P11Token m_p11token = null; // 当前的Token

    private ResourceManager rm = ResourceManager.getInstance();

    public boolean IsSuccessed()
    {
        return m_bIsSuccessed;
    }

    @Override
    public void updateResource()
    {
        // Uses the same four resource keys as jbInit, so captions follow a language change without
        // rebuilding the dialog.
        jLabelRename.setText(rm.getString("label.inputlabel"));
        jLabelrange.setText(rm.getString("label.labelrange"));
        OKButton.setText(rm.getString("btn.ok"));
        CancelButton.setText(rm.getString("btn.cancel"));
    }

    /**
     * Listens on the text field and on both buttons, so Enter and Escape work wherever the focus
     * is, while the length checks apply only when the text field has focus.
     */
    @Override
    public void keyTyped(KeyEvent e)
    {
        // The text read here excludes the character being typed, so the byte limits below count
        // what is already in the field.
        String strpwd = this.LabelText.getText();
        char ch = e.getKeyChar();
        if (ch == '\n')
        {
            // Enter on a focused Cancel button closes the dialog; Enter from any other source
            // confirms.
            if (CancelButton.isFocusOwner())
            {
                dispose();
                return;
            }
            OnOK();
            return;
        }
        if (ch == KeyEvent.VK_ESCAPE)
        {
            this.dispose();
            return;
        }
        // 如果个数为0且输入的是空格（需要去掉首个输入的空格）
        if (strpwd.getBytes().length == 0 && (' ' == (ch)))
        {
            // Swapping in a control character keeps the space out, since the text field's default
            // typing action does not insert control characters.
            e.setKeyChar((char) KeyEvent.VK_CLEAR);
            JOptionPane.showMessageDialog(this, rm.getString("err.labelcodeother"), rm.getString("title.changelabel"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (ch == ':')
        {
            // With 32 or more bytes the colon is left to the general length check below, which
            // shows the range error instead.
            int len = strpwd.getBytes().length;
            if (len < 32 && LabelText.isFocusOwner() == true)
            {
                e.setKeyChar((char) KeyEvent.VK_CLEAR);
                JOptionPane.showMessageDialog(this, rm.getString("err.label"), rm.getString("title.changelabel"), JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        // 已输入超过31个字节时丢弃输入的字符，并弹出错误提示框
        if (strpwd.getBytes().length >= 32 && LabelText.isFocusOwner() == true)
        {
            e.setKeyChar((char) KeyEvent.VK_CLEAR);
            JOptionPane.showMessageDialog(this, rm.getString("err.labelrange"), rm.getString("title.changelabel"), JOptionPane.ERROR_MESSAGE);
            return;
        }
    }

    /**
     * Empty bodies satisfy KeyListener; all filtering happens in keyTyped.
     */
    @Override
    public void keyPressed(KeyEvent e)
    {
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
    }

    /**
     * Only this constructor stores a token; a dialog built with the other one validates input in
     * OnOK but writes nothing and stays open.
     */
    Rename(P11Token p11token, Frame frame)
    {
        super(frame);

        try
        {
            this.m_p11token = p11token;
            setTitle(rm.getString("title.changelabel"));
            jbInit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    Rename(Frame frame, String title, boolean modal)
    {
        super(frame, title, modal);
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        this.setResizable(false);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The dialog has no size yet at this point, because setSize comes at the end, so this
        // centring is rough; show centres it again once the size is known.
        Dimension frameSize = this.getSize();
        if (frameSize.height > screenSize.height)
            frameSize.height = screenSize.height;
        if (frameSize.width > screenSize.width)
            frameSize.width = screenSize.width;
        this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

        jLabelRename.setText(rm.getString("label.inputlabel"));
        jLabelrange.setText(rm.getString("label.labelrange"));
        OKButton.setText(rm.getString("btn.ok"));
        CancelButton.setText(rm.getString("btn.cancel"));
        CancelButton.addActionListener(new Rename_CancelButton_actionAdapter(this));
        OKButton.addActionListener(new Rename_OKButton_actionAdapter(this));
        OKButton.addKeyListener(this);
        CancelButton.addKeyListener(this);
        LabelText.addKeyListener(this);

        // With no layout manager, every component is placed by the absolute bounds below inside
        // the fixed 390 by 150 dialog.
        mainpanel.setLayout(null);

        // jLabelRename,LabelText
        jLabelRename.setBounds(20, 25, 180, 20);
        mainpanel.add(jLabelRename);
        int inputX = 200;
        LabelText.setBounds(inputX, 25, 170, 20);
        mainpanel.add(LabelText);

        // OK Cancel button
        int buttonY = 65;
        OKButton.setBounds(20, buttonY, 100, 25);
        mainpanel.add(OKButton);
        // 200 + 20 + 50 gives 270, so Cancel spans 270 to 370 and fits inside the 390-wide dialog.
        int buttonX = inputX + 20 + 50;
        CancelButton.setBounds(buttonX, buttonY, 100, 25);
        mainpanel.add(CancelButton);
        this.setSize(390, 150);
        getContentPane().add(mainpanel);
    }

    public void show()
    {
        // 居中
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getSize();
        if (frameSize.height > screenSize.height)
            frameSize.height = screenSize.height;
        if (frameSize.width > screenSize.width)
            frameSize.width = screenSize.width;
        // Repeats the centring from jbInit now that setSize(390, 150) has taken effect.
        this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

        super.show();
    }

    /**
     * Any direct call to repaint empties the text field; OnOK relies on this to clear the input
     * after a length error.
     */
    public void repaint()
    {
        LabelText.setText("");
        super.repaint();
    }

    public void CancelButton_actionPerformed(ActionEvent e)
    {
        dispose();
    }

    private void OnOK()
    {
        String label = LabelText.getText();
        // Counts bytes in the platform default charset, so the 32-byte limit allows fewer
        // characters when they take several bytes each.
        if (label.getBytes().length < 1 || label.getBytes().length > 32)
        {
            String msg = rm.getString("err.labelrange");
            JOptionPane.showMessageDialog(this, msg, rm.getString("title.changelabel"), JOptionPane.ERROR_MESSAGE);
            this.repaint();
            return;
        }
        boolean bIsAllBlank = true;// 空格个数与输入字符总数相等标示符
        for (int i = 0; i < label.length(); ++i)
        {
            char ch = label.charAt(i);
            if (ch == ':')
            {
                JOptionPane.showMessageDialog(this, rm.getString("err.label"), rm.getString("title.changelabel"), JOptionPane.ERROR_MESSAGE);
                LabelText.setText(null);
                LabelText.setFocusable(true);
                return;
            }
            // A leading space stops the scan with the flag still true, so any label that starts
            // with a space is rejected as blank; " ab" fails this way, while "a b" clears the flag
            // at index 0 and passes.
            if (i == 0 && ch == ' ' && bIsAllBlank == true)
                break;
            if (ch == ' ' && bIsAllBlank == true)
                bIsAllBlank &= true;
            else
                bIsAllBlank &= false;
        }
        // ---------如果全为空格----------------------//
        if (bIsAllBlank == true)
        {
            JOptionPane.showMessageDialog(this, rm.getString("err.labelcodeother"), rm.getString("title.changelabel"), JOptionPane.ERROR_MESSAGE);
            LabelText.setText(null);
            LabelText.setFocusable(true);
            return;
        }

        // 设置 新label
        if (m_p11token != null)
        {
            P11Session session = this.m_p11token.getP11Session();
            String strname = null;
            try
            {
                // Encoding as GB2312 and decoding as ISO-8859-1 maps each GB2312 byte to one char,
                // so getBytes(ISO_8859_1) below returns the GB2312 bytes unchanged; two Chinese
                // characters become four bytes and a length of 4.
                strname = new String(label.getBytes("gb2312"), "ISO-8859-1");
            }
            catch (UnsupportedEncodingException ex)
            {
                ex.printStackTrace();
            }

            if (session != null)
            {
                CK_ATTRIBUTE[] pTemplate = new CK_ATTRIBUTE[3];
                pTemplate[0] = new CK_ATTRIBUTE();
                pTemplate[1] = new CK_ATTRIBUTE();
                pTemplate[2] = new CK_ATTRIBUTE();

                // 厂商自定义属性
                pTemplate[0].type = 0x8000001EL;
                pTemplate[1].type = 0x8000001FL;
                pTemplate[2].type = 0x80000020L;

                // The first attribute carries no value, the second the label bytes and the third
                // their byte count as a boxed int.
                pTemplate[0].pValue = null;
                pTemplate[1].pValue = strname.getBytes(StandardCharsets.ISO_8859_1);
                pTemplate[2].pValue = strname.getBytes(StandardCharsets.ISO_8859_1).length;

                try
                {
                    session.setAttributeValues(pTemplate);
                    m_strNewLabel = label;
                    m_bIsSuccessed = true;
                    JOptionPane.showMessageDialog(this, rm.getString("msg.rename.ok"), rm.getString("title.Rename"), JOptionPane.INFORMATION_MESSAGE);
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(this, rm.getString("err.changelabel"), rm.getString("title.Rename"), JOptionPane.ERROR_MESSAGE);
                    ex.printStackTrace();
                }
                // The dialog closes after the write whether it worked or not, and the caller
                // learns which through IsSuccessed.
                dispose();
                return;
            }
        }
    }

    public void OKButton_actionPerformed(ActionEvent e)
    {
        this.OnOK();
    }
}
