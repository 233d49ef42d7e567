/*
 * Activity that receives share results and passes each intent, both at creation and on every later
 * new intent, to ShareIntentHelper.handleResultIntent.
 */
package com.kwai.opensdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 处理KwaiShare 分享回调的Activity，内部会解析Intent 回调IShareListener
 *
 */
public class HandlerRouteActivity extends Activity {

    private void handlerIntent(Intent intent) {
        try {
            ShareIntentHelper.handleResultIntent(this, intent);
        } catch (Throwable e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handlerIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlerIntent(intent);
    }
}
