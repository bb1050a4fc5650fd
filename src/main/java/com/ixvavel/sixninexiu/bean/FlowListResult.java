/*
 * Response wrapper with a code, a message and a DataBean. The DataBean's productList is a list of
 * lists of FlowBean, so items are reached as data.getProductList().get(i).get(j).
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class FlowListResult {
    private DataBean data;
    private int code;
    private String message;

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static class DataBean {
        private List<List<FlowBean>> productList;

        public List<List<FlowBean>> getProductList() {
            return productList;
        }
    }
}
