/*
 * Runnable that ends the VM with a stored code through ConsoleUi.exit, used by exitLater.
 */
package com.galdalix.controller.console;

class ExitTask implements Runnable
{
  final int exitCode;
	final ConsoleUi ui;

	ExitTask(ConsoleUi ui, int exitCode)
  {
  	this.ui = ui;
    this.exitCode = exitCode;
  }

  public final void run()
  {
    ui.exit(exitCode);
  }
}
