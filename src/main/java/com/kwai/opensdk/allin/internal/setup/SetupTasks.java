/*
 * Streams the plugin config asset through an XmlPullParser and hands each start tag whose name
 * equals handlerTag() to the handler, which is PluginsManager when start() runs; the asset is
 * opened through GlobalData's context, so that context must be set first.
 */
package com.kwai.opensdk.allin.internal.setup;

import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.log.Flog;
import com.kwai.opensdk.allin.internal.manager.PluginsManager;
import com.kwai.opensdk.allin.internal.xml.PluginHandler;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;

/**
 * Setup run once when the application is set up: registers the plugins listed in the asset
 * allin_plugin_config.xml.
 */
public class SetupTasks {
    private static final String TAG = "SetupTasks";
    static final String PLUGIN_CONFIG = "allin_plugin_config.xml";

    public static void start() {
        parse(PLUGIN_CONFIG, PluginsManager.getInstance());
    }

    static void parse(String asset, PluginHandler handler) {
        try (InputStream in = GlobalData.getContext().getAssets().open(asset)) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            // The handler runs mid-walk; if it moves the parser on, the loop carries on from where
            // it stopped, and next() then steps past that point.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && handler.handlerTag().equals(parser.getName())) {
                    handler.handler(parser);
                }
            }
        } catch (Exception e) {
            // Any failure, whether a missing asset, bad XML or a handler exception, is only
            // logged; parsing stops there and start() returns normally.
            Flog.e(TAG, "read " + asset + " fail: " + e.getMessage());
        }
    }
}
