/*
 * Builds the Document options pane: an output-type chooser grouped by category, a page selection
 * radio group with a range field, top and bottom margin spinners with a unit combo, and a metadata
 * checkbox. doTransfer(0) writes the widgets into the shared ConversionParams and doTransfer(1)
 * loads them back. Margin edits go through commitChanges, which clamps them against the current
 * page height, stores the chosen unit, sends UpdateDocMargins to the controller and rebuilds the
 * spinners through updateMarginSpinners. sendMessage routes the UpdateSpinners and
 * VerifyMarginValues messages into those two methods.
 */
package com.galdalix.deskunpdf.options;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.os.OSNative;
import com.galdalix.common.util.BaseEnum;
import com.galdalix.common.util.Utils;
import com.galdalix.controller.Ui;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.ConversionParams.MeasurementUnit;
import com.galdalix.stingray.docrender.ConversionParams.OutputCategory;
import com.galdalix.stingray.docrender.ConversionParams.OutputType;
import com.galdalix.stingray.docrender.CreatorInfo;
import com.galdalix.stingray.options.PageSelection;
import com.galdalix.swingapp.resources.EnumComboGroup;
import com.galdalix.swingapp.resources.EnumRadioGroup;
import com.galdalix.swingapp.resources.UiUtil;
import com.galdalix.swingapp.resources.WidgetBinding;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class OptionsDocument
  extends DeskUNPDFOptionsDetailBase
{
  /**
   * Passes "document" as this pane's alias, together with the list of sibling panes that the
   * owning panel fills, to the base class.
   */
  public OptionsDocument(com.galdalix.controller.Controller controller2, List children)
  {
    super("document", controller2, children);

    setTitle("Document");
    setIcon(UiUtil.getIcon("image.documentConfiguration"));

    JPanel outputPanel = createGroup("Output");
    // On OS code 1 the group's parent takes the group's background so that the two match.
    if (OSNative.getOS() == 1) {
      outputPanel.getParent().setBackground(outputPanel.getBackground());
    }
    // Any number of rows in two columns, with a 1 pixel horizontal gap and a 5 pixel vertical gap.
    outputPanel.setLayout(new GridLayout(0, 2, 1, 5));

    // output types grouped by category; pro-only types are offered only when the controller allows them
    Map map = new HashMap();
    for (int i = 0; i < ConversionParams.OUTPUT_CATEGORY_UNIVERSE.length; i++) {
      List list = new ArrayList();
      OutputCategory outputCategory = ConversionParams.OUTPUT_CATEGORY_UNIVERSE[i];

      for (int j = 0; j < ConversionParams.OUTPUT_TYPE_UNIVERSE.length; j++) {
        OutputType outputType = ConversionParams.OUTPUT_TYPE_UNIVERSE[j];
        if ((outputType.getCategory() != outputCategory) || (
          (outputType.isProOnly()) && (!controller2.isTrialMode()))) continue;
        list.add(outputType);
      }
      // Categories with no offered type are left out of the map, so the combo never shows an empty
      // group.
      if (list.size() > 0) {
        map.put(outputCategory, list);
      }

    }

    // The combo group is built from the category-to-types map, and its selection is what
    // doTransfer(0) writes as the output type.
    outputType = new EnumComboGroup(outputPanel, map, "option.document.detail.categories");

    JPanel pageSelectionPanel = createGroup("Page Selection");
    pageSelectionPanel.setLayout(new GridLayout(0, 1, 1, 5));

    JPanel[] pageRangePanels = new JPanel[1];
    // Only All, Current and Range are offered as buttons; Selected can be reached only when
    // setArgs forces it.
    this.pageSelection = new EnumRadioGroup(pageSelectionPanel, "option.document.detail.pageSelection", new BaseEnum[] { pageSelectionAll, pageSelectionCurrent, pageSelectionRange }, new PageRangePanelFactory(this, pageRangePanels));

    this.pageSelection.addActionListener(new PageRangeToggleListener(this));

    this.marginsComposite = createGroup("Margin Exclusion");
    this.marginsComposite.setLayout(new GridLayout(0, 2, 1, 5));
    // Index 0 is the top margin and index 1 the bottom margin in both margins and
    // marginUnitLabels, and commitChanges and updateMarginSpinners rely on this order.
    addMarginRow(this.marginsComposite, "Top Margi&n", 0);
    addMarginRow(this.marginsComposite, "Bottom Margin", 1);

    createLabel(this.marginsComposite, "Units:");
    this.marginUnits = createComboBox(this.marginsComposite);
    // The bound key is the alias of a measurement unit, which commitChanges reads back through
    // MeasurementUnit.fromString.
    new WidgetBinding(this.marginUnits, "option.document.marginunits");

    this.importPDFMetadata = createCheckBox(this, "Import Metadata");
  }

  @Override
  public void sendMessage(String string, Object object)
  {
    // The message name is recorded before it is handled and removed in finally, so a nested call
    // with the same name returns at once, and the guard is cleared even when the handling throws.
    if (this.inMessages.contains(string)) return;
    this.inMessages.add(string);
    try {

      if (string.equalsIgnoreCase("UpdateSpinners")) {
        // The payload must be a float array holding top and then bottom margins in points; any
        // other type throws ClassCastException.
        updateMarginSpinners((float[])object);
      }
      else if (string.equalsIgnoreCase("VerifyMarginValues")) {
        commitChanges();
      }
    } finally {
      this.inMessages.remove(string);
    }
  }

  @Override
  public boolean shouldBeAccessible()
  {
    // Always true, so OptionsPanel.showOption never redirects away from this pane.
    return true;
  }

  @Override
  protected final void doTransfer(int index)
  {
    PageSelection pageSelection = null;
    ConversionParams conversionParams = getConversionParams();
    Ui ui = getController().getUi();

    switch (index)
    {
    case 0:
      conversionParams.setOutputType((OutputType)this.outputType.getSelected());
      // The output type and margins are already written when an invalid page range aborts the
      // transfer further down.
      commitChanges();
      this.pageSelectionType = ((PageSelectionType)this.pageSelection.getSelected());

      // All builds an empty selection, Current the controller's current page, Selected the
      // controller's selected pages, and Range a selection parsed from the range text.
      if (this.pageSelectionType == pageSelectionAll)
        pageSelection = new PageSelection();
      else if (this.pageSelectionType == pageSelectionCurrent)
        pageSelection = new PageSelection(getController().getCurrentPage());
      else if (this.pageSelectionType == pageSelectionSelected)
        pageSelection = new PageSelection(getController().getSelectedPages());
      else if (this.pageSelectionType == pageSelectionRange)
      {
        RuntimeException rte = null;
        try {
          pageSelection = new PageSelection(this.pageRange.getText());
        } catch (NumberFormatException e) {
          rte = e;
        } catch (DDException e) {
          rte = e;
        }

        // The selection stays null here only when parsing threw; after the dialog, the focus moves
        // to the field and a silent DDException with code 4, wrapping the parse error, aborts the
        // transfer.
        if (pageSelection == null) {
          ui.showMessageDialog(2, "Invalid Page Selection", "Bad Page Selection: \"" + this.pageRange.getText() + "\"");
          this.pageRange.requestFocus();

          DDException silentException = new DDException(4, rte);
          silentException.setSilent(true);
          throw silentException;
        }
      }
      // When the type matches none of the four constants, the params keep their earlier selection.
      if (pageSelection != null) {
        conversionParams.setPageSelection(pageSelection);
      }
      // When checked, the creator info is replaced by a new CreatorInfo; when unchecked, the
      // existing one is kept and only its title is blanked.
      if (this.importPDFMetadata.isSelected()) {
        conversionParams.setCreatorInfo(new CreatorInfo());
      }
      else conversionParams.getCreatorInfo().setTitle("");

      break;
    case 1:
      this.outputType.setSelected(conversionParams.getOutputType());

      WidgetBinding.setSelectedKey(this.marginUnits, conversionParams.getMeasurementUnit().getAlias());

      // The type is null only until a load or setArgs sets it, so later loads keep the user's
      // choice. For example, an empty stored selection gives All, and a stored "3-5" gives Range
      // with "3-5" in the field.
      if (this.pageSelectionType == null) {
        PageSelection currentSelection = conversionParams.getPageSelection();
        if (Utils.isEmpty((CharSequence)currentSelection.getSelection())) {
          this.pageSelectionType = pageSelectionAll;
        }
        else {
          this.pageSelectionType = pageSelectionRange;
          this.pageRange.setText(currentSelection.getSelection());
        }

      }

      this.pageSelection.setSelected(this.pageSelectionType);
      // The range field can be edited only while Range is chosen.
      this.pageRange.setEnabled(this.pageSelectionType == pageSelectionRange);

      this.importPDFMetadata.setSelected(conversionParams.getCreatorInfo().isEmpty());
      break;
    default:
    }
  }

  @Override
  protected final void updateControls()
  {
    this.importPDFMetadata.setEnabled(isEnabled("ImportPDFMetadata"));
    // Asks the controller to raise UpdateSpinners with no payload.
    getController().handleUiEvent("UpdateSpinners", null);
  }

  @Override
  protected final void setArgs(String string)
  {
    // Arguments are matched case-insensitively as substrings. "forceselection" wins when both
    // words are present, and neither word leaves the earlier type; transfer(1) then reloads the
    // widgets so the forced type shows.
    super.setArgs(string);

    if (string == null) return;
    string = string.toLowerCase();

    if (string.indexOf("forceselection") != -1)
      this.pageSelectionType = pageSelectionSelected;
    else if (string.indexOf("forcecurrent") != -1) {
      this.pageSelectionType = pageSelectionCurrent;
    }

    transfer(1);
  }

  private static final PageSelectionType pageSelectionAll = new PageSelectionType("All");
  private static final PageSelectionType pageSelectionCurrent = new PageSelectionType("Current");
  private static final PageSelectionType pageSelectionSelected = new PageSelectionType("Selected");
  /**
   * The package-private members are visible to the other classes in this package, such as the
   * factory and listener that receive this pane.
   */
  static final PageSelectionType pageSelectionRange = new PageSelectionType("Range");
  /**
   * Names of the messages now being handled by sendMessage.
   */
  private Set inMessages = new HashSet();
  private EnumComboGroup outputType;
  EnumRadioGroup pageSelection;
  private PageSelectionType pageSelectionType;
  JTextField pageRange;
  private JCheckBox importPDFMetadata;
  private JPanel marginsComposite;
  private JSpinner[] margins = new JSpinner[2];
  private JLabel[] marginUnitLabels = new JLabel[2];
  private JComboBox marginUnits;

  private void addMarginRow(JPanel panel, String string, int marginIndex)
  {
    createLabel(panel, string);

    JPanel rowPanel = new JPanel();
    // On OS code 2 the row is transparent, so the group background shows through.
    if (OSNative.getOS() == 2) {
      rowPanel.setOpaque(false);
    }
    rowPanel.setLayout(new BorderLayout(1, 1));
    panel.add(rowPanel);
    this.margins[marginIndex] = new JSpinner();
    rowPanel.add(this.margins[marginIndex], "Center");
    JLabel unitLabel = createLabel(rowPanel, "pt", "East");

    this.marginUnitLabels[marginIndex] = unitLabel;
    this.marginUnitLabels[marginIndex].setText("pt");
  }

  /**
   * Converts the spinner value from the params' current unit into points. This relies on the model
   * holding a Double, which updateMarginSpinners sets up.
   */
  private float getMarginInPoints(JSpinner spinner)
  {
    return ConversionParams.toPoints(((Double)((SpinnerNumberModel)spinner.getModel()).getNumber()).floatValue(), getConversionParams().getMeasurementUnit());
  }

  private void commitChanges()
  {
    // Returns without changes when there is no active document, when the document is not
    // preprocessed, or when the current page has no size.
    PdfDocumentModel documentModel = getController().getActiveDocument();
    if ((documentModel == null) || (!documentModel.isPreprocessed())) return;

    ConversionParams conversionParams = getConversionParams();
    Dimension dimension = documentModel.getPageSize(getController().getCurrentPage());
    if (dimension == null) return;

    float[] marginsInPoints = new float[2];
    boolean changed = false;
    float topMargin = conversionParams.getTopMarginInPoints();
    float bottomMargin = conversionParams.getBottomMarginInPoints();

    // Stored margins taller than the page are reset to zero before the spinner values are compared
    // against them.
    if (topMargin > dimension.height) {
      topMargin = 0.0F;
      marginsInPoints[0] = 0.0F;
      changed = true;
    }
    if (bottomMargin > dimension.height) {
      bottomMargin = 0.0F;
      marginsInPoints[1] = 0.0F;
      changed = true;
    }

    float[] values = { getMarginInPoints(this.margins[0]), getMarginInPoints(this.margins[1]) };

    // clamp to the page height and keep the previous value when both margins would overlap
    if (values[0] < 0.0F) values[0] = 0.0F;
    if (values[1] < 0.0F) values[1] = 0.0F;
    if (values[0] > dimension.height) values[0] = dimension.height;
    if (values[1] > dimension.height) values[1] = dimension.height;

    // Overlap example on a 792 pt page with an old top of 100: spinner values of 500 top and 400
    // bottom give 500 >= 392, so the top falls back to 100; then 400 >= 692 is false, so the
    // bottom stays 400.
    if (values[0] >= dimension.height - values[1]) values[0] = topMargin;
    if (values[1] >= dimension.height - values[0]) values[1] = bottomMargin;

    MeasurementUnit newUnit = MeasurementUnit.fromString(WidgetBinding.getSelectedKey(this.marginUnits));
    // A new unit forces a spinner rebuild, so the clamped point values are shown in that unit.
    if (newUnit != conversionParams.getMeasurementUnit()) {
      marginsInPoints = values;
      changed = true;
    }
    conversionParams.setMeasurementUnit(newUnit);

    // A changed margin marks the document dirty and broadcasts the new point values, and any
    // non-zero margin switches the document toolbar to tool 1.
    if ((topMargin != values[0]) || (bottomMargin != values[1])) {
      marginsInPoints = values;
      changed = true;

      Controller controller = getController();
      controller.markDirty();
      controller.handleUiEvent("UpdateDocMargins", values);
      if ((values[0] != 0.0F) || (values[1] != 0.0F))
      {
        controller.getDocumentToolbar().setSelectedTool(1);
      }
    }
    // The spinners are rebuilt only when a stored margin was reset, the unit changed or a margin
    // changed.
    if (changed) {
      updateMarginSpinners(marginsInPoints);
    }
  }

  private void updateMarginSpinners(float[] marginsInPoints)
  {
    MeasurementUnit measurementUnit = getConversionParams().getMeasurementUnit();

    // Converts a copy, so the caller's point array is not overwritten with unit values.
    float[] values = (float[])marginsInPoints.clone();
    values[0] = ConversionParams.fromPoints(values[0], measurementUnit);
    values[1] = ConversionParams.fromPoints(values[1], measurementUnit);

    // bounds and step are given in hundredths for units shown with two decimals
    int numberOfDecimalPlaces = 0;
    int minimum = 0; int maximum = 0; int stepSize = 0;

    String unitText = null;
    if (measurementUnit == ConversionParams.POINTS) {
      unitText = "pt";
      numberOfDecimalPlaces = 0;
      minimum = 0;
      maximum = 864;
      stepSize = 1;
    } else if (measurementUnit == ConversionParams.INCHES) {
      unitText = "in";
      numberOfDecimalPlaces = 2;
      minimum = 0;
      maximum = 1200;
      stepSize = 10;
    } else if (measurementUnit == ConversionParams.PICAS) {
      unitText = "picas";
      numberOfDecimalPlaces = 0;
      minimum = 0;
      maximum = 144;
      stepSize = 1;
    } else if (measurementUnit == ConversionParams.CENTIMETERS) {
      unitText = "cm";
      numberOfDecimalPlaces = 2;
      minimum = 0;
      maximum = 5000;
      stepSize = 10;
    }

    for (int index = 0; index < this.margins.length; index++) {
      JSpinner spinner = this.margins[index];
      // Bounds are divided by 10 to the number of decimal places. For inches, 1200 and 10 become a
      // maximum of 12.0 and a step of 0.1; for centimeters the maximum is 50.0 and the step 0.1;
      // points run from 0 to 864 in steps of 1.
      double min = minimum / Math.pow(10.0D, numberOfDecimalPlaces);
      double max = maximum / Math.pow(10.0D, numberOfDecimalPlaces);

      double step = stepSize / Math.pow(10.0D, numberOfDecimalPlaces);

      // The value must lie between min and max, because SpinnerNumberModel rejects a value outside
      // its range with IllegalArgumentException.
      spinner.setModel(new SpinnerNumberModel(values[index], min, max, step));
      spinner.setValue(new Double(values[index]));
      this.marginUnitLabels[index].setText(unitText);
    }
    // Lays the group out again, since the unit labels can change width, for example from "pt" to
    // "picas".
    this.marginsComposite.doLayout();
  }

  /**
   * Each instance carries its label as both BaseEnum arguments, and this class compares the
   * instances by identity.
   */
  public static class PageSelectionType extends BaseEnum {
    PageSelectionType(String string) {
      super(string, string);
    }
  }
}
