/*
 * Persists raw handwriting sample bytes through a generated DAO and exposes them to the UI as a
 * cursor loader over the id and sample columns. Writes can be grouped by calling beginTransaction,
 * then the inserts or deletes, then setSuccessful, then endTransaction.
 */
package app.main.core.store.handwriting;

import android.content.Context;
import android.database.Cursor;

import app.backup.SqliteCursorLoader;
import app.db.cache.Repository;

import androidx.loader.content.Loader;

import com.melnofen.akebimodel.dao.HandwritingSample;
import com.melnofen.akebimodel.dao.HandwritingSampleDao;

public final class HandwritingSampleStore implements Repository {
    /**
     * Projection for createLoader, taken from the DAO's column names so it follows the generated
     * schema.
     */
    public static final String[] COLUMNS = new String[] {
            HandwritingSampleDao.Properties.Id.columnName,
            HandwritingSampleDao.Properties.Sample.columnName
    };

    private final HandwritingSampleDao dao;
    public HandwritingSampleStore(HandwritingSampleDao dao) {
        this.dao = dao;
    }

    public Loader<Cursor> createLoader(Context context) {
        return new SqliteCursorLoader(context, dao.getDatabase(),
                "HandwritingSample", COLUMNS, null, null, null);
    }

    /**
     * Pair with endTransaction. As with Android SQLite, the work is kept only if setSuccessful
     * ran before the end.
     */
    public void beginTransaction() {
        dao.getDatabase().beginTransaction();
    }

    public void deleteById(long localId) {
        dao.deleteByKey(localId);
    }

    public void insert(byte[] raw) {
        HandwritingSample h = new HandwritingSample();
        h.setData(raw);
        dao.insert(h);
    }

    public void endTransaction() {
        dao.getDatabase().endTransaction();
    }

    /**
     * Call this inside the open transaction after the last write and before endTransaction.
     */
    public void setSuccessful() {
        dao.getDatabase().setTransactionSuccessful();
    }
}
