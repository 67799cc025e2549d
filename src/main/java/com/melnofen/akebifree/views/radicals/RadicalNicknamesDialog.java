/*
 * Builds and shows a dialog for editing the nicknames of one radical. showDialog takes the
 * radical's text from the dictionary index layouts and uses it both in the title and as the key
 * into the nickname cache. It copies the stored nicknames into a list that the editable list's
 * adapter works on. The Save handler writes that same list back under the same key. Only the Save
 * button writes, so closing the dialog any other way leaves the stored nicknames unchanged.
 */
package com.melnofen.akebifree.views.radicals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.EditableStringAdapter;
import app.tutorial.HelpContent;
import app.tutorial.HelpDialog;
import app.ui.ViewHelper;
import app.dict.loader.DictionarySession;
import app.nickname.cache.RadicalNicknameCache;
import app.util.ViewUtils;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.DividerView;
import com.melnofen.akebifree.views.holo.EditableList;

import java.util.ArrayList;
import java.util.Set;

public class RadicalNicknamesDialog {

    /**
     * The title text gets layout weight 1, so it takes the spare width and the 32dp help button
     * sits at the right end of the row.
     */
    private static LinearLayout createHeader(final Context context) {
        final LinearLayout header = new LinearLayout(context);

        header.setOrientation(LinearLayout.HORIZONTAL);
        
        final TextView textView = new TextView(context);
        textView.setText(context.getResources().getString(R.string.radical_dialog_radical_nicknames));
        textView.setTextSize(18);
        textView.setPadding(ViewUtils.dpToPx(4, context), 0, 0, 0);
        textView.setTextColor(context.getResources().getColor(R.color.text_colour));
        
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        header.addView(textView, layoutParams);
        
        final ImageView button = ViewHelper.addIconButton(context, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                HelpDialog.showHelpDialog(context, HelpContent.HelpPage.RadicalNicknames);
            }
        }, R.drawable.help, ViewUtils.dpToPx(32, context), header);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        final int padding = ViewUtils.dpToPx(4, context);
        // Adds 4dp of padding on every side on top of the button's own padding; with CENTER_INSIDE
        // this shrinks the drawn icon within the button.
        button.setPadding(button.getPaddingLeft()+padding, button.getPaddingTop()+padding, button.getPaddingRight()+padding, button.getPaddingBottom()+padding);
        
        return header;
    }
    
    /**
     * index is a position in the dictionary index's layout list, not a character code.
     */
    public static void showDialog(final Context context, final DictionarySession dictionary, final int index) {
        
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String radical = dictionary.getDictionary().getIndex().getLayouts().getItem(index).getText();
        builder.setCustomTitle(ViewHelper.buildWhiteTextView(context, radical+" "+context.getResources().getString(R.string.radical_dialog_radical)));
        
        // The dialog panel
        final LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(ViewHelper.getWhiteColor());
        panel.addView(createHeader(context));

        panel.addView(DividerView.create(context));

        // The result is used as the nickname store for both reading and saving.
        final RadicalNicknameCache cache = dictionary.getUserData().getHistoryStore();
        final Set<String> list = cache.getNicknames(radical);

        // A null result means no nicknames yet and gives an empty list; otherwise the set is
        // copied into an ArrayList so the adapter has an ordered, mutable list.
        final ArrayList<String> data;
        if (list == null) {
            data = new ArrayList<String>();
        } else {
            data = new ArrayList<String>(list);
        }
        
        final EditableList editor = new EditableList(context);
        final EditableStringAdapter adapter = new EditableStringAdapter(data);
        editor.setAdapter(adapter);
        panel.addView(editor, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // The extra EditText is hidden with GONE, so it takes no space in the panel.
        final EditText dummy = new EditText(context);
        dummy.setVisibility(View.GONE);
        panel.addView(dummy);

        final int padding = ViewUtils.dpToPx(8, context);
        panel.setPadding(padding, padding, padding, padding);
        // Wraps the panel in a ScrollView so a long nickname list stays reachable.
        final ScrollView scrollView = new ScrollView(context);
        scrollView.addView(panel);
        builder.setView(scrollView);
        builder.setNeutralButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // data is the same list the adapter edits, so whatever the list editor changed is
                // saved here; the save runs even when nothing changed, and only the toast depends
                // on isDirty.
                cache.setNicknames(radical, data);
                if (editor.isDirty()) {
                    Toast.makeText(context, R.string.radical_dialog_saved, Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        
        builder.create().show();
        
    }
}
