/*
 * Receives one result object through onResult, which implementations define.
 */
package com.galdalix.common.app;

public interface ObjectCallback {

	public void onResult( Object result );
}
