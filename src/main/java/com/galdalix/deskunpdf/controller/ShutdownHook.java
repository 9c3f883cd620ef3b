/*
 * Single onShutdown callback; ControllerComponents holds one and returns it unchanged.
 */
package com.galdalix.deskunpdf.controller;

public interface ShutdownHook {

	public void onShutdown();
}
