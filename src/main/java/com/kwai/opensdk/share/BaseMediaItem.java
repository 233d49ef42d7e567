package com.kwai.opensdk.share;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.List;

/**
 * The files and tags of a share.
 */
public class BaseMediaItem {
    protected List<String> mMultiMediaAssets;
    protected List<String> mTags;

    public BaseMediaItem setMultiMediaAssets(List<String> assets) {
        mMultiMediaAssets = assets;
        return this;
    }

    public BaseMediaItem setTags(List<String> tags) {
        mTags = tags;
        return this;
    }

    /**
     * Writes the files and tags, each list joined with commas.
     */
    public void update(ContentValues contentValues) {
        if (mMultiMediaAssets != null) {
            contentValues.put("multiMediaAssets", TextUtils.join(",", mMultiMediaAssets));
        }
        if (mTags != null && !mTags.isEmpty()) {
            contentValues.put("tags", TextUtils.join(",", mTags));
        }
    }
}
