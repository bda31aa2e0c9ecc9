/*
 * Forwards mouse clicks received as an AWT listener to the given X509Table's this_mouseClicked
 * handler.
 */
package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class X509Table_this_mouseAdapter extends MouseAdapter {
	X509Table adaptee;

	X509Table_this_mouseAdapter(X509Table adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseClicked(MouseEvent e) {
		adaptee.this_mouseClicked(e);
	}
}
