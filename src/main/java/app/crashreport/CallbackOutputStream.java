/*
 * Wraps an output stream and passes every write and flush straight through to it. Closing closes
 * the wrapped stream first and then runs the supplied callback.
 */
package app.crashreport;

import java.io.IOException;
import java.io.OutputStream;

public class CallbackOutputStream extends OutputStream
{
	private final OutputStream delegate;
	private final Runnable onClose;
	
	public CallbackOutputStream(OutputStream delegate, Runnable onClose)
	{
		this.delegate = delegate;
		this.onClose = onClose;
	}
	
	@Override
	public void close() throws IOException
	{
		// The callback runs only after the delegate closes without throwing. If closing throws,
		// the callback is skipped.
		delegate.close();
		onClose.run();
	}
	
	@Override
	public void flush() throws IOException
	{
		delegate.flush();
	}
	
	@Override
	public void write(int c) throws IOException
	{
		delegate.write(c);
	}
	
	@Override
	public void write(byte[] buffer) throws IOException
	{
		delegate.write(buffer);
	}
	
	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException
	{
		delegate.write(buffer, offset, count);
	}
}
