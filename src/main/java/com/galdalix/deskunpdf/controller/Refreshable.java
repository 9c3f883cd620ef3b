/*
 * Single-method hook; ControllerComponents exposes one instance as its task runner.
 */
package com.galdalix.deskunpdf.controller;

public interface Refreshable {

	public void refresh();
}
