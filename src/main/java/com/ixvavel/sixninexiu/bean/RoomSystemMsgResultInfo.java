package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * Wraps a code and a DataBean. The DataBean holds a list of RoomSystemMessage, a list of String
 * chat words, a boolean doupic, a nested PayTypeBean and an int showwwj. None of these has a
 * setter, so the whole tree is read-only through this class.
 */
public class RoomSystemMsgResultInfo {
    private DataBean data;
    private int code;

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public static class DataBean {
        private List<RoomSystemMessage> priv;
        /**
         * A plain list of Strings. It may be null, so callers should check before using it.
         */
        private List<String> chatWord;
        private boolean doupic;
        private PayTypeBean payType;
        private int showwwj;

        public List<RoomSystemMessage> getPriv() {
            return priv;
        }

        public List<String> getChatWord() {
            return chatWord;
        }

        public boolean isDoupic() {
            return doupic;
        }

        public PayTypeBean getPayType() {
            return payType;
        }

        public int getShowwwj() {
            return showwwj;
        }

        /**
         * Holds two int flags, ali_pay and wx_pay. Callers compare them numerically, because
         * neither is a boolean.
         */
        public static class PayTypeBean {
            private int ali_pay;
            private int wx_pay;

            public int getAli_pay() {
                return ali_pay;
            }

            public int getWx_pay() {
                return wx_pay;
            }
        }
    }
}
