/*
 * Routes a button's action events to GetPassword's cancel handler, passing each event unchanged.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GetPassword_CancelButton_actionAdapter implements ActionListener {
    /**
     * Set by the constructor and never checked; a null value fails only when a click arrives.
     */
    GetPassword adaptee;

    GetPassword_CancelButton_actionAdapter(GetPassword adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
      adaptee.CancelButton_actionPerformed(e);
    }
  }
