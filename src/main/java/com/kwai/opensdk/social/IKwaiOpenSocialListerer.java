package com.kwai.opensdk.social;

import com.kwai.opensdk.social.model.base.BaseResp;

/**
 * Told the Kwai app's answer to a social request.
 */
public interface IKwaiOpenSocialListerer {
    void onResult(BaseResp baseResp);
}
