/*
 * Routes a button's action events to GetPassword's confirm handler, passing each event unchanged.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GetPassword_OKButton_actionAdapter implements ActionListener {
  /**
   * Set by the constructor; each event handled here goes to this instance.
   */
  GetPassword adaptee;

  GetPassword_OKButton_actionAdapter(GetPassword adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.OKButton_actionPerformed(e);
  }
}
