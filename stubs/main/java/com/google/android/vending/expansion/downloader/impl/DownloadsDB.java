// Stand-in for the Play APK-expansion downloader library (com.google.android.vending.expansion.downloader,
// play-apk-expansion), which no registry here serves. Only the members the app calls.
package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;
import android.content.SharedPreferences;

/** The download records, kept across runs so a screen can tell a running or finished download. */
public class DownloadsDB {
    private static final String PREFS_NAME = "DownloadsDB";
    private static final String KEY_FILE_NAME = "fileName";
    private static final String KEY_STATUS = "status";
    private static final String KEY_TOTAL_BYTES = "totalBytes";
    private static final String KEY_CURRENT_BYTES = "currentBytes";

    private static DownloadsDB sInstance;

    private final SharedPreferences mPrefs;

    private DownloadsDB(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized DownloadsDB getDB(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadsDB(context);
        }
        return sInstance;
    }

    /** The records, or null when no download was ever started. */
    public synchronized DownloadInfo[] getDownloads() {
        String fileName = mPrefs.getString(KEY_FILE_NAME, null);
        if (fileName == null) {
            return null;
        }
        DownloadInfo info = new DownloadInfo(fileName);
        info.mStatus = mPrefs.getInt(KEY_STATUS, DownloaderService.STATUS_PENDING);
        info.mTotalBytes = mPrefs.getLong(KEY_TOTAL_BYTES, -1);
        info.mCurrentBytes = mPrefs.getLong(KEY_CURRENT_BYTES, 0);
        return new DownloadInfo[] {info};
    }

    public synchronized DownloadInfo getDownload(String fileName) {
        DownloadInfo[] infos = getDownloads();
        return infos != null && infos[0].mFileName.equals(fileName) ? infos[0] : null;
    }

    /**
     * Overwrites the single record this stub keeps in SharedPreferences, so saving a second file
     * name replaces the first, and getDownloads never returns more than one entry; the library's
     * DownloadsDB keeps one row per file in an SQLite database instead.
     */
    public synchronized void updateDownload(DownloadInfo info) {
        mPrefs.edit()
                .putString(KEY_FILE_NAME, info.mFileName)
                .putInt(KEY_STATUS, info.mStatus)
                .putLong(KEY_TOTAL_BYTES, info.mTotalBytes)
                .putLong(KEY_CURRENT_BYTES, info.mCurrentBytes)
                .commit();
    }
}
