/*
 * Runs through FeedbackSync.handler after the server accepted the counts and starts a user data
 * load that UsageUpdateCallback completes.
 */
package app.drops;

class UsageUpdatePoster implements Runnable {
	final UsageUpdateTask task;

	UsageUpdatePoster(UsageUpdateTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		UsageSyncListener listener = task.listener;
		listener.manager.startLoad(listener.context, new UsageUpdateCallback(this));
	}
}
