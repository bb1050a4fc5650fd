/*
 * Envelope whose only content is a DeluxePKDateInfo under data, with no code or message.
 */
package com.ixvavel.sixninexiu.bean;

public class DeluxePKDateResultInfo {
    private DeluxePKDateInfo data;

    public DeluxePKDateInfo getData() {
        return data;
    }
}
