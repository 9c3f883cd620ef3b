/*
 * Wraps a Runnable as a Swing action: both run() and actionPerformed run it, and the display state
 * (name, mnemonic, accelerator, tooltip, icon, checked flag) lives in the AbstractAction key-value
 * table. setText parses a compact label syntax into name, mnemonic and keystroke. Hover and
 * disabled icons have no standard key, so they are held in fields and only reach a button through
 * configure, which must therefore be called after those images are set.
 */
package com.galdalix.swingapp.action;

import com.galdalix.swingapp.resources.UiUtil;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.KeyStroke;

/**
 * Type safe wrapper around {@link javax.swing.Action}.
 */
public class Action extends AbstractAction
{
    private String      id;

    private Runnable    runnable;
    
    /**
     * Kept outside the action's key table; configure copies each onto a button only when it is not
     * null.
     */
    private ImageIcon   disabled;
    private ImageIcon   hover;

    public Action(Runnable runnable)
    {
        this.runnable = runnable;
    }

    /**
     * @param style currently ignored
     */
    public Action(Runnable runnable, int style)
    {
        
        this.runnable = runnable;
        
    }
    
    /**
     * True only when SELECTED_KEY holds Boolean.TRUE; an unset key reads as false.
     */
    public final boolean isChecked()
    {
        return Boolean.TRUE.equals(getValue(SELECTED_KEY));
    }

    public final void setChecked(boolean selected)
    {
        putValue(SELECTED_KEY, selected);
    }

    public final void run()
    {
        runnable.run();
    }

    public String getText()
    {
        return (String) getValue(NAME);
    }

    /**
     * An '&' marks the following character as the mnemonic, e.g. "&Open".
     *
     * Text after an '@' is an accelerator, e.g. "Open@Ctrl+O",
     * "Save@Ctrl+Shift+S" or "Close@Command+W". Modifiers are matched
     * case-insensitively.
     */
    public final void setText(String text)
    {
        // Every '&' is removed, and the character that then sits at the first '&''s index becomes
        // the mnemonic: "&Open@Ctrl+O" turns into "Open@Ctrl+O" with the mnemonic taken from 'O'.
        int idx = text.indexOf('&');
        if (idx != -1)
        {
            text = text.replace("&", "");
            putValue(MNEMONIC_KEY, UiUtil.getMnemonicKeyCode("" + text.charAt(idx)));
        }

        // The '@' index is taken after the '&' removal, so it lines up with upcase, which is built
        // from the same text.
        idx = text.indexOf('@');
        if (idx != -1)
        {
            // Only the accelerator part is upper-cased for matching; the name keeps its case. For
            // "Open@Ctrl+O", idx is 4, accel is "CTRL+O" and the name is "Open".
            String upcase = text.toUpperCase();
            String accel = upcase.substring(idx + 1);
            text = text.substring(0, idx);
            int modifiers = 0;
            // Each modifier prefix found is removed and ORed in, so their order in the text does
            // not matter: "SHIFT+CTRL+S" leaves "S" with both CTRL and SHIFT set.
            String s = "COMMAND+";
            if (accel.indexOf(s) != -1)
            {
                accel = accel.replace(s, "");
                modifiers |= InputEvent.META_MASK;
            }

            s = "CTRL+";
            if (accel.indexOf(s) != -1)
            {
                accel = accel.replace(s, "");
                modifiers |= InputEvent.CTRL_MASK;
            }

            s = "SHIFT+";
            if (accel.indexOf(s) != -1)
            {
                accel = accel.replace(s, "");
                modifiers |= InputEvent.SHIFT_MASK;
            }

            // Whatever remains after the modifiers are stripped becomes the key code, through the
            // same helper used for the mnemonic.
            KeyStroke ks = KeyStroke.getKeyStroke(
                UiUtil.getMnemonicKeyCode(accel), modifiers);

            putValue(ACCELERATOR_KEY, ks);
        }
        putValue(NAME, text);
    }

    public final void setToolTipText(String text)
    {
        putValue(SHORT_DESCRIPTION, text);
    }

    public final void setId(String id)
    {
        this.id = id;
    }

    public final void setImage(ImageIcon icon)
    {
        putValue(SMALL_ICON, icon);
    }

    public final void setHoverImage(ImageIcon icon)
    {
        this.hover = icon;
    }

    public final void setDisabledImage(ImageIcon icon)
    {
        this.disabled = icon;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        runnable.run();
    }

    /**
     * setAction comes first so the button takes name, icon, tooltip and enabled state from this
     * action; the extra icons are then laid on top.
     */
    public final void configure(JButton button)
    {
        button.setAction(this);
        if (disabled != null)
        {
            button.setDisabledIcon(disabled);
        }
        if (hover != null)
        {
            button.setRolloverEnabled(true);
            button.setRolloverIcon(hover);
        }
    }

}
