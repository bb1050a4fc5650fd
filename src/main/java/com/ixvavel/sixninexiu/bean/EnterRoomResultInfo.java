/*
 * Envelope of code, message and one RoomInfo under data, all returned as stored with no checks.
 */
package com.ixvavel.sixninexiu.bean;

public class EnterRoomResultInfo {
    private int code;
    private RoomInfo data;
    private String message;

    public int getCode() {
        return code;
    }

    public RoomInfo getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
