/*
 * Holds one list entry: byte array content, status and counter fields, a creation date, a
 * timestamp, and the id of its parent list. The parent is kept only as parentWordListId, set
 * either directly or from a ListFolder2 through setParentWordList. No method loads the parent
 * object back.
 */
package com.melnofen.akebimodel.dao;

import java.util.Date;

public class ListWord{

    private Long id;
    private byte[] content;
    private boolean checked;
    private int repeatCount;
    private int position;
    private int level;
    /**
     * Nullable Date; timestamp is a separate primitive long that nothing in this class keeps in
     * step with it.
     */
    private java.util.Date createdDate;
    private long timestamp;
    /**
     * Primitive, so it reads 0 until a parent is assigned.
     */
    private long parentWordListId;

    public ListWord() {
    }

    /**
     * Arguments follow field order. repeatCount, position and level are all ints, so passing them
     * in the wrong order still compiles and stores wrong values.
     */
    public ListWord(Long id, byte[] content, boolean checked, int repeatCount, int position, int level, java.util.Date createdDate, long timestamp, long parentWordListId) {
        this.id = id;
        this.content = content;
        this.checked = checked;
        this.repeatCount = repeatCount;
        this.position = position;
        this.level = level;
        this.createdDate = createdDate;
        this.timestamp = timestamp;
        this.parentWordListId = parentWordListId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Keeps no reference to the session; the call only reads the DAO from it.
     */
    public void setDaoSession(DaoSession daoSession) {
        if (daoSession != null) {
            daoSession.getListWordDao();
        }
    }

    public void setParentWordList(ListFolder2 parentWordList) {
        // A null list is rejected because the relation is declared not-null and the id field is
        // primitive.
        if (parentWordList == null) {
            throw new de.greenrobot.dao.DaoException("To-one property 'parentWordList' has not-null constraint; cannot set to-one to null");
        }

        synchronized (this) {
            // ListFolder2.getKey returns a Long, as WordListDao.bindValues shows. A list whose key
            // has not been set yet, for example one not yet inserted, makes this unboxing throw
            // NullPointerException.
            this.parentWordListId = parentWordList.getKey();
        }
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public boolean isChecked() {
        return checked;
    }

    public Long getId() {
        return id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getPosition() {
        return position;
    }

    public int getLevel() {
        return level;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getParentWordListId() {
        return parentWordListId;
    }

    public void setParentWordListId(long parentWordListId) {
        this.parentWordListId = parentWordListId;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show up in this entry.
     */
    public byte[] getContent() {
        return content;

    }
}
