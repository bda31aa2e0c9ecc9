/*
 * Forwards each action event, unchanged, to the OKButton_actionPerformed method of the login
 * instance given to the constructor.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class login_OKButton_actionAdapter implements ActionListener {
    login adaptee;

    login_OKButton_actionAdapter(login adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.OKButton_actionPerformed(e);
    }
}
