package com.galdalix.controller;

/**
 * Similar to <code>Runnable</code>, but returns a result code.
 */

public interface Invocable
{
  /**
   * Codes start at 1, so 0 is none of them.
   */
  int RESULT_SUCCESS = 1;
  int RESULT_FAILURE = 2;
  int RESULT_CANCEL = 3;
  int RESULT_RETRY = 4;

	int invoke();
	
}
