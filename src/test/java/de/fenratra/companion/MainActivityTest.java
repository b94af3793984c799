/*
 * Robolectric tests that run MainActivity with the Capacitor bridge and drive its "Sensoren"
 * plugin as the page would, through bridge.call. setUp builds and resumes the activity, registers
 * shadow light and accelerometer sensors and collects each "messung" event into messungen. Tests
 * then check a call's outcome (resolved or errorMessage/errorCode), the listeners the plugin holds
 * on the SensorManager, or the events that messe readings produce, partly across pause, resume and
 * destroy.
 */
package de.fenratra.companion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Sensor licht = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
    private final Sensor beschleunigung = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * Every "messung" event the plugin sends lands here in order, so tests count and inspect them.
     */
    private final List<JSObject> messungen = new ArrayList<>();
    private ShadowSensorManager sensoren;
    private ActivityController<MainActivity> app;
    private Bridge bridge;
    private SensorenPlugin plugin;

    @Before
    public void setUp() {
        // setup() creates, starts and resumes the activity, so the bridge exists and each plugin's
        // load has already run.
        app = Robolectric.buildActivity(MainActivity.class).setup();
        sensoren = shadowOf(app.get().getSystemService(SensorManager.class));
        sensoren.addSensor(licht);
        sensoren.addSensor(beschleunigung);
        bridge = app.get().getBridge();
        plugin = (SensorenPlugin) bridge.getPlugin("Sensoren");
        plugin.addListener("messung", messungen::add);
    }

    /**
     * Arguments alternate key and value, so call("start", "typ", "licht", "intervallMs", 5000)
     * sends {typ: licht, intervallMs: 5000}; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private PluginCall call(String method, Object... data) {
        JSObject json = new JSObject();
        for (int i = 0; i < data.length; i += 2) json.put((String) data[i], data[i + 1]);
        return bridge.call("Sensoren", method, json);
    }

    /**
     * The accuracy 3 set here is what the messung test expects back as genauigkeit.
     */
    private void messe(Sensor sensor, float wert) {
        sensoren.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[] {wert}).setAccuracy(3).build());
    }

    @Test
    public void launcherStartsBridgeWithSensorenPluginAndMarksUserAgentOnce() {
        Intent start = app.get().getPackageManager().getLaunchIntentForPackage("de.fenratra.companion");
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        // A second load must not append the marker again: the suffix ends the string and occurs
        // exactly once.
        plugin.load();
        String ua = bridge.getWebView().getSettings().getUserAgentString();
        assertTrue(ua, ua.endsWith(" CompanionApp/26110417"));
        assertEquals(ua.indexOf("CompanionApp/"), ua.lastIndexOf("CompanionApp/"));
    }

    @Test
    public void verfuegbarListsTheDefaultSensorOfEachType() throws Exception {
        // A second light sensor must not add an entry, since only the default sensor of each type
        // counts, so three types give three entries.
        sensoren.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        sensoren.addSensor(ShadowSensor.newInstance(Sensor.TYPE_HEART_RATE));
        var liste = call("verfuegbar").resolved.getJSONArray("sensoren");
        assertEquals(3, liste.length());
        assertEquals("licht", liste.getJSONObject(1).getString("typ"));
        // Heart rate, type 21, is expected under the generic name android-21 with its androidTyp
        // and a maxBereich field.
        assertEquals("android-21", liste.getJSONObject(2).getString("typ"));
        assertEquals(21, liste.getJSONObject(2).getInt("androidTyp"));
        assertTrue(liste.getJSONObject(2).has("maxBereich"));
    }

    @Test
    public void startTakesTheTypeFromANameElseFromAndroidTyp() throws Exception {
        assertEquals("licht", call("start", "typ", "licht").resolved.getString("typ"));
        // android-1 resolves to the accelerometer's name; with the unknown name "x", androidTyp 5
        // (light) is used instead.
        assertEquals("beschleunigung", call("start", "typ", "android-1").resolved.getString("typ"));
        assertTrue(sensoren.hasListener(plugin, licht));
        assertTrue(sensoren.hasListener(plugin, beschleunigung));
        assertEquals("licht", call("start", "typ", "x", "androidTyp", 5).resolved.getString("typ"));
    }

    @Test
    public void startAndStopRejectWhatTheyCannotMeasure() {
        // An unknown name with no androidTyp and a stop with no arguments are both rejected;
        // luftdruck is a known name without a registered sensor, giving code FEHLT.
        assertEquals("Unbekannter Sensor", call("start", "typ", "x").errorMessage);
        assertEquals("Unbekannter Sensor", call("stop").errorMessage);
        PluginCall fehlt = call("start", "typ", "luftdruck");
        assertEquals("Sensor fehlt auf diesem Ger\u00e4t", fehlt.errorMessage);
        assertEquals("FEHLT", fehlt.errorCode);
    }

    @Test
    public void messungSendsEventsNoSoonerThanTheIntervalOfTheLatestStart() throws Exception {
        // Light is throttled to 5000 ms, so 43 comes too soon and is dropped, while the
        // accelerometer, started without intervallMs, passes 9: two events.
        call("start", "typ", "licht", "intervallMs", 5000);
        call("start", "typ", "beschleunigung");
        messe(licht, 42);
        messe(licht, 43);
        messe(beschleunigung, 9);
        assertEquals(2, messungen.size());
        JSObject erste = messungen.get(0);
        assertEquals("licht", erste.getString("typ"));
        assertEquals(42, erste.getJSONArray("werte").getDouble(0), 0);
        assertEquals(3, erste.getInt("genauigkeit"));
        assertTrue(erste.getLong("zeit") > 0);
        assertEquals("beschleunigung", messungen.get(1).getString("typ"));

        // Restarting light with 20 ms replaces its interval; after the 25 ms sleep both 44 and 45
        // are expected, taking the count to 4.
        call("start", "typ", "licht", "intervallMs", 20);
        messe(licht, 44);
        Thread.sleep(25);
        messe(licht, 45);
        assertEquals(4, messungen.size());
    }

    @Test
    public void stopEndsOnlyThatMeasurement() {
        call("start", "typ", "licht");
        call("start", "typ", "beschleunigung");
        // androidTyp 5 is light, so only the light listener goes.
        assertNotNull(call("stop", "androidTyp", 5).resolved);
        assertFalse(sensoren.hasListener(plugin, licht));
        assertTrue(sensoren.hasListener(plugin, beschleunigung));
    }

    @Test
    public void stopAlleLeavesNothingForResume() {
        call("start", "typ", "licht");
        call("start", "typ", "beschleunigung");
        // stopAlle also clears what resume would re-register, so no listener comes back.
        call("stopAlle");
        assertFalse(sensoren.hasListener(plugin));
        app.pause().resume();
        assertFalse(sensoren.hasListener(plugin));
    }

    @Test
    public void pauseKeepsMeasurementsForResumeAndDestroyLetsGo() {
        call("start", "typ", "licht");
        // Pausing unregisters but keeps light; a start while paused is only recorded, and resume
        // registers both, while destroy leaves nothing.
        app.pause();
        assertFalse(sensoren.hasListener(plugin));
        call("start", "typ", "beschleunigung");
        assertFalse(sensoren.hasListener(plugin));
        app.resume();
        assertTrue(sensoren.hasListener(plugin, licht));
        assertTrue(sensoren.hasListener(plugin, beschleunigung));
        app.pause().stop().destroy();
        assertFalse(sensoren.hasListener(plugin));
    }
}
