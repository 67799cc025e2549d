/*
 * Asks for read and write external storage permission and reports the outcome once through
 * PermissionListener. requestIfNeeded reports true at once if both are held; otherwise it either
 * makes the system request or first shows a rationale dialog whose OK button makes the request.
 * The activity passes system results back through onRequestPermissionsResult, which is only
 * handled for this object's request code. The dialog and requesting fields block overlapping
 * requests until a result arrives.
 */
package app.ui.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.BaseActivity2;

public class PermissionRequester implements
		DialogInterface.OnClickListener, DialogInterface.OnDismissListener,
		BaseActivity2.PermissionResultListener {
	private Activity activity;
    private Dialog dialog;
	private int requestCode;
	private PermissionListener listener;
	private boolean rationaleFirst;
	/**
	 * Set when the system request is made and cleared when its result arrives.
	 */
	private boolean requesting;
	private String rationale;
    
	public static interface PermissionListener {
		void onResult(boolean granted);
	}
	
	public PermissionRequester(BaseActivity2 activity, PermissionListener listener, int rationaleStr) {
		// Uses 42 as the request code; other requesters on the same activity need different codes
		// to be told apart.
		this(activity, listener, rationaleStr, 42);
	}
	
	public PermissionRequester(BaseActivity2 activity, PermissionListener listener, int rationaleStr, int requestCode) {
		this(activity, listener, activity.getString(rationaleStr), requestCode);
	}
	
	public PermissionRequester(BaseActivity2 activity, PermissionListener listener, String rationaleStr, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
		this.listener = listener;
		this.rationale = rationaleStr;
		// Registers with the activity so permission results reach this object.
		activity.addPermissionResultListener(this);
	}
	
	public static boolean hasStoragePermission(Context app) {
		// 0 is PackageManager.PERMISSION_GRANTED.
		return (ContextCompat.checkSelfPermission(app, Manifest.permission.READ_EXTERNAL_STORAGE) == 0) 
				&& 
		(ContextCompat.checkSelfPermission(app, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0);
	}
	
	private void requestStorage() {
		requesting = true;
		// Asks for both permissions together; onPermissionResult accepts them in either order.
		ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
	}
	
    public synchronized void requestIfNeeded() {
        // Returns without reporting anything while a rationale dialog is open or a system request
        // is pending.
        if (dialog != null || requesting) return; // don't do multiple requests before the result is known.
        final boolean hasReadPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        final boolean hasWritePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (hasReadPermission && hasWritePermission) {
            listener.onResult(true);
            return;
        }
        
        // Check if we should show an explanation as to why this permission is
        // needed.
        if (!this.isRationaleFirst() && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The system request is made directly only when rationaleFirst is false and the platform
            // reports no rationale is needed. Otherwise the rationale dialog is shown first.
            requestStorage();
        } else {
            // Show ~why~ we need this storage permission.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // OK and Cancel both go to onClick; closing the dialog any other way reaches
            // onDismiss.
            builder.setTitle(R.string.permissions_util_storage_permission_needed);
            builder.setMessage(rationale);
            builder.setPositiveButton(R.string.dialog_ok, this);
            builder.setNegativeButton(R.string.dialog_cancel, this);
            dialog = builder.create();
            dialog.setOnDismissListener(this);
            dialog.show();
        }
    }

    /**
     * Defaults to false, in which case the rationale is shown only when the platform asks for it.
     */
    public void setRationaleFirst(boolean rationaleFirst) {
        this.rationaleFirst = rationaleFirst;
    }

	public void onPermissionResult(String[] permissions, int[] grantResults) {
		requesting = false;
		
		// Reports true only if there are exactly two results, both granted, for the write and read
		// storage permissions in either order; every other case, including an empty result,
		// reports false.
		if (grantResults.length == 2 && 
				permissions.length == 2) {
				
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED && 
					grantResults[1] == PackageManager.PERMISSION_GRANTED && 
					((
					permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && 
					permissions[1].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) ||
					(permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && 
					permissions[1].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)))) {
				listener.onResult(true);
				return;
			}
		}
		listener.onResult(false);
	}
	
	public boolean isRationaleFirst() {
		return rationaleFirst;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            requestStorage();
        } else {
        	listener.onResult(false);
        	
        }
        if (this.dialog != null) {
            Dialog toDismiss = this.dialog;
            this.dialog = null;
            toDismiss.dismiss();
        }
    }
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (this.dialog != null) {
			// Reached only when the dialog is closed without either button, such as by the back
			// key; this reports false.
			listener.onResult(false);
			this.dialog = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == this.requestCode) {
			onPermissionResult(permissions, grantResults);
		}
	}
}
