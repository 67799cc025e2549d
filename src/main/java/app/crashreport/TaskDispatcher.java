/*
 * Runs queued tasks one at a time on a single background thread, which the first enqueue starts.
 * Producers notify the worker under the queue's lock.
 */
package app.crashreport;

import java.util.concurrent.ConcurrentLinkedQueue;

class TaskDispatcher
{
	final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<Runnable>();
	DispatchThread worker;
	boolean stopped = false;

	void enqueue(Runnable task)
	{
		synchronized (tasks)
		{
			tasks.add(task);
			tasks.notifyAll();
		}

		if (worker == null)
		{
			worker = new DispatchThread();
			worker.start();
		}
	}
	
	class DispatchThread extends Thread
	{
		@Override
		public void run()
		{
			while (!stopped)
			{
				synchronized (tasks)
				{
					// The empty check and the wait share a lock with enqueue, so a task added
					// before the wait is not missed.
					if (!stopped && tasks.isEmpty())
						try
						{
							tasks.wait();
						}
						catch (InterruptedException e)
						{
						}
				}
					
				while (true)
				{
					Runnable task = tasks.poll();
					if (task == null || stopped)
						break;
					
					task.run();
				}
			}
		}
	}
}
