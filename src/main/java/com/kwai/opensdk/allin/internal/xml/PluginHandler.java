package com.kwai.opensdk.allin.internal.xml;

import org.xmlpull.v1.XmlPullParser;

/**
 * Handles each XML start tag named handlerTag(), with the parser positioned on it.
 */
public interface PluginHandler {
    void handler(XmlPullParser parser);

    String handlerTag();
}
