/*
 * Routes mouse presses to CertificateTree's this_mousePressed, passing the event unchanged, while
 * other mouse events do nothing.
 */
package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CertificateTree_this_mouseAdapter extends MouseAdapter
{
    /**
     * The tree that receives every forwarded press.
     */
    CertificateTree adaptee;
    CertificateTree_this_mouseAdapter(CertificateTree adaptee)
    {
        this.adaptee = adaptee;
    }
    public void mousePressed(MouseEvent e)
    {
		adaptee.this_mousePressed(e);
    }
}
