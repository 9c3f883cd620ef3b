/*
 * Contract of a placement group. BlockPlacement's place only reads group state to score a
 * candidate, and add commits the candidate.
 */
package com.galdalix.stingray.styledtext.internal;

interface PlacementStrategy {
    Flagged place(LayoutItemMarker item, float yPosition);
    void add(LayoutItemMarker item);
    void remove(LayoutItemMarker item);
}
