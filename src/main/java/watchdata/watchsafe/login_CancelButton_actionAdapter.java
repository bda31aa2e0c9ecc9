/*
 * Forwards each action event, unchanged, to the CancelButton_actionPerformed method of the login
 * instance given to the constructor.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class login_CancelButton_actionAdapter implements ActionListener {
    login adaptee;

    login_CancelButton_actionAdapter(login adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.CancelButton_actionPerformed(e);
    }
}
