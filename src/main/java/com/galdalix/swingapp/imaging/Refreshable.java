/*
 * Declares a single no-argument refresh callback for implementers.
 */
package com.galdalix.swingapp.imaging;

public interface Refreshable {
   void refresh();
}
