package com.kwai.opensdk.allin.internal.manager;

import android.view.View;

/**
 * The title bar calls a web page may make.
 */
public interface TitleBarListener {
    void setRightBtnText(String txt, View.OnClickListener listener);

    void setRightRedDotVisible(boolean visible);
}
