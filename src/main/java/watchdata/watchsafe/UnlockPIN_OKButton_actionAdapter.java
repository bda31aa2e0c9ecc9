/*
 * Relays each ActionEvent it receives, unchanged, to the wrapped UnlockPIN's
 * OKButton_actionPerformed.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UnlockPIN_OKButton_actionAdapter implements ActionListener {
	/**
	 * Set only by the constructor; if it is null, actionPerformed throws NullPointerException.
	 */
	UnlockPIN adaptee;

	UnlockPIN_OKButton_actionAdapter(UnlockPIN adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.OKButton_actionPerformed(e);
	}
}
