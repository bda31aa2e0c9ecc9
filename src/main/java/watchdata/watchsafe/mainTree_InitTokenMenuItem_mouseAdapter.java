/*
 * Forwards mouse-press events to mainTree's InitTokenMenuItem_mousePressed handler; all other
 * mouse events keep MouseAdapter's empty default methods.
 */
package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class mainTree_InitTokenMenuItem_mouseAdapter extends MouseAdapter {
    mainTree adaptee;

    mainTree_InitTokenMenuItem_mouseAdapter(mainTree adaptee) {
        this.adaptee = adaptee;
    }

    public void mousePressed(MouseEvent e) {
        adaptee.InitTokenMenuItem_mousePressed(e);
    }
}
