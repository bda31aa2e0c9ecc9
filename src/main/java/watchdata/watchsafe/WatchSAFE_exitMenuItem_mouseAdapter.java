/*
 * Forwards each mouse press on the Exit menu item to the WatchSAFE handler
 * exitMenuItem_mousePressed, passing the event unchanged.
 */
package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class WatchSAFE_exitMenuItem_mouseAdapter extends MouseAdapter {
    WatchSAFE adaptee;

    WatchSAFE_exitMenuItem_mouseAdapter(WatchSAFE adaptee) {
        this.adaptee = adaptee;
    }
	
    public void mousePressed(MouseEvent e) {
        adaptee.exitMenuItem_mousePressed(e);
    }
}
