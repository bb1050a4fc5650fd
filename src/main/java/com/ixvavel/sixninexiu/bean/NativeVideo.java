/*
 * Mutable record of one video with String paths (nativeEncordPath, nativeRecordPath, importVideo,
 * url), a cover image, title, content, index and ids, plus a float coverTime and an int status.
 * Most fields have both a getter and a setter; status is write-only, while videoid, w and h are
 * read-only.
 */
package com.ixvavel.sixninexiu.bean;

public class NativeVideo {
    private String nativeEncordPath;
    private String image;
    private int status;
    private String title;
    /**
     * videoIndex is held as a String, not an int.
     */
    private String videoIndex;
    private String nativeRecordPath;
    private String importVideo;
    private String videoid;
    private String url;
    /**
     * w and h are Strings, so numeric use needs parsing. Since this class never assigns them, they
     * read null unless filled from outside.
     */
    private String w;
    private String h;
    /**
     * coverTime is a float with a setter and defaults to 0f; besides status, it is the only field
     * that is not a String.
     */
    private float coverTime;
    private String content;

    public String getNativeEncordPath() {
        return nativeEncordPath;
    }

    public void setNativeEncordPath(String nativeEncordPath) {
        this.nativeEncordPath = nativeEncordPath;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoIndex() {
        return videoIndex;
    }

    public void setVideoIndex(String videoIndex) {
        this.videoIndex = videoIndex;
    }

    public String getNativeRecordPath() {
        return nativeRecordPath;
    }

    public void setNativeRecordPath(String nativeRecordPath) {
        this.nativeRecordPath = nativeRecordPath;
    }

    public String getImportVideo() {
        return importVideo;
    }

    public void setImportVideo(String importVideo) {
        this.importVideo = importVideo;
    }

    public String getVideoid() {
        return videoid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getW() {
        return w;
    }

    public String getH() {
        return h;
    }

    public float getCoverTime() {
        return coverTime;
    }

    public void setCoverTime(float coverTime) {
        this.coverTime = coverTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
