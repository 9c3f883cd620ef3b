/*
 * Copies bytes from an input stream to an output stream in chunks of up to 32 KB, until end of
 * stream or desiredCount bytes, and returns the number copied.
 */
package com.galdalix.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stream copy utility methods. */

public class StreamCopier
{
	public static long copy(InputStream reader, OutputStream writer)
			throws IOException
	{
		return copy(reader, writer, false);
	}

	public static long copy(InputStream reader, OutputStream writer,
			boolean postConditions) throws IOException
	{
		return copy(reader, writer, postConditions, Integer.MAX_VALUE);
	}

	public static long copy(InputStream reader, OutputStream writer,
			boolean postConditions, int desiredCount) throws IOException
	{
		// The buffer never exceeds desiredCount; a count of 0 copies nothing and returns 0.
		byte[] buffer = new byte[Math.min(desiredCount, BUFFER_SIZE)];
		long totalCount = 0;

		try
		{
			for (int i = desiredCount; i > 0;)
			{
				int count = reader.read(buffer, 0, Math.min(i, buffer.length));

				if (count < 0)
				{
					break;
				}

				writer.write(buffer, 0, count);
				totalCount += count;
				i -= count;
			}
		}
		catch (IOException ex)
		{
			// The message gains the byte count copied before the failure.
			throw new IOException(ex.getMessage() + " @ " + totalCount);
		}

		// Both streams are closed only on success and only when asked, writer first.
		if (postConditions)
		{
			writer.close();
			reader.close();
		}

		return totalCount;
	}

	private StreamCopier()
	{
	}

	public static final int BUFFER_SIZE = 32 * 1024;
}
