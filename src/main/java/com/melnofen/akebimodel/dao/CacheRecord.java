/*
 * Holds one cached entry: a nullable Long key, a modification Date and two byte arrays, set all at
 * once through the four-argument constructor or one by one through setters. No method checks or
 * copies its values, so getters hand back the same Date and array references that were stored.
 */
package com.melnofen.akebimodel.dao;

import java.util.Date;

public class CacheRecord {

    private Long recordKey;

    private Date modified;
    private byte[] preview;
    private byte[] data;

    public CacheRecord() {
    }

    public CacheRecord(Long recordKey, Date modified, byte[] preview, byte[] data) {
        this.recordKey = recordKey;
        this.modified = modified;
        this.preview = preview;
        this.data = data;
    }

    public Long getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(Long recordKey) {
        this.recordKey = recordKey;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public byte[] getPreview() {
        return preview;
    }

    public void setPreview(byte[] preview) {
        this.preview = preview;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

}
