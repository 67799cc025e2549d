/*
 * A named, ordered set that lazily loads its KanjiGroup children. getKanjiGroups needs a session
 * from setDaoSession and fetches the list once through that session's KanjiGroupDao. The list
 * stays cached until resetKanjiGroups clears it.
 */
package com.melnofen.akebimodel.dao;

import java.util.List;

public class KanjiSet {

    private Long id;
    private String name;
    private long sortOrder;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Cached children, where null means not loaded yet; resetKanjiGroups sets it back to null.
     */
    private List<KanjiGroup> kanjiGroups;

    public KanjiSet() {
    }

    public KanjiSet(Long id, String name, long sortOrder) {
        this.id = id;
        this.name = name;
        this.sortOrder = sortOrder;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<KanjiGroup> getKanjiGroups() {
        // The query runs outside the lock, so two threads may both query. The second check inside
        // the lock keeps whichever list was stored first and drops the other.
        if (kanjiGroups == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                // Thrown before any query when no session was set, for example on an object built
                // with new and never given one.
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            List<KanjiGroup> kanjiGroupsNew = daoSession.getKanjiGroupDao().getKanjiGroupsByParentKanjiSet(id);
            synchronized (this) {
                if(kanjiGroups == null) {
                    kanjiGroups = kanjiGroupsNew;
                }
            }
        }
        // Returns the cached list itself, so rows changed in the database later are seen only
        // after resetKanjiGroups.
        return kanjiGroups;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Passing null detaches the set, so the next uncached getKanjiGroups throws DaoException.
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        if (daoSession != null) {
            daoSession.getKanjiSetDao();
        }
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getSortOrder() {
        return sortOrder;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetKanjiGroups() {
        kanjiGroups = null;
    }
}
