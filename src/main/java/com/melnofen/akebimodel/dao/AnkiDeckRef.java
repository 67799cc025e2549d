/*
 * Plain data holder for one deck reference with twelve fields. Each field is filled either by the
 * all-arguments constructor or by its own setter, and each is read back through a getter. There is
 * no logic beyond storing and returning values.
 */
package com.melnofen.akebimodel.dao;

import java.util.Date;

public class AnkiDeckRef {

    /**
     * Nullable boxed id, read and written through getId and setId. It is a different field from
     * deckIdValue, even though its name matches getDeckId.
     */
    private Long deckId;
    private int index;
    /**
     * Primitive value behind getDeckId and setDeckId; it is never null and reads 0 until set.
     */
    private long deckIdValue;
    private String deckName;
    private boolean enabled;
    private java.util.Date lastReviewed;
    private boolean active;
    private long updatedAt;
    private String note;
    private byte[] data;
    private boolean flag;
    private String label;

    public AnkiDeckRef() {
    }

    /**
     * Arguments are assigned in declaration order, so the first argument (a Long) ends up in getId
     * and the third (a long) in getDeckId. Swapping them compiles through autoboxing and silently
     * mixes the two ids.
     */
    public AnkiDeckRef(Long deckId, int index, long deckIdValue, String deckName, boolean enabled, java.util.Date lastReviewed, boolean active, long updatedAt, String note, byte[] data, boolean flag, String label) {
        this.deckId = deckId;
        this.index = index;
        this.deckIdValue = deckIdValue;
        this.deckName = deckName;
        this.enabled = enabled;
        this.lastReviewed = lastReviewed;
        this.active = active;
        this.updatedAt = updatedAt;
        this.note = note;
        this.data = data;
        this.flag = flag;
        this.label = label;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns deckIdValue, not the boxed deckId field; use getId for that one.
     */
    public long getDeckId() {
        return deckIdValue;
    }

    public void setDeckId(long deckIdValue) {
        this.deckIdValue = deckIdValue;
    }

    public void setId(Long deckId) {
        this.deckId = deckId;
    }

    public void setDeckName(String deckName) {
        this.deckName = deckName;
    }

    public void setLastReviewed(Date lastReviewed) {
        this.lastReviewed = lastReviewed;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getDeckName() {
        return deckName;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public Long getId() {
        return deckId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Date getLastReviewed() {
        return lastReviewed;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show up in this object.
     */
    public byte[] getData() {
        return data;
    }

    public boolean isFlag() {
        return flag;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public boolean isActive() {
        return active;
    }

    public String getNote() {
        return note;
    }

    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }
}
