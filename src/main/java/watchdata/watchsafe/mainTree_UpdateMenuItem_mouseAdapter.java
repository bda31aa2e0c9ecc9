/*
 * Forwards mouse-press events to mainTree's UpdateMenuItem_mousePressed handler; all other mouse
 * events keep MouseAdapter's empty default methods.
 */
package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class mainTree_UpdateMenuItem_mouseAdapter extends MouseAdapter {
    mainTree adaptee;

    mainTree_UpdateMenuItem_mouseAdapter(mainTree adaptee) {
        this.adaptee = adaptee;
    }

    public void mousePressed(MouseEvent e) {
        adaptee.UpdateMenuItem_mousePressed(e);
    }
}
