/*
 * Launches the Capacitor bridge activity with SensorenPlugin registered.
 */
package de.fenratra.companion;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration must precede super.onCreate, which builds the bridge from
        // already-registered plugins.
        registerPlugin(SensorenPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
