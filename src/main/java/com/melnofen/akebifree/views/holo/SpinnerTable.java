/*
 * Two-column grid of labelled spinners. populate rebuilds it with one row per field name: a
 * wrapped label on the left and, on the right, a spinner that uses the shared adapter and is
 * preselected from currentValues. getFields and getValues then report the names and the currently
 * selected adapter items in the same row order. getValues reads the spinner array, so populate
 * must have run first.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import app.util.ViewUtils;

@SuppressWarnings("deprecation")
public class SpinnerTable extends GridLayout
{
    private Spinner[] spinners;
    private String[] fields;

    public SpinnerTable(Context context) {
        super(context);
        init();
    }

    public SpinnerTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpinnerTable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        setColumnCount(2);
    }

    public void populate(String[] fieldNames, SpinnerAdapter adapter,
            int[] currentValues)
    {
        final int INSET = ViewUtils.dpToPx(8, getContext());
        final int LABEL_WIDTH = ViewUtils.dpToPx(96, getContext());

        // Old rows are cleared before the argument check, so a call that throws still leaves the
        // table empty.
        spinners = null;
        removeAllViews();

        fields = fieldNames;
        if (fieldNames == null || adapter == null) throw new IllegalArgumentException();
        
        int nFields = fieldNames.length;
        // Row i of the grid holds field i.
        setRowCount(nFields);

        spinners = new Spinner[nFields];

        for (int i = 0; i < nFields; ++i)
        {
            GridLayout.LayoutParams labelOptions = new GridLayout.LayoutParams();
            labelOptions.columnSpec = GridLayout.spec(0, 1, GridLayout.LEFT);
            // Label and spinner both use BASELINE row alignment so their text lines up within a
            // row.
            labelOptions.rowSpec = GridLayout.spec(i, 1, GridLayout.BASELINE);
            labelOptions.setMargins(0, INSET, INSET, 0);

            GridLayout.LayoutParams spinnerOptions = new GridLayout.LayoutParams();
            // A width of 0 with FILL in column 1 lets the spinner take whatever width the label
            // column leaves.
            spinnerOptions.width = 0;
            spinnerOptions.columnSpec = GridLayout.spec(1, 1, GridLayout.FILL);
            spinnerOptions.rowSpec = GridLayout.spec(i, 1, GridLayout.BASELINE);
            spinnerOptions.setMargins(INSET, INSET, 0, 0);

            TextView label = new TextView(getContext());
            label.setText(fieldNames[i]);
            // Labels wrap to at most 4 lines within 96dp instead of widening the first column.
            label.setMaxLines(4);
            label.setMaxWidth(LABEL_WIDTH);
            SpinnerTable.this.addView(label, labelOptions);

            Spinner spin = new Spinner(getContext());
            spin.setMinimumWidth(LABEL_WIDTH);
            spin.setAdapter(adapter);
            // currentValues must have at least as many entries as fieldNames; false selects
            // without animating.
            spin.setSelection(currentValues[i], false);
            SpinnerTable.this.addView(spin, spinnerOptions);
            
            spinners[i] = spin;
        }
    }
    
    public String[] getFields() {
        return fields;
    }
    
    public Object[] getValues()
    {
        Object[] outVal = new Object[spinners.length];
        for (int i = 0; i < spinners.length; ++i) {
            // Stores the adapter item, not its position; a spinner with nothing selected yields
            // null.
            outVal[i] = spinners[i].getSelectedItem();
        }
        return outVal;
    }
}
