/*
 * Reads a stored report file through a random-access handle, so reset can rewind to the start for
 * another pass.
 */
package app.crashreport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileEntryReader implements EntryReader
{
	RandomAccessFile file;
	
	public FileEntryReader(File file) throws FileNotFoundException
	{
		this.file = new RandomAccessFile(file, "r");
	}
		
	@Override
	public int read(byte[] buf) throws IOException
	{
		int count = file.read(buf);
		// End of file comes back as 0 rather than -1, because callers take a zero count as the end
		// of the entry.
		if (count < 0)
			count = 0;
		
		return count;
	}
	
	@Override
	public void reset() throws IOException
	{
		file.seek(0);
	}
	
	@Override
	public void close() throws IOException
	{
		file.close();
	}
}
