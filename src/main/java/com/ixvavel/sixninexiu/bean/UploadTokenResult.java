/*
 * Response wrapper carrying a code, a message and a list of UploadToken key and token pairs in
 * data.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class UploadTokenResult {
    private List<UploadToken> data;
    private int code;
    private String message;

    public List<UploadToken> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
