/*
 * Passes every ActionEvent it receives, unchanged, to CancelButton_actionPerformed on the SetPin
 * given at construction, so SetPin handles it.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SetPin_CancelButton_actionAdapter implements ActionListener {
    SetPin adaptee;

    SetPin_CancelButton_actionAdapter(SetPin adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        this.adaptee.CancelButton_actionPerformed(e);
    }
}
