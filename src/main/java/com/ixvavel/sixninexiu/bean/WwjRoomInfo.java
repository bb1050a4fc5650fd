package com.ixvavel.sixninexiu.bean;

public class WwjRoomInfo extends RoomInfo {
    private String channel_id;

    public String getChannel_id() {
        return channel_id;
    }

    /**
     * The doll-room reply carries its share texts flat (shareUrl, shareTitle...); the share code reads
     * them through getShare(), so they are gathered into a ShareInfo when the reply has none.
     */
    public void initShare() {
        if (getShare() != null) {
            return;
        }
        ShareInfo info = new ShareInfo();
        info.setUrl(getShareUrl());
        info.setTitle(getShareTitle());
        info.setContent(getShareContent());
        info.setImage(getShareImage());
        setShare(info);
    }
}
