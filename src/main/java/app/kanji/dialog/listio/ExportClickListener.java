/*
 * Exports a word list to a text file when clicked. onClick reads options from the anchor view and
 * resolves the name through ImportExportDialog.resolveSafeFile. It asks for confirmation before
 * overwriting an existing file. export then writes ExportFormatter output via writeExport. A
 * missing option, an unresolved path or an IOException ends in a failure toast. A completed write
 * is registered with the media scanner, announced by a toast and followed by the refresher's
 * onDismiss.
 */
package app.kanji.dialog.listio;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.view.View;
import android.widget.Toast;

import app.dialog.ConfirmDialogs;
import app.settings.EntryOrdering;
import app.dict.loader.DictionarySession;
import app.wordlist.WordList;

import com.melnofen.akebifree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * A button click listener that controls exporting a file.
 */
class ExportClickListener implements View.OnClickListener {

    private final View anchorView;
    private final Context context;
    /**
     * Built once in the constructor from the session's user data and passed to the formatter on
     * every export; despite its name, it holds search options, not the session.
     */
    private final EntryOrdering session;
    private final WordList source;
    private final DismissCallback refresher;

    public ExportClickListener(View anchorView, DictionarySession session, WordList source, DismissCallback refresher) {
        this.anchorView = anchorView;
        this.source = source;
        this.refresher = refresher;
        context = anchorView.getContext();
        this.session = session.getUserData().createSearchOptions();
    }

    private void showFailure() {
        Toast.makeText(context, R.string.list_export_failed, Toast.LENGTH_SHORT).show();
    }

    private void export(File file, ImportOptions opt) {
        try {
            // A false return and an IOException both end in the same failure toast.
            if(!writeExport(file, opt)) {
                showFailure();
            }
        } catch(IOException e) {
            showFailure();
        }
    }

    private boolean writeExport(File file, ImportOptions opt) throws IOException {
        // The nested finally blocks close the writer, which flushes its buffered characters, and
        // then the stream, even when formatting or writing throws. The writer uses the platform
        // default charset.
        FileOutputStream outSteam = new FileOutputStream(file);
        try {
            OutputStreamWriter writer = new OutputStreamWriter(outSteam);
            try {
                writer.write(ExportFormatter.formatExport(source, opt, session));
            } finally {
                writer.close();
            }
        } finally {
            outSteam.close();
        }

        // This runs only after both streams are closed, so the scanner sees the complete file; it
        // is tagged text/plain and has no completion callback.
        MediaScannerConnection.scanFile(context, new String[]{ file.getAbsolutePath() }, new String[]{ "text/plain" }, null);
        Toast.makeText(context, R.string.list_export_success, Toast.LENGTH_SHORT).show();
        refresher.onDismiss();
        return true;
    }

    @Override
    public void onClick(View view) {
        final ImportOptions opt = ImportOptions.readOptions(anchorView);
        if(opt == null) {
            showFailure();
            return;
        }
        final File file = ImportExportDialog.resolveSafeFile(opt.name);
        if(file == null) {
            showFailure();
            return;
        }

        // Overwriting needs confirmation; declining writes nothing and shows no toast. opt and
        // file are final so the callback can use them.
        if(file.exists()) {
            ConfirmDialogs.ConfirmCallback callback = new ConfirmDialogs.ConfirmCallback() {
                @Override
                public void onResult(boolean ok) {
                    if (ok) {
                        export(file, opt);
                    }
                }
            };
            ConfirmDialogs.confirm(context, R.string.list_overwrite_text, R.string.list_overwrite_title, callback).show();
        } else {
            export(file, opt);
        }
    }
}
