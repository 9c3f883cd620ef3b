/*
 * Shows one message through the owning controller's Ui and writes the user's answer into a
 * one-element array shared with runSuppressible; when the answer is false, the message's label is
 * passed to addKeyToSuppress first.
 */
package com.galdalix.controller;

import com.galdalix.common.app.ProductInfo;
import com.galdalix.common.app.SuppressedErrorAndWarnings;

class SuppressibleTask implements Runnable
{
	final boolean[] r;
	final BaseController owner;
	final ProductInfo finalMessage;
	final SuppressedErrorAndWarnings sew;

	SuppressibleTask(BaseController owner, ProductInfo finalMessage, SuppressedErrorAndWarnings sew, boolean[] result)
	{
		this.owner = owner;
		this.finalMessage = finalMessage;
		this.sew = sew;
		this.r = result;
	}

	public final void run()
	{
		boolean r = ((BaseController)owner).ui.showMessage(finalMessage);

		if (!r)
		{
			sew.addKeyToSuppress(finalMessage.getLabel());
		}

		this.r[0] = r;
	}
}
