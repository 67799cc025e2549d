/*
 * A process-wide singleton that delivers reports to the configured stores and upload targets.
 * storeReport saves an entry to the first store that accepts it, and upload sends it to the first
 * target that works. uploadStored then drains every store, deleting each entry once it has been
 * sent. Asynchronous work runs in submission order on one TaskDispatcher thread. setTargets has to
 * be called before any send, because both arrays are read without null checks.
 */
package app.crashreport;

import java.io.IOException;
import java.io.OutputStream;

public class ReportSender
{
	private static final ReportSender INSTANCE = new ReportSender();
	
	private EntryStore[] stores;
	private UploadTarget[] uploads;
	private TaskDispatcher queue = new TaskDispatcher();
	
	private ReportSender()
	{
	}
	
	public static ReportSender getInstance()
	{
		return INSTANCE;
	}
	
	/**
	 * A name is hex wall-clock time, hex nanoTime and the pass number, for example 18f3a_2b1c_1 on
	 * the second pass.
	 */
	private static String makeTempName(int version)
	{
		String s = "";
		s += Long.toHexString(System.currentTimeMillis());
		s += "_";
		s += Long.toHexString(System.nanoTime());
		s += "_";
		s += Integer.toString(version);
		
		return s;
	}
	
	public void flushAsync()
	{
		queue.enqueue(flushTask);
	}
	
	/**
	 * A shared task for flushAsync, so that each flush retries every stored report.
	 */
	private Runnable flushTask = new Runnable()
	{
		@Override
		public void run()
		{
			uploadStored();
		}
	};
	
	public void setTargets(EntryStore[] stores, UploadTarget[] uploads)
	{
		this.stores = stores;
		this.uploads = uploads;
	}
	
	// Writes the entry to the first store that takes it, up to three passes; always closes the entry
	public boolean storeReport(EntryReader entry)
	{
		try
		{
			for (int version = 0 ; version < 3 ; ++version)
			{
				for (EntryStore store : stores)
				{
					String name = makeTempName(version);
						
					OutputStream df;
					try
					{
						df = store.openWriter(name);
					}
					catch (IOException e)
					{
						// A store that cannot open a writer is skipped. Nothing has been read from
						// the entry yet, so no reset is needed.
						continue;
					}
						
					byte[] buf = new byte[8192];
					boolean written = true;
					while (true)
					{
						int bytes;
						try
						{
							bytes = entry.read(buf);
						}
						catch (IOException e)
						{
							// A read failure ends the whole attempt with false, and the finally
							// block still closes the entry.
							return false;
						}
						if (bytes == 0)
							break;
							
						try
						{
							df.write(buf, 0, bytes);
						}
						catch (IOException e)
						{
							try
							{
								df.close();
							}
							catch (IOException e2)
							{
							}
							// The stream is closed here so that the partial file can be removed
							// below.
							written = false;
							break;
						}
					}
					
					if (written)
					{
						try
						{
							df.close();
							// Success counts only after close returns, because a buffered stream
							// can still fail while closing.
							return true;
						}
						catch (IOException e)
						{
						}
					}
					
					try
					{
						// A partial file is deleted before the next attempt, and a failed delete
						// is ignored.
						store.remove(name);
					}
					catch (IOException e)
					{
					}
					
					try
					{
						// The entry is rewound so the next store receives it from the first byte.
						entry.reset();
					}
					catch (IOException e)
					{
						return false;
					}
				}
			}
		}
		finally
		{
			try
			{
				// This runs on every exit, including the early returns inside the loops.
				entry.close();
			}
			catch (IOException e)
			{
			}
		}
			
		return false;
	}
	
	// Sends the entry to the first target that takes it, up to three passes; always closes the entry
	public boolean upload(EntryReader entry)
	{
		try
		{
			for (int version = 0 ; version < 3 ; ++version)
			{
				for (UploadTarget target : uploads)
				{
					OutputStream outputFile;
					try
					{
						outputFile = target.openOutput();
					}
					catch (IOException e)
					{
						// If a target cannot open, the next one is tried, and no reset is needed
						// since nothing was read.
						continue;
					}
					
					byte[] buf = new byte[8192];
					boolean written = true;
					while (true)
					{
						int bytes;
						try
						{
							bytes = entry.read(buf);
						}
						catch (IOException e)
						{
							return false;
						}
						if (bytes == 0)
							break;
						
						try
						{
							outputFile.write(buf, 0, bytes);
						}
						catch (IOException e)
						{
							try
							{
								outputFile.close();
							}
							catch (IOException e2)
							{
							}
							written = false;
							break;
						}
					}
					
					if (written)
					{
						try
						{
							outputFile.close();
							return true;
						}
						catch (IOException e)
						{
						}
					}
					
					try
					{
						// A failed target leaves nothing to clean up, so only the entry is rewound
						// for the next target or pass.
						entry.reset();
					}
					catch (IOException e)
					{
						return false;
					}
				}
			}
		}
		finally
		{
			try
			{
				entry.close();
			}
			catch (IOException e)
			{
			}
		}
		
		return false;
	}
	
	/**
	 * Returns true only if every listed key opened and uploaded. A failed report stays stored for
	 * a later run.
	 */
	public boolean uploadStored()
	{
		boolean success = true;
		
		for (EntryStore store : stores)
		{
			for (String key : store.list())
			{
				EntryReader entry;
				try
				{
					entry = store.openReader(key);
				}
				catch (IOException e)
				{
					success = false;
					continue;
				}
				
				if (upload(entry))
				{
					try
					{
						// If close or remove throws, the entry stays stored and can be sent again,
						// while success stays true.
						entry.close();
						store.remove(key);
					}
					catch (IOException e)
					{
					}
				}
				else
					success = false;
			}
		}
		
		return success;
	}
	
	public void sendAsync(final EntryReader entry)
	{
		queue.enqueue(new Runnable()
		{
			@Override
			public void run()
			{
				// Storing first keeps the report if the upload fails, and uploadStored then sends
				// it along with any older stored reports. If no store accepts it, it is rewound
				// and uploaded directly, and the result is discarded.
				if (storeReport(entry))
				{
					uploadStored();
				}
				else
				{
					try
					{
						entry.reset();
					}
					catch (IOException e)
					{
						return;
					}
					
					upload(entry);
				}
			}
		});
	}
}
