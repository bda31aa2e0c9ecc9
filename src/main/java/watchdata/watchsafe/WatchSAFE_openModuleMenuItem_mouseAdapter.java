/*
 * Mouse listener that forwards a press to WatchSAFE.openModuleMenuItem_mousePressed. It acts on
 * press rather than click or release, and the other mouse events keep MouseAdapter's empty
 * defaults.
 */
package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class WatchSAFE_openModuleMenuItem_mouseAdapter extends MouseAdapter {
    WatchSAFE adaptee;

    WatchSAFE_openModuleMenuItem_mouseAdapter(WatchSAFE adaptee) {
        this.adaptee = adaptee;
    }
	
    public void mousePressed(MouseEvent e) {
        adaptee.openModuleMenuItem_mousePressed(e);
    }
}
