/*
 * POSTs a report to one fixed URL using chunked streaming, so the body needs no length in advance.
 * The returned stream writes into the request body. Closing it ends the request, reads part of the
 * response and disconnects.
 */
package app.crashreport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUploadTarget implements UploadTarget
{
	/**
	 * Separate IOException subtypes mark a null URL, a non-HTTP connection and a null connection.
	 * Callers catch them only as IOException.
	 */
	private static class MissingUrlException extends IOException
	{
	}
	
	private static class BadConnectionException extends IOException
	{
	}
	
	private static class NoConnectionException extends IOException
	{
	}
	
	private final URL url;
	
	public HttpUploadTarget(URL targetUrl)
	{
		url = targetUrl;
	}
	
	@Override
	public OutputStream openOutput() throws IOException
	{
		if (url == null)
			throw new MissingUrlException();
		
		final HttpURLConnection connection;
		try
		{
			connection = (HttpURLConnection)url.openConnection();
		}
		catch (ClassCastException e)
		{
			throw new BadConnectionException();
		}
		
		if (connection == null)
			throw new NoConnectionException();
		
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// A chunk length of 0 selects the default chunk size.
		connection.setChunkedStreamingMode(0);
		connection.connect();
		
		// On close, drain part of the response and release the connection. An error status
		// throws from getInputStream, so the upload fails and the stored report is kept.
		return new CallbackOutputStream(
				connection.getOutputStream(),
				new Runnable()
				{
					// The callback does nothing, because the close override below handles the
					// response.
					@Override
					public void run()
					{
					}
				})
		{
			@Override
			public void close() throws IOException
			{
				try
				{
					super.close();
					InputStream body = connection.getInputStream();
					if (body != null)
						body.skip(10000);
					body.close();
				}
				finally
				{
					// disconnect runs even when closing the body or reading the response throws.
					connection.disconnect();
				}
			}
		};
	}
}
