/*
 * Turns the last handwriting sample from a HandwritingView into protobuf bytes on a background
 * thread and stores the bytes once done. send takes and clears the view's sample, tags it with the
 * input type and a value from the given text, and starts the task only when a store exists and its
 * handwritingSamples preference is not DontSend.
 */
package app.ui.view;

import android.content.Context;
import android.os.AsyncTask;

import com.melnofen.akebifree.views.HandwritingView;

import app.handwriting.ServiceProvider;
import app.prefs.store.Prefs;
import app.prefs.store.SampleUploadMode;
import app.main.core.store.handwriting.HandwritingSampleStore;
import app.main.core.store.handwriting.StrokeRecorder;
import app.settings.PrefStore;
import app.strokes.Handwriting.HandwritingType;

public class HandwritingSender extends AsyncTask<StrokeRecorder, Void, byte[]> {
	
	private final Context context;
	
	private HandwritingSender(Context context) {
		this.context = context;
	}
	
	public static void send(HandwritingView input, CharSequence cs, HandwritingType inputType) {
		// getAndClearSample is called before the preference check, so the view's sample is cleared
		// even when nothing is sent.
		StrokeRecorder rec = input.getAndClearSample();
		rec.setInputType(inputType);
		// Takes the code point of the first character of cs, so cs must not be empty.
		rec.setPenWidth(Character.codePointAt(cs, 0));
		PrefStore store = ServiceProvider.getLogger(input.getContext());
		if (store != null && store.get(Prefs.handwritingSamples) != SampleUploadMode.DontSend) {
			new HandwritingSender(input.getContext()).execute(rec);
		}
	}

	@Override
	protected void onPostExecute(byte[] result) {
		HandwritingSampleStore store = ServiceProvider.getPreferences(context);
		// Runs on the UI thread after doInBackground, and the bytes are dropped when no store is
		// available.
		if (store != null) store.insert(result);
	}

	@Override
	protected byte[] doInBackground(StrokeRecorder... args) {
		if (args == null || args.length != 1) {
			// Exactly one recorder is expected per task, as send passes.
			throw new AssertionError();
		}
		return args[0].toProto().toByteArray();
	}

}
