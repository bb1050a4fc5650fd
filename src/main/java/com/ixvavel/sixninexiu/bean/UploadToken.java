/*
 * Read-only pair of an upload key and its token string.
 */
package com.ixvavel.sixninexiu.bean;

public class UploadToken {
    private String key;
    private String token;

    public String getKey() {
        return key;
    }

    public String getToken() {
        return token;
    }
}
