/*
 * Holds a text value with an associated byte array; the text can only be set through the
 * constructor because it has no setter.
 */
package com.melnofen.akebimodel.dao;

public class CustomWord {

    private String text;
    private byte[] strokes;

    public CustomWord() {
    }

    public CustomWord(String text, byte[] strokes) {
        this.text = text;
        this.strokes = strokes;
    }

    public void setStrokes(byte[] strokes) {
        this.strokes = strokes;
    }

    public byte[] getStrokes() {
        return strokes;
    }

    public String getText() {
        return text;
    }

}
