package com.kwai.opensdk.social.cmd;

import com.kwai.opensdk.social.model.media.KwaiMediaMessage;

/**
 * Sends a message to a Kwai user.
 */
public class ShareMessageToKwai {
    public static class Req {
        public String openId;
        public String targetOpendId;
        public KwaiMediaMessage message;
    }
}
