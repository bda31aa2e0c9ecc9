/*
 * Forwards Cancel button clicks to the OpenModule dialog's cancel handler, which closes it without
 * storing a path.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenModule_CancelButton_actionAdapter implements ActionListener
{
    OpenModule adaptee;

    OpenModule_CancelButton_actionAdapter(OpenModule adaptee)
    {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        adaptee.CancelButton_actionPerformed(e);
    }
}
