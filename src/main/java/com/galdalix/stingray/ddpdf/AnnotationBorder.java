/*
 * Records how a PDF annotation's border should look and paints it onto a graphics context.
 * fromAnnotation reads the width and dash pattern, taking the border style dictionary first and
 * falling back to the Border array. It also reads the corner radii, turns the annotation's colour
 * arrays into AWT colours and stores a device rectangle. draw then fills the background and picks
 * a shape by annotation kind. It strokes that shape with the settings from createStroke and
 * applyTo. The annotation is kept so that draw can read its line coordinates and normalized
 * rectangle.
 */
package com.galdalix.stingray.ddpdf;

import com.galdalix.stingray.geometry.GeometryUtil;
import com.sun.media.imageioimpl.common.SimpleCMYKColorSpace;

import de.intarsys.cwt.environment.IGraphicsContext;
import de.intarsys.pdf.cds.CDSRectangle;
import de.intarsys.pdf.cos.COSArray;
import de.intarsys.pdf.pd.IStylableAnnotation;
import de.intarsys.pdf.pd.PDAnnotation;
import de.intarsys.pdf.pd.PDBorderStyle;
import de.intarsys.pdf.pd.PDCircleAnnotation;
import de.intarsys.pdf.pd.PDGaldalixLineAnnotation;
import de.intarsys.pdf.pd.PDLineAnnotation;
import de.intarsys.pdf.pd.PDMarkupAnnotation;
import de.intarsys.pdf.pd.PDSquareAnnotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class AnnotationBorder { 
  /**
   * When neither a style dictionary nor a Border array is present, the radii, width and dash keep
   * their zero or null defaults. A style dash array of length one is not copied, so the stroke
   * stays solid: [3] gives a solid line, while [3, 2] gives 3 on and 2 off.
   */
  public static AnnotationBorder fromAnnotation(final PDAnnotation an) {
    AnnotationBorder border = new AnnotationBorder(an);
    border.flags = an.basicGetFlags();
    if (an.getBorderStyle() != null) {
      PDBorderStyle bs = an.getBorderStyle();
      border.style = bs.getStyle().stringValue();
      border.borderWidth = bs.getWidth();
      int[] p = bs.getDashArray();
      if (p != null && p.length > 1) {
        border.dashPhase = new float[p.length];
        for (int i = 0; i < p.length; i++)
          border.dashPhase[i] = (float) p[i];
      }
    }
    else {
      // An absent or null Border entry leaves the defaults. Otherwise entries 0, 1 and 2 are the
      // horizontal radius, vertical radius and width, and a fourth entry is read as the dash
      // array.
      if (an.cosGetField(PDAnnotation.DK_Border) == null
          || an.cosGetField(PDAnnotation.DK_Border)
          .isNull()) { }
      else {
        COSArray c = an.cosGetField(PDAnnotation.DK_Border).asArray();
        border.horizontalCornerRadius = c.get(0).asNumber().floatValue();
        border.verticalCornerRadius = c.get(1).asNumber().floatValue();
        border.borderWidth = c.get(2).asNumber().floatValue();
        if (c.size() == 4) {
          COSArray dashArray = c.get(3).asArray();
          border.dashPhase = new float[dashArray.size()];
          for (int i = 0; i < dashArray.size(); i++)
            border.dashPhase[i] = dashArray.get(i).asNumber()
            .floatValue();
        }
      }
    }
    // The C colour sets the foreground, and a stylable annotation's border colour then replaces
    // it. Its inner colour sets the background, and a markup annotation's inner colour is applied
    // after that.
    if (an.getColor() != null) {
      border.foreground = toColor(an.getColor());
    }
    if (an instanceof IStylableAnnotation) {
      IStylableAnnotation sa = (IStylableAnnotation) an;
      if (sa.getInnerColor() != null) border.background = toColor(sa
          .getInnerColor());
      if (sa.getBorderColor() != null) border.foreground = toColor(sa
          .getBorderColor());
    }
    if (an instanceof PDMarkupAnnotation) {
      PDMarkupAnnotation ma = (PDMarkupAnnotation) an;
      if (ma.getInnerColor() != null) border.background = toColor(ma
          .getInnerColor());
    }
    border.rect = GeometryUtil.toDeviceRectangle(an
        .getNormalizedRectangle(), null);
    border.flags = an.basicGetFlags();
    return border;
  }
  
  /**
   * The number of components picks the colour space: 1 is gray, 3 is sRGB and 4 is CMYK. Any other
   * length gives null. For example, [0, 0, 1] becomes opaque sRGB blue.
   */
  private static Color toColor(float[] fs) {
    if (fs == null) return null;
    if (fs.length != 4 && fs.length != 3 && fs.length != 1)
      return null;
    return new Color(COLOR_SPACES[fs.length], fs, 1.0F);
  }

  /**
   * Indexed by component count, so slots 0 and 2 are placeholders that toColor never reaches.
   */
  private static final ColorSpace[] COLOR_SPACES = { 
      null,
      ColorSpace.getInstance(ColorSpace.CS_GRAY),
      null,
      ColorSpace.getInstance(ColorSpace.CS_sRGB),
      SimpleCMYKColorSpace.getInstance() 
  };

  private int flags;
  private String style;
  private float horizontalCornerRadius;
  private float verticalCornerRadius;
  /**
   * Zero means no width was given. createStroke then uses 1, and draw skips the fallback rectangle
   * border.
   */
  private float borderWidth;
  private Color foreground;
  private Color background;
  private float[] dashPhase;
  /**
   * Device rectangle used for the background fill and the fallback border. The shapes in draw use
   * the annotation's normalized rectangle instead.
   */
  private Rectangle rect;

  private PDAnnotation annotation;

  public final int getFlags() {
    return flags;
  }

  public final void setFlags(int flags) {
    this.flags = flags;
  }

  public final String getStyle() {
    return style;
  }

  public final void setStyle(String style) {
    this.style = style;
  }

  public final float getHorizontalCornerRadius() {
    return horizontalCornerRadius;
  }

  public final void setHorizontalCornerRadius(float horizontalCornerRadius) {
    this.horizontalCornerRadius = horizontalCornerRadius;
  }

  public final float getVerticalCornerRadius() {
    return verticalCornerRadius;
  }

  public final void setVerticalCornerRadius(float verticalCornerRadius) {
    this.verticalCornerRadius = verticalCornerRadius;
  }

  public final float getBorderWidth() {
    return borderWidth;
  }

  public final void setBorderWidth(float borderWidth) {
    this.borderWidth = borderWidth;
  }

  public final Color getForeground() {
    return foreground;
  }

  public final void setForeground(Color color) {
    this.foreground = color;
  }

  public final Color getBackground() {
    return background;
  }

  public final void setBackground(Color color) {
    this.background = color;
  }

  /**
   * Example: width 0 with dash [3, 2] gives a 1-unit square-capped stroke drawn 3 on and 2 off,
   * with phase 0 and miter limit 10.
   */
  public final BasicStroke createStroke() {
    float borderWidth = this.borderWidth == 0 ? 1 : this.borderWidth;
    if (dashPhase != null) return new BasicStroke(borderWidth,
        BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, dashPhase, 0);
    return new BasicStroke(borderWidth);
  }

  public final float[] getDashPhase() {
    return dashPhase;
  }

  public final void setDashPhase(float[] dashPhase) {
    this.dashPhase = dashPhase;
  }

  public final Rectangle getRect() {
    return rect;
  }

  public final void setRect(Rectangle rect) {
    this.rect = rect;
  }
  
  /**
   * Sets the stroke and colour on the context and does not restore them. A null foreground draws
   * black.
   */
  public final void applyTo(IGraphicsContext graphics) {
    graphics.setStroke(createStroke());
    graphics.setForegroundColor(foreground == null ? Color.BLACK : foreground);
  }
  
  /**
   * Returns true when a line, ellipse, rectangle or border was stroked, and false otherwise, even
   * if the background was filled. The line, circle and square branches leave applyTo's stroke and
   * colour in place. The fallback branch restores only the foreground colour.
   */
  public final boolean draw(final IGraphicsContext graphics) {
    if (background != null) {
      Color old = graphics.getBackgroundColor();
      graphics.setBackgroundColor(background);
      graphics.fill(rect);
      graphics.setBackgroundColor(old);
    }
    CDSRectangle r = annotation.getNormalizedRectangle();
    float[] c;
    if (annotation instanceof PDLineAnnotation) {
      // Coordinates come through this wrapper in the order x1, y1, x2, y2.
      PDGaldalixLineAnnotation line = new PDGaldalixLineAnnotation(
          annotation);
      c = line.getLineCoordinates();
      applyTo(graphics);
      graphics.draw(new Line2D.Float(c[0], c[1], c[2], c[3]));
      return true;
    }
    else if (annotation instanceof PDCircleAnnotation) {
      applyTo(graphics);
      graphics.draw(new Ellipse2D.Float(r.getLowerLeftX(), r.getLowerLeftY(),
          r.getWidth(), r.getHeight()));
      return true;
    }
    else if (annotation instanceof PDSquareAnnotation) {
      applyTo(graphics);
      graphics.draw(new Rectangle2D.Float(r.getLowerLeftX(),
          r.getLowerLeftY(), r.getWidth(), r.getHeight()));
      return true;
    }
    else if (borderWidth != 0 && !(annotation instanceof PDMarkupAnnotation)) {
      // draw the border of any other non-markup annotation
      Color old = graphics.getForegroundColor();
      graphics.setStroke(createStroke());
      graphics.setForegroundColor(foreground == null ? Color.BLACK : foreground);
      graphics.draw(rect);
      graphics.setForegroundColor(old);
      return true;
    }
    return false;
  }

  @Override
  public final String toString() {
    return "[AnnotationBorder: flags:" + flags + ", " + "style: " + style + ", "
        + "horizontalCornerRadius: " + horizontalCornerRadius + ", "
        + "verticalCornerRadius: " + verticalCornerRadius + ", " 
        + "borderWidth: " + borderWidth + ", " + "foreground: " + foreground
        + ", " + "background: " + background + ", " + "dashPhase: " + dashPhase
        + ", " + "rect: " + rect + "]";
  }

  /**
   * fromAnnotation is the only caller, and it has already dereferenced the annotation, so draw
   * always finds it set.
   */
  private AnnotationBorder(PDAnnotation an) {
    this.annotation = an;
  }
}
