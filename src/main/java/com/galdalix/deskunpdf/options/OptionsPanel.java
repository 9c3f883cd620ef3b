/*
 * Hosts the document, text and graphics option panes as collapsible task panes inside a scroll
 * pane, keeping them in creation order in odbs and by alias in panes. showOption expands the pane
 * whose alias prefixes the requested alias and collapses the others; when that pane is not
 * accessible, it redirects to the last accessible pane or to the document pane.
 * commitCurrentChanges commits only the current pane, while profile changes, messages and image
 * updates go to every pane in order.
 */
package com.galdalix.deskunpdf.options;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.os.OSNative;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.swingapp.resources.UiUtil;
import com.galdalix.swingapp.widget.OptionsDetailBase;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GradientPaint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.plaf.PainterUIResource;

public class OptionsPanel extends JPanel
{
  /**
   * Alias of the last pane shown that reported itself accessible; showOption falls back to it.
   */
  private String lastGoodAlias;
  private boolean initiator;
  /**
   * Alias of the pane that commitCurrentChanges commits; showOption sets it, and so does the user
   * expanding a pane.
   */
  private String currentAlias;

  public OptionsPanel(Controller controller)
  {
    setLayout(new BorderLayout());
    if (OSNative.getOS() == 1) {
      // The gradient painter goes into the UIManager defaults before the container is created, so
      // the new container picks it up.
      UIManager.put("TaskPaneContainer.backgroundPainter", new PainterUIResource(new MattePainter(new GradientPaint(0.0F, 0.0F, new Color(66, 66, 66), 0.0F, 1.0F, new Color(100, 100, 100)), true)));

    }

    JXTaskPaneContainer container = new JXTaskPaneContainer();
    if (OSNative.getOS() != 2) {
      container.setBackground(Color.LIGHT_GRAY);
    }

    // Each pane gets this same list, which holds all three panes by the time the loop below runs.
    this.odbs.add(new OptionsDocument(controller, this.odbs));
    this.odbs.add(new OptionsText(controller, this.odbs));
    this.odbs.add(new OptionsGraphics(controller, this.odbs));

    for (int i = 0; i < this.odbs.size(); i++) {
      OptionsDetailBase base = (OptionsDetailBase) this.odbs.get(i);
      container.add(base);
      this.panes.put(base.getAlias(), base);
      // Every pane starts collapsed and is first loaded by init with no arguments.
      base.setCollapsed(true);
      // the pane the user opens is the one whose pending edits are committed
      base.addPropertyChangeListener("collapsed", e -> { if (!base.isCollapsed()) this.currentAlias = base.getAlias(); });
      UiUtil.bindLabels((Container) base);
      base.init(null);
    }

    JScrollPane scrollPane = new JScrollPane(container);
    add(scrollPane); }

  public final void showOption(String alias, String args) {
    this.currentAlias = null;

    for (int i = 0; i < this.odbs.size(); i++) {
      OptionsDetailBase optionsDetailBase = (OptionsDetailBase) this.odbs.get(i);
      String optionsDetailBaseAlias = optionsDetailBase.getAlias();

      // Matching is by prefix, so a request for "text" collapses the document and graphics panes
      // and initializes only the text pane.
      if (!alias.startsWith(optionsDetailBaseAlias)) {
        optionsDetailBase.setCollapsed(true);
        continue;
      }

      if (optionsDetailBase == null) {
        throw new DDException(1, "Unknown alias \"" + alias + "\"");
      }

      optionsDetailBase.init(args);
      this.currentAlias = optionsDetailBaseAlias;

      if (this.initiator)
        continue;
      boolean accessible = optionsDetailBase.shouldBeAccessible();
      if (accessible) {
        // An accessible pane is expanded and remembered as the last good pane.
        optionsDetailBase.setCollapsed(!accessible);
        this.lastGoodAlias = this.currentAlias;
      } else if (this.lastGoodAlias == null || this.currentAlias.equals(this.lastGoodAlias))
      {
        // the last good pane is no longer accessible either; fall back to the document pane
        showOption("document", args);
      } else
        showOption(this.lastGoodAlias, args);
    }

    // No pane alias prefixed the request, so the alias is rejected with code 1.
    if (this.currentAlias == null) {
      throw new DDException(1, "Unknown alias \"" + alias + "\"");
    }
  }

  public final void commitCurrentChanges()
  {
    // When no pane is current, the lookup gives null and nothing is committed.
    OptionsDetailBase optionsDetailBase = (OptionsDetailBase) this.panes.get(this.currentAlias);
    if (optionsDetailBase != null)
      optionsDetailBase.commit();
  }

  public final void onCurrentProfileChanged() {
    for (int i = 0; i < this.odbs.size(); i++)
      ((OptionsDetailBase) this.odbs.get(i)).onProfileChanged();
  }

  public final void sendMessage(String string, Object object) {
    for (int i = 0; i < this.odbs.size(); i++)
      ((OptionsDetailBase) this.odbs.get(i)).sendMessage(string, object);
  }

  public final void updateImage() {
    for (int i = 0; i < this.odbs.size(); i++) {
      ((OptionsDetailBase) this.odbs.get(i)).updateImage();
    }
  }

  /**
   * Panes keyed by alias, filled in the constructor.
   */
  private Map panes = new HashMap();
  private List odbs = new ArrayList();
}
