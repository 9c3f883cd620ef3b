/*
 * Pairs one StyledTextRun with the PlacementScore it was attached with; the score stays null for
 * items that started a new group.
 */
package com.galdalix.stingray.styledtext.internal;

import com.galdalix.stingray.styledtext.StyledTextRun;

class LayoutItem implements LayoutItemMarker {
    PlacementScore score;
    StyledTextRun item;
    LayoutItem(StyledTextRun item) { this.item = item; }
}
