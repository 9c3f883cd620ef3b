/*
 * Base for an options tab that copies settings between its Swing controls and the controller's
 * current conversion parameters. init loads the controls from the profile, commit writes them back
 * and refreshes the controller snapshot, and onProfileChanged reloads them. Every transfer runs
 * the subclass doTransfer, then refreshes the cached render options if the output type changed,
 * then calls updateControls. While a load or a write runs, the inhibit flag is set, so any commit
 * reached meanwhile returns early.
 */
package com.galdalix.deskunpdf.options;

import com.galdalix.common.os.OSNative;
import com.galdalix.common.util.Utils;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.RenderOptions;
import com.galdalix.swingapp.resources.UiUtil;
import com.galdalix.swingapp.widget.OptionsDetailBase;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class DeskUNPDFOptionsDetailBase extends OptionsDetailBase
{
	/**
	 * Direction codes for transfer and doTransfer: TO_PROFILE writes control state into the
	 * profile, and FROM_PROFILE loads the controls from it.
	 */
	public static final int TO_PROFILE = 0;

	public static final int FROM_PROFILE = 1;		

	public final Controller getController()
	{
		return (Controller) super.getIController();
	}

	public final ConversionParams getConversionParams()
	{
		return getController().getCurrentParams();
	}

	@Override public void init(String args)
	{
		setInhibitCommit(true);
		try
		{
			// postInit runs before the profile is loaded, and setArgs runs after it, so argument
			// handling sees the loaded values; the finally block clears the inhibit flag even if a
			// step throws.
			postInit();
			transfer(FROM_PROFILE);

			setArgs(args);
		}
		finally
		{
			setInhibitCommit(false);
		}
	}

	// COMMIT
	@Override public void commit()
	{
		// Returning here stops a commit that is reached during init, a reload or this method
		// itself from writing state that is only partly loaded.
		if (isInhibitCommit())
			return;

		setInhibitCommit(true);
		try
		{
			transfer(TO_PROFILE);
			getController().updateSnapshot();
		}
		finally
		{
			setInhibitCommit(false);
		}
	}

	@Override public void setCollapsed(boolean collapsed)
	{
		super.setCollapsed(collapsed);
		// Dependent controls are refreshed only when the tab expands, not when it collapses.
		if (!collapsed)
			updateControls();
	}

	@Override public void onProfileChanged()
	{
		transfer(FROM_PROFILE);
	}
	
	// FACTORIES
	// ctor
	protected DeskUNPDFOptionsDetailBase(String tab, com.galdalix.controller.Controller appCont, List sp)
	{
		super(tab, appCont, sp);
	}

	protected final void transfer(int direction)
	{
		// The alias cache is refreshed after doTransfer, because the transfer may change the
		// output type that updateControls then depends on.
		doTransfer(direction);
		commitChanges();
		updateControls();
	}

	/**
	 * @param token	control token
	 * @return	true if the specified control is enabled
	 */
	protected final boolean isEnabled(String token)
	{
		// The alias cache is refreshed first, so the answer matches the current output type; with
		// no render options fetched, every control counts as enabled.
		commitChanges();
		return aliases == null ? true : aliases.isUnknown(token);
	}

	/**
	 * Overridden by subclasses to implement transfer to/from the profile.
	 * @param direction	TO_PROFILE or FROM_PROFILE
	 */
	protected abstract void doTransfer(int direction);

	/**
	 * Updates any dependent controls.
	 */
	protected abstract void updateControls();
	
	/**
	 * Indicates that the caller has passed arguments to the profile. 
	 * Implementors can optionally process.
	 * @param args	arguments; format is tab-specific
	 */
	protected void setArgs(String args){}
	
	protected JPanel createGroup(final String name)
	{
		JPanel parent = new JPanel();
		
		// Groups are made transparent only when OSNative reports OS code 2.
		if (OSNative.getOS() == 2)
			parent.setOpaque(false);
					
        add(parent);
        parent.setBorder(BorderFactory.createTitledBorder(name));
        
        return parent;
	}		
	
	protected JButton createButton(JPanel parent, String text)
	{
		JButton text2 = new JButton();
        parent.add(text2);
        
        UiUtil.setMnemonicText(text2, text);
        return text2;
	}
	
	protected JCheckBox createCheckBox(JPanel parent, String text)
	{
		JCheckBox text2 = new JCheckBox();
        parent.add(text2);
        
        UiUtil.setMnemonicText(text2, text);
        return text2;
	}
	
	protected JComboBox createComboBox(JPanel parent)
	{
		JComboBox text2 = new JComboBox();
        parent.add(text2);   
        return text2;
	}
	
	protected JLabel createLabel(JPanel parent, String text)
	{ 
		JLabel text2 = new JLabel();
        parent.add(text2); 
        
        UiUtil.setMnemonicText(text2, text);
        return text2;
	}

	protected JLabel createLabel(JPanel parent, String text, String constraints)
	{
		JLabel text2 = new JLabel();
		parent.add(text2, constraints);
        
        UiUtil.setMnemonicText(text2, text);
        return text2;
	}
	
	protected JPanel createIndentedComposite(JPanel parent, int nx)
	{
		JPanel composite = new JPanel();
				        
		parent.add(composite);
		// Zero rows means the columns are fixed at nx and the rows grow as children are added;
		// GridLayout rejects nx of zero here.
		composite.setLayout(new GridLayout(0, nx));
		return composite;
	}
	
	///	
	private void commitChanges()
	{
		// refetch the aliases from the controller only when the output type has changed
		ConversionParams.OutputType outType = getConversionParams().getOutputType();
		// Example: on the first call the cached type is null, so a non-null output type triggers a
		// fetch; if both are null, aliases stays null.
		if (!Utils.equalsNullSafe(outputTypeForAliases, outType))
		{
			outputTypeForAliases = outType;
			aliases = getController().getRenderOptions();
		}		
	}
		
	// *********************************FIELDS
	private RenderOptions aliases;
	/**
	 * Output type that the cached aliases were fetched for, compared null-safely by commitChanges.
	 */
	private ConversionParams.OutputType outputTypeForAliases;	
}
