/*
 * Serves as the base for the application's dialogs. Each constructor sets modality, the window
 * icon and an optional fixed size parsed from a dimension string. invoke() centres, packs and
 * shows the dialog, then returns the code that a subclass stored through setReturnCode. For a
 * modal dialog, setVisible blocks until the dialog closes, so the code reflects the user's choice;
 * a non-modal dialog returns at once with the current code. The create helpers build a widget, add
 * it to a panel, optionally with a layout constraint, and set its text.
 */
package com.galdalix.swingapp.widget;

import com.galdalix.awt.util.DimensionHelper;
import com.galdalix.controller.Invocable;
import com.galdalix.java6compat.Java6Compat;
import com.galdalix.swingapp.resources.UiUtil;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DialogBase extends JDialog implements Invocable {

    /**
     * Starts at 0 and keeps its last value across repeated invoke calls.
     */
    private int returnCode;

    public DialogBase(final JFrame $parent, final String $dimensions) {
        this($parent, $dimensions, true);
    }

    public DialogBase(final JFrame $parent, final String $dimensions, final boolean $isModal) {
        super($parent, $isModal);
        this.applySize($dimensions);
    }

    public DialogBase(final JDialog $parent, final String $dimensions) {
        this($parent, $dimensions, true);
    }

    public DialogBase(final JDialog $parent, final String $dimensions, final boolean $isModal) {
        super($parent, $isModal);
        this.applySize($dimensions);
    }

    // Implement the Invokable interface
    @Override
    public int invoke() {
        // A null argument centres the window on the screen, using the size it has before pack
        // runs.
        this.setLocationRelativeTo(null);
        // applySize also sets the preferred size, so pack keeps a parsed size instead of shrinking
        // the window to its content.
        this.pack();
        this.setVisible(true); // OPEN THE DIALOG
        return this.returnCode;
    }

    // convenience methods
    protected JPanel createGroup(final JPanel $parent, final String $title) {
        final JPanel result = new JPanel();
        $parent.add(result);
        result.setBorder(BorderFactory.createTitledBorder($title));
        return result;
    }

    protected JButton createButton(final JPanel $parent, final String $title) {
        final JButton result = new JButton();
        $parent.add(result);
        // Titles go through UiUtil.setMnemonicText rather than setText, so subclasses pass raw
        // strings such as "I &Agree".
        UiUtil.setMnemonicText(result, $title);
        return result;
    }

    protected JButton createButton(final JPanel $parent, final String $title, final String $cons) {
        final JButton result = new JButton();
        $parent.add(result, $cons);
        UiUtil.setMnemonicText(result, $title);
        return result;
    }

   protected JCheckBox createCheckBox(final JPanel $parent, final String $title) {
        final JCheckBox result = new JCheckBox();
        $parent.add(result);
        UiUtil.setMnemonicText(result, $title);
        return result;
    }

   protected JCheckBox createCheckBox(final JPanel $parent, final String $title, final String $cons) {
        final JCheckBox result = new JCheckBox();
        $parent.add(result, $cons);
        UiUtil.setMnemonicText(result, $title);
        return result;
    }

    protected JComboBox createComboBox(final JPanel $parent) {
        final JComboBox result = new JComboBox();
        $parent.add(result);
        return result;
    }

    /**
     * Unlike the other helpers, this label is not added to any panel; the caller must place it.
     */
    protected JLabel createLabel(final String $key) {
        final JLabel result = new JLabel();
        UiUtil.setMnemonicText(result, $key);
        return result;
    }

    protected JLabel createLabel(final JPanel $parent, final String $key) {
        final JLabel result = new JLabel();
        $parent.add(result);
        UiUtil.setMnemonicText(result, $key);
        return result;
    }

    protected JLabel createLabel(final JPanel $parent, final String $key, final String $cons) {
        final JLabel result = new JLabel();
        $parent.add(result, $cons);
        UiUtil.setMnemonicText(result, $key);
        return result;
    }

    protected JPanel createIndentedComposite(final JPanel $parent, final int $cols) {
        final JPanel result = new JPanel();
        $parent.add(result);
        // With zero rows the grid grows downward at a fixed column count; five children in two
        // columns make three rows.
        result.setLayout(new GridLayout(0, $cols));
        return result;
    }

    // supporting methods
    public final void setReturnCode(final int $returnCode) {this.returnCode = $returnCode;}

    private void applyIcon() {
        Java6Compat.setIcon(this, UiUtil.getIcon("image.appicon32").getImage());
    }

    private void applySize(final String $dimensions) {
        this.applyIcon();
        final Dimension ds = DimensionHelper.parse($dimensions);
        // If the string does not parse to a size, the dialog is sized later by pack in invoke.
        if (ds != null) {
            this.setSize(ds);
            // Setting the current, minimum and preferred size to one value makes the parsed size
            // both the starting size and the smallest size the user can resize to.
            this.setMinimumSize(ds);
            this.setPreferredSize(ds);
        }
    }
}
