/*
 * QuitHandler whose handle method returns at once and has no effect.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.controller.QuitHandler;

public class EmptyCallback implements QuitHandler {
	
	public EmptyCallback() { }
	
	@Override
	public final void handle() { }
}
