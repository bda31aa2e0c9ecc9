/*
 * Forwards OK button clicks to the OpenModule dialog's OK handler, which stores the typed path and
 * closes the dialog.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenModule_OKButton_actionAdapter implements ActionListener
{
    OpenModule adaptee;

    OpenModule_OKButton_actionAdapter(OpenModule adaptee)
    {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        adaptee.OKButton_actionPerformed(e);
    }
}
