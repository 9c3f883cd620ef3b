package com.galdalix.stingray.docrenderimpl.oasis;

import java.awt.Rectangle;

class FrameKey {
	
	final OasisRenderer owner;

	/**
	 * Stores the page size and the distances of the frame from the left, right, top and bottom page edges.
	 */
	FrameKey(OasisRenderer owner, Rectangle frame) {
		this.owner = owner;
		pageWidth = owner.context.pageWidth;
		pageHeight = owner.context.pageHeight;
		left = frame.x;
		// Right and bottom are the gaps to the far page edges. For example, a page width of 600
		// with frame x 50 and width 400 gives right 150.
		right = owner.context.pageWidth - frame.width - left;
		top = frame.y;
		bottom = owner.context.pageHeight - frame.height - top;
	}

	/** Key made of the page size and the frame's edge offsets. */
	String toKey() {
		// Two frames with the same page size and the same four gaps give equal keys, whatever
		// their index.
		return "L|" + pageWidth + "|" + pageHeight + "|" + left + "|" + right + "|" + top + "|" + bottom;
	}

	/** Name built from the index. */  
	String label() {
		return "L" + index;
	}
	
	@Override
	public String toString() {
		// Zero or a negative index is shown as "Standard"; otherwise the index number is shown.
		return index > 0 ? index + "" : "Standard";
	}
	
	// -- Fields
	
	int pageWidth, pageHeight, left, right, top, bottom, index;
}
