package app.override;

import android.content.Context;

import app.util.AppUtils;

import com.melnofen.akebimodel.swig.EngineHelper;
import com.melnofen.akebimodel.swig.NativeStringPair;

import java.io.File;
import java.util.Arrays;

/**
 * Finds the file to use, preferring the override path over the data path, and checks it with the
 * engine. A successful check is remembered in a stamp file keyed by path and modification time.
 */
public class OverrideLoader {
	/**
	 * Verifies whichever file {@link #detectState} finds.
	 * Result codes: 0 ok, 1 missing, 2 not readable, 3 invalid,
	 * 4 invalid override file, 5 invalid data file.
	 */
	public static int load(Context context) {
		switch (detectState(context)) {
			case 1:
				// The override file exists; it is used even if invalid.
				int result = loadFileVerified(context, overridePath(), null, false);
				// Code 3 becomes 4 or 5 so callers can tell which of the two files failed.
				return result == 3 ? 4 : result;

			case 2:
				// Fall back to the data file.
				result = loadFileVerified(context, OverrideDirs.dataPath(context), null, false);
				return result == 3 ? 5 : result;

			case 0:
			default:
				return 1;
		}
	}

	/**
	 * Verifies the file and records it, so that an unchanged file is not checked again.
	 *
	 * @param pair Opened file. If it's null, one is opened from the path and released afterwards.
	 *             Otherwise, it's used as is.
	 */
	public static int loadFile(Context context, String path, NativeStringPair pair) {
		return loadFileVerified(context, path, pair, true);
	}

	/**
	 * With verify false the stamp is neither read nor written, so load() checks the contents every
	 * time. The checks run in order: missing (1), then unreadable (2), then contents (3).
	 */
	public static int loadFileVerified(Context context, String path, NativeStringPair pair, boolean verify) {
		if (path == null) {
			return 1;
		}
		File fd = new File(path);
		if (!fd.exists()) {
			return 1;
		}
		if (!fd.canRead()) {
			return 2;
		}
		if (verify && isVerified(context, path)) {
			return 0;
		}
		// Only a pair opened here is released; a pair passed in by the caller stays open.
		boolean mustClose = pair == null;
		if (mustClose) {
			pair = new NativeStringPair(path, "rb");
		}
		// Any nonzero lookup result counts as invalid.
		if (EngineHelper.lookupIndex(pair, "a16bfe1206b2de7bde8ee839c4d2f77dc729eac5806fae1e1cd3dbd4ecb86910") != 0) {
			return 3;
		}
		if (mustClose) {
			pair.release();
		}
		if (verify) {
			recordVerified(context, path);
		}
		return 0;
	}

	public static void deleteOverride() {
		AppUtils.deleteFile(overridePath());
	}

	// Stores how the current file has been verified.
	private static void recordVerified(Context context, String path) {
		// Timestamped so we don't have to rehash the data every time.
		File file = new File(path);
		// Only one record is kept, so verifying another path replaces the previous stamp.
		AppUtils.writeText(verifiedStampFile(context),
				AppUtils.encodeStringList(Arrays.asList(new String[] { path, file.lastModified() + "" })));
	}

	private static File verifiedStampFile(Context context) {
		return new File(context.getFilesDir(), "data_last_verified");
	}

	public static String overridePath() {
		return AppUtils.getStorageDir().getAbsolutePath()
				+ File.separator + "AkebiOverride"
				+ File.separator + "akebi_files_79.akebi";
	}

	/**
	 * True only when the stamp names this exact path and its stored time equals the file's current
	 * lastModified. A missing, malformed or unparsable stamp counts as not verified.
	 */
	private static boolean isVerified(Context context, String path) {
		File log = verifiedStampFile(context);
		if (log.exists()) {
			String[] record = AppUtils.parseStringArray(AppUtils.readText(log));
			File file = new File(path);
			try {
				if (record != null && record.length == 2
						&& record[0] != null && record[1] != null
						&& record[0].equals(path)
						&& Long.parseLong(record[1]) == file.lastModified()) {
					return true;
				}
			}
			catch (NumberFormatException ignored) { }
		}
		return false;
	}

	/**
	 * Uses the same preference as load(): the override path first, then the data path, and null
	 * when neither file exists.
	 */
	public static String resolvePath(Context context) {
		switch (detectState(context)) {
			case 1: return overridePath();
			case 2: return OverrideDirs.dataPath(context);
			case 0:
			default: return null;
		}
	}

	// 1: the override file exists, 2: only the data file exists, 0: neither.
	private static int detectState(Context context) {
		String path = overridePath();
		File extFile = new File(path);
		boolean other = extFile.exists();
		boolean otherCanRead = extFile.canRead();

		// Only existence decides, so an unreadable override file still wins over the data file and
		// later yields code 2.
		if (other) {
			return 1;
		}

		path = OverrideDirs.dataPath(context);
		extFile = new File(path);
		boolean data = extFile.exists();
		boolean dataCanRead = extFile.canRead();

		if (data) {
			return 2;
		}

		return 0;
	}
}
