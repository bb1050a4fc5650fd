/*
 * Mutable record with an id, an rid, a name, content, an addtime and a time string. id, rid and
 * addtime are longs that can be set but have no getter here, so only name, content and time can be
 * read back.
 */
package com.ixvavel.sixninexiu.bean;

public class CARDInfo {
    private long id;
    private long rid;
    private String name;
    private long addtime;
    private String content;
    private String time;

    public void setId(long id) {
        this.id = id;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
