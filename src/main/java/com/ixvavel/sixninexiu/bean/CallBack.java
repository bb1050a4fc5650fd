/*
 * Single-method callback that receives a string and an int position when a click is reported.
 */
package com.ixvavel.sixninexiu.bean;

public interface CallBack {
    void doClick(String data, int pos);
}
