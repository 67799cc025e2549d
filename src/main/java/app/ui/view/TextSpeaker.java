/*
 * Speaks Japanese text through one shared TextToSpeech engine. The first speak call creates the
 * engine with the application context. Text arriving before the engine is ready is kept, and only
 * the latest such text is spoken once initialization succeeds. New text cuts off anything still
 * being spoken.
 */
package app.ui.view;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.melnofen.akebifree.R;

import java.util.Locale;

public class TextSpeaker {
	
	private TextToSpeech tts;
	private static TextSpeaker instance;
	private boolean ready;
	private String pendingText;
	private Context context;
	
	public static void speak(Context context, String text) {
		// The instance is created on first use and never released, so later calls reuse the engine
		// whatever context they pass.
		if (instance == null) instance = new TextSpeaker(context);
		instance.queueOrSpeak(text);
	}
	
	private TextSpeaker(Context context) {
		// The application context is kept rather than the caller's, so the long-lived singleton
		// does not hold an activity.
		this.context = context.getApplicationContext();
		this.ready = false;
		tts = new TextToSpeech(this.context,
			new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					tts.setLanguage(Locale.JAPAN);
					if (pendingText != null) {
						// The pending text is spoken before ready is set, so no later text can be
						// spoken ahead of it. If initialization fails, ready stays false and later
						// text is only stored.
						speakNow(pendingText);
						pendingText = null;
					}
					ready = true;
				}
				else {
					Toast.makeText(TextSpeaker.this.context, R.string.tts_init_failed, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	private void speakNow(String text) {
		// QUEUE_FLUSH drops any speech still playing or queued.
		int err = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		if (err != TextToSpeech.SUCCESS) {
			Toast.makeText(context, R.string.tts_queue_failed, Toast.LENGTH_LONG).show();
		}
	}
	
	public void queueOrSpeak(String text) {
		if (text == null) return;
		if (ready) speakNow(text);
		else pendingText = text;
	}
	
}
