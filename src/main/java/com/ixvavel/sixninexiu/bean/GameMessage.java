/*
 * Splits a message into a GameBodyInfo body and a MsgheadBean head. The head carries only an int
 * msgid, read as getMsghead().getMsgid().
 */
package com.ixvavel.sixninexiu.bean;

public class GameMessage {
    private GameBodyInfo msgbody;
    private MsgheadBean msghead;

    public GameBodyInfo getMsgbody() {
        return msgbody;
    }

    public MsgheadBean getMsghead() {
        return msghead;
    }

    public static class MsgheadBean {
        private int msgid;

        public int getMsgid() {
            return msgid;
        }
    }
}
