/*
 * Stores search history through a DAO: each entry saves its timestamp, a serialized search term
 * and an optional serialized reference as byte arrays. queryHistory returns a cursor loader over
 * the SearchHistory table, newest first, limited to the columns array. The transaction methods
 * operate on the DAO's database, so batches follow the usual SQLite order of begin, mark
 * successful, then end.
 */
package app.history;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.backup.SqliteCursorLoader;
import app.data.ref.BaseRef;
import app.db.cache.Repository;
import app.lookup.Term;

import androidx.loader.content.Loader;

import com.melnofen.akebimodel.dao.CacheRecord;
import com.melnofen.akebimodel.dao.SearchHistoryDao;

import search.bundle.Serializer;

import java.util.Date;

public final class SearchHistoryStore implements Repository {
   /**
    * Order is id, date, query, reference; this is the projection used by queryHistory.
    */
   public static final String[] columns = new String[]{SearchHistoryDao.Properties.Id.columnName, SearchHistoryDao.Properties.Date.columnName, SearchHistoryDao.Properties.Query.columnName, SearchHistoryDao.Properties.Reference.columnName};
   private final SearchHistoryDao historyDao;

   public SearchHistoryStore(SearchHistoryDao historyDao) {
      this.historyDao = historyDao;
   }

   public Loader<Cursor> queryHistory(Context context) {
      SQLiteDatabase database = this.historyDao.getDatabase();
      String[] projection = columns;
      StringBuilder orderBy = new StringBuilder();
      orderBy.append(SearchHistoryDao.Properties.Date.columnName);
      orderBy.append(" DESC");
      // No selection or arguments, so every history row is loaded; only the ordering is set.
      return new SqliteCursorLoader(context, database, "SearchHistory", projection, (String)null, (String[])null, orderBy.toString());
   }

   public CacheRecord getEntry(long id) {
      return this.historyDao.load(id);
   }

   public void beginTransaction() {
      this.historyDao.getDatabase().beginTransaction();
   }

   public void addHistory(Term term, BaseRef reference) {
      this.addHistoryAt(new Date(), term, reference);
   }

   /**
    * A null reference is stored as an empty byte array, so readers see a zero-length value rather
    * than a null column.
    */
   public void addHistoryAt(Date date, Term term, BaseRef reference) {
      byte[] query = Serializer.encode(term);
      byte[] referenceBytes;
      if(reference == null) {
         referenceBytes = new byte[0];
      } else {
         referenceBytes = Serializer.encode(reference);
      }

      CacheRecord record = new CacheRecord();
      record.setModified(date);
      record.setPreview(query);
      record.setData(referenceBytes);
      this.historyDao.insert(record);
   }

   public void clearHistory() {
      this.historyDao.deleteAll();
   }

   public void deleteEntry(long id) {
      this.historyDao.deleteByKey(Long.valueOf(id));
   }

   /**
    * Changes since beginTransaction are committed only if setTransactionSuccessful was called in
    * between; otherwise they are rolled back.
    */
   public void endTransaction() {
      this.historyDao.getDatabase().endTransaction();
   }

   public void setTransactionSuccessful() {
      this.historyDao.getDatabase().setTransactionSuccessful();
   }
}
