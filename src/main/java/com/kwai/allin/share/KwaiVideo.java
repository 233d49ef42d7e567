/*
 * Holds a shared video as plain properties; the tag list is kept as given, so later changes by the
 * caller show through, and isVideo() is true for it.
 */
package com.kwai.allin.share;

import java.util.List;

/**
 * A video file to share, with its tags.
 */
public class KwaiVideo extends KwaiShareRequest {
    private String fileVideo;
    private List<String> tags;

    public String getFileVideo() {
        return fileVideo;
    }

    public void setFileVideo(String fileVideo) {
        this.fileVideo = fileVideo;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
