// Stand-in for the Play APK-expansion downloader library (com.google.android.vending.expansion.downloader,
// play-apk-expansion), which no registry here serves. Only the members the app calls.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app's main expansion file over HTTP to its obb path and reports state and progress to
 * the bound client. Play's licensing server, which hands the real library the file's URL, has no stand-in:
 * the file is fetched from "<server>/<file name>", where server is the app's server address setting (the
 * system property akebi.server); with no server set the download fails with STATE_FAILED_FETCHING_URL.
 * The app's service subclasses this one.
 */
public abstract class DownloaderService extends Service {
    /**
     * This stub never reads this extra and posts no notification, unlike the library, which shows
     * download progress in a notification that opens this PendingIntent.
     */
    public static final String EXTRA_PENDING_INTENT = "EPI";
    public static final String SERVER_PROPERTY = "akebi.server";

    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_UNKNOWN_ERROR = 491;
    public static final int STATUS_HTTP_DATA_ERROR = 495;

    private static final int BUFFER_SIZE = 8192;
    private static final long PROGRESS_INTERVAL_MS = 1000;

    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    Bundle data = msg.getData();
                    data.setClassLoader(Messenger.class.getClassLoader());
                    mClientMessenger = data.getParcelable(DownloaderServiceMarshaller.PARAM_MESSENGER);
                    reportState();
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_DOWNLOAD_STATE:
                    reportState();
                    break;
            }
        }
    });

    private volatile Messenger mClientMessenger;
    private volatile int mState = IDownloaderClient.STATE_IDLE;
    private volatile DownloadProgressInfo mProgress;
    private Thread mDownloadThread;

    /**
     * The licence key, salt and alarm receiver the real library uses for Play's licensing check and its
     * retry alarm. This stand-in has neither, so it never reads them.
     */
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    public static boolean isStatusSuccess(int status) {
        return status >= 200 && status < 300;
    }

    public static boolean isStatusError(int status) {
        return status >= 400 && status < 600;
    }

    public static boolean isStatusClientError(int status) {
        return status >= 400 && status < 500;
    }

    public static boolean isStatusServerError(int status) {
        return status >= 500 && status < 600;
    }

    public static boolean isStatusCompleted(int status) {
        return isStatusSuccess(status) || isStatusError(status);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        // A start while the thread runs adds no second download; a later start fetches the whole
        // file again into the .tmp file, unlike the library, which resumes a partial download with
        // a range request.
        if (mDownloadThread == null || !mDownloadThread.isAlive()) {
            mDownloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    download();
                    stopSelf();
                }
            }, "DownloaderService");
            mDownloadThread.start();
        }
        return START_NOT_STICKY;
    }

    private void download() {
        String fileName;
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            fileName = Helpers.getExpansionAPKFileName(this, true, versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            setState(IDownloaderClient.STATE_FAILED);
            return;
        }
        DownloadsDB db = DownloadsDB.getDB(this);
        DownloadInfo info = new DownloadInfo(fileName);
        info.mStatus = STATUS_RUNNING;
        db.updateDownload(info);

        setState(IDownloaderClient.STATE_FETCHING_URL);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0) {
            info.mStatus = STATUS_UNKNOWN_ERROR;
            db.updateDownload(info);
            setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
            return;
        }

        File target = new File(Helpers.generateSaveFileName(this, fileName));
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            setState(IDownloaderClient.STATE_CONNECTING);
            connection = (HttpURLConnection) new URL(server + "/" + fileName).openConnection();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                info.mStatus = code;
                db.updateDownload(info);
                setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
                return;
            }
            info.mTotalBytes = connection.getContentLength();
            setState(IDownloaderClient.STATE_DOWNLOADING);
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                info.mStatus = STATUS_UNKNOWN_ERROR;
                db.updateDownload(info);
                setState(IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE);
                return;
            }

            long start = SystemClock.elapsedRealtime();
            long lastReport = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, read);
                    info.mCurrentBytes += read;
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        reportProgress(info, now - start);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (info.mTotalBytes < 0) {
                info.mTotalBytes = info.mCurrentBytes;
            }
            if (info.mCurrentBytes != info.mTotalBytes || (target.exists() && !target.delete())
                    || !temp.renameTo(target)) {
                info.mStatus = STATUS_HTTP_DATA_ERROR;
                db.updateDownload(info);
                setState(IDownloaderClient.STATE_FAILED);
                return;
            }
            reportProgress(info, SystemClock.elapsedRealtime() - start);
            info.mStatus = STATUS_SUCCESS;
            db.updateDownload(info);
            setState(IDownloaderClient.STATE_COMPLETED);
        } catch (IOException e) {
            temp.delete();
            info.mStatus = STATUS_HTTP_DATA_ERROR;
            db.updateDownload(info);
            setState(IDownloaderClient.STATE_FAILED);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void reportProgress(DownloadInfo info, long elapsedMs) {
        float speed = elapsedMs > 0 ? (float) info.mCurrentBytes / elapsedMs : 0f;
        long remaining = speed > 0 ? (long) ((info.mTotalBytes - info.mCurrentBytes) / speed) : 0;
        mProgress = new DownloadProgressInfo(info.mTotalBytes, info.mCurrentBytes, remaining, speed);
        DownloadsDB.getDB(this).updateDownload(info);
        sendProgress();
    }

    private void setState(int state) {
        mState = state;
        sendState();
    }

    private void reportState() {
        sendState();
        if (mProgress != null) {
            sendProgress();
        }
    }

    private void sendState() {
        Bundle params = new Bundle();
        params.putInt(DownloaderClientMarshaller.PARAM_NEW_STATE, mState);
        send(DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, params);
    }

    private void sendProgress() {
        Bundle params = new Bundle();
        params.putParcelable(DownloaderClientMarshaller.PARAM_PROGRESS, mProgress);
        send(DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS, params);
    }

    private void send(int method, Bundle params) {
        Messenger client = mClientMessenger;
        if (client == null) {
            return;
        }
        Message m = Message.obtain(null, method);
        m.setData(params);
        try {
            client.send(m);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
