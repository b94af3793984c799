// Stand-in for Capacitor's Android bridge: the WebView, the plugins, and the page's calls.
package com.getcapacitor;

import android.content.Context;
import android.webkit.WebView;
import com.getcapacitor.annotation.CapacitorPlugin;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Bridge {
    private final WebView webView;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    Bridge(Context context, List<Class<? extends Plugin>> pluginClasses) {
        webView = new WebView(context);
        for (Class<? extends Plugin> cls : pluginClasses) {
            try {
                Plugin plugin = cls.getDeclaredConstructor().newInstance();
                plugin.setBridge(this);
                plugins.put(cls.getAnnotation(CapacitorPlugin.class).name(), plugin);
                plugin.load();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    Iterable<Plugin> getPlugins() {
        return plugins.values();
    }

    /** The page's side: calls a plugin method and gives back the call with its outcome. */
    public PluginCall call(String pluginName, String methodName, JSObject data) {
        PluginCall call = new PluginCall(data);
        Plugin plugin = plugins.get(pluginName);
        try {
            // Any public method taking a PluginCall is invoked, with no check for @PluginMethod,
            // unlike Capacitor, which lets the page call only annotated methods.
            Method method = plugin.getClass().getMethod(methodName, PluginCall.class);
            method.invoke(plugin, call);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return call;
    }
}
