/*
 * Builds the Graphics options pane and copies its settings to and from ConversionParams. Two check
 * boxes choose whether images, and lines or vectors, are positioned on each page or omitted, one
 * scale sets the vector rasterization factor and a ticked slider sets the image DPI. doTransfer(0)
 * writes the widgets into the parameters and doTransfer(1) reads them back, while updateControls
 * lets the ImageSize feature switch between the DPI slider and the other controls.
 */
package com.galdalix.deskunpdf.options;

import com.galdalix.common.os.OSNative;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.swingapp.resources.UiUtil;
import com.galdalix.swingapp.widget.LabeledScale;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSlider;

public class OptionsGraphics
  extends DeskUNPDFOptionsDetailBase
{
  private JCheckBox includeImages;
  private JCheckBox includeLinesAndVectors;
  private LabeledScale objectGroupScale;
  private LabeledScale imageSizeScale;

  public OptionsGraphics(com.galdalix.controller.Controller controller2, List children)
  {
    super("graphics", controller2, children);

    setTitle("Graphics");
    setIcon(UiUtil.getIcon("image.graphicsConfiguration"));

    JPanel imagesPanel = createGroup("Images and Lines");
    imagesPanel.setLayout(new GridLayout(0, 1, 0, 0));
    if (OSNative.getOS() == 1) {
      imagesPanel.getParent().setBackground(imagesPanel.getBackground());
    }

    this.includeImages = createCheckBox(imagesPanel, "In&clude Images");
    this.includeLinesAndVectors = createCheckBox(imagesPanel, "Include &Lines and Vectors");

    JPanel advancedPanel = createGroup("Advanced");
    advancedPanel.setLayout(new GridLayout(0, 1, 1, 5));

    // Positions 0 and 40 carry the Min and Max labels; doTransfer divides the selection by 10, so
    // position 40 stands for a glob factor of 4.0.
    this.objectGroupScale = new LabeledScale(advancedPanel, "Vector Rasterization", Integer.valueOf(0), "Min", Integer.valueOf(40), "Max");

    this.imageSizeScale = new LabeledScale(advancedPanel, "Image DPI", Integer.valueOf(50), "", Integer.valueOf(150), "150", Integer.valueOf(300), "300", Integer.valueOf(600), "600");

    // Major ticks every 50 with snapping keep the chosen DPI on 50-unit steps.
    JSlider slider = this.imageSizeScale.getSlider();
    slider.setPaintTicks(true);
    slider.setSnapToTicks(true);
    slider.setMajorTickSpacing(50);
  }

  @Override
  protected final void doTransfer(int index)
  {
    ConversionParams conversionParams = getConversionParams();
    switch (index) {
    case 0:
      // A cleared box stores OMIT, and a checked box stores POSITIONED_ON_EACH_PAGE whatever other
      // location type was set before.
      conversionParams.setImageLocationType(this.includeImages.isSelected() ? ConversionParams.POSITIONED_ON_EACH_PAGE : ConversionParams.OMIT);

      conversionParams.setVectorLocationType(this.includeLinesAndVectors.isSelected() ? ConversionParams.POSITIONED_ON_EACH_PAGE : ConversionParams.OMIT);

      // Example: scale position 25 is stored as a glob factor of 2.5.
      conversionParams.getAdvancedImageOptions().setRenderableGlobFactor(this.objectGroupScale.getSelection() / 10.0D);
      conversionParams.setImageSize(this.imageSizeScale.getSelection());

      break;
    case 1:
      this.includeImages.setSelected(conversionParams.getImageLocationType() != ConversionParams.OMIT);
      this.includeLinesAndVectors.setSelected(conversionParams.getVectorLocationType() != ConversionParams.OMIT);

      // Reading back multiplies by 10 and truncates, so a stored 2.57 shows as position 25.
      this.objectGroupScale.setSelection((int)(conversionParams.getAdvancedImageOptions().getRenderableGlobFactor() * 10.0D));
      this.imageSizeScale.setSelection(conversionParams.getImageSize());
      break;
    }
  }

  @Override
  public boolean shouldBeAccessible() {
    return isEnabled("GraphicsOptions");
  }

  @Override
  protected final void updateControls() {
    // With ImageSize enabled only the DPI slider is usable; otherwise the check boxes and the
    // rasterization scale are enabled and the slider is disabled.
    this.includeImages.setEnabled(!isEnabled("ImageSize"));
    this.includeLinesAndVectors.setEnabled(!isEnabled("ImageSize"));
    this.objectGroupScale.setEnabled(!isEnabled("ImageSize"));
    this.imageSizeScale.setEnabled(isEnabled("ImageSize"));
  }
}
