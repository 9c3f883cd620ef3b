package com.galdalix.awt.util;

import com.galdalix.common.os.OSNative;
import com.galdalix.common.util.AppSettings;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

public class DimensionHelper {
	
	/**
	 * @param key In the form "resource:key". The dimension is read as "width,height"
	 * from the resource "/resource_dimensions.properties" under the key suffixed
	 * with the OS name.
	 * @return a Dimension that specifies the width and height of the component in question.
	 */
	public static Dimension get(String key) {
		// A null key falls back to 350 x 200.
		if (key == null) {
			return new Dimension(350, 200);
		}

		// The key must contain a colon; without one fields[1] throws
		// ArrayIndexOutOfBoundsException.
		String[] fields = key.split("\\:");
		String resource = fields[0];
		
		resource = new StringBuilder().append("/").append(resource).append("_dimensions.properties").toString();
		key = fields[1] ;
		key = new StringBuilder().append(key).append(".").append(OSNative.getOSNameString()).toString();

		// Each parsed dimension stays cached for the life of the class.
		Dimension result = (Dimension) DIMENSIONS.get(resource + ":" + key);

		if (result == null) {
			String sdim = AppSettings.getInstance().getRequiredProperty(resource, key);

			// The value must be "width,height" in integers; spaces around each are trimmed.
			fields = (String[]) sdim.split(",");

			result = new Dimension(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()));
			DIMENSIONS.put(resource + ":" + key, result);
		}

		return result;
	}

	/**
	 * Like {@link #get(String)}, but returns null when the spec has no colon, names no resource
	 * or key, or the value is not "width,height".
	 */
	public static Dimension parse(String key) {
		try {
			return get(key);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static Map DIMENSIONS = new HashMap();

}
