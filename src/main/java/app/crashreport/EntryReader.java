/*
 * A report's bytes, read in order, which can be rewound and read again.
 */
package app.crashreport;

import java.io.IOException;

public interface EntryReader
{
	public int read(byte[] buf) throws IOException;
	public void reset() throws IOException;
	public void close() throws IOException;
}
