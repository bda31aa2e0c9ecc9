/*
 * Forwards each action event it receives to the held InitToken's CancelButton_actionPerformed
 * handler, unchanged.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InitToken_CancelButton_actionAdapter
    implements
        ActionListener {

    InitToken adaptee;

    InitToken_CancelButton_actionAdapter(InitToken adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        // The event object is passed through as is.
        adaptee.CancelButton_actionPerformed(e);
    }
}
