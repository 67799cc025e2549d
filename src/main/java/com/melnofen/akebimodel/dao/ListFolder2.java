/*
 * Folder entity with a title, a sort order and a parent folder id, plus a list of ListWord items
 * loaded on demand through an attached DaoSession. setSession must run with a non-null session
 * before the first getItems call, or getItems throws. The first successful getItems queries
 * ListWordDao by this folder's key and keeps the list until resetItems clears it. setParentFolder
 * keeps only the parent's id, never the ListFolder object.
 */
package com.melnofen.akebimodel.dao;

import java.util.List;

public class ListFolder2 {

    private Long key;
    private String title;
    private long sortOrder;
    private long parentFolderId;

    /** Used to resolve relations */
    private transient DaoSession session;

    private List<ListWord> items;

    public ListFolder2() {
    }

    public ListFolder2(Long key, String title, long sortOrder, long parentFolderId) {
        this.key = key;
        this.title = title;
        this.sortOrder = sortOrder;
        this.parentFolderId = parentFolderId;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public long getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(long parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    /**
     * A null folder is rejected with a DaoException and parentFolderId keeps its old value; for a
     * non-null folder only getId() is copied under the lock.
     */
    public void setParentFolder(ListFolder parentListFolder) {
        if (parentListFolder == null) {
            throw new de.greenrobot.dao.DaoException("To-one property 'parentListFolder' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.parentFolderId = parentListFolder.getId();
        }
    }

    public void setSession(DaoSession session) {
        this.session = session;
        // A null session is stored as well, so the entity counts as detached and a later getItems
        // with no cached list throws; for a non-null session, getListFolderDao is called and its
        // result discarded.
        if (session != null) {
            session.getListFolderDao();
        }
    }

    public List<ListWord> getItems() {
        if (items == null) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            ListWordDao targetDao = session.getListWordDao();
            // key is passed as is, so on an entity made with the no-argument constructor and never
            // given a key, the query receives null.
            List<ListWord> excObjs = targetDao.getListWordsByParentWordList(key);
            // The query runs outside the lock, so two threads may both query; the second check
            // keeps the first list stored and drops the other, so every caller gets the same
            // instance until resetItems.
            synchronized (this) {
                if(items == null) {
                    items = excObjs;
                }
            }
        }
        return items;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetItems() {
        items = null;
    }
}
