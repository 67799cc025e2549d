/*
 * Asks for a flashcard ordering, a question mode and whether to include hidden entries, then
 * starts FlashcardActivity for the given word lists. The controls are prefilled from the
 * SettingsStore returned by ServiceProvider.getTokenizer. The choices are saved back before
 * launching, so the next dialog opens with them. Spinner positions are stored and passed on as
 * plain indexes, so each value's meaning depends on the item order in the layout's spinners.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.flashcards.FlashcardActivity;

import app.handwriting.ServiceProvider;
import app.settings2.SettingsStore;
import app.settings2.setting.SettingKeys;
import app.ui.ViewHelper;
import app.wordlist.WordList;

public class FlashcardOrderDialog {
    /**
     * Wraps the single list in a one-element array so both entry points share one dialog path.
     */
    public static void showFlashcardDialogForCard(Context context, WordList card) {
        showFlashcardDialog(context, new WordList[]{card});
    }

    public static void showFlashcardDialog(final Context context, final WordList[] lists) {
        final SettingsStore settings = ServiceProvider.getTokenizer(context);

        View v = View.inflate(context, R.layout.flashcards_dialog, null);
        final Spinner orderMode = (Spinner) v.findViewById(R.id.list_flashcard_ordering);
        final Spinner questionMode = (Spinner) v.findViewById(R.id.list_flashcard_question);
        final CheckBox includeHidden = (CheckBox) v.findViewById(R.id.list_flashcard_show_hidden);

        // Set spinners to saved values
        if (settings != null) {
            selectSpinnerItem(orderMode, settings.get(SettingKeys.flashcardOrderMode));
            selectSpinnerItem(questionMode, settings.get(SettingKeys.flashcardQuestionMode));
            includeHidden.setChecked(settings.get(SettingKeys.flashcardShowHidden));
        }

        v.setBackgroundColor(ViewHelper.getWhiteColor());

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.list_flashcards);
        b.setView(v);
        b.setPositiveButton(R.string.list_gogogo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Values are read when the button is clicked, so the user's latest changes are
                // what get saved and passed to the activity.
                int orderSelection = orderMode.getSelectedItemPosition();
                int questionSelection = questionMode.getSelectedItemPosition();
                boolean showHidden = includeHidden.isChecked();
                if (settings != null) {
                    settings.set(SettingKeys.flashcardOrderMode, orderSelection);
                    settings.set(SettingKeys.flashcardQuestionMode, questionSelection);
                    // Remember include hidden for next time
                    settings.set(SettingKeys.flashcardShowHidden, showHidden);
                }
                Intent intent = FlashcardActivity.createIntent(context, lists, orderSelection, questionSelection, showHidden);
                context.startActivity(intent);
            }
        });
        b.create().show();
    }

    /**
     * A negative saved index, or one past the adapter's end (for example 5 when the spinner has 3
     * items), is ignored and the spinner keeps its default.
     */
    private static void selectSpinnerItem(Spinner spinner, int selection) {
        if (selection >= 0 && selection < spinner.getAdapter().getCount()) spinner.setSelection(selection);
    }
}
