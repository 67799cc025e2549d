/*
 * Data holder for a character string with its stroke count, last-studied date and starred flag.
 * Each field has a getter and a setter.
 */
package com.melnofen.akebimodel.dao;

import java.util.Date;

public class Kanji {

    private String character;
    private int strokeCount;
    /**
     * Null until set, whereas strokeCount and starred default to 0 and false because they are
     * primitives.
     */
    private java.util.Date lastStudied;
    private boolean starred;

    public Kanji() {
    }

    public Kanji(String character, int strokeCount, java.util.Date lastStudied, boolean starred) {
        this.character = character;
        this.strokeCount = strokeCount;
        this.lastStudied = lastStudied;
        this.starred = starred;
    }

    public String getCharacter() {
        return character;
    }

    public void setStrokeCount(int strokeCount) {
        this.strokeCount = strokeCount;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public void setLastStudied(Date lastStudied) {
        this.lastStudied = lastStudied;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public int getStrokeCount() {
        return strokeCount;
    }

    public boolean isStarred() {
        return starred;
    }

    public Date getLastStudied() {
        return lastStudied;
    }

}
