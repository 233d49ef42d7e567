package com.kwai.opensdk.share;

/**
 * What the Kwai app is asked to do with the shared media; the name travels in the share intent.
 */
public enum ShareKitFeature {
    SINGLE_VIDEO_EDIT(false), SINGLE_VIDEO_CLIP(false), MULTI_MEDIA_CLIP(true), SINGLE_PICTURE_EDIT(true);

    private final boolean imageType;

    ShareKitFeature(boolean imageType) {
        this.imageType = imageType;
    }

    public boolean isImageType() {
        return imageType;
    }
}
