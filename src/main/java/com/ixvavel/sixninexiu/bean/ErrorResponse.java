/*
 * Holds only an int code, which reads 0 when absent.
 */
package com.ixvavel.sixninexiu.bean;

public class ErrorResponse {
    private int code;

    public int getCode() {
        return code;
    }
}
