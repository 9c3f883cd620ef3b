package com.galdalix.stingray.options;

import com.galdalix.common.serial.IPersistable;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javolution.text.TextBuilder;

/**
 * Just a list of FontSubstitution.
 *
 */
public class FontSubstitutions implements IPersistable {
	private Map substitutions;
	
	/**
	 * Construct with a map, which must contain the default.
	 * 
	 * @param substitutions
	 * 		Map of substitutions by their name (<code>(String)</code>), with
	 * 		the special key "default."
	 */
	public FontSubstitutions(final Map substitutions) {
		// A key mapped to null counts as missing; a null map throws NullPointerException.
		if (substitutions.get("default") == null) {
			throw new IllegalArgumentException("Always need a default substitution");
		}
		// The TreeMap copy keeps later changes to the caller's map out and orders entries by key,
		// so the keys must be mutually comparable.
		this.substitutions = new TreeMap(substitutions);
	}
	
	/** 
	 * Construct with only a default substitution.
	 */
	public FontSubstitutions() {
		final Map temp = new TreeMap();
		temp.put("default", new FontSubstitution());
		this.substitutions = new TreeMap(temp);
	}
	
	public final Map getSubstitutions() {
		// Returns the live map, so changes write through to this object.
		return substitutions;
	}
	
	/** Get the substitution by name. 
	 * @param name
	 * 		Name of the font (substitution) we are querying.
	 */
	public final FontSubstitution get(final String name) {
		// Returns null for names that have no entry.
		return (FontSubstitution) (this.substitutions.get(name));
	}
	
	/** Set a substitution from "the outside."
	 * @param name
	 * 		Name of the font we are substituting.
	 * @param fontSubstitution
	 * 		The substitution that will be applied.
	 */
	public final void set(final String name, final FontSubstitution fontSubstitution) {
		// Replaces any existing entry with the same name, including "default".
		this.substitutions.put(name, fontSubstitution);
	}
	
	// unsynchronized
	@Override
	public final String toString() {
		final TextBuilder sb = new TextBuilder();
		// Entries come out in key order joined by "|", e.g. "default=[FontSubstitution:
		// (disabled)]".
		for (final Iterator iter = substitutions.entrySet().iterator(); iter.hasNext();) {
			final Map.Entry e = (Map.Entry) iter.next();
			if (sb.length() > 0) {
				sb.append("|");
			}
			sb.append(e.getKey());
			sb.append("=");
			sb.append(e.getValue());
		}
		return sb.toString();
	}
	
}
