/*
 * Base class for the collapsible option panes that share one list, so opening one pane collapses
 * the rest. A subclass builds its controls, calls postInit() so every button, combo box, list,
 * slider and spinner inside it gets change listeners, and implements init, commit and
 * shouldBeAccessible. commitChanges() calls commit and reloads through init(null) if commit
 * throws. Each pane's icon and visibility follow shouldBeAccessible().
 */
package com.galdalix.swingapp.widget;

import com.galdalix.controller.Controller;
import com.galdalix.swingapp.resources.UiUtil;

import java.awt.Component;
import java.awt.Container;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;

import org.jdesktop.swingx.JXTaskPane;

public abstract class OptionsDetailBase extends JXTaskPane {
	/**
	 * Static, so it is shared by every pane. While it is true, setCollapsed applies the change
	 * directly and does not switch panes again.
	 */
	private static boolean switching;
	private Controller controller;
	private String alias;
	private List panes;

	public final String getAlias() {
		return alias;
	}
	public abstract void init(String selectedAlias);
	public abstract void commit();
	public abstract boolean shouldBeAccessible();
	@Override
	public void setCollapsed(boolean collapsed) {
		if (isCollapsed() == collapsed) {
			return;
		}
		// Collapsing, and any change made during a switch, is applied as asked. Only expanding
		// starts the accordion logic below.
		if (switching || collapsed) {
			super.setCollapsed(collapsed);
			return;
		}
		// A pane whose shouldBeAccessible() is false refuses to open.
		if (!shouldBeAccessible()) {
			return;
		}
		try {
			// With the flag set, the loop collapses every pane in the shared list, then reopens
			// this pane. The finally block clears the flag even if a pane throws, so later clicks
			// are not stuck in direct mode.
			switching = true;
			for (Iterator it = panes.iterator(); it.hasNext();) {
				((OptionsDetailBase)it.next()).setCollapsed(true);
			}
			for (Iterator it = panes.iterator(); it.hasNext();) {
				OptionsDetailBase pane = ((OptionsDetailBase)it.next());
				if (pane == this) {
					pane.setCollapsed(false);
				}
			}
		}
		finally {
			switching = false;
		}
	}
	public void onProfileChanged() {
	}
	public void sendMessage(String message, Object data) {
		return;
	}
	private Icon enabledImage;
	private Icon disabledImage;
	public void updateImage(boolean enabled) {
		// An inaccessible pane is hidden as well as given the disabled icon.
		setVisible(enabled);
		if (enabled) {
			setIcon(enabledImage);
		}
		else {
			setIcon(disabledImage);
		}
	}
	public final void updateImage() {
		updateImage(shouldBeAccessible());
	}
	public void setEnabledImage(Icon value) {
		enabledImage = value;
	}
	public void setDisabledImage(Icon value) {
		disabledImage = value;
	}
	protected OptionsDetailBase(String alias, Controller controller, List panes) {
		super();
		this.alias = alias;
		this.controller = controller;
		this.panes = panes;
		// Icon keys are built from the alias: for the alias "network" they are
		// image.networkConfiguration and image.networkConfiguration.disabled.
		enabledImage = UiUtil.getIcon("image." + alias + "Configuration");
		disabledImage = UiUtil.getIcon("image." + alias + "Configuration.disabled");
	}
	protected final Controller getIController() {
		return controller;
	}
	/**
	 * Must run after the subclass has added its controls, since it only reaches components present
	 * at that moment.
	 */
	protected final void postInit() {
		registerListeners(this);
	}
	private boolean inhibitCommit;
	protected final boolean isInhibitCommit() {
		return inhibitCommit;
	}
	protected final void setInhibitCommit(boolean value) {
		inhibitCommit = value;
	}
	/**
	 * Skipped while commits are inhibited. If commit() throws, init(null) reloads the pane.
	 */
	void commitChanges() {
		if (isInhibitCommit()) {
			return;
		}
		try {
			commit();
		}
		catch (Exception ex) {
			init(null);
		}
	}
	/**
	 * Walks the component tree recursively, using action listeners on buttons and combo boxes, a
	 * selection listener on lists and change listeners on sliders and spinners. Matched controls
	 * are not searched for children. Each call creates new listener objects.
	 */
	private void registerListeners(Component component) {
		OptionsActionListener al = new OptionsActionListener(this);
		OptionsChangeListener cl = new OptionsChangeListener(this);
		OptionsSelectionListener sl = new OptionsSelectionListener(this);
		if (component instanceof JRadioButton) {
			((JRadioButton)component).addActionListener(al);
		}
		else if (component instanceof JCheckBox) {
			((JCheckBox)component).addActionListener(al);
		}
		else if (component instanceof JButton) {
			((JButton)component).addActionListener(al);
		}
		else if (component instanceof JComboBox) {
			((JComboBox)component).addActionListener(al);
		}
		else if (component instanceof JList) {
			((JList)component).addListSelectionListener(sl);
		}
		else if (component instanceof JSlider) {
			((JSlider)component).addChangeListener(cl);
		}
		else if (component instanceof JSpinner) {
			((JSpinner)component).addChangeListener(cl);
		}
		else if (component instanceof Container) {
			Component[] components = ((Container)component).getComponents();
			for (int i = 0; i < components.length; i++) {
				Component current = components[i];
				registerListeners(current);
			}
		}
	}
}
