/*
 * An Invocable that does nothing and always reports RESULT_SUCCESS.
 */
package com.galdalix.controller;

public class DefaultInvocable implements Invocable
{
  public final int invoke()
  {
  	return RESULT_SUCCESS;
  }
}
