/*
 * Holds a reading and meaning tied to a kanji id and to a parent set id. The parent link is kept
 * only as parentKanjiSetId: setParentKanjiSet copies the id out of a KanjiSet, and no method here
 * turns it back into an object. KanjiSet.getKanjiGroups passes its own id to KanjiGroupDao to
 * collect these rows.
 */
package com.melnofen.akebimodel.dao;

public class KanjiGroup {

    private Long id;
    private String reading;
    private String meaning;
    private long kanjiId;
    /**
     * Primitive, so an unset parent reads as 0 rather than null.
     */
    private long parentKanjiSetId;

    public KanjiGroup() {
    }

    public KanjiGroup(Long id, String reading, String meaning, long kanjiId, long parentKanjiSetId) {
        this.id = id;
        this.reading = reading;
        this.meaning = meaning;
        this.kanjiId = kanjiId;
        this.parentKanjiSetId = parentKanjiSetId;
    }

    public Long getId() {
        return id;
    }

    public void setKanjiId(long kanjiId) {
        this.kanjiId = kanjiId;
    }

    /**
     * Keeps no reference to the session; the call only reads the DAO from it.
     */
    public void setDaoSession(DaoSession daoSession) {
        if (daoSession != null) {
            daoSession.getKanjiGroupDao();
        }
    }

    public void setParentKanjiSet(KanjiSet parentKanjiSet) {
        // A null set is rejected with DaoException because the relation is declared not-null and
        // the id field is primitive.
        if (parentKanjiSet == null) {
            throw new de.greenrobot.dao.DaoException("To-one property 'parentKanjiSet' has not-null constraint; cannot set to-one to null");
        }

        synchronized (this) {
            // KanjiSet.getId returns a Long, so a set with no id makes this unboxing throw
            // NullPointerException.
            this.parentKanjiSetId = parentKanjiSet.getId();
        }
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setReading(String reading) {
        this.reading = reading;
    }

    public String getReading() {
        return reading;
    }

    public long getParentKanjiSetId() {
        return parentKanjiSetId;
    }

    public void setParentKanjiSetId(long parentKanjiSetId) {
        this.parentKanjiSetId = parentKanjiSetId;
    }

    public long getKanjiId() {
        return kanjiId;
    }

}
