package com.kwai.opensdk.watchlive;

import com.kwai.opensdk.IWatchLiveListener;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.KwaiScopes;
import com.kwai.opensdk.ResultCode;
import com.kwai.opensdk.live.LiveHandler;
import com.kwai.opensdk.live.LiveInfo;
import com.kwai.opensdk.live.LiveRequest;

/**
 * A live request for watching: scope watch_live, answer "kwai.watchlive", result to the
 * watch-live listeners.
 */
public class WatchLiveRequest extends LiveRequest {
    private static final LiveHandler WATCH_HANDLER = new LiveHandler() {
        @Override
        public void onLiveInfo(LiveInfo liveInfo) {
            for (IWatchLiveListener listener : KwaiAPIFactory.getClientWatchListenerList()) {
                listener.onWatchLiveResult(liveInfo);
            }
        }
    };

    public WatchLiveRequest(String gameId, String gameToken) {
        super(gameId, gameToken);
    }

    @Override
    protected String command() {
        return "kwai.watchlive";
    }

    @Override
    protected String scope() {
        return KwaiScopes.getWatchLiveScopes();
    }

    @Override
    protected int noActivityCode() {
        return ResultCode.WATCH_LIVE_FAIL_NO_ACTIVITY;
    }

    @Override
    protected LiveHandler handler() {
        return WATCH_HANDLER;
    }
}
