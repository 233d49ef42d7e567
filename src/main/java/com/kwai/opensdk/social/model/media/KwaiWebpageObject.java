package com.kwai.opensdk.social.model.media;

/**
 * A link to a web page.
 */
public class KwaiWebpageObject implements KwaiMediaMessage.IMediaObject {
    public String webpageUrl;
}
