/*
 * Opens the user database, a preference store and a settings store kept in that database, and
 * passes transaction calls through to the database. Closing sets a flag that the getters check;
 * isClosed lets holders such as DictionaryManager notice a closed store and fetch a replacement.
 */
package app.dict.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import app.db.cache.DaoSession;
import app.db.cache.Repository;
import app.settings.PrefStore;
import app.settings2.SettingsStore;
import app.util.ActionCallback;
import app.util.LibraryException;

/**
 * Owns the user database, prefs and settings store. close() shuts the database, and later getters
 * throw.
 */
public class UserDataStore implements ActionCallback, Repository {

    private boolean closed = false;
    @NonNull
    private final DaoSession database;
    @NonNull
    private final PrefStore dataStore;
    @NonNull
    private final SettingsStore statsStore;

    public UserDataStore(@NonNull Context context){
        this.database = new DaoSession(context);
        this.dataStore = new PrefStore(context);
        // The settings store uses the same database session's option DAO, not separate storage.
        this.statsStore = new SettingsStore(this.database.getSession().getOptionDao());
    }

    /**
     * The transaction methods skip the closed check and go straight to the database session.
     */
    public void beginTransaction(){
        this.database.getSession().getDatabase().beginTransaction();
    }

    @Override
    public void close(){
        this.closed = true;
        this.database.close();
    }

    public void endTransaction() {
        this.database.getSession().getDatabase().endTransaction();
    }

    /**
     * Package-private, so only classes in this package reach the DAO session.
     */
    @NonNull
    DaoSession getDatabase() {
        if(this.closed) throw new LibraryException();
        else return this.database;
    }
    
    @NonNull
    public SettingsStore getStatsStore() {
        if(this.closed) throw new LibraryException();
        else return this.statsStore;
    }

    @NonNull
    public PrefStore getDataStore() {
        if(this.closed) throw new LibraryException();
        else return this.dataStore;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Marks the current transaction so that endTransaction keeps its writes.
     */
    public void markTransactionSuccessful() {
        this.database.getSession().getDatabase().setTransactionSuccessful();
    }
}
