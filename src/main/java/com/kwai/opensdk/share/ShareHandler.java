package com.kwai.opensdk.share;

/**
 * Share state of the process: starting the share kit drops listeners of shares from before.
 */
public class ShareHandler {
    public static void init() {
        ShareListenerRegistry.clear();
    }
}
