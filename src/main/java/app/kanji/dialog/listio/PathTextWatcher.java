/*
 * Updates a status line and a short preview as the user edits the path field of the import/export
 * dialog. afterTextChanged checks the external storage state and resolves the typed text through
 * ImportExportDialog.resolveSafeFile. It then sets a message for an unresolvable path, a folder,
 * an existing file or a missing file, and adds a read-only note when storage is mounted read-only.
 * For a readable file under 50000 bytes, it shows up to four lines, capped at 200 characters, as a
 * preview. The other two TextWatcher callbacks do nothing.
 */
package app.kanji.dialog.listio;

import android.content.Context;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnofen.akebifree.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * A TextWatcher intended to update UI when the user changes the select file in the import/export dialog.
 */
class PathTextWatcher implements TextWatcher {

    private final TextView statusView;
    private final EditText pathInput;
    private final Context context;
    private final TextView previewView;
    private final TextView previewTitle;

    public PathTextWatcher(TextView statusView, EditText pathInput, Context context, TextView previewView, TextView previewTitle) {
        this.statusView = statusView;
        this.pathInput = pathInput;
        this.context = context;
        this.previewView = previewView;
        this.previewTitle = previewTitle;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text hides only the status line; the preview keeps whatever visibility the
        // previous edit left.
        if(s.length() == 0) {
            statusView.setVisibility(View.GONE);
            return;
        }

        String sdState = Environment.getExternalStorageState();

        TextView statusMsg = statusView;
        statusMsg.setVisibility(View.VISIBLE);
        // The preview is hidden on every non-empty edit and shown again only after a successful
        // read below.
        previewView.setVisibility(View.GONE);
        previewTitle.setVisibility(View.GONE);

        if(Environment.MEDIA_MOUNTED.equals(sdState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdState)) {
            File potentialFile = ImportExportDialog.resolveSafeFile(pathInput.getText().toString());
            if(potentialFile == null) {
                statusMsg.setText(R.string.list_no_sneaky);
            } else if(potentialFile.exists()) {
                if(potentialFile.isDirectory()) {
                    statusMsg.setText(R.string.list_folder);
                } else {
                    statusMsg.setText(R.string.list_file_exists);
                    // The preview is attempted only for readable files under 50000 bytes; other
                    // existing files get just the status message.
                    if(potentialFile.canRead() && potentialFile.length() < 50000) {
                        try {
                            BufferedReader reader = new BufferedReader(new FileReader(potentialFile));
                            StringBuilder builder = new StringBuilder();
                            for(int i = 0; i < 4; i++) {
                                String str = reader.readLine();
                                if(str == null) break;
                                builder.append(str).append('\n');
                                // Example: three lines of 90 characters give 91, then 182, then
                                // 273 characters with newlines; the third pass cuts the text to
                                // 200 and stops.
                                if(builder.length() > 200) {
                                    builder.setLength(200);
                                    // there may be more but we've got enough to fill our box
                                    break;
                                }
                            }

                            // strip off the trailing newline
                            if(builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n') builder.setLength(builder.length() - 1);

                            previewView.setVisibility(View.VISIBLE);
                            previewView.setText(builder.toString());
                            previewTitle.setVisibility(View.VISIBLE);
                        } catch (IOException e) {
                            // ignore: we're just trying to give a preview
                        }
                    }
                }
            } else {
                statusMsg.setText(R.string.list_file_no_exists);
            }
            // The read-only note is appended to whichever message was set above, but not to the
            // unresolvable-path message.
            if(potentialFile != null && Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdState)) {
                statusMsg.setText(statusMsg.getText().toString() + " " + context.getResources().getString(R.string.list_readonly));
            }
        } else {
            // Reached when storage is neither mounted nor mounted read-only; no path is resolved.
            statusMsg.setText(R.string.list_terrible);
        }
    }

}
