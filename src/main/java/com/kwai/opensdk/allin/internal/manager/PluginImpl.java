package com.kwai.opensdk.allin.internal.manager;

/**
 * One registered plugin: its class name, type, description and instance.
 */
public class PluginImpl {
    public String name;
    public String desc;
    public int type;
    public Object instance;
}
