/*
 * Routes a button's action events to GetFile's cancel handler, passing each event unchanged.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** GetFile 撤消按钮监听类
 */
class GetFile_CancelButton_actionAdapter implements ActionListener {
  /**
   * Set by the constructor and never checked; a null value fails only when a click arrives.
   */
  GetFile adaptee;

  GetFile_CancelButton_actionAdapter(GetFile adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.CancelButton_actionPerformed(e);
  }
}
