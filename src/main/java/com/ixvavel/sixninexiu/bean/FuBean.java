/*
 * Holds two int values, num and name, each with a getter and setter; name is an int, not a String.
 */
package com.ixvavel.sixninexiu.bean;

public class FuBean {
    private int num;
    private int name;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }
}
