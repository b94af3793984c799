// Stand-in for Capacitor's Android bridge: starts the bridge and hands on its lifecycle.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

public class BridgeActivity extends Activity {
    private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
    private Bridge bridge;

    public void registerPlugin(Class<? extends Plugin> plugin) {
        pluginClasses.add(plugin);
    }

    public Bridge getBridge() {
        return bridge;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bridge = new Bridge(this, pluginClasses);
        setContentView(bridge.getWebView());
    }

    /**
     * Only pause, resume and destroy reach the plugins in this stub; Capacitor also passes on
     * start, stop and restart.
     */
    @Override
    protected void onPause() {
        super.onPause();
        bridge.getPlugins().forEach(Plugin::handleOnPause);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bridge.getPlugins().forEach(Plugin::handleOnResume);
    }

    @Override
    protected void onDestroy() {
        bridge.getPlugins().forEach(Plugin::handleOnDestroy);
        super.onDestroy();
    }
}
