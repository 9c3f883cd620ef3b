/*
 * Builds a dialog for editing which errors and warnings are suppressed: a "suppress all" checkbox
 * plus a list of individual entries that can be removed. invoke loads a copy of the given settings
 * into the widgets, shows the dialog and then returns that copy. OK writes the widget state back
 * into the copy through saveToSaw before hiding. Cancel or Escape only hides, so the returned copy
 * keeps the values it was loaded with. Toggling the checkbox enables or disables the list controls
 * through updateEnabledState.
 */
package com.galdalix.swingapp.app;

import com.galdalix.common.app.SuppressedErrorAndWarnings;
import com.galdalix.swingapp.resources.UiUtil;
import com.galdalix.swingapp.widget.DialogBase;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public class ReportableDialog extends DialogBase
{
    
    /**
     * Provides a means to close the dialog without changing any settings
     */
    class ResetListener implements ActionListener
    {
        ResetListener()
        {
        }

        @Override
        public final void actionPerformed(ActionEvent e)
        {
            // Hides without calling saveToSaw, so modifiedSaw stays an unedited copy of the input.
            ReportableDialog.this.setVisible(false);
        }
    }

    /**
     * Provides a means to change other enabled-disabled states when the
     * "suppress all" checkbox changes state
     */
    class PrimaryListener implements ActionListener
    {
        PrimaryListener()
        {
        }

        @Override
        public final void actionPerformed(ActionEvent e)
        {
            // Fires on user clicks only, so populateFromSaw must call updateEnabledState itself
            // after setting the checkbox in code.
            updateEnabledState();
        }
    }

    /**
     * Provides a means to remove the selected elements from the list
     */
    class SecondaryListener implements ActionListener
    {
        SecondaryListener()
        {
        }

        @Override
        public final void actionPerformed(ActionEvent e)
        {
            removeSelected();
        }
    }

    /**
     * Provides a means to close the dialog while updating the settings
     */
    class CloseListener implements ActionListener
    {
        CloseListener()
        {
        }

        @Override
        public final void actionPerformed(ActionEvent e)
        {
            // saveToSaw currently always returns true, so OK always closes the dialog after
            // copying the widget state.
            if (saveToSaw())
            {
                ReportableDialog.this.setVisible(false);
            }
        }
    }
        
    public ReportableDialog(JDialog parent)
    {
        super(parent, "swingapp:reportable");
        applyIcon();
    }
    
    /**
     * Invokes the dialog, feeding the provided {@link SuppressedErrorAndWarnings} instance to the dialog
     * and returning the edited version when the modal dialog closes.
     * 
     * @param sew the settings to edit; it is not modified
     * @return the edited version
     */
    public final SuppressedErrorAndWarnings invoke(SuppressedErrorAndWarnings sew)
    {
        // The original is kept only to fill the widgets; all edits go to the copy, which is what
        // gets returned.
        saw = sew;
        modifiedSaw = sew.copy();
        populateFromSaw();
        setLocationRelativeTo(null);
        setVisible(true);
        // Read after setVisible(true) returns; it holds saved edits only if OK ran saveToSaw.
        return modifiedSaw;
    }
    
    private void applyIcon()
    {
        setTitle("Errors and Warnings");
        JPanel root = new JPanel();
        root.setLayout(new BorderLayout());
        JPanel grid_1 = createGroup(root, "Errors and Warnings");
        root.add(grid_1, BorderLayout.CENTER);
        grid_1.setLayout(new BorderLayout(5, 5));
        suppressAll = createCheckBox(grid_1, "&Don't display any errors or warnings", BorderLayout.NORTH);
        suppressAll.addActionListener(new PrimaryListener());
        
        JPanel center = new JPanel();
        grid_1.add(center, BorderLayout.CENTER);
        center.setLayout(new BorderLayout());
        suppressTheseLabel = createLabel(center, "Don't display &these errors / warnings:", BorderLayout.NORTH);
        // A DefaultListModel is required, because populateFromSaw and removeSelected cast the
        // model to that type to change it.
        suppressThese = new JList(new DefaultListModel());
        center.add(suppressThese, BorderLayout.CENTER);
        suppressThese.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JPanel panel = new JPanel();
        center.add(panel, BorderLayout.SOUTH);
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        
        JPanel grid = new JPanel();
        root.add(grid, BorderLayout.SOUTH);
        grid.setLayout(new FlowLayout(FlowLayout.RIGHT));
        grid.setBorder(BorderFactory.createEtchedBorder());
        
        remove = createButton(panel, "&Remove");
        remove.addActionListener(new SecondaryListener());
        
        JPanel grid_2 = new JPanel();
        // Zero rows with two columns lets the grid add rows as needed and gives OK and Cancel
        // equal widths side by side.
        grid_2.setLayout(new GridLayout(0, 2, 5, 5));
        grid.add(grid_2);

        JButton okButton = createButton(grid_2, "OK");
        okButton.addActionListener(new CloseListener());
        // Makes Enter act as OK, while Escape below is routed to the same listener as Cancel.
        getRootPane().setDefaultButton(okButton);
        ResetListener reset = new ResetListener();
        JButton cancelButton = createButton(grid_2, "Cancel");
        cancelButton.addActionListener(reset);
        getRootPane().registerKeyboardAction(reset, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), 
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Add panel to content pane
        getContentPane().add(root);
        UiUtil.bindLabels(root);
    }

    
    
    private void populateFromSaw()
    {
        suppressAll.setSelected(saw.isSuppressAll());
        List list = saw.asList();
        DefaultListModel model = (DefaultListModel) suppressThese.getModel();
        // Clearing is needed because the same dialog can be invoked again; without it, entries
        // from the last call would pile up.
        model.clear();
        for (int i = 0; i < list.size(); i++)
        {
            model.addElement(list.get(i));
        }
        // Setting the checkbox in code fires no action event, so the enabled states must be synced
        // here.
        updateEnabledState();
    }
    
    final boolean saveToSaw()
    {
        // Entries are saved even when suppress all is on; disabling the list only hides them from
        // editing.
        modifiedSaw.setSuppressAll(suppressAll.isSelected());
        ListModel model = suppressThese.getModel();
        int size = model.getSize();
        // The whole list is rebuilt from the model, so removals made in the dialog replace the
        // earlier contents.
        List list = new ArrayList();
        for (int i = 0; i < size; i++)
        {
            list.add((String) model.getElementAt(i));
        }
        modifiedSaw.setList(list);
        return true;
    }
    
    final void removeSelected()
    {
        DefaultListModel model = (DefaultListModel) suppressThese.getModel();
        // Selected values are collected before any removal, so indices shifting during the loop do
        // not change which entries are removed.
        Object[] objects = suppressThese.getSelectedValues();
        for (int i = 0; i < objects.length; i++)
        {
            // Removes the first element equal to the value; for two equal entries, this may be an
            // earlier copy than the one selected.
            model.removeElement(objects[i]);
        }
    }
    
    final void updateEnabledState()
    {
        // Checked means everything is suppressed, so the per-entry label, list and Remove button
        // are disabled.
        boolean isOn = suppressAll.isSelected();
        suppressTheseLabel.setEnabled(!isOn);
        suppressThese.setEnabled(!isOn);
        remove.setEnabled(!isOn);
    }

    private JButton     remove;
    private JCheckBox   suppressAll;
    private JLabel      suppressTheseLabel;
    private JList       suppressThese;

    private SuppressedErrorAndWarnings saw;
    /**
     * Package-visible and replaced on each invoke call; this is the object the caller receives.
     */
    SuppressedErrorAndWarnings modifiedSaw;

}
