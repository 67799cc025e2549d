/*
 * Handles the offline button of the start dialog: it shows OfflineDialog, and the dismiss listener
 * uses this object's context and callback to open the start dialog again.
 */
package com.melnofen.akebifree.activities.download;

import android.content.Context;
import android.content.DialogInterface;

class OfflineClickListener implements DialogInterface.OnClickListener {
	final DownloadDialogs.ConfirmCallback callback;
	final Context context;
	
	OfflineClickListener(Context ctx, DownloadDialogs.ConfirmCallback cb){
		context = ctx;
		callback = cb;
	}
	
	@Override
	public void onClick(DialogInterface d, int which) {
		OfflineDialog.show(context, new OfflineDismissListener(this));		
	}
}
