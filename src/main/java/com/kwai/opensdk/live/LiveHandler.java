package com.kwai.opensdk.live;

/**
 * Takes the live token answer of a live or watch-live request.
 */
public interface LiveHandler {
    void onLiveInfo(LiveInfo liveInfo);
}
