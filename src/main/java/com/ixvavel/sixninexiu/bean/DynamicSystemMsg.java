/*
 * Read-only message with content, an int type that reads 0 when absent, and a level kept as a
 * String.
 */
package com.ixvavel.sixninexiu.bean;

public class DynamicSystemMsg {
    private String content;
    private int type;
    private String level;

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public String getLevel() {
        return level;
    }
}
