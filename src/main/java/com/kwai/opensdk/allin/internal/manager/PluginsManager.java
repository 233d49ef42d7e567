/*
 * Keeps a registry of plugin objects, each stored with a name, a numeric type and an optional
 * description. XML "plugin" elements are turned into entries by handler, which creates an instance
 * of the named class by reflection; addPlugin registers an instance that already exists. Lookups
 * scan the entries in the order they were registered: one returns the first instance of a class,
 * one returns every instance of a class, and one finds an IPlugin by number. Entries are never
 * removed.
 */
package com.kwai.opensdk.allin.internal.manager;

import android.text.TextUtils;

import com.kwai.opensdk.allin.internal.xml.PluginHandler;
import com.kwai.opensdk.allin.internal.log.Flog;
import com.kwai.opensdk.allin.internal.plugins.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PluginsManager implements PluginHandler {
    private static final String TAG = "PluginsManager";
    /**
     * The initial capacity is only a sizing hint; the list grows past 15 as needed.
     */
    private List<PluginImpl> pluginImpls = new ArrayList<>(15);
    private static PluginsManager sInstance = new PluginsManager();

    private PluginsManager() {
    }

    public static PluginsManager getInstance() {
        return sInstance;
    }

    public <T> T getPluginInstance(Class<T> clazz) {
        return findInstanceFromList(clazz);
    }

    /**
     * An entry matches when its hashCode() equals the given number and its instance is an IPlugin;
     * if nothing matches, the result is null.
     */
    public IPlugin getPlugin(int type) {
        if (pluginImpls != null && pluginImpls.size() > 0) {
            for (PluginImpl pluginImp : pluginImpls) {
                if ((pluginImp.hashCode() == type) && (pluginImp.instance instanceof IPlugin)) {
                    return (IPlugin) pluginImp.instance;
                }
            }
        }
        return null;
    }

    /**
     * Returns a new list that is empty, not null, when nothing matches, with matches in
     * registration order.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getPluginList(Class<T> clazz) {
        List<T> instances = new ArrayList<>();
        if (pluginImpls != null && pluginImpls.size() > 0) {
            for (PluginImpl pluginImp : pluginImpls) {
                if (clazz.isInstance(pluginImp.instance)) {
                    instances.add((T) pluginImp.instance);
                }
            }
        }

        return instances;
    }

    private <T> T findInstanceFromList(Class<T> clazz) {
        if (pluginImpls != null && pluginImpls.size() > 0) {
            for (PluginImpl pluginImp : pluginImpls) {
                // The isInstance check guarantees the cast holds, so the first entry assignable to
                // the class wins.
                if (clazz.isInstance(pluginImp.instance)) {
                    return (T) pluginImp.instance;
                }
            }
        }
        return null;
    }

    @Override
    public void handler(XmlPullParser parser) {
        String name = parser.getAttributeValue("", "name");
        // With an empty name nothing is registered, but the log line at the end still runs.
        if (!TextUtils.isEmpty(name)) {
            try {
                Object instance;
                try {
                    // Class.forName followed by newInstance needs an accessible no-argument
                    // constructor. A checked failure here prints a stack trace and returns without
                    // an error log.
                    Class clazz = Class.forName(name);
                    instance = clazz.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // A missing or non-numeric type attribute throws NumberFormatException. The outer
                // catch logs it, and the new instance is dropped without being registered.
                int type = Integer.valueOf(parser.getAttributeValue("", "type"));
                PluginImpl pluginImp = new PluginImpl();
                pluginImp.name = name;
                // The description is read only when the element has more than two attributes;
                // otherwise it is left unset.
                if (parser.getAttributeCount() > 2) {
                    pluginImp.desc = parser.getAttributeValue("", "desc");
                }
                pluginImp.type = type;
                pluginImp.instance = instance;
                pluginImpls.add(pluginImp);
            } catch (Exception e) {
                Flog.e(TAG," instance plugins error,className: " + name + " " + e.getMessage());
                return;
            } catch (Error e) {
                Flog.e(TAG," instance plugins error,className: " + name + " " + e.getMessage());
            }
        }
        Flog.d(TAG, "Curr Supported Plugin + name:" + name);
    }

    /**
     * Registers the entry with type 0 and no description, and does not check for duplicates.
     */
    public void addPlugin(String name, Object instance) {
        PluginImpl pluginImp = new PluginImpl();
        pluginImp.name = name;
        pluginImp.type = 0;
        pluginImp.instance = instance;
        pluginImpls.add(pluginImp);
    }

    @Override
    public String handlerTag() {
        return "plugin";
    }
}
