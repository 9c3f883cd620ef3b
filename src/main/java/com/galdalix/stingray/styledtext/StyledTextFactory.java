/*
 * Static entry point that returns the BlockLayouter from LayoutFactory.create; the private
 * constructor prevents instances.
 */
package com.galdalix.stingray.styledtext;

import com.galdalix.stingray.styledtext.internal.LayoutFactory;

public class StyledTextFactory
{

  public static BlockLayouter create()
  {
    return LayoutFactory.create();
  }

  private StyledTextFactory()
  {
  }


}
