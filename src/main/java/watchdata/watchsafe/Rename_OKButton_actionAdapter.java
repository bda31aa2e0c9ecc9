/*
 * Forwards OK button clicks from a Rename dialog to that dialog's OK handler; the adaptee is fixed
 * at construction.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Rename_OKButton_actionAdapter implements ActionListener
{
    Rename adaptee;

    Rename_OKButton_actionAdapter(Rename adaptee)
    {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        adaptee.OKButton_actionPerformed(e);
    }
}
