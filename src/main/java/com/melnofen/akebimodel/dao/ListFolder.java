/*
 * A named folder with an order key that lazily loads the ListFolder2 entries stored under it.
 * getWordLists takes the session set by setDaoSession and calls WordListDao.findByParentListFolder
 * with this folder's id. The result stays cached until resetWordLists clears it.
 */
package com.melnofen.akebimodel.dao;

import java.util.List;

public class ListFolder {

    private Long id;
    private String name;
    private long orderKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Cached children, where null means not loaded yet; resetWordLists sets it back to null.
     */
    private List<ListFolder2> wordLists;

    public ListFolder() {
    }

    public ListFolder(Long id, String name, long orderKey) {
        this.id = id;
        this.name = name;
        this.orderKey = orderKey;
    }

    public Long getId() {
        return id;
    }

    public void setOrderKey(long orderKey) {
        this.orderKey = orderKey;
    }

    /**
     * Passing null detaches the folder, so the next uncached getWordLists throws DaoException.
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        if (daoSession != null) {
            daoSession.getListFolderDao();
        }
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<ListFolder2> getWordLists() {
        if (wordLists == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // id is a Long but findByParentListFolder takes a long, so a folder with no id makes
            // this unboxing throw NullPointerException.
            List<ListFolder2> wordListsNew = daoSession.getWordListDao().findByParentListFolder(id);
            // Rechecking under the lock keeps the first stored list when two threads loaded at the
            // same time.
            synchronized (this) {
                if(wordLists == null) {
                    wordLists = wordListsNew;
                }
            }
        }
        // The returned list is the cache itself; rows inserted afterwards are seen only after
        // resetWordLists.
        return wordLists;
    }

    public String getName() {
        return name;
    }

    public long getOrderKey() {
        return orderKey;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetWordLists() {
        wordLists = null;
    }
}
