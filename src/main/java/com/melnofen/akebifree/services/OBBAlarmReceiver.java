/*
 * Receives the alarm that OBBDownloaderService names as its receiver, and passes the context and
 * intent to the downloader library together with that service's class.
 */
package com.melnofen.akebifree.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Restarts an unfinished download when the downloader service's alarm fires.
 */
public class OBBAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing package is caught and ignored, so the alarm then does nothing.
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, OBBDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			// Nothing to download without the package
		}
	}
}
