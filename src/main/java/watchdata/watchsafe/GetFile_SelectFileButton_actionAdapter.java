/*
 * Routes a button's action events to GetFile's file-selection handler, passing each event
 * unchanged.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** GetFile 选择文件按钮监听类
 */
class GetFile_SelectFileButton_actionAdapter implements ActionListener {
  /**
   * Set by the constructor; every click is forwarded to this instance's handler.
   */
  GetFile adaptee;

  GetFile_SelectFileButton_actionAdapter(GetFile adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.SelectFileButton_actionPerformed(e);
  }
}
