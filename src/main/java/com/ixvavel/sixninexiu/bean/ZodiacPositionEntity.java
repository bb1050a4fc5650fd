/*
 * Mutable pair of an int id and an int position; both are 0 until set.
 */
package com.ixvavel.sixninexiu.bean;

public class ZodiacPositionEntity {
    private int id;
    private int position;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
