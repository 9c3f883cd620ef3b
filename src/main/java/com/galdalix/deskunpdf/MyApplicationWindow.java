/*
 * Application frame created with an empty title. init passes BatchConverter's title, exitHandler,
 * controller and actions to the base class, so those statics must be set before it is called.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.app.AppInfo;
import com.galdalix.swingapp.app.ApplicationWindowBase;

class MyApplicationWindow extends ApplicationWindowBase
{
  MyApplicationWindow()
  { super(""); }

  final void init()
  { setAppAndController(AppInfo.title, BatchConverter.exitHandler,
		      BatchConverter.controller, BatchConverter.actions); }
}
