package com.kwai.opensdk.share;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The listener of each share in flight, by its trace id.
 */
public class ShareListenerRegistry {
    private static final Map<String, SoftReference<IShareListener>> LISTENERS = new HashMap<>();

    public static synchronized void addListener(String traceId, SoftReference<IShareListener> listener) {
        LISTENERS.put(traceId, listener);
    }

    /**
     * Takes the listener of this share out of the registry; null when there is none.
     */
    public static synchronized IShareListener takeListener(String traceId) {
        SoftReference<IShareListener> ref = LISTENERS.remove(traceId);
        return ref == null ? null : ref.get();
    }

    public static synchronized void removeListener(IShareListener listener) {
        Iterator<SoftReference<IShareListener>> it = LISTENERS.values().iterator();
        while (it.hasNext()) {
            if (it.next().get() == listener) {
                it.remove();
            }
        }
    }

    public static synchronized void clear() {
        LISTENERS.clear();
    }
}
