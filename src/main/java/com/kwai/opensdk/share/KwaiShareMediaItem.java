/*
 * Media item for Kwai sharing that adds an optional extra-info string and two checks over the
 * asset paths inherited from BaseMediaItem. One check asks whether every path exists; the other
 * asks whether every path is an accepted media type. shareToKwai runs both before building an
 * intent. update adds extraInfo to the ContentValues only when it is non-empty.
 */
package com.kwai.opensdk.share;

import android.content.ContentValues;
import android.text.TextUtils;

import java.io.File;

/**
 *
 * 分享到Kwai 媒体素材File信息
 */
public class KwaiShareMediaItem extends BaseMediaItem {
    /**
     * 额外信息字段(默认为空)
     */
    protected String mExtraInfo;

    /**
     * 检测metaItem下的媒体素材类型列表是否符合KwaiShare支持的逻辑
     */
    public boolean isMediaFile(boolean isImage) {
        // A null or empty list gives false. Each path must be a video, or an image when isImage is
        // true, and the first other path ends the loop with false: with isImage false, one image
        // among videos fails.
        if (mMultiMediaAssets == null || mMultiMediaAssets.size() == 0) {
            return false;
        }
        boolean isAllMediaFile = true;
        if (mMultiMediaAssets != null && mMultiMediaAssets.size() > 0) {
            for (String file : mMultiMediaAssets) {
                if ((isImage && ShareIntentHelper.isImageFile(file))
                    || ShareIntentHelper.isVideoFile(file)) {
                    // do nothing
                } else {
                    isAllMediaFile = false;
                    break;
                }
            }
        }

        return isAllMediaFile;
    }

    /**
     * 检测metaItem下的媒体素材列表是否都存在
     */
    public boolean isMediaFileExist() {
        // A null or empty list gives false; otherwise the result is false at the first path with
        // no existing file.
        if (mMultiMediaAssets == null || mMultiMediaAssets.size() == 0) {
            return false;
        }
        boolean isAllFileExist = true;
        if (mMultiMediaAssets != null && mMultiMediaAssets.size() > 0) {
            for (String file : mMultiMediaAssets) {
                File tempFile = new File(file);
                if (!tempFile.exists()) {
                    isAllFileExist = false;
                    break;
                }
            }
        }

        return isAllFileExist;
    }

    /**
     * 自定义字段扩展
     */
    public KwaiShareMediaItem setExtraInfo(String extraInfo) {
        // Returns this so calls can be chained.
        mExtraInfo = extraInfo;
        return this;
    }

    @Override
    public void update(ContentValues contentValues) {
        super.update(contentValues);
        if (!TextUtils.isEmpty(mExtraInfo)) {
            contentValues.put("extraInfo", mExtraInfo);
        }
    }
}
