/*
 * Keeps each report as a file named prefix + key + suffix in one directory. Writers and readers
 * build that name from the key. list runs the directory through a filter and strips the prefix and
 * suffix back off each accepted name. The filter takes only readable regular files that sit
 * directly in the directory, whose canonical path matches their plain path and whose names carry
 * both affixes.
 */
package app.crashreport;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileEntryStore implements EntryStore
{
	private final File dir;
	private final FileFilter filter;
	private final String prefix, suffix, dirPath;
	
	public FileEntryStore(File dir, final String prefix, final String suffix)
	{
		this.dir = dir;
		this.prefix = prefix;
		this.suffix = suffix;
		
		String cp = "";
		try
		{
			cp = dir.getCanonicalPath();
		}
		catch (IOException e)
		{
		}
		// If the canonical path could not be resolved, the filter compares parents against the
		// value left here.
		this.dirPath = cp;
		
		filter = new FileFilter()
		{
			@Override
			public boolean accept(File pathname)
			{
				if (!pathname.canRead() || !pathname.isFile() || !pathname.exists())
					return false;
				
				File parent = pathname.getParentFile();
				if (parent == null)
					return false;
				
				// Only accept regular files directly inside the store directory, no links
				try
				{
					if (!dirPath.equals(parent.getCanonicalPath()))
						return false;
					
					// Rebuilding the path from dirPath and the bare name, then comparing its
					// canonical and absolute forms, rejects a name that resolves elsewhere, such
					// as a symbolic link.
					File canon = new File(dirPath, pathname.getName());
					if (!canon.getCanonicalFile().equals(canon.getAbsoluteFile()))
						return false;
				}
				catch (IOException e)
				{
					return false;
				}
				
				String name = pathname.getName();
				return name.startsWith(prefix) && name.endsWith(suffix);
			}
		};
	}
	
	private File fileFor(String keyString)
	{
		return new File(dir, prefix + keyString + suffix);
	}
	
	@Override
	public void remove(String keyString) throws IOException
	{
		// A failed delete becomes an IOException, and this includes the case where no file exists
		// for the key.
		if (!fileFor(keyString).delete())
			throw new IOException();
	}

	@Override
	public String[] list()
	{
		File[] files = dir.listFiles(filter);
		// listFiles gives null when the directory is missing or unreadable, so an empty key list
		// is returned instead.
		if (files == null)
			return new String[0];
		
		String[] keys = new String[files.length];
		for (int i = 0 ; i < files.length ; ++i)
		{
			String name = files[i].getName();
			// Example: with prefix "crash_" and suffix ".log", the file crash_18f_2a_0.log yields
			// the key 18f_2a_0.
			keys[i] = name.substring(prefix.length(), name.length() - suffix.length());
		}
		
		return keys;
	}

	@Override
	public EntryReader openReader(String keyString) throws FileNotFoundException
	{
		return new FileEntryReader(fileFor(keyString));
	}

	@Override
	public OutputStream openWriter(String keyString) throws FileNotFoundException
	{
		// FileOutputStream creates the file, or truncates it if it already exists.
		return new FileOutputStream(fileFor(keyString));
	}
}
