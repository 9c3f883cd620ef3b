/*
 * Static file helpers for copying, extension-based renaming, creating temporary folders and
 * numbered files, filtered and recursive deletion, and expanding argument lists into File arrays.
 * The name helpers work on the last dot. The create methods try a bounded series of candidate
 * names and throw DDException when every candidate fails. getOrCreateSibling and createUniqueFile
 * pass checked IOExceptions on unchanged through rethrowUnchecked. resolveFiles expands ".cmd"
 * files through readPathList, which deletes each one after reading it.
 */
package com.galdalix.common.util;

import com.galdalix.common.exception.DDException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileUtils
{
	/**
	 * out is closed even if reading or writing fails; in is not closed here.
	 */
	public static void writeStream(File file, InputStream in) throws IOException
	{
		FileOutputStream out = new FileOutputStream(file);

		try
		{
			out.write(Utils.readAll(in));
		}
		finally
		{
			out.close();
		}
	}
	
	public static void sortByModified(List files)
	{
		Collections.sort(files, new LastModifiedComparator());
	}

	public static String getNameWithoutExtension(File file)
	{
		return stripExtension(file.getName());
	}

	public static String stripExtension(String fileName)
	{
		// Only the last dot counts: "a.tar.gz" gives "a.tar", and a name with no dot is returned
		// as is.
		int i = fileName.lastIndexOf('.');
		return i == -1 ? fileName : fileName.substring(0, i);
	}	

	/**
	 * The destination comes first and the source second. The streams are closed in nested finally
	 * blocks, and the source's modified time is copied only after the whole copy succeeds.
	 */
	public static void copyFile(File to, File from) throws IOException
	{
		FileInputStream in = new FileInputStream(from);

		try
		{
			FileOutputStream out = new FileOutputStream(to);

			try
			{
				byte[] bytes = new byte[48 * 1024];

				for (; ; )
				{
					int count = in.read(bytes);

					if (count == -1)
					{
						break;
					}

					out.write(bytes, 0, count);
				}
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}

		to.setLastModified(from.lastModified());
	}

	public static File createTempDirectory(String prefix, String ext)
	{
		// Each attempt reserves a unique temp file name, deletes that file and makes a folder with
		// the same name. If that fails, the loop tries a new name, up to 1000 times. An
		// IOException on the last attempt becomes a DDException.
		for (int i = 0; i < 1000; i++)
		{
			File file = null;

			try
			{
				file = File.createTempFile(prefix, ext);
			}
			catch (IOException ex)
			{
				if (i == 999)
				{
					throw new DDException(5, ex);
				}
				else
				{
					continue;
				}
			}

			file.delete();
			file.mkdir();

			if (file.exists() && file.isDirectory())
			{
				return file;
			}
		}

		throw new DDException(5,
				"Could not create temporary directory");
	}

	public static File findLibraryFile(String fileName)
	{
		String[] dirs = System.getProperty("java.library.path").split(
				File.pathSeparator);

		for (int i = 0; i < dirs.length; i++)
		{
			File file = new File(dirs[i] + File.separator + fileName);

			if (file.exists())
			{
				return file;
			}
		}

		return null;
	}

	/**
	 * Get or create a sibling directory named after the file without its
	 * extension plus the suffix, e.g. "foo.bar" with suffix "_x" gives "foo_x".
	 * If it already exists, the files in it starting with prefix are deleted.
	 */
	public static File getOrCreateSibling(File fromName, String suffix,
			String prefix)
	{
		try
		{
			// If a non-folder already exists at this path, deleteWithPrefix throws from
			// requireFolder, and that IOException leaves this method unchecked.
			File dirName = new File(fromName.getParent(), getNameWithoutExtension(
					fromName) + suffix);

			if (dirName.exists())
			{
				deleteWithPrefix(dirName, prefix);
			}
			else if (!dirName.mkdir())
			{
				throw new IOException("Could not create " + dirName);
			}

			return dirName;
		}
		catch (IOException ex)
		{
			throw rethrowUnchecked(ex);
		}
	}

	public static File createIndexedFile(File folderName, String fileName,
			String extension, int index) throws IOException
	{
		// Candidates are fileName+index+"."+extension, then "_1" to "_9" before the dot: "page",
		// 3, "png" gives "page3.png", then "page3_1.png". An existing writable file is returned
		// too, because the result of createNewFile is not checked.
		for (int i = 0; i < 10; i++)
		{
			File file = new File(folderName, fileName + index
					+ (i > 0 ? "_" + i + "." : ".") + extension);
			file.createNewFile();

			if (file.canWrite())
			{
				return file;
			}
		}

		throw new DDException(5, "Could not create "
				+ fileName + "[" + index + "]." + extension);
	}

	public static File createUniqueFile(File folderName, String fileName,
			String extension)
	{
		try
		{
			// Uses the same scheme without the index: "out.txt", then "out_1.txt" up to
			// "out_9.txt".
			for (int i = 0; i < 10; i++)
			{
				File file = new File(folderName, fileName
						+ (i > 0 ? "_" + i + "." : ".") + extension);
				file.createNewFile();

				if (file.canWrite())
				{
					return file;
				}
			}

			throw new DDException(5, "Could not create "
					+ fileName + "." + extension);
		}
		catch (IOException ex)
		{
			throw rethrowUnchecked(ex);
		}
	}

	public static void deleteWithPrefix(File folderName, String prefix)
			throws IOException
	{
		deleteMatching(folderName, prefix, "");
	}

	public static void deleteWithSuffix(File folderName, String extension)
			throws IOException
	{
		deleteMatching(folderName, "", extension);
	}

	/**
	 * An empty prefix or suffix matches every name. A suffix gets a leading dot if it lacks one,
	 * so "txt" matches "a.txt" but not "atxt". Only direct children are considered, and delete
	 * results are ignored.
	 */
	public static void deleteMatching(File folderName, String prefix,
			String suffix) throws IOException
	{
		requireFolder(folderName);

		if (!(suffix.length() == 0 || suffix.startsWith(".")))
		{
			suffix = "." + suffix;
		}

		File[] files = folderName.listFiles();

		for (int i = 0; i < files.length; i++)
		{
			String fileName = files[i].getName();

			if (fileName.startsWith(prefix) && fileName.endsWith(suffix))
			{
				files[i].delete();
			}
		}
	}

	public static void deleteIfEmpty(File folderName) throws IOException
	{
		requireFolder(folderName);

		if (folderName.list().length == 0)
		{
			folderName.delete();
		}
	}

	public static void deleteRecursively(File fileName)
	{
		// A dot-named entry is kept along with all its contents, so its parent stays non-empty and
		// the parent's delete fails too.
		if (fileName.getName().startsWith("."))
		{
			return;
		}

		if (fileName.isDirectory())
		{
			File[] files = fileName.listFiles();

			for (int i = 0; i < files.length; i++)
			{
				deleteRecursively(files[i]);
			}
		}

		fileName.delete();
	}

	/**
	 * Also throws for a path that does not exist, since isDirectory is false then.
	 */
	public static void requireFolder(File folderName) throws IOException
	{
		if (!folderName.isDirectory())
		{
			throw new IOException(folderName
					+ " already exists and is not a folder");
		}
	}

	public static File[] resolveFiles(String[] fileNames, boolean includeFolders)
	{
		return resolveFiles(Arrays.asList(fileNames), includeFolders);
	}

	/**
	 * Keeps the input order, drops missing paths, and keeps folders only when includeFolders is
	 * true. A ".cmd" entry is replaced by the existing files listed in it.
	 */
	public static File[] resolveFiles(List fileNames, boolean includeFolders)
	{
		List files = new ArrayList();

		for (int i = 0; i < fileNames.size(); i++)
		{
			File fileName = new File((String) fileNames.get(i));

			if (fileName.exists() && (includeFolders || !fileName.isDirectory()))
			{
				if (fileName.getName().endsWith(".cmd"))
				{
					files.addAll(readPathList(fileName.getAbsoluteFile()));
				}
				else
				{
					files.add(fileName);
				}
			}
		}

		return (File[]) files.toArray(new File[files.size()]);
	}
	
	public static String replaceExtension(String fileName, String newExt)
	{
		// The dot is kept: ("a.txt", "bak") gives "a.bak". With no dot none is added, so ("a",
		// "bak") gives "abak".
		int dot = fileName.lastIndexOf('.');

		if (dot != -1)
		{
			fileName = fileName.substring(0, dot + 1);
		}

		return fileName + newExt;
	}
	
	public static String insertBeforeExtension(String fileName, String insert)
	{
		// ("a.txt", "_1") gives "a_1.txt"; a name with no dot is returned unchanged.
		int dot = fileName.lastIndexOf('.');

		if (dot != -1)
		{
			String before = fileName.substring(0, dot);
			String extension = fileName.substring(dot, fileName.length());
	        
			fileName = before + insert + extension;
		}

		return fileName;
	}

	public static File withSuffix(File file, String suffix)
	{
		return new File(FileUtils.replaceExtension(file.getAbsolutePath(),
				suffix));
	}

	public static byte[] readBytes(File fileName) throws IOException
	{
		FileInputStream in = new FileInputStream(fileName);

		try
		{
			return Utils.readAll(in);
		}
		finally
		{
			in.close();
		}
	}

	private FileUtils()
	{
	}

	/**
	 * Single and double quotes become spaces, and each line is trimmed and used as a path; only
	 * existing non-folder files are kept. The .cmd file is deleted once read, and a read failure
	 * gives an empty list.
	 */
	private static List readPathList(File cmdFile)
	{
		List files = new ArrayList();

		try
		{
			FileInputStream in = new FileInputStream(cmdFile);
			byte[] bytes;

			try
			{
				bytes = new byte[in.available()];
				in.read(bytes);
			}
			finally
			{
				in.close();
			}

			cmdFile.delete();
			
			String[] fileNames = new String(bytes)
					.replace('\"', ' ').replace('\'', ' ').split("\n");

			for (int i = 0; i < fileNames.length; i++)
			{
				String fileName = fileNames[i].trim();
				File file = new File(fileName);

				if (file.exists() && !file.isDirectory())
				{
					files.add(file);
				}
			}
		}
		catch (FileNotFoundException ex)
		{
		}
		catch (IOException ex)
		{
		}

		return files;
	}

	/** Throws a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so the original checked exception is thrown as it
		// is. Callers write "throw rethrowUnchecked(ex)" so the compiler sees the path end; no
		// value is ever returned.
		throw (T) thrown;
	}
}
