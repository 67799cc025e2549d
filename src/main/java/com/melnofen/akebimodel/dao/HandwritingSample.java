/*
 * Pairs a nullable Long id with a byte array payload, each with a getter and setter and no further
 * logic.
 */
package com.melnofen.akebimodel.dao;

public class HandwritingSample {

    private Long id;
    private byte[] data;

    public HandwritingSample() {
    }

    public HandwritingSample(Long id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

}
