/*
 * Internal frame holding the FilesView, laid over the document view inside a desktop pane.
 * Visibility changes go through updateVisibility, which shows or hides the document view and this
 * frame, maximizes the frame when the document view is hidden, and then calls layoutPanes.
 * layoutPanes splits the parent's bounds: the document view fills them when the frame is hidden,
 * the frame covers them when maximized, and otherwise the frame takes a fixed-height strip at the
 * bottom. setLeftComponent must be called after the frame is added to its parent, because it
 * listens to that parent for resizes.
 */
package com.galdalix.deskunpdf;

import com.galdalix.awt.util.DimensionHelper;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.deskunpdf.controller.MainWindowView;
import com.galdalix.swingapp.action.Actions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

class DetailView
        extends JInternalFrame
        implements MainWindowView {


  /**
   * Index 1 shows the frame and any other index hides it, unless the frame is maximized, in which
   * case the document view stays hidden and the frame stays maximized.
   */
  public final void showView(final int index) {
    setMaximizable(false);
    updateVisibility(!isMaximized(), index == 1);
  }

  public final boolean isMaximized() {
    return isMaximum;
  }

  public final void setMaximized(final boolean maximized) {
    if (maximized) {
      updateVisibility(false, true);
    } else {
      updateVisibility(true, filesView.isVisible());
    }

  }


  @SuppressWarnings({"RefusedBequest", "OverriddenMethodCallDuringObjectConstruction"})
  DetailView(final Actions actions, final Controller controller) {
    super("Files", false, true, true);
    final JPanel pane = new JPanel() {
      @SuppressWarnings({"RefusedBequest"})
            public final Insets getInsets() {
        return new Insets(8, 8, 8, 8);
      }
    };
    setContentPane(pane);
    pane.setLayout(new BorderLayout());


    filesView = new FilesView(actions, controller);
    pane.add(filesView, BorderLayout.CENTER);

    setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);

    addInternalFrameListener(new ClosingFrameListener(this,controller));
    addPropertyChangeListener(new MaximizeStateListener(this));
  }

  @SuppressWarnings({"PackageVisibleField"})
    final void setLeftComponent(final JComponent comp) {
    left = comp;
    getParent().addComponentListener(new ViewResizeListener(this));
  }

  final FilesView getFilesView() {
    return filesView;
  }


  private static final int viewHeight = DimensionHelper.get("deskunpdf:detailview_height").height;
  private JComponent left;
private FilesView filesView;

    final void layoutPanes() {
    final JComponent parent = (JComponent) getParent();
    final Rectangle bounds = parent.getBounds();


    final Dimension gaps = DimensionHelper.get("deskunpdf:detailview_gaps");
    final int inset = gaps.width;
    final int bigInset = gaps.height;
    if (!isVisible()) {
      left.setBounds(0, 0, bounds.width, bounds.height);
    } else if (isMaximized()) {
      // Negative offsets and the larger size push the frame's border outside the parent; for
      // example, gaps of (4, 8) on an 800x600 parent place it at (-4, -4) sized 808x608.
      setBounds(-inset, -inset, bounds.width + bigInset, bounds.height + bigInset);
    } else {
      left.setBounds(0, 0, bounds.width, bounds.height - DetailView.viewHeight);
      setBounds(-inset ,
                bounds.height - DetailView.viewHeight - inset,
                bounds.width + bigInset,
                DetailView.viewHeight + bigInset);
    }
  }

  final void updateVisibility(final boolean withLeft,
                              final boolean makeVisible) {
    if (withLeft) {
      left.setVisible(true);
      setVisible(makeVisible);
    } else {
      left.setVisible(false);

      setVisible(true);
      // A veto is ignored; layoutPanes still runs using whatever maximize state resulted.
      try {
        setMaximum(true);
      } catch (PropertyVetoException ignored) {
      }

    }

    layoutPanes();
  }


}
