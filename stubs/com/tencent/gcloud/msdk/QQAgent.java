/*
 * Stand-in for MSDK core's QQ helper (MSDK core cannot be had here): the QQ app id from
 * MSDKConfig.ini, and the QQ answer listener that plug-ins extend. A cancel reports code 2
 * (CANCEL), an error 9999 with QQ's code in thirdCode.
 */
package com.tencent.gcloud.msdk;

import android.content.Context;

import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

public class QQAgent {
    public static String getQQAppId(Context context) {
        return IT.getConfig("QQ_APP_ID", "");
    }

    public abstract static class QQListener implements IUiListener {
        protected final String seqID;
        protected final int methodID;
        protected final int observerID;

        protected QQListener(int requestType, String seqID, int methodID, int observerID) {
            this.seqID = seqID;
            this.methodID = methodID;
            this.observerID = observerID;
        }

        protected abstract void doReceiveData(JSONObject jsonObject);

        @Override
        public void onComplete(Object response) {
            doReceiveData(response instanceof JSONObject ? (JSONObject) response : new JSONObject());
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            IT.onPluginRetCallback(observerID, new MSDKLoginRet(methodID, 9999, errorCode, errorMessage), seqID);
        }

        @Override
        public void onCancel() {
            IT.onPluginRetCallback(observerID, new MSDKLoginRet(methodID, 2, 2, "QQ login cancelled"), seqID);
        }
    }
}
