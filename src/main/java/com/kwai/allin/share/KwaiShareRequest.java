package com.kwai.allin.share;

/**
 * What a game shares to Kwai: a message or a video.
 */
public abstract class KwaiShareRequest {
    public boolean isMessage() {
        return this instanceof KwaiMessage;
    }

    public boolean isVideo() {
        return this instanceof KwaiVideo;
    }
}
