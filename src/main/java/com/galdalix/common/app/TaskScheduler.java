package com.galdalix.common.app;

/**
 * Defines an abstraction of a mechanism for handling tasks.
 */
public interface TaskScheduler {

	/**
	 * Submits a task to be run.
	 * 
	 * @param task the task to run
	 */
	public void submit( Runnable task );

	
	/**
	 * Posts a task to be run.
	 * 
	 * @param task the task to run
	 */
	public void post( Runnable task );


	/**
	 * Posts a task to be run after the specified delay.
	 */
	public void postDelayed( int delayMillis, Runnable task );


}
