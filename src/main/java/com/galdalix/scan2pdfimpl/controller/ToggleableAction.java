/*
 * Action handle whose enabled and checked states the controller can switch.
 */
package com.galdalix.scan2pdfimpl.controller;

public interface ToggleableAction {
  void setEnabled(boolean b);
  void setChecked(boolean b);
}
