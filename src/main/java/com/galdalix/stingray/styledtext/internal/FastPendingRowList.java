/*
 * Collects rows into a list with a cached score total. add drops any row scoring 0 or less and
 * marks the total stale, and getScore re-sums the held rows only when it is stale. The three
 * element getters concatenate the cells, visible cells or hidden cells of each held row into a new
 * list, in row order.
 */
package com.galdalix.stingray.styledtext.internal;

import com.galdalix.stingray.styledtext.StyledRow;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of rows. Only rows with a positive score are kept.
 */
public class FastPendingRowList extends ArrayList {

    private int score;
	
	public FastPendingRowList(StyledRow row) {
	    add(row);
	}
	
    /**
	 * Adds the row only if its score is positive.
	 * @param pendingRow The row to add.
	 */
	public void add(StyledRow pendingRow) {
        // A row scoring 0 or less is dropped without notice, so the single-row constructor can
        // leave the list empty.
        if (pendingRow.getScore() > 0) {
            scoreIsDirty = true;
            super.add(pendingRow);
        }
	}
	
	public FastPendingRowList() {
	}

    /**
     * Starts true so the first getScore call sums the list; add(StyledRow) sets it again, and
     * getScore clears it after summing.
     */
    private boolean scoreIsDirty = true;

    public int getScore() {
        if (scoreIsDirty) {
            score = 0;
            for (int i = 0; i < size(); i++) {
                score += ((StyledRow)get(i)).getScore();
            }
            scoreIsDirty = false;
        }
        return score;
    }

	public List getAllElements() {
		ArrayList ret = new ArrayList();
		for (int i = 0; i < size(); i++) {
			ret.addAll( ((StyledRow)get(i)).getCells() );
		}
		return ret;
	}
	
	public List getFirstClassElements() {
		ArrayList ret = new ArrayList();
		for (int i = 0; i < size(); i++) {
			ret.addAll( ((StyledRow)get(i)).getVisibleCells() );
		}
		return ret;
	}
	
	public List getFloatingElements() {
		ArrayList ret = new ArrayList();
		for (int i = 0; i < size(); i++) {
			ret.addAll( ((StyledRow)get(i)).getHiddenCells() );
		}
		return ret;
	}

}
