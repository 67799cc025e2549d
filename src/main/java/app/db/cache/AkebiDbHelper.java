/*
 * Opens the Akebi.db SQLite file through the generated DAO open helper and brings older schemas up
 * to date one step at a time.
 */
package app.db.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.melnofen.akebimodel.dao.AnkiDeckRefDao;
import com.melnofen.akebimodel.dao.DaoMaster;
import com.melnofen.akebimodel.dao.HandwritingSampleDao;

public final class AkebiDbHelper extends DaoMaster.DatabaseOpenHelper {
	public AkebiDbHelper(Context context) {
		super(context, "Akebi.db", null);
	}

	@Override
	public void onOpen(SQLiteDatabase sqLiteDatabase) {
		int version = sqLiteDatabase.getVersion();
		super.onOpen(sqLiteDatabase);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step sets oldVersion to the next value so the following if also runs; a database at
		// 1000 gets both tables created and then the MODEL_TAGS column added in a single call.
		if (oldVersion == 1000) {
			// The true flag makes createTable skip a table that already exists.
			HandwritingSampleDao.createTable(db, true);
			oldVersion = 2000;
		}
		if (oldVersion == 2000) {
			AnkiDeckRefDao.createTable(db, true);
			oldVersion = 3000;
		}
		// Adds MODEL_TAGS to AnkiDeckRef.
		if (oldVersion == 3000) {
			try {
				db.execSQL("ALTER TABLE \"AnkiDeckRef\" ADD COLUMN \"MODEL_TAGS\" "
						+ "TEXT NOT NULL DEFAULT \"Akebi\";");
			} catch (SQLiteException e) {
				// The column already exists.
				if (!e.getMessage().contains("duplicate column name")) throw e;
			}
		}
	}
}
