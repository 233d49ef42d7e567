package com.kwai.opensdk.allin.internal.plugins.interfaces;

/**
 * A bridge over the registered plugins of one kind.
 */
public interface IPlugins {
    void init();

    boolean isSupport(String function);
}
