/*
 * Reply to entering a doll room: a status code, the room's details and a message text.
 */
package com.ixvavel.sixninexiu.bean;

public class WwjEnterRoomResp {
    private int code;
    private WwjRoomInfo data;
    private String message;

    public int getCode() {
        return code;
    }

    public WwjRoomInfo getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
