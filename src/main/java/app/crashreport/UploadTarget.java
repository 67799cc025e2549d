/*
 * A destination that opens a new output stream for each upload attempt. Callers count a close that
 * does not throw as a completed send.
 */
package app.crashreport;

import java.io.IOException;
import java.io.OutputStream;

public interface UploadTarget
{
	public OutputStream openOutput() throws IOException;
}
