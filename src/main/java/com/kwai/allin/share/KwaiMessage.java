/*
 * Holds a shared link message as plain properties; each setter stores its value without checks, so
 * any field stays null until it is set, and isMessage() on the base class is true for it.
 */
package com.kwai.allin.share;

/**
 * A link message to a Kwai user, picked by the game id of the target.
 */
public class KwaiMessage extends KwaiShareRequest {
    private String title;
    private String des;
    private String url;
    private String targetGameId;
    /**
     * The array passed in is kept, not copied, so later edits by the caller show here.
     */
    private byte[] thumbs;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTargetGameId() {
        return targetGameId;
    }

    public void setTargetGameId(String targetGameId) {
        this.targetGameId = targetGameId;
    }

    public byte[] getThumbs() {
        return thumbs;
    }

    public void setThumbs(byte[] thumbs) {
        this.thumbs = thumbs;
    }
}
