/*
 * Carries no members; the PlacementStrategy implementation shown casts it to LayoutItem.
 */
package com.galdalix.stingray.styledtext.internal;

interface LayoutItemMarker {
}
