/*
 * Forwards mouse presses from the rename-token menu item to RenameTokenMenuItem_mousePressed on
 * the mainTree given at construction.
 */
package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class mainTree_RenameTokenMenuItem_mouseAdapter extends MouseAdapter {
    mainTree adaptee;

    mainTree_RenameTokenMenuItem_mouseAdapter(mainTree adaptee) {
        this.adaptee = adaptee;
    }

    public void mousePressed(MouseEvent e) {
        adaptee.RenameTokenMenuItem_mousePressed(e);
    }
}
