/*
 * Subclass of the expansion-file downloader service that supplies its salt and its key string. It
 * also names OBBAlarmReceiver as its alarm receiver, and that receiver starts this service again
 * through the downloader library.
 */
package com.melnofen.akebifree.services;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Downloads the dictionary data file. The file is served by the app's own server without a Play
 * licence, so there is no licence key.
 */
public class OBBDownloaderService extends DownloaderService {
	private static final byte[] SALT = new byte[] { 7, 9, 79, -3, 12, -41, 66, 23, -98, 1, 5, -7, 33, 71, -12, 8, 3, -64, 90, 27 };

	@Override
	public String getPublicKey() {
		return "";
	}

	@Override
	public byte[] getSALT() {
		// Returns the shared static array itself, not a copy.
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		return OBBAlarmReceiver.class.getName();
	}
}
