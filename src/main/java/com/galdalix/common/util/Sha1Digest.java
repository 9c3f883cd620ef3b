/*
 * Hashes text or bytes with SHA-1 and renders the 20-byte digest as 40 lowercase hex characters.
 */
package com.galdalix.common.util;

import com.galdalix.common.exception.DDException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Calculates SHA1 digest of a string. */

public class Sha1Digest
{
	public static String sha1Hex(String s)
	{
		// getBytes uses the platform default charset, so non-ASCII text may hash differently
		// across platforms.
		return sha1Hex(s.getBytes());
	}

	public static String sha1Hex(byte[] bytes)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] sha = new byte[40];
			digest.update(bytes, 0, bytes.length);

			return (toHex(digest.digest()));
		}
		catch (NoSuchAlgorithmException ex)
		{
			throw new DDException(1, ex);
		}
	}

	private static String toHex(byte[] digest)
	{
		StringBuilder hexStringBuffer = new StringBuilder();

		for (int i = 0; i < digest.length; i++)
		{
			// Each byte yields two digits: the high nibble first, then the low one on the
			// do-while's second pass; 0x3c gives "3c".
			int j = (digest[i] >>> 4) & 0xf;
			int k = 0;

			do
			{
				if (0 <= j && j <= 9)
				{
					hexStringBuffer.append((char) ('0' + j));
				}
				else
				{
					hexStringBuffer.append((char) ('a' + (j - 10)));
				}

				j = digest[i] & 0xf;
			}
			while (k++ < 1);
		}

		return hexStringBuffer.toString();
	}

	private Sha1Digest()
	{
	}
}
