package com.kwai.opensdk;

import com.kwai.opensdk.live.LiveInfo;

/**
 * Told the result of a watch-live request; getResultCode() is 1 on success.
 */
public interface IWatchLiveListener {
    void onWatchLiveResult(LiveInfo liveInfo);
}
