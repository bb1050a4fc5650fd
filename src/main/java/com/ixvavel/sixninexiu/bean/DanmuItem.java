/*
 * Plain record whose five public fields are read and written directly, with no accessors.
 */
package com.ixvavel.sixninexiu.bean;

public class DanmuItem {
    public String key;
    public String postContent;
    public String posterName;
    public int wealthlevel;
    public String posterAvatarUrl;
}
