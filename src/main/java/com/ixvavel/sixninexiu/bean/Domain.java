/*
 * Holds two read-only Strings, video_flow and video_domain, with no setters or checks.
 */
package com.ixvavel.sixninexiu.bean;

public class Domain {
    private String video_flow;
    private String video_domain;

    public String getVideo_flow() {
        return video_flow;
    }

    public String getVideo_domain() {
        return video_domain;
    }
}
