package com.galdalix.ocr;

public interface IPageCallback
{
	/**
	 * Passed to the native engine by GaldalixOCR.recognize. It receives a page number.
	 */
	public void onBeforeProcess(int pageNum);
}
