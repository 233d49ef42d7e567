/*
 * Stand-in for MSDK core's tool class (MSDK core cannot be had here). It reads
 * assets/MSDKConfig.ini, creates plug-ins, and turns a plug-in's result into the game's: a
 * plug-in login answer (MSDKLoginPluginInfo) with code 0 becomes the stored login, with
 * channelInfo = pluginData; login and account results go first to an open MSDKLoginUI, then,
 * unless it handled them, to the game through UnityPlayer.UnitySendMessage("MSDK",
 * "OnMSDKRetCallback", {"observerID", "seqID", "ret"}).
 */
package com.tencent.gcloud.msdk.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.api.login.ui.MSDKLoginUI;
import com.tencent.gcloud.msdk.core.MSDKErrorCode;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IT {
    private static Map<String, String> sConfig;
    private static final Map<String, Object> PLUGINS = new HashMap<>();

    public static String createSequenceId() {
        return UUID.randomUUID().toString();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNonEmpty(String s) {
        return !isEmpty(s);
    }

    public static String getAppName(Context context) {
        return context.getPackageName();
    }

    private static synchronized Map<String, String> config() {
        if (sConfig == null) {
            sConfig = new HashMap<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    MSDKPlatform.getActivity().getAssets().open("MSDKConfig.ini"), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int eq = line.indexOf('=');
                    if (eq > 0 && !line.trim().startsWith(";") && !line.trim().startsWith("#")) {
                        sConfig.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                    }
                }
            } catch (Exception e) {
                MSDKLog.e("MSDKConfig.ini not read: " + e);
            }
        }
        return sConfig;
    }

    public static String getConfig(String key, String def) {
        String value = config().get(key);
        return isEmpty(value) ? def : value;
    }

    public static boolean getConfig(String key, boolean def) {
        String value = config().get(key);
        return isEmpty(value) ? def : Boolean.parseBoolean(value) || "1".equals(value);
    }

    public static boolean getDebugConfig(String key, boolean def) {
        return getConfig(key + "_DEBUG", def);
    }

    public static String getConfigChannelID(String def) {
        return getConfig("CHANNEL_ID", def);
    }

    public static boolean getJsonBoolean(String json, String key) {
        try {
            return new JSONObject(json).optBoolean(key);
        } catch (Exception e) {
            return false;
        }
    }

    public static int getJsonInt(String json, String key) {
        try {
            return new JSONObject(json).optInt(key);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getRetMsg(int code) {
        return MSDKErrorCode.get(code);
    }

    /**
     * The MSDK open id of a channel account.
     */
    public static String openIdFor(String channel, String channelOpenID) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((channel + ":" + channelOpenID).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            return channel + "-" + channelOpenID;
        }
    }

    /**
     * The plug-in of this class, made once with (seqID); null when there is no such class.
     */
    public static synchronized Object getPlugin(String className, String seqID) {
        Object plugin = PLUGINS.get(className);
        if (plugin == null) {
            try {
                plugin = Class.forName(className).getConstructor(String.class).newInstance(seqID);
                PLUGINS.put(className, plugin);
            } catch (Exception e) {
                MSDKLog.e("no plugin " + className + ": " + e);
            }
        }
        return plugin;
    }

    public static synchronized void clearPlugins() {
        PLUGINS.clear();
    }

    /**
     * Sets one MSDKConfig.ini value for this process, as an edited ini would.
     */
    public static void putConfig(String key, String value) {
        config().put(key, value);
    }

    public static void reportLog(String type, String seqID, String message) {
        MSDKLog.d("report [" + type + "] [" + seqID + "] " + message);
    }

    public static void reportPlugin(String version, String channel, String sdkVersion, String seqID, String extra) {
        MSDKLog.d("plugin " + channel + " " + version + " sdk " + sdkVersion + " [" + seqID + "]");
    }

    /**
     * Loads each path's image on a background thread; the map holds null for a path that is
     * not an image.
     */
    public static void queryBitmap(final MSDKInnerCallback<HashMap<String, Bitmap>> callback, final String... paths) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Bitmap> result = new HashMap<>();
                for (String path : paths) {
                    if (isNonEmpty(path)) {
                        result.put(path, BitmapFactory.decodeFile(path));
                    }
                }
                callback.onNotify(result);
            }
        });
    }

    /**
     * Halves the bitmap until its PNG fits in limit bytes.
     */
    public static Bitmap imageCompress(Bitmap bitmap, int limit) {
        Bitmap current = bitmap;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            current.compress(Bitmap.CompressFormat.PNG, 100, out);
            if (out.size() <= limit || current.getWidth() <= 1 || current.getHeight() <= 1) {
                return current;
            }
            current = Bitmap.createScaledBitmap(current, Math.max(1, current.getWidth() / 2),
                    Math.max(1, current.getHeight() / 2), true);
        }
    }

    public static void onPluginRetCallback(int observerID, MSDKRet ret, String seqID) {
        if (ret instanceof MSDKLoginPluginInfo && ret.retCode == 0) {
            MSDKLoginPluginInfo info = (MSDKLoginPluginInfo) ret;
            info.channelInfo = info.pluginData;
            info.openID = openIdFor(info.channel, info.channelOpenID);
            MSDKPlatform.Login.setLoginRet(info);
        }
        if (ret instanceof MSDKLoginRet && ret.methodNameID == 119 && ret.retCode == 1013) {
            MSDKPlatform.Login.setWakeupRet((MSDKLoginRet) ret);
        }
        MSDKLoginUI ui = MSDKPlatform.Login.getLoginUI();
        if (ui != null) {
            boolean handled = ret instanceof MSDKLoginRet ? ui.checkHandleInUI((MSDKLoginRet) ret, seqID)
                    : (ret.methodNameID == 1311 || ret.methodNameID == 1312) && ui.checkHandleAccountRetInUI(ret, seqID);
            if (handled) {
                return;
            }
        }
        try {
            JSONObject message = new JSONObject().put("observerID", observerID).put("seqID", seqID)
                    .put("ret", new JSONObject(ret.toString()));
            UnityPlayer.UnitySendMessage("MSDK", "OnMSDKRetCallback", message.toString());
        } catch (Exception e) {
            MSDKLog.e("callback not sent: " + e);
        }
    }
}
