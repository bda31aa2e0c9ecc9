/*
 * Routes a button's action events to GetFile's confirm handler, passing each event unchanged.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** GetFile 确定按钮监听类
 */
class GetFile_OKButton_actionAdapter implements ActionListener {
  /**
   * Set by the constructor; each event handled here goes to this instance.
   */
  GetFile adaptee;

  GetFile_OKButton_actionAdapter(GetFile adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.OKButton_actionPerformed(e);
  }
}
