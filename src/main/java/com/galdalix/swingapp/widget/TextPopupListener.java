/*
 * Builds a popup menu from the text component's own editing actions and hands it to
 * PopupMenuMouseListener, which shows it.
 */
package com.galdalix.swingapp.widget;

import com.galdalix.awt.widget.PopupMenuMouseListener;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * Shows a Cut / Copy / Paste / Select All menu on a text component's popup trigger.
 */
class TextPopupListener extends PopupMenuMouseListener {

    TextPopupListener(JTextComponent control) {
        super(createMenu(control));
    }

    private static JPopupMenu createMenu(JTextComponent control) {
        JPopupMenu menu = new JPopupMenu();
        addItem(menu, control, DefaultEditorKit.cutAction, "Cut");
        addItem(menu, control, DefaultEditorKit.copyAction, "Copy");
        addItem(menu, control, DefaultEditorKit.pasteAction, "Paste");
        menu.addSeparator();
        addItem(menu, control, DefaultEditorKit.selectAllAction, "Select All");
        return menu;
    }

    private static void addItem(JPopupMenu menu, JTextComponent control, String actionName, String text) {
        Action action = control.getActionMap().get(actionName);
        // An action missing from the component's action map is skipped, so a component without
        // paste, for example, gets no Paste item.
        if (action != null) {
            JMenuItem item = new JMenuItem(action);
            // Without this, the item would take its label from the action's name; setText gives it
            // the plain menu text.
            item.setText(text);
            menu.add(item);
        }
    }
}
