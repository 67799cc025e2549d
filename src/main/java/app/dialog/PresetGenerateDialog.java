/*
 * Lets the user pick a preset kanji-set kind from a spinner, then builds that set in a background
 * ProgressTask and registers it with the KanjiSetCatalog. The spinner position chooses the
 * classifier, and the task itself is passed down as the progress listener for set building. The
 * task is given failure, success and progress string resources, and its accept step decides which
 * outcome applies.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.melnofen.akebifree.R;

import app.dict.loader.NativeDictionary;
import app.handwriting.ServiceProvider;
import app.kanji.set.KanjiSet;
import app.kanji.set.KanjiSetCatalog;
import app.ui.ViewHelper;
import app.util.ValueListener;

public class PresetGenerateDialog {
    public static void showPresetDialog(final Context context) {
        final View v = View.inflate(context, R.layout.generate_preset_dialog, null);
        v.setBackgroundColor(ViewHelper.getWhiteColor());

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.sets_generate);
        b.setView(v);
        b.setPositiveButton(R.string.sets_generate_preset_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                generatePreset(context, v);
            }
        });

        b.create().show();
    }

    /**
     * Spinner positions 0, 1 and 2 map to jlptSet, jouyouSet and jlptOldSet. Any other position
     * returns null, which accept then treats as failure.
     */
    private static KanjiSet createPresetSet(Context context, NativeDictionary dictionary, int index, ValueListener p) {
        KanjiSetCatalog.KanjiSetClassifier classifier = null;
        switch (index) {
            case 0: classifier = KanjiSetCatalog.jlptSet; break;
            case 1: classifier = KanjiSetCatalog.jouyouSet; break;
            case 2: classifier = KanjiSetCatalog.jlptOldSet; break;
            default: return null;
        }
        return KanjiSetCatalog.buildSets(context, dictionary, p, classifier);
    }

    /**
     * The spinner position is read on the UI thread before the task starts, so the background work
     * never touches the view. Returns false without starting anything when the dictionary, catalog
     * or spinner is missing; the click handler ignores the result.
     */
    private static boolean generatePreset(final Context context, final View v) {
        final NativeDictionary dictionary = ServiceProvider.getEngine(context);
        final KanjiSetCatalog catalog = ServiceProvider.getSymbols(context);
        final Spinner t = (Spinner) v.findViewById(R.id.generate_preset_dialog_spinner);
        if (dictionary == null || catalog == null || t == null) return false;
        final int position = t.getSelectedItemPosition();

        final ProgressTask<Void, KanjiSet> progress = new ProgressTask<Void, KanjiSet> (context, R.string.sets_generate_preset_dialog_failed,
                R.string.sets_generate_preset_dialog_success, R.string.sets_generating) {
            @Override
            protected KanjiSet doInBackground(Void[] params) {
                return createPresetSet(context, dictionary, position, this);
            }

            @Override
            protected boolean accept(KanjiSet output) {
                if (output == null) return false;
                catalog.register(output);
                return true;
            }
        };
        // Returns true once the task has been started, not when generation finishes.
        progress.execute();
        return true;
    }


}
