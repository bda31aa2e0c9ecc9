/*
 * Forwards each mouse press on the Update menu item to the WatchSAFE handler
 * updateMenuItem_mousePressed, passing the event unchanged.
 */
package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class WatchSAFE_updateMenuItem_mouseAdapter extends MouseAdapter {
    WatchSAFE adaptee;

    WatchSAFE_updateMenuItem_mouseAdapter(WatchSAFE adaptee) {
        this.adaptee = adaptee;
    }
	
    public void mousePressed(MouseEvent e) {
        adaptee.updateMenuItem_mousePressed(e);
    }
}
