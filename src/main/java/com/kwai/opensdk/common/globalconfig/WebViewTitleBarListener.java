package com.kwai.opensdk.common.globalconfig;

import android.view.View;

/**
 * The title bar of a Kwai web page.
 */
public interface WebViewTitleBarListener {
    void setRightBtnText(String txt, View.OnClickListener listener);

    void setRightRedDotVisible(boolean visible);
}
