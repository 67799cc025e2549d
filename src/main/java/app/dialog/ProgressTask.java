/*
 * Couples an AsyncTask to an AsyncTaskDialog: the dialog is shown before work starts, progress
 * from onFloat and onBoolean reaches it on the UI thread, and it is closed with the result of
 * accept(), or with false on cancel.
 */
package app.dialog;

import android.content.Context;
import android.os.AsyncTask;

import app.util.ValueListener;

public abstract class ProgressTask<Params,Result> extends AsyncTask<Params,Float,Result>
	implements ValueListener
{
	private final AsyncTaskDialog delegate;
	public ProgressTask(Context context, int title, int message, int error) {
		delegate=new AsyncTaskDialog(context,title,message,error);
	}
	// both end up pushing to onProgressUpdate instead, running on the UI thread
	@Override
	public void onFloat(float progress) {
		super.publishProgress(progress);
	}
	@Override
	public void onBoolean(boolean complete) {
		// Marks full progress whatever the flag says.
		super.publishProgress(1f);
	}
	@Override
	protected void onProgressUpdate(Float... p) {
		super.onProgressUpdate(p);
		delegate.onFloat(p[0]);
	}
	/**
	 * Decides the flag the dialog receives after a normal finish; the default accepts every
	 * result.
	 */
	protected boolean accept(Result res) {
		return true;
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		delegate.onBoolean(false);
	}
	@Override
	protected final void onPostExecute(Result res) {
		super.onPostExecute(res);
		delegate.onBoolean(accept(res));
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		delegate.show();
	}
}
