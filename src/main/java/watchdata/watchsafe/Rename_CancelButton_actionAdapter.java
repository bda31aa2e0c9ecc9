/*
 * Forwards Cancel button clicks from a Rename dialog to that dialog's cancel handler; the adaptee
 * is fixed at construction.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Rename_CancelButton_actionAdapter implements ActionListener
{
    Rename adaptee;

    Rename_CancelButton_actionAdapter(Rename adaptee)
    {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        adaptee.CancelButton_actionPerformed(e);
    }
}
