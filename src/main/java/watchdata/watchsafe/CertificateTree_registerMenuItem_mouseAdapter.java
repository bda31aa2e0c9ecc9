/*
 * Routes mouse presses to registerMenuItem_mousePressed on the CertificateTree given at
 * construction, with the event unchanged.
 */
package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CertificateTree_registerMenuItem_mouseAdapter extends MouseAdapter
{
    /**
     * Set once by the constructor; if it is null, each press throws a NullPointerException.
     */
    CertificateTree adaptee;
    CertificateTree_registerMenuItem_mouseAdapter(CertificateTree adaptee)
    {
        this.adaptee = adaptee;
    }
    public void mousePressed(MouseEvent e)
    {
        adaptee.registerMenuItem_mousePressed(e);
    }
}
