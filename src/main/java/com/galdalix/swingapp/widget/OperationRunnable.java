/*
 * Runs one operation on the dialog's single background thread. If it fails with either checked
 * exception, it prints the trace, queues the error box, marks the dialog canceled and hides it.
 */
package com.galdalix.swingapp.widget;

import java.lang.reflect.InvocationTargetException;

class OperationRunnable implements Runnable {
	OperationRunnable(ProgressMonitorDialog dialog, Operation operation) {
		this.dialog = dialog;
		this.operation = operation;
	}
	final Operation operation;
	final ProgressMonitorDialog dialog;
	
	@Override
	public void run() {
		try {
			// This branch is never taken. It only lets the InvocationTargetException catch
			// compile, whatever execute() declares.
			if (false) {
				throw (InvocationTargetException) null;
			}
			operation.execute(dialog);
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
			dialog.showErrorDialog();
			// Setting canceled makes isCanceled() report true after a failure. Unchecked
			// exceptions are not caught here.
			dialog.canceled = true;
			dialog.setVisible(false);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
			dialog.showErrorDialog();
			dialog.canceled = true;
			dialog.setVisible(false);
		}
	}
}
