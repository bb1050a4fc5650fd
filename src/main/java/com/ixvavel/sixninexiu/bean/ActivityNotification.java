/*
 * A notification with a title, body, time, image, link and a clicked marker. Equality ignores the
 * clicked marker, so a copy passed through an Intent still matches the stored notification after
 * it has been marked.
 */
package com.ixvavel.sixninexiu.bean;

import android.text.TextUtils;
import java.io.Serializable;

public class ActivityNotification implements Serializable {
    /**
     * Kept as a string, and left out of equals and hashCode.
     */
    private String clicked;
    private String title;
    private String body;
    private String time;
    private String imageUrl;
    private String url;

    public String getClicked() {
        return clicked;
    }

    public void setClicked(String clicked) {
        this.clicked = clicked;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A notification handed through an Intent is a copy; it is the same notification as a stored one
     * when its texts, links and time match (whether it was clicked does not count).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ActivityNotification)) {
            return false;
        }
        ActivityNotification other = (ActivityNotification) o;
        // TextUtils.equals treats two nulls as equal, so a copy with a null image equals a stored
        // notification whose image is also null.
        return TextUtils.equals(title, other.title) && TextUtils.equals(body, other.body)
                && TextUtils.equals(time, other.time) && TextUtils.equals(url, other.url)
                && TextUtils.equals(imageUrl, other.imageUrl);
    }

    @Override
    public int hashCode() {
        // Only title, time and url are hashed, a subset of the fields equals compares. Objects
        // that equals matches therefore always get the same hash; for example, two copies that
        // differ only in clicked land in the same bucket.
        int h = title == null ? 0 : title.hashCode();
        h = 31 * h + (time == null ? 0 : time.hashCode());
        return 31 * h + (url == null ? 0 : url.hashCode());
    }
}
