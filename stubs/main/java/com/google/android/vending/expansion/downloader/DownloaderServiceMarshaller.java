// Stand-in for the Play APK-expansion downloader library (com.google.android.vending.expansion.downloader,
// play-apk-expansion), which no registry here serves. Only the members the app calls.
package com.google.android.vending.expansion.downloader;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** The service's side of the messages between the app and the downloader service. */
public class DownloaderServiceMarshaller {
    public static final int MSG_REQUEST_CLIENT_UPDATE = 1;
    public static final int MSG_REQUEST_DOWNLOAD_STATE = 2;
    public static final String PARAM_MESSENGER = "messenger";

    /** A proxy that sends the app's requests to the service's messenger. */
    public static IDownloaderService CreateProxy(final Messenger msg) {
        // This proxy can only register the client and ask for status; the library's proxy also
        // sends abort, pause, continue and download-flag requests.
        return new IDownloaderService() {
            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Bundle params = new Bundle();
                params.putParcelable(PARAM_MESSENGER, clientMessenger);
                send(MSG_REQUEST_CLIENT_UPDATE, params);
            }

            @Override
            public void requestDownloadStatus() {
                send(MSG_REQUEST_DOWNLOAD_STATE, new Bundle());
            }

            private void send(int method, Bundle params) {
                Message m = Message.obtain(null, method);
                m.setData(params);
                try {
                    msg.send(m);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
