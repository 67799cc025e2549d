/*
 * Loads a DictionarySession and its UserDataStore on one background thread, and lets callers block
 * for the result, poll it or subscribe to it. startLoad starts at most one LoaderThread under
 * stateLock and registers listeners. That thread first opens the user data and publishes it, which
 * flushes buffered usage counts and wakes waiters. It then builds the session, records either the
 * session or the failure, and notifies and drops the listeners. isReady waits on loadDone for the
 * requested stage, and reset, taking loadLock before stateLock, waits for a running load and then
 * clears everything so the next call loads afresh.
 */
package app.dict.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.override.error.OverrideException;
import app.override.error.OverrideLoadException;
import app.prefs.store.Pref;
import app.settings2.SettingsStore;
import app.settings2.setting.IntSetting;
import app.settings2.setting.SettingKeys;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class DictionaryManager {

    /**
     * Runs one load, keeping a context only until run begins.
     */
    private class LoaderThread extends Thread {

        private Context appContext;

        public LoaderThread(@NonNull Context context) {
            // The application context is kept instead of the given one, so the thread does not
            // hold a shorter-lived context such as an activity.
            this.appContext = context.getApplicationContext();
        }

        /**
         * Makes the user data visible before the dictionary is built. Listeners are snapshotted
         * under the lock but called after it is released, on this thread, and they stay registered
         * for the final callback.
         */
        private void publish(UserDataStore userDataStore) {
            ArrayList<Listener> listenerListBeforeLoad;
            stateLock.lock();
            try {
                listenerListBeforeLoad = new ArrayList(listeners);
                DictionaryManager.this.userDataStore = userDataStore;
                // flushMetrics asserts that userDataStore is set, so it must follow the assignment
                // above.
                stats.flushMetrics();
                // Wakes threads in isReady(true); threads waiting for the session loop and wait
                // again.
                loadDone.signalAll();
            } finally {
                stateLock.unlock();
            }

            for (int i = 0; i < listenerListBeforeLoad.size(); ++i) {
                listenerListBeforeLoad.get(i).onUserDataLoaded(userDataStore);
            }
        }

        @Override
        public void run() {
            // Held for the whole load, so reset blocks until this load has recorded its result.
            loadLock.lock();
            try {
                long startTime = System.currentTimeMillis();
                Context context = this.appContext;
                if (context == null) throw new AssertionError();
                UserDataStore uvd = null;
                DictionarySession session = null;
                OverrideLoadException exception = null;
                // Drops the reference once it is copied, so the thread no longer holds the
                // context.
                this.appContext = null;
                try {
                    uvd = new UserDataStore(context);
                } catch (Throwable t) {
                    exception = new OverrideLoadException(OverrideLoadException.ErrorCode.UserDataLoadFailed, t);
                }

                long onUserDataLoadedTime = System.currentTimeMillis();
                // The session is attempted only when user data opened, because DictionarySession
                // needs the store; otherwise the exception set above becomes the failure.
                if (uvd != null) {
                    this.publish(uvd);
                    try {
                        session = new DictionarySession(context, uvd);
                    } catch (OverrideLoadException e) {
                        exception = e;
                    } catch (Throwable t) {
                        exception = new OverrideLoadException(OverrideLoadException.ErrorCode.UserDataLoadFailed, t);
                    }
                }
                long onDictionaryLoadedTime = System.currentTimeMillis();
                ArrayList<Listener> listeners;
                stateLock.lock();
                try {
                    // After this step exactly one of session and loadFailure is non-null, which
                    // the fast paths in startLoad, getSession and queueWhenReady rely on.
                    DictionaryManager.this.session = session;
                    DictionaryManager.this.loadFailure = exception;
                    loadDone.signalAll();
                    listeners = new ArrayList(DictionaryManager.this.listeners);
                    // Clearing the set gives each listener one final callback; later startLoad
                    // calls answer directly from the recorded result.
                    DictionaryManager.this.listeners.clear();
                } finally {
                    stateLock.unlock();
                }

                for (int j = 0; j < listeners.size(); j++) {
                    // A listener gets onLoadFailed here even if it already received
                    // onUserDataLoaded from publish.
                    if (exception != null) {
                        listeners.get(j).onLoadFailed(exception);
                    } else {
                        listeners.get(j).onDictionaryLoaded(session);
                    }
                }
            } finally {
                loadLock.unlock();
            }
        }
    }

    /**
     * Buffers usage counts in memory while no user data store is loaded; getStats hands this out
     * only until publish sets the store.
     */
    private class StatsCounter implements UsageListener {

        private int opens = 0;
        private int misses = 0;
        private int commits = 0;
        private int cacheHits = 0;
        private int queries = 0;
        private int updates = 0;
        private int closes = 0;

        /**
         * Read, add, write: a stored 5 plus a buffered 3 stores 8.
         */
        private void addMetric(@NonNull SettingsStore settings, @NonNull IntSetting key, int value) {
            settings.set(key, value + settings.get(key));
        }

        @Override
        public void onRadicalSelection() {
            this.queries += 1;
        }

        @Override
        public synchronized void onPartialMaskSearch() {
            this.cacheHits += 1;
        }

        @Override
        public synchronized void onHandwritingUse() {
            this.misses += 1;
        }

        @Override
        public void onFlashcardUse() {
            this.updates += 1;
        }

        @Override
        public synchronized void onKanjiTest() {
            this.commits += 1;
        }

        @Override
        public synchronized void onImeUse() {
            this.opens += 1;
        }

        @Override
        public void onSearch() {
            this.closes += 1;
        }

        /**
         * Each field goes to a differently named key: opens to imeUses, misses to handwritingUses,
         * commits to kanjiTests, cacheHits to partialMaskSearches, queries to radicalSelections,
         * updates to flashcardUses and closes to searches, and each is zeroed after it is added.
         */
        public synchronized void flushMetrics() {
            UserDataStore store = userDataStore;
            if(store == null) throw new AssertionError();

            SettingsStore statsStore = store.getStatsStore();
            addMetric(statsStore, SettingKeys.imeUses, this.opens);
            this.opens = 0;
            addMetric(statsStore, SettingKeys.handwritingUses, this.misses);
            this.misses = 0;
            addMetric(statsStore, SettingKeys.kanjiTests, this.commits);
            this.commits = 0;
            addMetric(statsStore, SettingKeys.partialMaskSearches, this.cacheHits);
            this.cacheHits = 0;
            addMetric(statsStore, SettingKeys.radicalSelections, this.queries);
            this.queries = 0;
            addMetric(statsStore, SettingKeys.flashcardUses, this.updates);
            this.updates = 0;
            addMetric(statsStore, SettingKeys.searches, this.closes);
            this.closes = 0;
        }
    }

    /**
     * startLoad returns only Loaded, LoadFailed or LoadInProgress.
     */
    public enum LoadState {

        LoaderStarted,
        LoadInProgress,
        Loaded,
        LoadFailed
    }

    /**
     * A listener may first get onUserDataLoaded, then one of onDictionaryLoaded or onLoadFailed.
     */
    public interface Listener {
        void onDictionaryLoaded(@NonNull DictionarySession dictionary);

        void onLoadFailed(@NonNull OverrideException exception);

        void onUserDataLoaded(@NonNull UserDataStore userData);
    }

    /**
     * Runs its runnable only on a successful load and ignores the other callbacks. Equality
     * follows the runnable, so the listener set queues an equal runnable only once.
     */
    private static class RunnableListener implements Listener {

        private Runnable runnable;

        public RunnableListener(@NonNull Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void onDictionaryLoaded(@NonNull DictionarySession dictionary) {
            this.runnable.run();
        }

        @Override
        public void onUserDataLoaded(@NonNull UserDataStore userData) {
        }

        @Override
        public void onLoadFailed(@NonNull OverrideException exception) {
        }

        @Override
        public boolean equals(Object o) {
            boolean eq = this == o;
            if(!eq && o != null && RunnableListener.class == o.getClass()) {
                Runnable other = ((RunnableListener)o).runnable;
                eq = this.runnable == null? other == null : this.runnable.equals(other);
            }

            return eq;
        }

        @Override
        public int hashCode() {
            return this.runnable.hashCode();
        }
    }

    /**
     * Held by LoaderThread.run and by reset, so the two never overlap.
     */
    private final ReentrantLock loadLock = new ReentrantLock();

    /**
     * Guards the listener set and the loader, session, failure and store fields; loadDone is
     * signalled when the store is published and again when the load ends.
     */
    private final ReentrantLock stateLock = new ReentrantLock();
    private final Condition loadDone = this.stateLock.newCondition();
    /**
     * A set, so a listener that is equal to one already registered is added only once.
     */
    private final HashSet<Listener> listeners = new HashSet();
    private LoaderThread loader;
    private OverrideException loadFailure;
    private DictionarySession session;
    private UserDataStore userDataStore;
    private final StatsCounter stats = new StatsCounter();

    /**
     * true waits for the user data stage and false waits for the full session; either way it
     * returns false once a failure is recorded. An unlocked check comes first, then a locked
     * recheck and wait. Example: isReady(true) returns as soon as publish assigns the store,
     * before the session exists. A loader must already have been started.
     */
    private boolean isReady(boolean userDataReady) {
        if (userDataReady) {
            if (this.userDataStore != null) {
                return true;
            }
        } else if (this.session != null) {
            return true;
        }

        if (this.loadFailure != null) {
            return false;
        } else {
            this.stateLock.lock();
            try {
                if (userDataReady ? this.userDataStore != null : this.session != null) {
                    return true;
                } else if (this.loadFailure != null) {
                    return false;
                } else {
                    if (this.loader == null) throw new AssertionError();

                    // The condition is rechecked after every wake, since one signal comes after
                    // each stage and a wait can also return spuriously.
                    while ((userDataReady? this.userDataStore == null: this.session == null) && this.loadFailure == null) {
                        try {
                            // An interrupt is swallowed and the loop keeps waiting.
                            this.loadDone.await();
                        } catch (InterruptedException ignored) {
                        }
                    }

                    return userDataReady ? this.userDataStore != null : this.session != null;
                }
            } finally {
                this.stateLock.unlock();
            }
        }
    }

    /**
     * Starts the load if needed and blocks the caller until it ends; returns null after a failure.
     */
    @Nullable
    public DictionarySession getSession(@NonNull Context context) {
        if (this.session != null) return this.session;
        if (this.loadFailure != null) return null;

        this.startLoad(context, null);
        isReady(false);

        return this.session;
    }

    /**
     * Checks for a recorded result without the lock, then again under it. With a result, the
     * listener is called at once on the caller's thread; otherwise it is queued and the thread is
     * started if none exists.
     */
    @NonNull
    public LoadState startLoad(@NonNull Context context, @Nullable Listener listener) {
        if (this.session != null) {
            if (listener != null) {
                listener.onUserDataLoaded(this.session.getUserData().getUserDataStore());
                listener.onDictionaryLoaded(this.session);
            }

            return LoadState.Loaded;
        } else if (this.loadFailure != null) {
            if (listener != null) listener.onLoadFailed(this.loadFailure);

            return LoadState.LoadFailed;
        } else {
            this.stateLock.lock();
            try {
                if (this.session != null) {
                    if (listener != null) {
                        listener.onUserDataLoaded(this.session.getUserData().getUserDataStore());
                        listener.onDictionaryLoaded(this.session);
                    }

                    return LoadState.Loaded;
                } else if (this.loadFailure != null) {
                    if (listener != null) listener.onLoadFailed(this.loadFailure);

                    return LoadState.LoadFailed;
                } else {
                    if (this.loader != null) {
                        // An existing loader with no recorded result is expected to still be
                        // running.
                        if (!this.loader.isAlive()) throw new AssertionError();
                        if (listener != null) this.listeners.add(listener);
                    } else {
                        if (listener != null) this.listeners.add(listener);
                        this.loader = new LoaderThread(context);
                        this.loader.start();
                    }

                    return LoadState.LoadInProgress;
                }
            } finally {
                this.stateLock.unlock();
            }
        }
    }

    /**
     * Falls back to the preference's default when user data cannot be loaded or is closed; it may
     * block like getUserDataStore.
     */
    @Nullable
    public <T> T query(@NonNull Context ctx, @NonNull Pref<T> pref){
        UserDataStore uvd = this.getUserDataStore(ctx);
        if (uvd == null) return pref.defaultValue;
        else return uvd.isClosed() ? pref.defaultValue : uvd.getDataStore().get(pref);
    }

    /**
     * Closes the session and forgets every field, including queued listeners, which get no
     * callback. The lock order matches the loader thread, which holds loadLock while it takes
     * stateLock.
     */
    public void reset(){
        this.loadLock.lock();

        try {
            this.stateLock.lock();

            try {
                if (this.session != null) {
                    this.session.close();
                }

                this.listeners.clear();
                this.loadFailure = null;
                this.userDataStore = null;
                this.session = null;
                this.loader = null;
            } finally {
                this.stateLock.unlock();
            }
        } finally {
            this.loadLock.unlock();
        }
    }

    /**
     * Returns true when the session exists and the runnable was not queued, so the caller should
     * run it. Returns false when the load failed, in which case the runnable is dropped, or when
     * it was queued to run on the loader thread.
     */
    public boolean queueWhenReady(@NonNull Runnable runnable) {
        if (this.session != null) return true;
        if (this.loadFailure != null) return false;

        this.stateLock.lock();
        try {
            if (this.session != null) {
                return true;
            } else if (this.loadFailure != null) {
                return false;
            } else {
                this.listeners.add(new RunnableListener(runnable));
                return false;
            }
        } finally {
            this.stateLock.unlock();
        }
    }

    /**
     * Blocks only when a loader has been started since the last reset; before that it returns the
     * current session, which is null.
     */
    @Nullable
    public DictionarySession getSessionIfAny(@NonNull Context context) {
        return this.loader != null? this.getSession(context) : this.session;
    }

    /**
     * Blocks until the load ends, then calls the listener on the caller's thread with the recorded
     * failure or with both success callbacks.
     */
    public void notifyListener(@NonNull Context context, @NonNull Listener listener){
        DictionarySession dict = this.getSession(context);
        if(dict == null) {
            listener.onLoadFailed(this.loadFailure);
        } else {
            listener.onUserDataLoaded(dict.getUserData().getUserDataStore());
            listener.onDictionaryLoaded(dict);
        }
    }

    /**
     * Runs at once on the caller's thread if loaded, later on the loader thread if queued, and not
     * at all after a failure.
     */
    public void runWhenReady(@NonNull Runnable runnable){
        if (this.queueWhenReady(runnable)){
            runnable.run();
        }
    }

    /**
     * Waits only for the user data stage, not the whole session, unless the held store is closed;
     * in that case getSession may block.
     */
    @Nullable
    public UserDataStore getUserDataStore(@NonNull Context context) {
        UserDataStore store = this.userDataStore;
        if (store != null) {
            // A closed store is replaced by the one of the current session.
            if (store.isClosed()) {
                DictionarySession ses = this.getSession(context);
                if (ses == null) return null;
                store = ses.getUserData().getUserDataStore();
                this.userDataStore = store;
            }
            return store;
        } else if (this.loadFailure != null) {
            return null;
        } else {
            this.startLoad(context, null);
            isReady(true);
            return this.userDataStore;
        }
    }

    /**
     * Until user data is published this returns the in-memory counter, whose counts flushMetrics
     * later adds to the store; after that it returns the store's own counter.
     */
    @NonNull
    public UsageListener getStats() {
        UserDataStore uvd = this.userDataStore;
        if (uvd != null) return uvd.getStatsStore().counter();

        this.stateLock.lock();
        try {
            uvd = this.userDataStore;
        } finally {
            this.stateLock.unlock();
        }

        return uvd != null? uvd.getStatsStore().counter() : this.stats;
    }
}
