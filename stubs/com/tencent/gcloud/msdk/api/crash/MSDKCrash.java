/*
 * Stand-in for MSDK's crash API (MSDK core cannot be had here): the message and data the game
 * attaches to the next crash report.
 */
package com.tencent.gcloud.msdk.api.crash;

public class MSDKCrash {
    private static String sMessage = "";
    private static byte[] sData;

    public static void setAttachment(String message, byte[] data) {
        sMessage = message == null ? "" : message;
        sData = data;
    }

    public static String attachmentMessageForException() {
        return sMessage;
    }

    public static byte[] attachmentForException() {
        return sData;
    }
}
