/*
 * OCR options that always report OCR and image discarding as off, ignore setName, and return 1
 * from invoke.
 */
package com.galdalix.deskunpdf;

import com.galdalix.deskunpdf.controller.IOCROptionsDialog;

final class NoOpOCROptions implements IOCROptionsDialog
{
	@Override
	public boolean isOCR()
	{
		return false;
	}

	@Override
	public boolean isDiscardImages()
	{
		return false;
	}

	@Override
	public void setName(String name)
	{
	}

	@Override
	public int invoke()
	{
		return 1;
	}
}
