/*
 * Adds to Invocable a show-on-startup flag, a pro setting and an invoke taking an ObjectCallback.
 */
package com.galdalix.controller;

import com.galdalix.common.app.ObjectCallback;

public interface StartupInvocable extends Invocable
{
  boolean isShowOnStartup();

	void setShowOnStartup(boolean showOnStartup);

  void invoke(ObjectCallback callback);
  
	void setPro(boolean pro);
	
}
