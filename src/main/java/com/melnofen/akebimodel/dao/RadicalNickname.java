/*
 * Mutable holder for a radical, one nickname and an optional row id. Its getters and setters store
 * values exactly as given.
 */
package com.melnofen.akebimodel.dao;

/**
 * Pairs a radical with one of its nicknames. The id is null until the row is inserted.
 */
public class RadicalNickname {

    /**
     * A boxed Long so that null can mean no id; the three-argument constructor accepts null for
     * it.
     */
    private Long id;
    private String radical;
    private String nickname;

    public RadicalNickname() {
    }

    public RadicalNickname(Long id, String radical, String nickname) {
        this.id = id;
        this.radical = radical;
        this.nickname = nickname;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRadical() {
        return radical;
    }

    public void setRadical(String radical) {
        this.radical = radical;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

}
