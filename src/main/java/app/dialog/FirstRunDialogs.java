/*
 * Shows the first-run welcome dialog and, on a fresh install, a follow-up romaji display dialog,
 * writing the user's choices into the PrefStore returned by ServiceProvider.getLogger. The welcome
 * dialog's two buttons turn analytics, crash upload and handwriting-sample upload on or off
 * together. On an update the flow ends after that choice; on a first install either button then
 * opens the romaji dialog. If no PrefStore is available the choices are dropped, and only
 * declining analytics shows a toast.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.melnofen.akebifree.R;

import app.drops.CrashReporter;
import app.handwriting.ServiceProvider;
import app.prefs.store.Prefs;
import app.prefs.store.SampleUploadMode;
import app.settings.PrefStore;
import app.settings.ScriptMode;
import app.ui.ViewHelper;
import app.util.AppUtils;

public class FirstRunDialogs {
    /**
     * isUpdate changes only the greeting and message texts and whether the romaji dialog follows;
     * both branches wire the same analytics actions to the buttons.
     */
    public static void showFirstRun(final Context context, boolean isUpdate) {
        View v = View.inflate(context, R.layout.first_run, null);
        v.setBackgroundColor(ViewHelper.getWhiteColor());
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.first_run_title);
        if (isUpdate) {
            ((TextView) v.findViewById(R.id.first_run_hello)).setText(AppUtils.htmlFromResource(context, R.string.first_run_hello_upgrade));
            ((TextView) v.findViewById(R.id.first_run_message)).setText(AppUtils.htmlFromResource(context, R.string.first_run_message_upgrade));

            // In the update branch neither button opens the romaji dialog.
            b.setPositiveButton("Sure!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    enableAnalytics(context);
                }
            });
            b.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    disableAnalytics(context);
                }
            });
        } else {
            ((TextView) v.findViewById(R.id.first_run_hello)).setText(AppUtils.htmlFromResource(context, R.string.first_run_hello));
            ((TextView) v.findViewById(R.id.first_run_message)).setText(AppUtils.htmlFromResource(context, R.string.first_run_message));

            // The romaji dialog is opened from the button handler, after the analytics choice has
            // been written, so it appears once this dialog has been answered.
            b.setPositiveButton("Sure!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    enableAnalytics(context);
                    showRomajiSettings(context);
                }
            });
            b.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    disableAnalytics(context);
                    showRomajiSettings(context);
                }
            });
        }
        b.setView(v);
        b.create().show();
    }

    /**
     * Turning analytics off also forces handwriting samples to DontSend. The crash-reporter flag
     * is changed only when the store exists; with a null store nothing is written and a toast
     * reports the failure.
     */
    private static void disableAnalytics(Context context) {
        PrefStore s = ServiceProvider.getLogger(context);
        if (s != null) {
            s.put(Prefs.analyticsEnabled, false);
            CrashReporter.setUploadEnabled(false);
            // Also set sample sending to none
            s.put(Prefs.handwritingSamples, SampleUploadMode.DontSend);
        }
        else Toast.makeText(context, R.string.first_run_analytics_off_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same three settings as disableAnalytics, but samples default to OnlyOnWifi; a null store is
     * ignored without any feedback.
     */
    private static void enableAnalytics(Context context) {
        PrefStore s = ServiceProvider.getLogger(context);
        if (s != null) {
            s.put(Prefs.analyticsEnabled, true);
            CrashReporter.setUploadEnabled(true);
            // Set sample upload on wifi only as default
            s.put(Prefs.handwritingSamples, SampleUploadMode.OnlyOnWifi);
        }
    }

    /**
     * "Yes" applies RomanjiKanaAndKanji and "No" applies KanaAndKanji to the results, word-title
     * and example modes alike, so the three start out matching. Closing the dialog without
     * pressing a button writes nothing.
     */
    private static void showRomajiSettings(final Context context) {
        View v = View.inflate(context, R.layout.first_run_romaji, null);
        v.setBackgroundColor(ViewHelper.getWhiteColor());
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.first_run_romaji_settings_title);
        TextView text = (TextView) v.findViewById(R.id.first_run_romaji_settings_text);
        text.setText(AppUtils.htmlFromResource(context, R.string.first_run_romaji_settings_text));
        b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PrefStore prefs = ServiceProvider.getLogger(context);
                if (prefs != null) {
                    prefs.put(Prefs.romajiModeResults, ScriptMode.RomanjiKanaAndKanji);
                    prefs.put(Prefs.romajiModeWordTitle, ScriptMode.RomanjiKanaAndKanji);
                    prefs.put(Prefs.romajiModeExamples, ScriptMode.RomanjiKanaAndKanji);
                }
            }
        });

        b.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PrefStore prefs = ServiceProvider.getLogger(context);
                if (prefs != null) {
                    prefs.put(Prefs.romajiModeResults, ScriptMode.KanaAndKanji);
                    prefs.put(Prefs.romajiModeWordTitle, ScriptMode.KanaAndKanji);
                    prefs.put(Prefs.romajiModeExamples, ScriptMode.KanaAndKanji);
                }
            }
        });
        b.setView(v);
        b.create().show();
    }
}
