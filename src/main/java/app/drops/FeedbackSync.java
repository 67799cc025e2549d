/*
 * Runs the periodic background uploads and the one-off server requests. syncUsage loads user data,
 * then starts a handwriting sample upload when the last one is more than 48 hours old, and a usage
 * counter upload when the last one is more than a day old. The usage upload is a chain.
 * UsageSyncListener snapshots the counters, UsageUpdateTask sends them on the executor,
 * UsageUpdatePoster returns through handler, and UsageUpdateCallback subtracts what was sent. The
 * static uploading flag is shared by all of them and keeps a second chain from starting until the
 * current one ends.
 */
package app.drops;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import app.crashreport.ReportSender;
import app.dict.loader.DictionaryManager;
import app.dict.loader.DictionarySession;
import app.dict.loader.UserDataStore;
import app.override.error.OverrideException;
import app.settings2.SettingsStore;
import app.settings2.setting.Setting;
import app.settings2.setting.SettingKeys;
import app.util.HttpFetcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FeedbackSync
{
	public static long maxAgeMillis = 48 * 60 * 60 * 1000;
	
	/**
	 * A cached pool creates threads on demand for the usage and initial-download requests and
	 * reuses them while they are idle.
	 */
	static final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Set by initHandler and bound to the thread that calls it. UsageUpdateTask posts to it, so it
	 * must be set before any usage upload starts.
	 */
	static Handler handler;
	
	public static synchronized void syncUsage(final Context context,
			final DictionaryManager manager)
	{
		// Runs on the main thread, so results of the usage upload are posted back to it.
		initHandler();
		ReportSender.getInstance().flushAsync();

		manager.startLoad(context, new DictionaryManager.Listener() {
			@Override
			public void onDictionaryLoaded(DictionarySession dict) {}

			@Override
			public void onUserDataLoaded(UserDataStore data) {
				SettingsStore settings = data.getStatsStore();
				// Time of the last successful sample batch, which SampleUploader's success
				// callback stores.
				Date crashTime = settings.get(SettingKeys.lastHandwritingTime);
				
				// Upload handwriting samples if enough time has passed since the last upload
				if ((new Date()).getTime() - crashTime.getTime() > 172800000L)
					SampleUploader.upload(context, manager);

				// Stored by UsageUpdateCallback once the sent counts have been subtracted.
				Date lastUsageUpload = settings.get(SettingKeys.lastBasicTime);

				// Send basic usage information with a frequency of 1/day
				if ((new Date()).getTime() - lastUsageUpload.getTime() > 86400000)
					startUsageUpload(context, manager);
			}

			@Override public void onLoadFailed(OverrideException error) {}
		});
	}

	/**
	 * Sends user feedback to the server
	 * @param context The current activity context.
	 * @param feedback The feedback that has been written by the user.
	 * @return True if the server was reachable, false otherwise.
	 */
	public static boolean sendFeedback(Context context, String feedback)
	{
		try {
			// The feedback is URL-encoded as UTF-8 and sent with the version code as query
			// parameters of a GET. The result only says whether the server answered OK.
			String dataurl = "http://app-server.example/akebi/files/akebi_files.php?" +
					"textdata=" + URLEncoder.encode(feedback, "UTF-8") +
					"&version=" + getVersionCode(context) + "&action=FEEDBACK";

			return isServerReachable(HttpFetcher.serverUrl(dataurl));
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * The server counts as reached only when the request completes and the response carries an
	 * Akebi header equal to OK. A null address, any IOException (including an error status, which
	 * makes getInputStream throw) or a missing header gives false.
	 */
	public static boolean isServerReachable(String address)
	{
		if (address == null)
			return false;

		try {
			HttpURLConnection urlConnect = (HttpURLConnection)
			        new URL(address).openConnection();
			
			if (urlConnect == null)
				return false;
			
			urlConnect.setRequestMethod("GET");
			urlConnect.setDoOutput(true);
			urlConnect.connect();
			
    		InputStream instream = urlConnect.getInputStream();
			
			if (instream == null)
				return false;

			InputStreamReader reader = new InputStreamReader(instream);
			// Drains up to 10000 characters of the body before the headers are checked; the
			// content itself is not used.
			reader.skip(10000);
			reader.close();
			instream.close();
			
			String stringRes = urlConnect.getHeaderField("Akebi");

			if (stringRes != null && stringRes.equals("OK")) {
			    urlConnect.disconnect();
			    return true;
            }

			urlConnect.disconnect();
		}
		catch (IOException e) {
		}

		return false;
	}

	/**
	 * Returns -1 when the package lookup fails, so server requests still go out with a version
	 * value.
	 */
	static int getVersionCode(Context context)
	{
		PackageInfo pInfo;

		try {
			pInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e) {
			return -1;
		}

		return pInfo.versionCode;
	}

	/**
	 * Checks and sets the flag under the class lock so only one usage upload runs at a time. Every
	 * exit of the chain that follows must clear it again.
	 */
	static void startUsageUpload(Context context, DictionaryManager manager)
	{
		synchronized (FeedbackSync.class) {
			if (uploading) {
				Log.i("AppLogging", "Logging locked.");
				return;
			}

			uploading = true;
		}

		manager.startLoad(context, new UsageSyncListener(
				context, manager));
	}

	/**
	 * Order matters. UsageSyncListener fills values by index, UsageUpdateTask pairs values[i] with
	 * counters[i].name as the query key, and UsageUpdateCallback subtracts values[i] from
	 * counters[i].key.
	 */
	static final UsageCounter[] counters = new UsageCounter[] {
		new UsageCounter("numberOfSearches", SettingKeys.searches), 
		new UsageCounter("numberOfHWUses", SettingKeys.handwritingUses), 
		new UsageCounter("numberOfPartialMaskSearches", SettingKeys.partialMaskSearches),
		new UsageCounter("numberOfRadicalSelections", SettingKeys.radicalSelections),
		new UsageCounter("numberOfFlashcards", SettingKeys.flashcardUses), 
		new UsageCounter("numberOfTests", SettingKeys.kanjiTests), 
		new UsageCounter("numberOfIMEUses", SettingKeys.imeUses), 
		new UsageCounter("luc", SettingKeys.urlLatencyCount),
		new UsageCounter("lus", SettingKeys.urlLatencySum),
		new UsageCounter("lfbc", SettingKeys.fbLatencyCount),
		new UsageCounter("lfbs", SettingKeys.fbLatencySum),
	};

	static boolean uploading = false;

	/**
	 * Pairs a query parameter name with the integer stats setting whose value is sent under it.
	 */
	static class UsageCounter
	{
		final String name;
		final Setting<Integer> key;

		private UsageCounter(String name, Setting<Integer> key) {
			this.name = name;
			this.key = key;
		}
	}
	
	/**
	 * Fires a one-off request on an executor thread with a search count of zero; the fetch result
	 * is not read.
	 */
	public static void requestInitialDownload(final Context context)
	{
		executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					String address = "http://app-server.example/akebi/files/akebi_files.php?" +
						"version=" + getVersionCode(context) + "&action=DOWNLOAD_INITIAL&numberOfSearches=0";
					HttpFetcher.fetch(HttpFetcher.serverUrl(address));
				}
			});
	}
	
	public static void initHandler()
	{
		handler = new Handler();
	}
}
