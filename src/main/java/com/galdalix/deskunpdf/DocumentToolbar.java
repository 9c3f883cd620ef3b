/*
 * Panel of two toggle buttons, for the margin and zone selection tools, that reports the chosen
 * tool as an integer code. setSelectedTool sets both buttons from a code and then notifies the
 * controller through refreshTool.
 */
package com.galdalix.deskunpdf;

import com.galdalix.awt.util.DimensionHelper;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.swingapp.resources.UiUtil;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class DocumentToolbar extends JPanel
        implements com.galdalix.deskunpdf.controller.DocumentToolbar {

  private Controller controller;
  JToggleButton margins;
  JToggleButton table;

  public DocumentToolbar(Controller controller) {
    this.controller = controller;
    setLayout(new FlowLayout(FlowLayout.CENTER, 7, 7));
    final Dimension buttonSize = DimensionHelper.get("deskunpdf:doctoolbarbutton");
    margins = new JToggleButton();
    margins.setPreferredSize(buttonSize);
    add(margins);
    margins.setIcon(UiUtil.getIcon("image.margins.deselected"));
    margins.setSelectedIcon(UiUtil.getIcon("image.margins.selected"));
    margins.setToolTipText("Margin Selection Tool");
    margins.addActionListener(new ResetTableSelectionListener(this));
    table = new JToggleButton();
    table.setPreferredSize(buttonSize);
    add(table);
    table.setIcon(UiUtil.getIcon("image.table.deselected"));
    table.setSelectedIcon(UiUtil.getIcon("image.table.selected"));
    table.setToolTipText("Zone Selection Tool");
    table.addActionListener(new ResetMarginsSelectionListener(this));
  }

  /**
   * Margins wins if both are selected: 1 means margins, 2 means table, 0 means neither.
   */
  public final int getSelectedTool() {
    return margins.isSelected() ? 1 : table.isSelected() ? 2 : 0;
  }

  /**
   * Any index other than 1 or 2, such as 0, deselects both buttons before the controller is
   * notified.
   */
  public final void setSelectedTool(final int index) {
    margins.setSelected(index == 1);
    table.setSelected(index == 2);
    refreshTool();
  }

  final void refreshTool() {
    this.controller.onToolbarChanged();
  }
}
