/*
 * Runs named actions by id and sets their enabled and checked states.
 */
package com.galdalix.controller;

public interface IActions {
  public void run(String id);
  
  public void setEnabled(String id, boolean enable);
  
  public boolean isChecked(String id);
  
  public void setChecked(String id, boolean check);
  
}
