/*
 * Shows a dialog for choosing a tag. A spinner lists a custom-name entry first, followed by the
 * sorted titles from the SchemaIndex returned by ServiceProvider.getRecords. The current value
 * preselects its matching title, or fills the name field when it is not a TagValue. OK and Cancel
 * share one listener, which builds either a Text from the typed name or the TagValue whose title
 * matches the chosen entry. It passes that result to the callback, with ok true only for the
 * positive button. If getRecords returns null, nothing is shown and the callback is never called.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.melnofen.akebifree.R;

import java.util.Arrays;

import app.ui.model.Titled;
import app.data.ref.Text;
import app.cache.view.SchemaIndex;
import app.cache.view.TagValue;
import app.handwriting.ServiceProvider;
import app.ui.ViewHelper;

public class TagPickerDialog {

    /**
     * ok is false on Cancel; result is null, with ok false, when the chosen title matched no
     * record.
     */
    public interface Callback {
        void onResult(boolean ok, Titled result);
    }

    /**
     * current must not be null, because both branches below call getTitle on it.
     */
    public static void show(final Context context, String title, final Callback callback, Titled current) {

        // grab tags
        final SchemaIndex records = ServiceProvider.getRecords(context);
        if (records == null) return;

        // build our picker dialog
        final EditText nameEdit = new EditText(context);
        nameEdit.setSingleLine(true);

        final Spinner select = new Spinner(context);
        ArrayAdapter<String> items = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, buildChoices(records, context));
        items.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        select.setAdapter(items);
        select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only position 0, the custom entry, shows the name field.
                nameEdit.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                nameEdit.setVisibility(View.GONE);
            }
        });

        // The search starts at 1 to skip the custom entry. It matches by title string, so a
        // TagValue whose title is not listed leaves the selection unchanged and the name field
        // empty.
        if(current instanceof TagValue) {
            String currentName = current.getTitle();
            int itemCount = select.getCount();
            for(int i = 1; i < itemCount; i++) {
                Object tag = select.getItemAtPosition(i);
                if(currentName.equals(tag)) {
                    select.setSelection(i);
                    break;
                }
            }
        } else {
            select.setSelection(0);
            nameEdit.setText(current.getTitle());
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(ViewHelper.getWhiteColor());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(select);
        layout.addView(nameEdit);

        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Titled result = null;
                // The spinner holds only title strings, so the chosen string is mapped back to a
                // TagValue by a linear scan in records order. With duplicate titles, the first
                // record wins, whatever its sorted position.
                if(select.getSelectedItemPosition() == 0) {
                    String name = nameEdit.getText().toString();
                    result = new Text(name);
                } else {
                    String name = (String)select.getSelectedItem();
                    int count = records.size();
                    for(int i = 0; i < count; i++) {
                        TagValue index = records.getIndex(i);
                        if(index.getTitle().equals(name)) {
                            result = index;
                            break;
                        }
                    }
                }

                // The result is resolved for Cancel as well, but ok can be true only when a result
                // exists and the positive button was pressed.
                if (result == null) {
                    callback.onResult(false, null);
                } else {
                    callback.onResult(which == DialogInterface.BUTTON_POSITIVE, result);
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.dialog_ok, onClick);
        builder.setNegativeButton(R.string.dialog_cancel, onClick);
        builder.setTitle(title);
        builder.setView(layout);
        builder.show();
    }

    private static String[] buildChoices(SchemaIndex records, Context context) {
        int entries = records.size();
        // The array is one longer than records: slot 0 holds the custom label, and sorting from
        // index 1 keeps it first. For example, titles "b" and "a" give [custom, "a", "b"].
        String[] out = new String[entries + 1];
        out[0] = context.getString(R.string.word_edit_custom_tag);
        for(int i = 0; i < entries; i++) {
            out[i + 1] = records.getIndex(i).getTitle();
        }
        Arrays.sort(out, 1, out.length);
        return out;
    }

}
