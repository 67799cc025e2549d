/*
 * Stores reports under string keys: writers create entries, readers reopen them, and list returns
 * the keys currently held.
 */
package app.crashreport;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public interface EntryStore
{
	public EntryReader openReader(String keyString) throws FileNotFoundException;
	public OutputStream openWriter(String keyString) throws FileNotFoundException;
	public void remove(String key) throws IOException;
	public String[] list();
}
