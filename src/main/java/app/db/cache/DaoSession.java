package app.db.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.util.ActionCallback;
import app.util.LibraryException;

import com.melnofen.akebimodel.dao.DaoMaster;

/**
 * Owns one writable database opened in the constructor. close() closes it and clears the session,
 * after which getSession throws LibraryException.
 */
public class DaoSession implements ActionCallback {
	private AkebiDbHelper helper;
	private SQLiteDatabase database;

	private DaoMaster master;
	private com.melnofen.akebimodel.dao.DaoSession session;

	public DaoSession(Context context) {
		helper = new AkebiDbHelper(context);
		database = helper.getWritableDatabase();
		master = new DaoMaster(database);
		session = master.newSession();
	}

	public com.melnofen.akebimodel.dao.DaoSession getSession() {
		if (session == null) {
			throw new LibraryException();
		}

		return session;
	}

	@Override
	public void close() {
		database.close();
		helper.close();

		master = null;
		session = null;
	}
}
