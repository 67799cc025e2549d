// Stand-in for the Play APK-expansion downloader library (com.google.android.vending.expansion.downloader,
// play-apk-expansion), which no registry here serves. Only the members the app calls.
package com.google.android.vending.expansion.downloader.impl;

/** One expansion file's download record. */
public class DownloadInfo {
    public final String mFileName;
    public long mTotalBytes;
    public long mCurrentBytes;
    /** One of DownloaderService's STATUS_* codes (HTTP-like: 1xx running, 2xx success, 4xx/5xx errors). */
    public int mStatus;

    public DownloadInfo(String fileName) {
        mFileName = fileName;
        mStatus = DownloaderService.STATUS_PENDING;
    }
}
