/*
 * Notified by SelectionOverlay after each accepted selection change; isValid gates painting.
 */
package com.galdalix.swingapp.selection;

import com.galdalix.common.util.Validatable;

public interface SelectionCallback extends Validatable {
   void onSelectionChanged();
}
