/*
 * Routes each received action event to the held InitToken's OKButton_actionPerformed handler.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InitToken_OKButton_actionAdapter
    implements
        ActionListener {

    InitToken adaptee;

    InitToken_OKButton_actionAdapter(InitToken adaptee) {
        // The adaptee receives the events.
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.OKButton_actionPerformed(e);
    }
}
