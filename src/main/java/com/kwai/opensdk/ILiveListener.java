package com.kwai.opensdk;

import com.kwai.opensdk.live.LiveInfo;

/**
 * Told the result of a live request; getResultCode() is 1 on success.
 */
public interface ILiveListener {
    void onLiveResult(LiveInfo liveInfo);
}
