/*
 * Collects columns into a list with a cached score total. add drops any column scoring 0 or less
 * and marks the total stale, and getScore re-sums the held columns only when it is stale. The
 * three element getters concatenate the cells, visible cells or hidden cells of each held column
 * into a new list, in column order.
 */
package com.galdalix.stingray.styledtext.internal;

import com.galdalix.stingray.styledtext.StyledColumn;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of columns. Only columns with a positive score are kept.
 */
public class FastPendingColumnList extends ArrayList {

    private int score;
	
	public FastPendingColumnList(StyledColumn column) {
	    add(column);
	}
	
    /**
	 * Adds the column only if its score is positive.
	 */
	public void add(StyledColumn column) {
        // A column scoring 0 or less is dropped without notice, so the single-column constructor
        // can leave the list empty.
        if (column.getScore() > 0) {
            scoreIsDirty = true;
            super.add(column);
        }
	}
	
	public FastPendingColumnList() {
	}

    /**
     * Starts true so the first getScore call sums the list; add(StyledColumn) sets it again, and
     * getScore clears it after summing.
     */
    private boolean scoreIsDirty = true;

    public int getScore() {
        if (scoreIsDirty) {
            score = 0;
            for (int i = 0; i < size(); i++) {
                score += ((StyledColumn)get(i)).getScore();
            }
            scoreIsDirty = false;
        }
        return score;
    }

	public List getAllElements() {
		ArrayList ret = new ArrayList();
		for (int i = 0; i < size(); i++) {
			ret.addAll( ((StyledColumn)get(i)).getCells() );
		}
		return ret;
	}
	
	public List getFirstClassElements() {
		ArrayList ret = new ArrayList();
		for (int i = 0; i < size(); i++) {
			ret.addAll( ((StyledColumn)get(i)).getVisibleCells() );
		}
		return ret;
	}
	
	public List getFloatingElements() {
		ArrayList ret = new ArrayList();
		for (int i = 0; i < size(); i++) {
			ret.addAll( ((StyledColumn)get(i)).getHiddenCells() );
		}
		return ret;
	}

}
