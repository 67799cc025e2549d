/*
 * Mutable holder for one setting, whose getters and setters store values unchecked; the empty
 * constructor leaves both fields null.
 */
package com.melnofen.akebimodel.dao;

/**
 * One stored setting: a text key and its encoded text value, which may be null.
 */
public class Option {

    private String key;
    private String value;

    public Option() {
    }

    /**
     * Stores both values as given, nulls included.
     */
    public Option(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
