/*
 * Response wrapper whose data holds a list of ListBean entries, each with uid, nickname,
 * headimage120 and wealthlevel as Strings. Entries are reached as getData().getList().get(i).
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class MyManagerInfo {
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
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * ListBean is a static class nested two levels deep, so outside code names it
         * MyManagerInfo.DataBean.ListBean. wealthlevel is text, so level comparisons need parsing.
         */
        public static class ListBean {
            private String uid;
            private String nickname;
            private String headimage120;
            private String wealthlevel;

            public String getUid() {
                return uid;
            }

            public String getNickname() {
                return nickname;
            }

            public String getHeadimage120() {
                return headimage120;
            }

            public String getWealthlevel() {
                return wealthlevel;
            }
        }
    }
}
