package app.crashreport;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public class CrashReport
{
	private static final CrashReport INSTANCE = new CrashReport();
	private String sessionId;
	private String lastStamp = "";
	private StringBuilder buffer = new StringBuilder();
	
	private void appendThrowable(Throwable exc, int depth)
	{
		if (depth <= 0)
			return;
		
		if (exc == null)
		{
			append("<null>");
			return;
		}
		
		append("Class: %s", exc.getClass().getCanonicalName());
		append("Message: %s", exc.getMessage());
		
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		exc.printStackTrace(pw);
		append("Stack trace: %s", sw.toString());
		
		append("Caused by:");
		appendThrowable(exc.getCause(), depth - 1);
	}
	
	private EntryReader buildReport()
	{
		StringBuilder oldBuffer;
		StringBuilder newBuffer = new StringBuilder();
		synchronized (this)
		{
			oldBuffer = buffer;
			buffer = newBuffer;
		}
	
		// Trailer: session id, this report's stamp, previous report's stamp, format marker
		String newStamp = makeStamp();
		StringBuilder sb = oldBuffer
				.append(sessionId).append('\u0000')
				.append(newStamp).append('\u0000')
				.append(lastStamp).append('\u0000')
				.append("CXL1");
		lastStamp = newStamp;
		
		return new StringEntryReader(sb);
	}
	
	public static CrashReport getInstance()
	{
		return INSTANCE;
	}
	
	private static String makeStamp()
	{
		String s = "";
		s += Long.toHexString(System.currentTimeMillis());
		s += "_";
		s += Long.toHexString(System.nanoTime());
		return s;
	}
	
	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public void append(String format, Object... args)
	{
		String entry = String.format(Locale.US, format, args);
		entry = entry.replace('\u0000', '\u0001');
		
		synchronized (this)
		{
			buffer.append(entry).append('\u0000');
		}
	}
	
	public void logException(Throwable exc)
	{
		logCrash(exc, null);
	}
	
	public void logCrash(Throwable exc, Thread th)
	{
		append("--- Crash ---");
		
		append("Thread Name: %s", th == null ? "" : th.getName());
		
		appendThrowable(exc, 4);
		
		append("--- Crash End ---");
	}
	
	public boolean sendNow()
	{
		EntryReader entry = buildReport();
		
		ReportSender r = ReportSender.getInstance();
		if (r.storeReport(entry))
			return true;

		try
		{
			entry.reset();
		}
		catch (IOException e)
		{
			return false;
		}
		
		return r.upload(entry);
	}
	
	public void sendAsync()
	{
		EntryReader entry = buildReport();
		
		ReportSender r = ReportSender.getInstance();
		r.sendAsync(entry);
	}
	
	public boolean saveNow()
	{
		EntryReader entry = buildReport();
		
		ReportSender r = ReportSender.getInstance();
		return r.storeReport(entry);
	}
}
