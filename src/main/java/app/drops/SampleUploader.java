/*
 * Uploads stored handwriting samples one batch at a time. upload fetches the policy and endpoint
 * list, takes the uploading flag and starts a loop. SampleLoadListener loads the samples,
 * processCursor builds a batch of about 20000 bytes, start compresses it in a background task, and
 * uploadToEndpoint tries each configured endpoint in order. After a successful batch the latency
 * is recorded, those rows are deleted and the next batch is loaded. The loop stops and clears the
 * flag when no samples remain or a batch fails on every endpoint.
 */
package app.drops;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.SystemClock;

import app.crashreport.CrashReport;
import app.dict.loader.DictionaryManager;
import app.dict.loader.DictionarySession;
import app.dict.loader.UserDataStore;
import app.override.error.OverrideException;
import app.prefs.store.SampleUploadMode;
import app.settings2.SampleBatch;
import app.settings2.SettingsStore;
import app.settings2.setting.IntSetting;
import app.settings2.setting.SettingKeys;
import app.util.HttpFetcher;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.zip.DeflaterOutputStream;

public class SampleUploader
{
	/**
	 * True from upload until the loop ends; upload reads and sets it under the class lock.
	 */
	static boolean uploading;
	private final byte[][] samples;
	private final SampleBatch settings;
	private final SampleUploadMode policy;
	private final Context context;

	private final UploadResultCallback callback;

	private SampleUploader(byte[][] samples,
			SampleBatch settings, SampleUploadMode policy,
			Context context, UploadResultCallback callback) {
		this.samples = samples;
		this.settings = settings;
		this.policy = policy;
		this.context = context;
		this.callback = callback;
	}

	public static void upload(
			final Context context, final DictionaryManager manager) {
		DropFetchTask.fetch(context, manager, new DropFetchTask.DropListener() {
			@Override
			public void onDropsLoaded(SampleUploadMode policy, SampleBatch settings) {
				// The flag is set under the class lock and cleared only when no samples are left,
				// a batch fails or the dictionary fails to load.
				synchronized (SampleUploader.class) {
					if (SampleUploader.uploading)
						return;

					SampleUploader.uploading = true;
				}

				dispatchUpload(context, manager, null, policy, settings);
			}
		});
	}

	private void uploadToEndpoint(byte[] dataBuffer, int endpointIndex)
	{
		if (dataBuffer == null || !isReadyToSend()
				|| endpointIndex >= settings.lines.length) {
			callback.onResult(null, -1, false);
			return;
		}

		String urlName = settings.lines[endpointIndex];

		if ("fb".equals(urlName)) {
			String url = "https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_BUCKET.appspot.com/o?name=handwriting_samples%2F"
					+ UUID.randomUUID().toString();
			new SampleUploadTask(HttpFetcher.serverUrl(url), "POST", dataBuffer, endpointIndex + 1).execute();
		}

		else if (urlName.startsWith("https://"))
			new SampleUploadTask(HttpFetcher.serverUrl(urlName), "PUT", dataBuffer, endpointIndex + 1).execute();

		else
			uploadToEndpoint(dataBuffer, endpointIndex + 1);
	}

	/**
	 * DontSend never allows sending, OnlyOnWifi needs an active network of Wi-Fi type, and any
	 * other mode always allows it.
	 */
	static boolean canSend(SampleUploadMode policy, Context context) {
		if (policy == SampleUploadMode.DontSend)
			return false;

		else if (policy == SampleUploadMode.OnlyOnWifi) {
			ConnectivityManager manager = (ConnectivityManager)
					context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = manager.getActiveNetworkInfo();

			if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI)
				return false;
		}

		return true;
	}

	private static void dispatchUpload(Context context,
			DictionaryManager manager, ArrayList<Long> ids,
			SampleUploadMode policy, SampleBatch settings) {
		manager.startLoad(context, new SampleLoadListener(
				ids, context, policy, settings, manager));
	}

	/**
	 * Builds a batch from the cursor, where column 0 is the row id and column 1 the sample blob.
	 * An empty cursor ends the loop. At least one row is taken and the size is checked after each
	 * row is added, so a batch can pass 20000 bytes: rows of 15000 and 8000 bytes stop after the
	 * second, at 23000.
	 */
	static void processCursor(final Context context,
			final SampleUploadMode policy, final SampleBatch settings,
			Cursor cursor, final DictionaryManager manager) {
    	if (!cursor.moveToFirst()) {
    		uploading = false;
    		return;
    	}

        ArrayList<byte[]> samples = new ArrayList<byte[]>();
        final ArrayList<Long> ids = new ArrayList<Long>();
        int bufferSize = 0;

        do {
        	byte[] sample = cursor.getBlob(1);
            bufferSize += sample.length;
            samples.add(sample);
        	ids.add(cursor.getLong(0));
        }

        while (cursor.moveToNext() && bufferSize <= 20000);

        // On success, stores the upload time and adds one to the count and the latency to the sum
        // for either the fb or the URL counters. It then restarts the loop with this batch's ids,
        // so they are deleted before the next batch is read. The stats update and the next load
        // are started independently.
        SampleUploader.UploadResultCallback callback =
        		new SampleUploader.UploadResultCallback() {
        	@Override
        	public void onResult(final String target, final long latencyMillis,
        			boolean success) {
        		if (!success) {
        			uploading = false;
        			return;
        		}

        		manager.startLoad(context, new DictionaryManager.Listener() {
        			@Override
        			public void onDictionaryLoaded(DictionarySession dict) {
        			}

        			@Override
        			public void onUserDataLoaded(UserDataStore data) {
        				SettingsStore settings = data.getStatsStore();
        				settings.set(SettingKeys.lastHandwritingTime, new Date());

        				IntSetting sampleCount = SettingKeys.urlLatencyCount;
        				IntSetting sampleSum = SettingKeys.urlLatencySum;

        				if ("fb".equals(target)) {
        					sampleCount = SettingKeys.fbLatencyCount;
        					sampleSum = SettingKeys.fbLatencySum;
        				}

        				int val = settings.get(
        						sampleCount) + 1;
        				settings.set(sampleCount, val);

        				val = settings.get(sampleSum) +
        						(int) latencyMillis;
        				settings.set(sampleSum, val);
        			}

        			@Override
        			public void onLoadFailed(OverrideException error) {
        			}
        		});

        		dispatchUpload(context, manager, ids, policy, settings);
        	}
        };

        (new SampleUploader(samples.toArray(new byte[samples.size()][]),
                settings, policy, context, callback)).start();
	}

	/**
	 * Requires at least one configured endpoint and a policy that allows sending right now.
	 */
	private boolean isReadyToSend()
	{
		if (settings.lines.length == 0)
			return false;

		return canSend(policy, context);
	}

	/**
	 * The same check runs again for each endpoint in uploadToEndpoint, so a network change during
	 * compression still stops the upload.
	 */
	public void start()
	{
		if (!isReadyToSend()) {
			callback.onResult(null, -1, false);
			return;
		}

        (new SampleCompressTask()).execute(samples);
	}

	/**
	 * Writes each sample as a 4-byte big-endian length followed by its bytes, all through one
	 * deflate stream. Closing the data stream finishes the compressed output before the bytes are
	 * taken. An I/O failure returns null, which uploadToEndpoint reports as a failed batch.
	 */
	private class SampleCompressTask
			extends AsyncTask<byte[], Void, byte[]>
	{
		@Override
		protected byte[] doInBackground(byte[]... data) {
			ByteArrayOutputStream buffer
					= new ByteArrayOutputStream();
			DeflaterOutputStream deflater =
					new DeflaterOutputStream(buffer);
			DataOutputStream output = new DataOutputStream(deflater);

			try {
				for (byte[] bytes : data) {
					output.writeInt(bytes.length);
					output.write(bytes);
				}

				output.close();
				deflater.close();
				byte[] buff = buffer.toByteArray();
				buffer.close();
				return buff;
			}

			catch (IOException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(byte[] result) {
			uploadToEndpoint(result, 0);
		}
	}

	/**
	 * Receives the configured endpoint name, the latency in milliseconds and whether any endpoint
	 * accepted the batch; failures pass a null name and -1.
	 */
	public interface UploadResultCallback
	{
		void onResult(String target, long latencyMillis,
				boolean success);
	}

	/**
	 * Sends one compressed batch to one URL. endpointIndex already points at the next endpoint to
	 * try, and startTime is taken when the task is created.
	 */
	private class SampleUploadTask extends AsyncTask<Void, Void, Boolean>
	{
		private final String urlName;
		private final String method;
		private final byte[] data;
		private final int endpointIndex;
		private long startTime;

		SampleUploadTask(String urlName, String method, byte[] data,
				int endpointIndex) {
			this.urlName = urlName;
			this.method = method;
			this.data = data;
			this.endpointIndex = endpointIndex;
			this.startTime = SystemClock.uptimeMillis();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			URL url;

			try {
				url = new URL(urlName);
			}

			catch (MalformedURLException e) {
				return false;
			}

			HttpURLConnection urlConnect = null;

			try {
				urlConnect = (HttpURLConnection)
						url.openConnection();

				urlConnect.setDoOutput(true);
				urlConnect.setRequestMethod(method);
				// Fixed-length mode sends the body with a known size. Reading the input stream
				// completes the request, and an error status makes it throw, so only a 2xx
				// response yields true.
				urlConnect.setFixedLengthStreamingMode(data.length);
				urlConnect.getOutputStream().write(data);

				urlConnect.getInputStream().close();
				int responseCode = urlConnect.getResponseCode();
				return responseCode >= 200 && responseCode < 300;
			}

			catch (SecurityException e) {
				// Failures are added to the crash report with a short marker and sent
				// asynchronously, then returned as false so the next endpoint is tried.
				CrashReport report = CrashReport.getInstance();
				report.append("HAUE");
				report.logException(e);
				report.sendAsync();

				return false;
			}

			catch (IOException e) {
				CrashReport report = CrashReport.getInstance();
				report.append("HAUE");
				report.logException(e);
				report.sendAsync();

				return false;
			}

			finally {
				if (urlConnect != null)
					urlConnect.disconnect();
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// The latency runs from task creation to this callback, so it includes queue and
			// connection time.
			if (success) {
				long time = SystemClock.uptimeMillis() - startTime;
				// Report the configured endpoint name so "fb" uploads are counted separately
				callback.onResult(settings.lines[endpointIndex - 1], time, true);
			}

			else
				uploadToEndpoint(data, endpointIndex);
		}
	}
}
