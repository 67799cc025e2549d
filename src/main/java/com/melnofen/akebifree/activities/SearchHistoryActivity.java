/*
 * Shows the stored search history: a cursor loader queries the history store, HistoryAdapter binds
 * each row (query text, its kana display form, an optional previously chosen result, and a day
 * header where the date differs from the row above), and reload restarts the loader on resume,
 * after deleting and after clearing. Row taps reopen the search with the stored query blob, while
 * long presses build a set of selected row ids that drives a contextual action mode offering
 * delete and, for a single row, an info dialog. Selection lives in selectedIds and is reapplied to
 * each row at bind time. todayStartMillis is recomputed whenever a loader is created, and day
 * headers are measured against it.
 */
package com.melnofen.akebifree.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.cursoradapter.widget.ResourceCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import search.bundle.ResultCodec;
import search.bundle.Serializer;
import app.ui.model.Selection;
import app.data.ref.BaseRef;
import app.data.ref.RefException;
import app.dict.loader.DictionarySession;
import app.lookup.QueryChar;
import app.lookup.Term;
import app.history.SearchHistoryStore;
import app.word.cache.WordManager;
import app.handwriting.ServiceProvider;
import app.dialog.ConfirmDialogs;
import app.adapter.RubyTextHelper;
import app.util.AppUtils;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.search.SearchActivity;
import com.melnofen.akebifree.activities.wordview.WordViewActivity;
import com.melnofen.akebifree.views.CheckableBackground;
import com.melnofen.akebifree.views.CheckableLinearLayout;
import com.melnofen.akebifree.views.holo.LoadingView;
import com.melnofen.akebimodel.dao.CacheRecord;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;

public class SearchHistoryActivity extends WordViewActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        RubyTextHelper.RubyClickListener, MenuItem.OnMenuItemClickListener {

    /**
     * Per-row tag: the serialized query blob used to relaunch the search and the row id used for
     * selection and deletion.
     */
    private class RowTag {
        public final byte[] blob;
        public final long id;

        private RowTag(byte[] blob, long id) {
            this.blob = blob;
            this.id = id;
        }
    }

    /**
     * Contextual menu for selected rows; whenever it is destroyed, including when the user closes
     * it, the selection is cleared.
     */
    ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            clearSelection();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Nothing is updated here; the info item's visibility is set in updateActionMode.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            switch(id) {
            case R.id.search_history_cab_delete:
                deleteSelected();
                return true;
            case R.id.search_history_cab_info:
                showInfoDialog();
                return true;
            }
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.search_history_cab, menu);
            return true;
        }
    };

    /**
     * Starts the action mode when the first row is selected and ends it when the selection
     * empties; while active, the info item is visible only for exactly one selected row, so two
     * selected rows hide it.
     */
    private void updateActionMode() {
        boolean toolbarActive = selectedIds.size() != 0;
        if(!toolbarActive) {
            if(actionMode != null) {
                ActionMode m = actionMode;
                // The field is cleared before finish() because finishing leads to
                // onDestroyActionMode, which runs clearSelection and so this method again; with
                // the field already null that nested call does nothing.
                actionMode = null;
                m.finish();
            }
        } else {
            // startSupportActionMode may return null, so the menu is touched only when a mode
            // exists.
            if(actionMode == null) actionMode = startSupportActionMode(actionModeCallback);
            if(actionMode != null) {
                Menu m = actionMode.getMenu();
                if(m != null) {
                    m.findItem(R.id.search_history_cab_info).setVisible(selectedIds.size() == 1);
                }
            }
        }
    }

    /**
     * Uses the first selected id, which is the only one when the info item is visible; shows that
     * entry's modified time in the default date-time format, and does nothing if the store has no
     * entry for the id.
     */
    private void showInfoDialog() {
        if(selectedIds.size() == 0) return;
        long id = selectedIds.iterator().next();
        String fmt = getString(R.string.search_history_info_text);

        CacheRecord info = historyDao.getEntry(id);
        if(info == null) return;

        DateFormat f = SimpleDateFormat.getDateTimeInstance();
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.search_history_info_title);
        b.setMessage(String.format(fmt, f.format(info.getModified())));
        b.show();
    }

    ActionMode actionMode;

    private SearchHistoryStore historyDao;
    private ListView listView;
    private LoadingView loadingView;
    private MenuItem clearMenuItem;
    private HistoryAdapter adapter;
    private WordManager parseContext;
    /**
     * Colours passed to the ruby renderer for a row's chosen result; set in onCreate.
     */
    int accentColour;
    int textColor;

    /**
     * Created in createContentView and reused both to find the start of today and to get weekday
     * names for headers.
     */
    private GregorianCalendar calendar;
    /**
     * Local midnight at the start of the current day, refreshed each time a loader is created so
     * headers follow the date after a reload.
     */
    private long todayStartMillis;
    private String yesterdayLabel;
    private String olderLabel;

    /**
     * The clear item is shown only when the loaded history has at least one row; called from both
     * menu creation and load completion because either can happen first.
     */
    private void updateClearItem() {
        if(clearMenuItem != null) {
            clearMenuItem.setVisible(adapter != null && adapter.getCount() != 0);
        }
    }

    /**
     * Ids of selected history rows; they survive cursor reloads and rebinds until cleared.
     */
    HashSet<Long> selectedIds = new HashSet<Long>();

    private long daysAgo(long timestamp) {
        long tsStart = todayStartMillis;
        // number of calendar days between the timestamp and the start of today, rounded up (0 = today)
        long tmp1 = tsStart - timestamp + 60L * 60 * 24 * 1000;
        // Worked with day length D: a timestamp 5 h after today's start gives (D - 5h - 1) / D =
        // 0; one exactly at today's start gives (D - 1) / D = 0; one 1 ms before it gives D / D =
        // 1; the start of yesterday gives (2D - 1) / D = 1.
        long tmp2 = tmp1 - 1;
        return tmp2 / (1000L * 60 * 60 * 24);
    }

    /**
     * Flips one row's membership in the selection, updates its checked look, and starts or ends
     * the action mode as needed.
     */
    private void toggleSelection(CheckableLinearLayout v) {
        long id = ((RowTag)v.getTag()).id;
        if(selectedIds.contains(id)) selectedIds.remove(id);
        else selectedIds.add(id);
        syncRowChecked(v);
        updateActionMode();
    }

    /**
     * Checked state comes only from selectedIds, so a row view reused for another position shows
     * the right state after rebinding.
     */
    private void syncRowChecked(CheckableLinearLayout v) {
        long id = ((RowTag)v.getTag()).id;
        boolean selected = selectedIds.contains(id);
        v.setChecked(selected);
    }


    /**
     * Empties the selection, rebinds visible rows so none stay checked, and ends the action mode
     * if it is still running.
     */
    private void clearSelection() {
        selectedIds.clear();
        adapter.notifyDataSetChanged();
        updateActionMode();
    }

    /**
     * Every selected id is deleted inside one store transaction, marked successful only after all
     * deletes returned; endTransaction runs in finally either way. Then the selection and action
     * mode are cleared and the list reloaded.
     */
    private void deleteSelected() {
        historyDao.beginTransaction();
        try {
            for(Long id : selectedIds) historyDao.deleteEntry(id);
            historyDao.setTransactionSuccessful();
        } finally {
            historyDao.endTransaction();
        }
        clearSelection();
        reload();
    }

    View.OnLongClickListener rowLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            toggleSelection((CheckableLinearLayout)v);
            return true;
        }
    };

    private class HistoryAdapter extends ResourceCursorAdapter {

        public HistoryAdapter(Context context, int resource, Cursor c) {
            super(context, resource, c, false);
        }

        /**
         * Reads the timestamp in column 1 for the current row and the row above, stepping the
         * cursor back and then forward so the caller's position is unchanged. No header for the
         * first row or when both fall on the same day; otherwise 1 day ago gives the yesterday
         * label, other values under 7 give the row's weekday name, and 7 to 13 gives the older
         * label only when the row above is under 7. Example: current 9 days, above 5 gives the
         * older label; current 10, above 8 gives none.
         */
        private String headerFor(Cursor c) {
            long now = c.getLong(1);
            c.moveToPrevious();
            // For the first row moveToPrevious goes before the first position, so the cursor is
            // moved back and no header is shown.
            if(c.isBeforeFirst()) {
                c.moveToNext();
                return null;
            }
            long prev = c.getLong(1);
            c.moveToNext();

            long nowDays = daysAgo(now);
            long prevDays = daysAgo(prev);
            if(nowDays == prevDays) return null;

            if(nowDays == 1) return yesterdayLabel;
            if(nowDays < 7) {
                calendar.setTimeInMillis(now);
                return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
            }
            if(nowDays < 7 * 2 && prevDays < 7) return olderLabel;
            return null;

        }

        @Override
        public void bindView(View v, Context context, Cursor cursor) {
            TextView timestamp = (TextView)v.findViewById(R.id.search_history_row_time);
            TextView s1 = (TextView)v.findViewById(R.id.search_history_row_raw);
            TextView s2 = (TextView)v.findViewById(R.id.search_history_row_mask);
            TextView selectedItem = (TextView)v.findViewById(R.id.search_history_row_selection);
            LinearLayout selectedItemLayout = (LinearLayout)v.findViewById(R.id.search_history_row_selection_layout);
            CheckableLinearLayout mainLayout = (CheckableLinearLayout)v.findViewById(R.id.search_history_row_main_layout);
            long id = cursor.getLong(0);
            byte[] blob = cursor.getBlob(2);
            byte[] selection = cursor.getBlob(3);
            String header = headerFor(cursor);
            Term term = Serializer.decode(blob, Term.READER);
            String rawText = term.text;
            String kanaText = QueryChar.toDisplayText(term.chars);

            // Listeners, tag and checked state are set on every bind because the row view may have
            // shown another entry before.
            mainLayout.setOnLongClickListener(rowLongClickListener);
            mainLayout.setOnClickListener(rowClickListener);
            mainLayout.setTag(new RowTag(blob, id));
            syncRowChecked(mainLayout);
            // Checked rows get the pink background and unchecked rows a transparent one, since
            // colour 0 has zero alpha.
            mainLayout.setBackgroundDrawable(new CheckableBackground(context, new ColorDrawable(context.getResources().getColor(R.color.mtrl_pink_A200)),
                    new ColorDrawable(0)));
            s1.setText(rawText);
            s2.setText(kanaText);
            if(header != null) {
                timestamp.setVisibility(View.VISIBLE);
                timestamp.setText(AppUtils.underlinedString(header));
            } else {
                timestamp.setVisibility(View.GONE);
                timestamp.setText(null);
            }

            // A chosen result is shown only when column 3 holds bytes that decode and then load
            // against the card store; a RefException from load hides the line instead of failing
            // the row.
            BaseRef ref;
            if(selection == null || selection.length == 0) ref = null;
            else ref = Serializer.decode(selection, ResultCodec.refReader);
            if(selection != null && selection.length != 0) {
                try {
                    ref.load(parseContext);
                } catch(RefException ex) {
                    ref = null;
                }
            }
            if(ref != null) {
                selectedItemLayout.setVisibility(View.VISIBLE);
                SpannableStringBuilder b = new SpannableStringBuilder();
                // Renders the chosen result as ruby text in the accent colour with this activity
                // as the click listener; LinkMovementMethod lets the text's spans respond to taps.
                RubyTextHelper.applyRubyStyled(ref, b, SearchHistoryActivity.this, RubyTextHelper.RubyMode.Normal, false,
                        accentColour, textColor, false);
                selectedItem.setText(b, TextView.BufferType.SPANNABLE);
                selectedItem.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                selectedItemLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Outside action mode a tap opens SearchActivity with the row's query blob in the QUERY_BLOB
     * extra; while the action mode is active a tap toggles selection just like a long press.
     */
    View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RowTag t = (RowTag)v.getTag();
            if(actionMode == null) {
                Intent intent = new Intent(SearchHistoryActivity.this, SearchActivity.class);
                intent.putExtra("QUERY_BLOB", t.blob);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            } else {
                toggleSelection((CheckableLinearLayout)v);
            }
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        todayStartMillis = calendar.getTimeInMillis(); //start of the current day
        return historyDao.queryHistory(SearchHistoryActivity.this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader's data goes away.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        updateClearItem();
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelect(Selection ref) {
        setReference(ref);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_history_actionbar, menu);
        clearMenuItem = menu.findItem(R.id.search_history_ab_clear);
        clearMenuItem.setOnMenuItemClickListener(this);
        updateClearItem();
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        DictionarySession conf = ServiceProvider.provider.getSession(this);
        if(conf == null) {
            // The base class reports the failed load; this screen only closes.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        historyDao = conf.getUserData().getSettingsStore();
        parseContext = conf.getUserData().getCardStore();
        accentColour = getResources().getColor(R.color.cyan_accent_colour);
        // Opaque black: alpha ff, colour 000000.
        textColor = 0xff000000;
        yesterdayLabel = getString(R.string.search_history_yesterday);
        olderLabel = getString(R.string.search_history_older_than_one_week);

        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.search_history));

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId() == R.id.search_history_ab_clear) {
            ConfirmDialogs.confirm(SearchHistoryActivity.this, R.string.search_history_clear_message, R.string.search_history_clear_title, new ConfirmDialogs.ConfirmCallback() {
                @Override
                public void onResult(boolean result) {
                    if(result) {
                        historyDao.clearHistory();
                        reload();
                    }
                }
            }).show();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(BaseActivity2.handleMenuItem(this, item)) return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        reload();
        super.onResume();
    }

    private void reload() {
        // restartLoader drops any previous load for id 0 and calls onCreateLoader again, which
        // also refreshes todayStartMillis.
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    protected View createContentView() {
        calendar = new GregorianCalendar();
        View v = View.inflate(this, R.layout.search_history, null);
        if (historyDao != null) getSupportLoaderManager().initLoader(0, null, this);
        adapter = new HistoryAdapter(this, R.layout.search_history_row, null);
        TextView empty = (TextView)v.findViewById(R.id.search_history_empty);
        listView = (ListView)v.findViewById(R.id.search_history_list);
        loadingView = (LoadingView)v.findViewById(R.id.search_history_loading);
        listView.setEmptyView(empty);
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        return v;
    }
}
