/*
 * Builds styled text blocks from groups of layout items and decides whether another layout pass is
 * needed. Runs are wrapped as items and sorted with wrapItems, then placed into BlockPlacement
 * groups with createGroup or attach. resolveLayout turns each group into a block, drops
 * near-duplicate neighbours and, for first-column modes 1 and 2, merges vertically stacked blocks.
 * It records affinities in the text's attribute maps and returns 1 to ask for another pass or 0
 * once the blocks are stored. setStyledText must be called before createSubLayout or
 * resolveLayout, since both read the text.
 */
package com.galdalix.stingray.styledtext.internal;

import com.galdalix.awt.util.GeomUtil;
import com.galdalix.common.util.Utils;
import com.galdalix.stingray.styledtext.StyledAttributes;
import com.galdalix.stingray.styledtext.StyledTextBlock;
import com.galdalix.stingray.styledtext.StyledTextRun;
import com.galdalix.stingray.styledtext.TextChunk;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class DefaultTextLayout implements TextLayout {
    private static final float MIN_GAP = 4.0f;
    private static final float MAX_GAP = 7.0f;
    private static final float MIN_OVERLAP = 3.0f;
    private static final float MIN_HEIGHT = 6.0f;
    private StyledAttributes text;

    public void setStyledText(StyledAttributes content) {
        text = content;
    }

    public final TextLayout createSubLayout() {
        TableBuilder layout = null;

        // A table sub-layout is offered only when at least one group exists and either of the two
        // low bits of the first-row value is set; otherwise null is returned.
        if ((placers.size() > 0) && ((text.getFirstRow() & 3) > 0)) {
            layout = new TableBuilder();
        }

        return layout;
    }

    public final int getPriority() {
        return ZERO;
    }

    /**
     * Each element must be a StyledTextRun or the cast fails; the wrapped items come back sorted
     * by TextOrderComparator, and the input list is left unchanged.
     */
    public List wrapItems(List items) {
        List objs = new ArrayList(items.size());

        for (int i = 0; i < items.size(); i++) {
            objs.add(new LayoutItem((StyledTextRun) items.get(i)));
        }

        Collections.sort(objs, new TextOrderComparator(this));
        return objs;
    }

    public final PlacementStrategy createGroup() {
        BlockPlacement result = new BlockPlacement(this);
        placers.add(result);
        return result;
    }

    public final Iterator groupIterator() {
        return placers.iterator();
    }

    public final void restoreBlocks(List items) {
        throw new UnsupportedOperationException();
    }

    /**
     * When no group is given, a new one is created and registered, and the status is dropped, so
     * the item's score is null.
     */
    public final void attach(PlacementStrategy group, LayoutItemMarker marker, Flagged status, int limit) {
        if (group == null) {
            group = new BlockPlacement(this);
            placers.add(group);
            status = null;
        }

        LayoutItem item = (LayoutItem) marker;
        item.score = (PlacementScore) status;
        group.add(item);
    }

    /**
     * Returns 1 when affinities were recorded or mode 2 found several blocks, meaning another pass
     * is needed; returns 0 when the blocks are final and published as the "Blocks" attribute.
     */
    public final int resolveLayout() {
        List outrects = new ArrayList();

        collectRects(outrects);

        // check the rects, is there anything that is mostly contained that
        // we should eliminate?
        for (int i = 0; i < (outrects.size() - 1); i++) {
            StyledTextBlock button = (StyledTextBlock) outrects.get(i);
            StyledTextBlock buttonX = (StyledTextBlock) outrects.get(i + 1);
            String bs = button.joinText(' ').toString().trim();
            String bsx = buttonX.joinText(' ').toString().trim();

            // Only neighbours with the same non-blank text are compared; for example, bounds of
            // 100x10 (area 1000) whose intersection is 95x10 (area 950) give 0.95, above 0.9, so
            // the second block is removed.
            if ((bs.length() > 0) && (bsx.length() > 0) && bs.equals(bsx)) {
                Rectangle c = button.getBounds().intersection(buttonX.getBounds());
                boolean nOverlapping = ((c.getWidth() > 0) && (c.getHeight() > 0));

                if (nOverlapping) {
                    if ((float) GeomUtil.area(c) / GeomUtil.area(button.getBounds()) > 0.9f) {
                        outrects.remove(i + 1);
                        // Stepping back keeps i on the same block so it is compared with the block
                        // that has just moved into position i + 1.
                        i--;
                    }
                }
            }
        }

        // The first-column value acts as a mode here: 1 or 2 turns on merging of stacked blocks,
        // and 2 also triggers the block-count check near the end.
        int result = text.getFirstColumn();

        if ((result == 1) || (result == 2)) {
            outrects = groupAdjacent(outrects);
        }

        // check for affinities
        boolean doAffinityCheck = false;
        Map affinities = text.getAttributeMap("Affinities");
        Map required = text.getAttributeMap("MustRespectAffinities");
        Iterator affinityIterator = affinities.entrySet().iterator();

        while (affinityIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) affinityIterator.next();
            TextChunk first = (TextChunk) entry.getKey();
            TextChunk affinity = (TextChunk) entry.getValue();
            StyledTextBlock linkage = affinity.getLayout();
            StyledTextBlock sentence = first.getLayout();

            // Both chunks of an affinity must already belong to a block; otherwise layout stops
            // with an exception.
            if ((linkage == null) || (sentence == null)) {
                throw new IllegalStateException("orphaned affinity reference");
            }

            // An affinity becomes required only when the partner's block bounds overlap the first
            // chunk's clip bounds.
            if (linkage.getBounds().intersects(first.getContent().getClipBounds())) {
                required.put(first.getContent(), affinity.getContent());
                doAffinityCheck = true;
            }
        }

        for (int i = 0; i < outrects.size(); i++) {
            StyledTextBlock container = (StyledTextBlock) outrects.get(i);

            // check whether every run ends with the same punctuation
            boolean sameEnding = (container.getRunCount() > 1);
            // A block with fewer than two runs never qualifies; runs without segments are skipped,
            // and a last segment with empty source is not compared but must still have a parent.
            char lastEndChar = 0;
            Iterator runs = container.runIterator();

            while (sameEnding && runs.hasNext()) {
                StyledTextRun bluff = (StyledTextRun) runs.next();

                if (bluff.getSegmentCount() > 0) {
                    TextChunk previous = bluff.getLastSegment();
                    sameEnding = (previous.getParent() != null);

                    if (sameEnding) {
                        CharSequence text = previous.getContent().getSource();

                        if (!Utils.isEmpty(text)) {
                            char c = text.charAt(text.length() - 1);
                                
                            if (lastEndChar != 0) {
                                sameEnding = (lastEndChar == c);
                            }
            
                            lastEndChar = c;
                        }
                    }
                }
            }

            // Every checked last segment had a parent, so each run's last segment can be tied to
            // its parent's content without a null check.
            if (sameEnding) {
                runs = container.runIterator();

                while (runs.hasNext()) {
                    StyledTextRun bluff = (StyledTextRun) runs.next();

                    if (bluff.getSegmentCount() > 0) {
                        TextChunk previous = bluff.getLastSegment();
                        required.put(previous.getContent(), previous.getParent().getContent());
                    }
                }

                doAffinityCheck = true;
            }
        }

        // Recorded affinities end this pass before any block is stored, so the caller can run
        // layout again.
        if (doAffinityCheck) {
            return 1;
        }

        blocks.addAll(outrects);

        // In mode 2, several blocks reset the mode to 0, drop the required affinities and ask for
        // another pass, while one block or none settles the mode at 1.
        if (result == 2) {
            if (outrects.size() > 1) {
                text.setFirstColumn(0);
                Utils.clearMap(required);
                return 1;
            } else {
                text.setFirstColumn(1);
            }
        }

        text.setAttribute("Blocks", blocks);
        return 0;
    }

    /**
     * Returns the live list, so callers see later additions and the clearing done by
     * collectBlocks.
     */
    public final List getBlocks() {
        return blocks;
    }

    public final int getStatus() {
        return ZERO;
    }

    /**
     * Moves the stored blocks into the caller's list and leaves this layout with none.
     */
    public void collectBlocks(List items) {
        items.addAll(blocks);
        Utils.clearList(blocks);
    }

    /**
     * x and y are skipped by identity, so only blocks other than the two being merged can count as
     * overlapping the combined bounds.
     */
    private static boolean intersectsAny(StyledTextBlock x, StyledTextBlock y, StyledTextBlock combo, List items) {
        for (int i = 0; i < items.size(); i++) {
            StyledTextBlock other = (StyledTextBlock) items.get(i);

            if ((other != x) && (other != y) && combo.getBounds().intersects(other.getBounds())) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when c lies between a and b, both ends included.
     */
    static boolean inRange(float a, float b, float c) {
        return ((a <= c) && (c <= b));
    }

    /**
     * True when x starts at or below y's bottom and, once moved up to y's top, shares at least 3
     * pixels of width and 6 of height with y; for example, y=(0,0,50,10) and x=(20,12,40,8) give a
     * gap of 2 and an overlap of 30x8, so the result is true.
     */
    private boolean isBelow(StyledTextBlock x, StyledTextBlock y) {
        Rectangle rx = y.getBounds();

        // make a rectangle at the height of the other one using
        // the x and width of this rectangle
        Rectangle r = x.getBounds();
        int maxY = rx.y + rx.height;

        if ((r.y - maxY) < 0) {
            return false;
        }

        Rectangle below = new Rectangle(r);
        below.y = rx.y;

        Rectangle ol = rx.intersection(below);

        // The moved rectangle shares y's top, so the overlap height is the smaller of the two
        // heights, and both blocks must be at least 6 tall.
        if ((ol.width < MIN_OVERLAP) || (ol.height < MIN_HEIGHT)) {
            return false;
        }

        return true;
    }

    /**
     * Groups in creation order; resolveLayout builds one candidate block from each of them.
     */
    private List placers;
    private List blocks;

    {
        placers = new ArrayList();
        blocks = new ArrayList();
    }

    /**
     * A block is kept only when its bounds have positive width and height and isAllValid is false.
     */
    private void collectRects(List outrects) {
        Utils.clearList(outrects);

        for (int i = 0; i < placers.size(); i++) {
            BlockPlacement group = (BlockPlacement) placers.get(i);
            StyledTextBlock block = group.buildBlock(null);
            block.flush();

            Rectangle rect = block.getBounds();

            if ((rect.width > 0) && (rect.height > 0) && !block.isAllValid()) {
                outrects.add(block);
            }
        }
    }

    /**
     * Each merge joins the first sorted block into the stacked block chosen for it, then puts
     * every finished block back to be compared again, and each merge lowers the total block count
     * by one, so the loop ends.
     */
    private List groupAdjacent(List suggestions) {
        List results = new ArrayList();

        groupTop: while (suggestions.size() > 0) {
            Collections.sort(suggestions, new YPositionComparator(this));
            boolean again = false;
            StyledTextBlock take = (StyledTextBlock) suggestions.get(0);
            boolean select = false;
            int selex = 0;

            for (int j = 1; j < suggestions.size(); j++) {
                StyledTextBlock pass = (StyledTextBlock) suggestions.get(j);

                // The first block that take lies below becomes the candidate; a later one replaces
                // it only when it lies below the current candidate, that is, between it and take.
                if (isBelow(take, pass)) {
                    if (!select) {
                        select = true;
                        selex = j;
                    } else if (!isBelow((StyledTextBlock) suggestions.get(selex), pass)) {
                        // When neither block lies below the other, the choice is ambiguous, so
                        // take is kept on its own and the scan starts over.
                        if (!isBelow(pass, (StyledTextBlock) suggestions.get(selex))) {
                            results.add(take);
                            suggestions.remove(0);
                            continue groupTop;
                        }

                        // pass is a better candidate
                        selex = j;
                    }
                }
            }

            if (!select) {
                results.add(take);
                suggestions.remove(0);
            } else {
                StyledTextBlock found = (StyledTextBlock) suggestions.get(selex);
                // A separate probe gives the combined bounds without changing found, so a rejected
                // merge leaves found as it was.
                StyledTextBlock probe = new StyledTextBlock(false);
                probe.appendBlock(found);
                probe.appendBlock(take);
                // The flag is true when the combined bounds would touch any other pending or
                // finished block; in that case take is kept unmerged.
                boolean noOverlap = intersectsAny(found, take, probe, suggestions) || intersectsAny(found, take, probe, results);

                if (noOverlap) {
                    results.add(take);
                } else {
                    found.appendBlock(take);
                    again = true;
                }

                suggestions.remove(0);
            }

            // After a merge, finished blocks go back into the pending list so they can be compared
            // with the enlarged block.
            if (again) {
                suggestions.addAll(results);
                Utils.clearList(results);
            }
        }

        return results;
    }
}
