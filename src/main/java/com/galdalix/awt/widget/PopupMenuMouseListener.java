/*
 * Opens a given popup menu at the pointer whenever a press or release is the platform's popup
 * trigger. Both events are checked because some platforms raise the trigger on press and others on
 * release. On a JList, the row under the pointer is selected first, unless it is already part of
 * the selection, so a right-click inside a multi-selection keeps it.
 */
package com.galdalix.awt.widget;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JPopupMenu;

public class PopupMenuMouseListener extends MouseAdapter {
    private JPopupMenu popupMenu;

    public PopupMenuMouseListener(JPopupMenu popupMenu) {
        super();
        this.popupMenu = popupMenu;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            if (e.getComponent() instanceof JList) {
                JList list = (JList) e.getComponent();
                int index = list.locationToIndex(e.getPoint());
                int[] selectedIndexes = list.getSelectedIndices();
                boolean indexIsSelected = false;
                // The loop stops at the first selected index that equals the clicked row.
                for (int i = 0; !indexIsSelected && i < selectedIndexes.length; i++) {
                    indexIsSelected = selectedIndexes[i] == index;
                }
                if (!indexIsSelected) {
                    list.setSelectedIndex(index);
                }
            }
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
