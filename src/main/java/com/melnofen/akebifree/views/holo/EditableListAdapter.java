/*
 * Abstract adapter that shows each element of an observable list as a row with an editable text
 * field and a remove button. Subclasses map items to and from text through getItemText and
 * setItemText. getView fills the field from getItemText and writes each edit back through
 * setItemText, calling notifyDataSetChanged only when that reports a change. The remove button
 * deletes the element at that row's position from source.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.melnofen.akebifree.R;

import app.observable.ObservableArrayAdapter;
import app.observable.ObservableArrayList;

public abstract class EditableListAdapter<T> extends ObservableArrayAdapter<T> {

    public abstract String getItemText(int index);
    /**
     * Returns whether the stored item changed; only a true result makes the row's watcher refresh
     * the adapter.
     */
    public abstract boolean setItemText(int index, String text);

    public EditableListAdapter(Context context, ObservableArrayList<T> source) {
        super(context, R.layout.editable_removable_item, source);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inf = LayoutInflater.from(getContext());
            convertView = inf.inflate(R.layout.text_editable_item, null);
        }

        EditText text = (EditText) convertView.findViewById(R.id.eri_text);
        // Rows are recycled, so the watcher left by an earlier binding is detached before setText;
        // otherwise loading this row's text would write it into the old position.
        TextWatcher oldWatcher = (TextWatcher) text.getTag(R.id.eri_text);
        if (oldWatcher != null)
            text.removeTextChangedListener(oldWatcher);
        text.setText(getItemText(position));

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The previous silent value is saved and restored rather than reset to false, so
                // an enclosing silent section stays in effect.
                boolean oldUpdating = silent;
                silent = true;
                boolean updated = setItemText(position, editable.toString());
                silent = oldUpdating;

                if (updated)
                    notifyDataSetChanged();
            }
        };
        text.addTextChangedListener(watcher);
        // Storing the watcher on the view lets the next getView for this recycled row find and
        // remove it.
        text.setTag(R.id.eri_text, watcher);

        ImageView removeButton = (ImageView) convertView.findViewById(R.id.eri_remove_button);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                source.remove(position);
            }
        });

        return convertView;
    }
}
