package com.tencent.fantasy.kwai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.opensdk.KwaiAPIFactory;

/**
 * Receives the Kwai SDK's and the Kwai app's answers and hands them to the Kwai API, which
 * finishes this activity.
 */
public class KwaiHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KwaiAPIFactory.createKwaiAPI().handleResponse(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KwaiAPIFactory.createKwaiAPI().handleResponse(intent, this);
    }
}
