/*
 * Routes mouse presses from a component to CertificateTree's delX509MenuItem_mousePressed, passing
 * the original event unchanged.
 */
package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CertificateTree_delX509MenuItem_mouseAdapter extends MouseAdapter
{
	CertificateTree adaptee;
	CertificateTree_delX509MenuItem_mouseAdapter(CertificateTree adaptee)
	{
		this.adaptee = adaptee;
	}
	/**
	 * Other mouse events keep MouseAdapter's empty defaults.
	 */
	public void mousePressed(MouseEvent e)
	{
		adaptee.delX509MenuItem_mousePressed(e);
	}
}
