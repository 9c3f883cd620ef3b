/*
 * String keys for entries shared through StyledAttributes; TableBuilder reads its blocks under
 * blocksKey and publishes its tables under tablesKey.
 */
package com.galdalix.stingray.styledtext.internal;

public class LayoutKeys {

	public static final String affinitiesKey = "Affinities";
	public static final String mustRespectAffinitiesKey = "MustRespectAffinities";
	public static final String blocksKey = "Blocks";

	public static final String tablesKey = "Tables";

}
