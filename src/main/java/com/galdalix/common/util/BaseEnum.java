/*
 * Base for enum-like constants that hold an alias for lookup and a name for toString.
 */
package com.galdalix.common.util;

/** Base class for enums identified by an alias. */

public class BaseEnum
{
	public final String getAlias()
	{
		return this.alias;
	}

	@Override
	public final String toString()
	{
		return this.name;
	}

	private String alias;
	
	private String name;

	/**
	 * Scans values in order, comparing aliases case-insensitively; the first match wins, and no
	 * match throws IllegalArgumentException.
	 */
	protected static BaseEnum find(String alias, BaseEnum[] values)
	{
		for (int i = 0; i < values.length; i++)
		{
			if (alias.equalsIgnoreCase(values[i].getAlias()))
			{
				return values[i];
			}
		}

		throw new IllegalArgumentException(
				"Unknown alias \"" + alias + "\"");
	}

	protected BaseEnum(String alias, String name)
	{
		this.alias = alias;
		this.name = name;
	}
}
