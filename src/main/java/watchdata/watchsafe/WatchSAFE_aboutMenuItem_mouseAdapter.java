/*
 * Forwards each mouse press on the About menu item to the WatchSAFE handler
 * aboutMenuItem_mousePressed, passing the event unchanged.
 */
package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class WatchSAFE_aboutMenuItem_mouseAdapter extends MouseAdapter {
    WatchSAFE adaptee;

    WatchSAFE_aboutMenuItem_mouseAdapter(WatchSAFE adaptee) {
        this.adaptee = adaptee;
    }
	
    public void mousePressed(MouseEvent e) {
        adaptee.aboutMenuItem_mousePressed(e);
    }
}
