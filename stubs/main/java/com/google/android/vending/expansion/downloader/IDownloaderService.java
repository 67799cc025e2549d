// Stand-in for the Play APK-expansion downloader library (com.google.android.vending.expansion.downloader,
// play-apk-expansion), which no registry here serves. Only the members the app calls.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** Requests the app sends to the downloader service. */
public interface IDownloaderService {
    /** Gives the service the messenger it reports state and progress to. */
    void onClientUpdated(Messenger clientMessenger);

    /** Asks the service to report its current state and progress again. */
    void requestDownloadStatus();
}
