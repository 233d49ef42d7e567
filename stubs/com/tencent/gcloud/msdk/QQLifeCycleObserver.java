/*
 * Stand-in for MSDK core's QQ lifecycle hook (MSDK core cannot be had here): the handlers QQ
 * plug-ins register by slot, told the game activity's results and its end.
 */
package com.tencent.gcloud.msdk;

import android.content.Intent;
import android.util.SparseArray;

import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;

public class QQLifeCycleObserver {
    public static SparseArray<IActivityEventHandler> mQQMessageQueue = new SparseArray<>();

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        SparseArray<IActivityEventHandler> handlers = mQQMessageQueue.clone();
        for (int i = 0; i < handlers.size(); i++) {
            handlers.valueAt(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onDestroy() {
        SparseArray<IActivityEventHandler> handlers = mQQMessageQueue.clone();
        for (int i = 0; i < handlers.size(); i++) {
            handlers.valueAt(i).onDestroy();
        }
    }
}
