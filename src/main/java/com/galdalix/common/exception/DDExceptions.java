/*
 * Keeps a list of exceptions, plus one static root list that also receives every exception added
 * to any other instance. getHistory returns a snapshot copy of the root and flushHistory empties
 * it. getMessage summarizes the first five entries, and getUserMessage picks its text by whether
 * more than one entry is held.
 */
package com.galdalix.common.exception;

import com.galdalix.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DDExceptions
	extends DDException
{
	/**
	 * Shared by every instance: addUnique on any non-root instance forwards to it.
	 */
	private static final DDExceptions root = new DDExceptions();
	private List ddExceptions = new ArrayList();

	public static DDExceptions getHistory() {
		return new DDExceptions(root);
	}
	
	public static void flushHistory() {
		root.ddExceptions.clear();
	}
	
	public boolean hasExceptions() {
		return ddExceptions.size() > 0;
	}
	
	/**
	 * Duplicates are found with List.contains, so by equals. A duplicate returns false without
	 * reaching the root.
	 */
	public boolean addUnique(Exception e) {
		if (ddExceptions.contains(e)) {
			return false;
		}
		if (this != root) root.addUnique(e);
		return ddExceptions.add(e);
	}
	
	/**
	 * An index past the end gives null; a negative index reaches List.get.
	 */
	public Exception get(int index) {
		if (index < ddExceptions.size()) {
			return (Exception) ddExceptions.get(index);
		}
		return null;
	}
	
	public DDExceptions() {
		super(DDException.INTERNAL, "Multiple issues encountered");
	}
	
	public String getMessage() {
		int size = ddExceptions.size();
		if (size == 0) {
			return "No recorded exceptions";
		}
		String message = "";
		
		final int max=5;
		// For example, with 7 entries five lines are built, then "\n  ... 2 more". With exactly
		// one entry, substring(3) strips its leading "\n  ".
		int num = Math.min(size, max);
		for (int i = 0; i < num; ++i) {
			String lmsg = get(i).getMessage();
			if (Utils.isEmpty(lmsg)) {
				lmsg = "Anonymous problem";
			}
			message += "\n  " + lmsg;
		}
		num = size - num;
		if (num > 0) {
			message += "\n  ... " + num + " more";
		}
		return hasMultipleExceptions() ? message : message.substring(3);
	}
	
	public String getMessageSansLeadingNewLine() {
		return
			hasMultipleExceptions()
				? getMessage().substring(1)
				: getMessage();
	}

	public String getUserMessage() {
		// With several entries this is the constructor's "Multiple issues encountered"; otherwise
		// "Application Error".
		return
			hasMultipleExceptions()
				? super.getMessage()
				: "Application Error";
	}
	
	private boolean hasMultipleExceptions() {
		return ddExceptions.size() > 1;
	}
	
	/**
	 * Copies the root's list at this moment; later root additions are not seen here.
	 */
	private DDExceptions(DDExceptions root) {
		this();
		this.ddExceptions = new ArrayList(root.ddExceptions);
	}

}
