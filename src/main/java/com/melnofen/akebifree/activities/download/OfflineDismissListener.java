/*
 * Reopens the start-download dialog when the offline dialog closes, reusing the context and
 * callback held by the OfflineClickListener that opened it.
 */
package com.melnofen.akebifree.activities.download;

import android.content.DialogInterface;

class OfflineDismissListener implements DialogInterface.OnDismissListener {
	final OfflineClickListener outer;
	
	OfflineDismissListener(OfflineClickListener out){
		outer = out;
	}
	
	@Override
	public void onDismiss(DialogInterface d) {
		DownloadDialogs.createDialog(outer.context, outer.callback);
	}
}
