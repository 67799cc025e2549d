/*
 * Runs one SQLiteDatabase query on the loader's background thread and hands the resulting Cursor
 * to the loader framework, caching it between starts. The cached cursor is owned here: it is
 * closed when replaced, when the loader resets, or when a load finishes after cancellation. Each
 * new cursor registers the loader's ForceLoadContentObserver, so a content change makes a started
 * loader query again.
 */
package app.backup;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.os.CancellationSignal;
import androidx.core.os.OperationCanceledException;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

public class SqliteCursorLoader extends AsyncTaskLoader<Cursor> {

    SQLiteDatabase database;
    String table;
    String orderBy;
    String[] columns;
    String selection;
    String[] selectionArgs;

    Cursor cursor;
    final Loader<Cursor>.ForceLoadContentObserver observer = new ForceLoadContentObserver();
    CancellationSignal cancellationSignal;

    public SqliteCursorLoader(Context context, SQLiteDatabase database, String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        super(context);
        this.database = database;
        this.table = table;
        this.orderBy = orderBy;
        this.columns = columns;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    @Override
    public void deliverResult(Cursor data) {
        // Once reset, a late result is closed rather than kept, since nothing will take it.
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }

        Cursor oldCursor = cursor;
        cursor = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        // The old cursor is closed only after the new one is delivered, and not when
        // onStartLoading redelivers the same cursor.
        if (oldCursor != null && oldCursor != data && !oldCursor.isClosed())
            oldCursor.close();
    }

    @Override
    public void onCanceled(Cursor cursor)
    {
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }

    @Override
    protected void onStartLoading() {

        // A cached cursor is redelivered at once; a new query runs only if content changed while
        // stopped or nothing is cached yet.
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void cancelLoadInBackground()
    {
        super.cancelLoadInBackground();
        // Locks on this, like loadInBackground, so the signal is not swapped out while being
        // cancelled.
        synchronized (this) {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        }
    }


    @Override
    public Cursor loadInBackground() {
        synchronized (this) {
            // A load cancelled before it starts throws here instead of querying.
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
            cancellationSignal = new CancellationSignal();
        }
        try {
            Cursor cursor = database.query(table, columns, selection,
                    selectionArgs, null, null, orderBy);
            if (cursor != null) {
                try {
                    // getCount makes the cursor run its query and fill its window on this
                    // background thread; on any runtime failure the cursor is closed before
                    // rethrowing so it does not leak.
                    cursor.getCount();
                    cursor.registerContentObserver(observer);
                } catch (RuntimeException ex) {
                    cursor.close();
                    throw ex;
                }
            }
            return cursor;
        } finally {
            synchronized (this) {
                cancellationSignal = null;
            }
        }
    }
}
