package com.galdalix.common.app;

public interface ProductInfo {
	
	/**
	 * Interface fields are implicitly final. Each kind is a single bit, so kinds combine with OR:
	 * both together give 0x00000003.
	 */
	public static int KIND_PRIMARY    = 0x00000001;
	public static int KIND_SECONDARY  = 0x00000002;
	
	/**
	 * Returns an integer code for this product.
	 * 
	 * @return the product code
	 */
	public int getCode();
	
	
	/**
	 * Returns a string that identifies this product for display.
	 * 
	 * @return string that identifies this product for display
	 */
	public String getLabel();
	
	
	/**
	 * returns a tooltip string for this product
	 *
	 */
	public String getTooltip();
	

	/**
	 * returns a string that names the product
	 *
	 */
	public String getTitle();
	

	/**
	 * Returns any arbitrary "payload" object that is associated with the product.
	 * 
	 * @return any arbitrary "payload" object that is associated with the product
	 */
	public Object getPayload();
}
