/*
 * Modal dialog that asks for the path of a PKCS11 library. It offers a text field prefilled with a
 * fixed default path, a "..." button that opens a file chooser and copies the chosen path into the
 * field, and OK and Cancel buttons. The buttons reach the handlers below through small adapter
 * classes. showOpen blocks until OK or Cancel disposes the dialog, then returns m_Path, which only
 * the OK handler sets.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OpenModule extends JDialog implements LanguageChangeListener
{
    /**
     * Result of the dialog; it stays null unless OK is pressed, so a cancelled or closed fresh
     * dialog yields null from showOpen.
     */
    String m_Path = null;
    public static final int WD_WATCHSAFE_OPEN_MODULE_OK = 1;
    public static final int WD_WATCHSAFE_OPEN_MODULE_CANCEL = 2;

    BorderLayout borderLayout1 = new BorderLayout();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel TopPanel = new JPanel();
    JLabel jLabel1 = new JLabel();
    JButton SelectFileButton = new JButton();
    JPanel jPanel1 = new JPanel();
    JButton OKButton = new JButton();
    JButton CancelButton = new JButton();
    JTextField libPathText = new JTextField();
    private ResourceManager rm = ResourceManager.getInstance();

    /**
     * Language changes are accepted but leave the texts set in jbInit unchanged.
     */
    @Override
    public void updateResource()
    {}

    public OpenModule(Frame frame, String title, boolean modal)
    {
        super(frame, title, modal);
        try
        {
            jbInit();
            pack();
        }
        catch(Exception ex)
        {
            // Layout errors are only printed, so the dialog can still be shown partly built.
            ex.printStackTrace();
        }
    }

    public OpenModule()
    {
        // No owner, empty title and non-modal; showOpen makes it modal before showing it.
        this(null, "", false);
    }

    public String showOpen()
    {
        // A modal show blocks this call until an OK or Cancel handler disposes the dialog, so
        // m_Path is read only after the user has answered.
        setModal(true);
        show();
        return m_Path;
    }

    private void jbInit() throws Exception
    {
        this.getContentPane().setLayout(borderLayout2);
        jLabel1.setText("Path of PKCS11 library");
        SelectFileButton.setText("...");
        SelectFileButton.addActionListener(new OpenModule_SelectFileButton_actionAdapter(this));
        jPanel1.setMinimumSize(new Dimension(50, 50));
        jPanel1.setPreferredSize(new Dimension(50, 50));
        jPanel1.setRequestFocusEnabled(true);
        OKButton.setMinimumSize(new Dimension(70, 25));
        OKButton.setPreferredSize(new Dimension(70, 25));
        OKButton.setText("OK");
        OKButton.addActionListener(new OpenModule_OKButton_actionAdapter(this));
        CancelButton.setMinimumSize(new Dimension(70, 25));
        CancelButton.setPreferredSize(new Dimension(70, 25));
        CancelButton.setText("Cancel");
        CancelButton.addActionListener(new OpenModule_CancelButton_actionAdapter(this));
        libPathText.setMinimumSize(new Dimension(160, 22));
        libPathText.setPreferredSize(new Dimension(160, 22));
        libPathText.setText("");
        this.getContentPane().add(TopPanel, BorderLayout.CENTER);
        TopPanel.add(jLabel1, null);
        TopPanel.add(libPathText, null);
        TopPanel.add(SelectFileButton, null);
        this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(OKButton, null);
        jPanel1.add(CancelButton, null);

        // This replaces the empty text set above with a fixed default, so pressing OK without
        // browsing returns this path.
        libPathText.setText("C:/WINDOWS/system32/WatchData/Watchdata Brazil CSP v1.0/WDPKCS.dll");
    }

    void SelectFileButton_actionPerformed(ActionEvent e)
    {
        JFileChooser jfC = new JFileChooser();
        // Any result other than approval, such as cancel or an error, leaves the field as it was.
        int op = jfC.showOpenDialog(this);
        if(op == JFileChooser.APPROVE_OPTION)
        {
            File sf = jfC.getSelectedFile();
            libPathText.setText(sf.getPath());
        }
    }

    void OKButton_actionPerformed(ActionEvent e)
    {
        // The text is taken as typed, with no check that the file exists; an empty field gives an
        // empty string, not null.
        m_Path = this.libPathText.getText();
        this.dispose();
    }

    void CancelButton_actionPerformed(ActionEvent e)
    {
        // Closes the dialog without touching m_Path.
        this.dispose();
    }
}
