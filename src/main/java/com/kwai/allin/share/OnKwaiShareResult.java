/*
 * Reports each share result with its error code, message and share type, then passes the result on
 * to the subclass through onResult.
 */
package com.kwai.allin.share;

import android.text.TextUtils;

import com.kwai.opensdk.allin.internal.log.SDKReport;

import java.util.HashMap;
import java.util.Map;

public abstract class OnKwaiShareResult {

    public final void onCall(int code, String msg, boolean isMessage, String extra) {
        Map<String, String> maps = new HashMap<>();
        maps.put("errorcode", "" + code);
        maps.put("msg", msg);
        // An empty or null extra becomes the code as text. For example, code -1002 gives extra
        // "-1002".
        if (TextUtils.isEmpty(extra)) extra = "" + code;
        maps.put("type", isMessage ? "1" : "2");
        SDKReport.report(SDKReport.ALLIN_SDK_KWAI_SHARE_RESULT, maps);
        onResult(code, msg, extra);
    }

    public abstract void onResult(int code, String msg, String extra);
}
