/*
 * Routes mouse presses from a component to CertificateTree's exportMenuItem_mousePressed, passing
 * the original event unchanged.
 */
package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CertificateTree_exportMenuItem_mouseAdapter extends MouseAdapter
{
	CertificateTree adaptee;
	CertificateTree_exportMenuItem_mouseAdapter(CertificateTree adaptee)
	{
		this.adaptee = adaptee;
	}
	/**
	 * Fires on press, so the handler runs before the button is released.
	 */
	public void mousePressed(MouseEvent e)
	{
		adaptee.exportMenuItem_mousePressed(e);
	}
}
