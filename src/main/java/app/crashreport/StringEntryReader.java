/*
 * Serves an in-memory report as bytes, two per char with the high byte first. It tracks a byte
 * position, so a read can stop in the middle of a char and the next read resumes there.
 */
package app.crashreport;

public class StringEntryReader implements EntryReader
{
	@Override
	public void close()
	{
	}
	
	private final StringBuilder buffer;
	private int position = 0;
	
	public StringEntryReader(StringBuilder buffer)
	{
		// A null builder is read as empty text.
		this.buffer = (buffer == null) ? new StringBuilder() : buffer;
	}
	
	// Emits each char as two bytes, high byte first; position counts bytes
	@Override
	public int read(byte[] buf)
	{
		if (buf == null || buf.length == 0)
			return 0;
		
		StringBuilder buffer = this.buffer;
		int position = this.position;
		int bufferEnd = buffer.length() * 2;
		
		int bufCount = 0;
		
		if (position == bufferEnd)
			return 0;
		
		// An odd position means the last read stopped after a high byte, so the low byte of that
		// char goes first.
		if (position % 2 != 0)
		{
			buf[bufCount] = (byte)(buffer.charAt(position / 2) & 0xff);
			++position;
			++bufCount;
		}
		
		// bulkEnd is the largest even count that fits. For example, a buffer of length 5 with one
		// pending byte gives 1 + 4/2*2 = 5.
		int bulkEnd = bufCount + (buf.length-bufCount) / 2 * 2;
		
		while (bufCount < bulkEnd)
		{
			if (position == bufferEnd)
			{
				// The position is saved here so that the next call returns 0.
				this.position = position;
				return bufCount;
			}
			
			char c = buffer.charAt(position / 2);
			position += 2;
			
			buf[bufCount++] = (byte)(c >> 8);
			buf[bufCount++] = (byte)(c & 0xff);
		}
		
		// One slot is left over, so the next char's high byte goes in and the position stays odd
		// for the next call.
		if (position != bufferEnd && bufCount < buf.length)
		{
			buf[bufCount] = (byte)(buffer.charAt(position / 2) >> 8);
			++position;
			++bufCount;
		}
		
		this.position = position;
		return bufCount;
	}
	
	@Override
	public void reset()
	{
		// Rewinds so the same text is read again from the start.
		position = 0;
	}
}
