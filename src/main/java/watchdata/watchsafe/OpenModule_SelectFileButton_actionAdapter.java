/*
 * Forwards clicks on the "..." button to the OpenModule dialog's handler, which opens a file
 * chooser and copies the chosen path into the field.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenModule_SelectFileButton_actionAdapter implements ActionListener
{
    OpenModule adaptee;

    OpenModule_SelectFileButton_actionAdapter(OpenModule adaptee)
    {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        adaptee.SelectFileButton_actionPerformed(e);
    }
}
