package com.kwai.opensdk.social.model.media;

/**
 * A message to a Kwai user: title, description, thumbnail and the media it points at.
 */
public class KwaiMediaMessage {
    /**
     * The media a message carries.
     */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;
}
