/*
 * Stand-in for MSDK's result type (MSDK core, the host that loads these plug-ins, cannot be had
 * here). toString gives the public fields as JSON, which is what the game receives.
 */
package com.tencent.gcloud.msdk.api;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class MSDKRet {
    public int methodNameID;
    public int retCode;
    public String retMsg = "";
    public int thirdCode;
    public String thirdMsg = "";
    public String extraJson = "";

    public MSDKRet() {
    }

    public MSDKRet(int methodNameID, int retCode) {
        this.methodNameID = methodNameID;
        this.retCode = retCode;
        this.retMsg = com.tencent.gcloud.msdk.core.MSDKErrorCode.get(retCode);
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        for (Field field : getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    json.put(field.getName(), field.get(this));
                } catch (Exception e) {
                    // a field that cannot be read is left out
                }
            }
        }
        return json.toString();
    }
}
