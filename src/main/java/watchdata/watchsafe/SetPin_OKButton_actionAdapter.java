/*
 * Passes every ActionEvent it receives, unchanged, to OKButton_actionPerformed on the SetPin given
 * to its constructor.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SetPin_OKButton_actionAdapter implements ActionListener {
    SetPin adaptee;

    SetPin_OKButton_actionAdapter(SetPin adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        this.adaptee.OKButton_actionPerformed(e);
    }
}
