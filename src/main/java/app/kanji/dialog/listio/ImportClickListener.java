/*
 * Imports a word list from a text file into a target WordList. onClick starts at once for the
 * append button or an empty list. Otherwise it asks for confirmation, with this object as the
 * confirm callback. startImport shows a LoadingDialog and runs runImport on a new thread. There,
 * prepareImport reads the options, reads the file and parses it. It returns a Runnable that
 * runImport posts to the dialog's handler, followed by a second Runnable that dismisses the
 * dialog. applyResult then either toasts the parse error or adds the entries to the list inside a
 * batch.
 */
package app.kanji.dialog.listio;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.dialog.ConfirmDialogs;
import app.dialog.LoadingDialog;
import app.dict.loader.DictionarySession;
import app.util.AppUtils;
import app.wordlist.WordList;

import com.melnofen.akebifree.R;

import java.io.File;

/**
 * A button click listener that controls importing a file.
 */
class ImportClickListener implements View.OnClickListener,ConfirmDialogs.ConfirmCallback {

    /**
     * Shared by every instance; it renders progress as the importing label followed by " N%".
     */
    private static final LoadingDialog.TextFormatter formatter = new LoadingDialog.TextFormatter() {
        @Override
        public String format(int percent, Context context) {
            return context.getResources().getString(R.string.list_now_importing) + " " + percent + "%";
        }
    };

    private final View anchorView;
    private final Context context;
    private final DictionarySession host;
    private final WordList target;
    private final DismissCallback refresher;
    /**
     * prepareImport returns this for each early failure, so the toast is posted to the handler
     * rather than shown from the worker thread.
     */
    private final Runnable failureRunnable = new Runnable() {
        @Override
        public void run() {
        showFailure();
        }
    };

    public ImportClickListener(View anchorView, DictionarySession host, WordList target, DismissCallback refresher) {
        this.anchorView = anchorView;
        this.host = host;
        this.target = target;
        this.refresher = refresher;
        context = anchorView.getContext();
    }

    private void showFailure() {
        Toast.makeText(context, R.string.list_import_failed, Toast.LENGTH_SHORT).show();
    }

    private void applyResult(ImportParser.ImportResult result, boolean shouldClear, ImportOptions opt) {
        // A nonzero errorResId is a string resource naming the problem; it is appended to the
        // failure text and the list is left unchanged.
        if (result.errorResId != 0) {
            String payload = context.getResources().getString(R.string.list_import_failed) + ": " + context.getResources().getString(result.errorResId);
            Toast.makeText(context, payload, Toast.LENGTH_SHORT).show();
            return;
        }

        target.beginBatch();
        if(opt.setName) {
            // The list name is the file name with its last extension removed: "lists/jlpt.n5.txt"
            // becomes "jlpt.n5".
            String name = new File(opt.name).getName();
            int extPosition = name.lastIndexOf('.');
            if (extPosition >= 0) {
                name = name.substring(0, extPosition);
            }
            target.setName(name);
        }
        try {
            // shouldClear true keeps the existing entries (append mode or an empty list); false,
            // which is passed only after confirmation, clears the list first.
            if(!shouldClear) target.clear();
            int entries = result.entries.size();
            for (int i = 0; i < entries; i++) {
                target.addItem(result.entries.get(i));
            }
        } finally {
            // The batch is closed even if clear or addItem throws.
            target.endBatch();
        }

        Toast.makeText(context, R.string.list_import_success, Toast.LENGTH_SHORT).show();
        refresher.onDismiss();
    }

    /**
     * Runs on the worker thread and does not touch the list; the list is changed only by the
     * returned Runnable once the handler runs it.
     */
    public Runnable prepareImport(final LoadingDialog dialog, final boolean shouldClear) {
        final ImportOptions opt = ImportOptions.readOptions(anchorView);
        if (opt == null) {
            return failureRunnable;
        }
        File file = ImportExportDialog.resolveSafeFile(opt.name);
        if (file == null) {
            return failureRunnable;
        }
        if (!file.exists()) {
            return failureRunnable;
        }
        String contents = AppUtils.readText(file);
        if(contents == null) {
            return failureRunnable;
        }

        final ImportParser.ImportResult result = ImportParser.parseImport(opt, contents, dialog, host);

        return new Runnable() {
            @Override
            public void run() {
                applyResult(result, shouldClear, opt);
            }
        };
    }

    @Override
    public void onResult(boolean ok) {
        if (ok) {
            startImport(false);
        }
    }

    public void runImport(final LoadingDialog dialog, final boolean shouldClear) {
        try {
            // The finally block posts the dismiss even if prepareImport throws. Because it is
            // posted second, the handler applies the result before dismissing the dialog.
            dialog.getHandler().post(prepareImport(dialog, shouldClear));
        } finally {
            dialog.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    dialog.getDialog().dismiss();
                }
            });
        }
    }

    public void startImport(final boolean shouldClear) {
        final LoadingDialog dialog = LoadingDialog.create(context, formatter);
        dialog.getDialog().show();
        // File reading and parsing happen off the thread that called startImport, after the dialog
        // is already showing.
        new Thread() {
            @Override
            public void run() {
                runImport(dialog, shouldClear);
            }
        }.start();
    }

    @Override
    public void onClick(View view) {
        if(view == null) {
            showFailure();
            return;
        }
        // The append button or an empty target skips confirmation and passes true, which keeps
        // entries. Confirmation leads through onResult to startImport(false), which clears.
        boolean append = view.getId() == R.id.list_import_append;
        if (target.isEmpty() || append) {
            startImport(true);
        } else {
            ConfirmDialogs.confirm(context, R.string.list_imp_clear_text, R.string.list_imp_clear_title, this).show();
        }
    }
}
