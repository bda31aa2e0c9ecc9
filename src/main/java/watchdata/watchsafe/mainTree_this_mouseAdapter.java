/*
 * Forwards mouse clicks, not presses, to mainTree's this_mouseClicked handler; all other mouse
 * events keep MouseAdapter's empty defaults.
 */
package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class mainTree_this_mouseAdapter extends MouseAdapter {
    mainTree adaptee;

    mainTree_this_mouseAdapter(mainTree adaptee) {
        this.adaptee = adaptee;
    }

    public void mouseClicked(MouseEvent e) {
        adaptee.this_mouseClicked(e);
    }
}
