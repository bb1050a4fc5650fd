package com.ixvavel.sixninexiu.bean;

/**
 * Describes one song with three Strings: original, name and id. Each field has a getter and a
 * setter.
 */
public class PlaySongEntity {
    private String original;
    private String name;
    private String id;

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
