/*
 * Steps through a run's chunks, keeping the current chunk and a character offset inside it, so
 * that seek can move forward by a character count across chunk boundaries. The constructor already
 * moves onto the first chunk, so an empty run throws ArrayIndexOutOfBoundsException.
 */
package com.galdalix.stingray.styledtext;

import java.util.Iterator;

public class RunCharIterator implements Iterator
{
	private Iterator segmentIterator;
	private TextChunk current;
	private int currentLength, position;
	
	final StyledTextRun run;
	
	
	RunCharIterator(StyledTextRun run) {
		this.run = run;
		resetIterator();
		
		// kick it off
		next();
	}
	
	
	RunCharIterator(StyledTextRun run, int start) {
		this(run);
		
		seek(start);
	}
	
	
	@Override
	public boolean hasNext() {
		return segmentIterator.hasNext();
	}


	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}


	@Override
	public Object next() {
		if (!hasNext()) {
			throw new ArrayIndexOutOfBoundsException();
		}

		position = 0;
		current = (TextChunk) segmentIterator.next();
		currentLength = current.getContent().getSource().length();
		
		return current;
	}
	
	
	/**
	 * Counts from the current offset. With chunks of 3 and 4 chars at offset 0, seek(5) uses up
	 * the 3 chars of the first chunk, then lands at offset 2 of the second.
	 */
	public TextChunk seek(int newPosition) {
		newPosition -= (currentLength - position);
		
		while (newPosition >= 0) {
			next();
			newPosition -= currentLength;
		}
		
		position = newPosition + currentLength;
		
		return current;
	}
	
	
	public TextChunk advance() {
		return seek(1);
	}

	
	public TextChunk current() {
		return current;
	}
	
	
	public void resetIterator() {
		this.segmentIterator = run.segments.iterator();
	}
}
