/*
 * Keeps command-line arguments with flag tokens, those starting with "-", lowercased so flag
 * lookups ignore case. hasFlag and getValue search for "-" plus the name; getRemainingArgs drops
 * ignored flags and each value flag together with the token after it.
 */
package com.galdalix.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A parsed argument list.
 */

public class ArgumentList
{
	/**
	 * Lowercases flags in place in the caller's args, ignoreFlags and valueFlags arrays.
	 */
	public ArgumentList(String[] args, String[] ignoreFlags, 
			String[] valueFlags)
	{
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].startsWith("-"))
			{
				args[i] = args[i].toLowerCase();
			}
			
			this.args.add(args[i]);
		}

		this.ignoredFlags = Arrays.asList(toLowerCase2(ignoreFlags));
		this.valueFlags = Arrays.asList(toLowerCase2(valueFlags));
	}

	public final boolean hasFlag(String name)
	{
		return this.args.contains("-" + name.toLowerCase());
	}

	/**
	 * Gives null when the flag is absent, MISSING_VALUE when the flag is last, else the next
	 * token: "-Out f.txt" with name "out" gives "f.txt".
	 */
	public final String getValue(String name)
	{
		int index = this.args.indexOf("-" + name.toLowerCase());

		if (index == -1)
		{
			return null;
		}
		else if (index == this.args.size() - 1)
		{
			return MISSING_VALUE;
		}
		else
		{
			return (String)this.args.get(index + 1);
		}
	}

	public final String[] getRemainingArgs()
	{
		List results = new ArrayList();

		for (int i = 0; i < this.args.size(); i++)
		{
	        String arg = (String)this.args.get(i);
	        
			if (arg.startsWith("-"))
			{
				arg = arg.substring(1);
			}
			
			if (this.ignoredFlags.contains(arg))
			{
				continue;
			}
			
			if (this.valueFlags.contains(arg))
			{
				// Skips the value as well; a trailing value flag just ends the loop.
				i++;
				continue;
			}
			
			results.add(this.args.get(i));
		}

		return (String[])results.toArray(new String[results.size()]);
	} 
	
    public static final String MISSING_VALUE = "Error";
	 
	 private static String[] toLowerCase2(String[] s)
	 {
		 for (int i = 0; i < s.length; i++)
		 {
			 s[i] = s[i].toLowerCase();
		 }
		 
		 return s;
	 }

	 private List args = new ArrayList();
	 
	 private List ignoredFlags;
	 
	 private List valueFlags;
}
