/*
 * Does nothing for every action call: running and setting have no effect, and no action ever
 * reports checked.
 */
package com.galdalix.controller.console;

import com.galdalix.controller.IActions;

public class NullActions implements IActions
{
	public boolean isChecked(String id)
	{
		return false;
	}

	public void setChecked(String id, boolean check)
	{
		
	}

	public void setEnabled(String id, boolean enable)
	{

	}

	public final void run(String id)
	{
	}
}
