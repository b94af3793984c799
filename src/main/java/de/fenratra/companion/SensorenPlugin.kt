/*
 * Passes the device's hardware sensors through to a Capacitor WebView. `load` must run first to
 * obtain the SensorManager. `start` and `stop` keep one `Messung` per Android type in `aktiv`, and
 * the plugin is the single listener. `onSensorChanged` throttles the readings of each type and
 * sends them as "messung" events. Pausing unregisters the listener but keeps `aktiv`, so resuming
 * can register everything again.
 */
package de.fenratra.companion

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.getcapacitor.JSArray
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin

/**
 * Reicht die Hardware-Sensoren des Geräts an die WebView durch.
 *
 * Je Android-Typ wird der Vorgabesensor angeboten. Typen mit Eintrag in
 * [Typen] erscheinen unter ihrem Namen, alle anderen als "android-<Typ>".
 *
 * Im Hintergrund werden alle Sensoren abgemeldet und beim Fortsetzen
 * wieder angemeldet.
 */
@CapacitorPlugin(name = "Sensoren")
class SensorenPlugin : Plugin(), SensorEventListener {

    private lateinit var sm: SensorManager
    /**
     * Keyed by Android sensor type, so each type has at most one running measurement;
     * `onSensorChanged` looks up the event's sensor type here.
     */
    private val aktiv = HashMap<Int, Messung>()
    private var pausiert = false

    private class Messung(val typ: String, val sensor: Sensor, val intervallMs: Long) {
        /**
         * Starting at 0 lets the first event always pass the throttle, because the current time
         * far exceeds any interval.
         */
        var zuletzt = 0L
    }

    override fun load() {
        sm = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

        // Kennzeichnet die App im User-Agent, sofern noch nicht geschehen.
        val einst = bridge.webView.settings
        val ua = einst.userAgentString
        // The check keeps a second `load` on the same WebView from appending the marker twice.
        if (!ua.contains("CompanionApp/")) {
            einst.userAgentString = ua + " CompanionApp/${BuildConfig.VERSION_CODE}"
        }
    }

    @PluginMethod
    fun verfuegbar(call: PluginCall) {
        val sensoren = JSArray()
        for (s in sm.getSensorList(Sensor.TYPE_ALL)) {
            // Sensors that are not the default for their type are dropped, so each type appears
            // once and matches what `start` registers.
            if (sm.getDefaultSensor(s.type) != s) continue  // je Typ nur der Vorgabesensor
            val o = JSObject()
            o.put("typ", Typen.name(s.type))          // Name aus Typen oder "android-<Typ>"
            o.put("androidTyp", s.type)               // die nackte Zahl, fürs Ungenannte
            o.put("name", s.name)
            o.put("hersteller", s.vendor)
            o.put("maxBereich", s.maximumRange.toDouble())
            o.put("aufloesung", s.resolution.toDouble())
            sensoren.put(o)
        }
        call.resolve(JSObject().put("sensoren", sensoren))
    }

    @PluginMethod
    fun start(call: PluginCall) {
        val typ = typAus(call) ?: return call.reject("Unbekannter Sensor")
        val sensor = sm.getDefaultSensor(typ)
            ?: return call.reject("Sensor fehlt auf diesem Gerät", "FEHLT")
        // Intervall auf 20–5000 ms begrenzt, Vorgabe 200 ms
        val intervall = (call.getInt("intervallMs") ?: 200).coerceIn(20, 5000).toLong()

        // Unregistering before replacing means a repeated `start`, such as one with a new
        // interval, leaves no old registration behind.
        aktiv[typ]?.let { sm.unregisterListener(this, it.sensor) }
        val messung = Messung(Typen.name(typ), sensor, intervall)
        aktiv[typ] = messung

        // While paused the measurement is only stored, and `handleOnResume` registers it later.
        if (!pausiert) registriere(messung)
        call.resolve(JSObject().put("typ", messung.typ))
    }

    @PluginMethod
    fun stop(call: PluginCall) {
        val typ = typAus(call) ?: return call.reject("Unbekannter Sensor")
        aktiv.remove(typ)?.let { sm.unregisterListener(this, it.sensor) }
        call.resolve()
    }

    @PluginMethod
    fun stopAlle(call: PluginCall) {
        sm.unregisterListener(this)
        aktiv.clear()
        call.resolve()
    }

    /** Nimmt einen Namen aus [Typen] ("licht", "android-<Typ>") oder die nackte Zahl aus "androidTyp". */
    private fun typAus(call: PluginCall): Int? {
        // The `return` inside `let` leaves `typAus`. A name that `Typen` cannot map falls through
        // to "androidTyp".
        call.getString("typ")?.let { Typen.android(it)?.let { t -> return t } }
        return call.getInt("androidTyp")
    }

    /**
     * The period is in microseconds at half the interval, so 200 ms becomes 100000 µs. Events then
     * arrive at least as fast as the throttle passes them.
     */
    private fun registriere(m: Messung) =
        sm.registerListener(this, m.sensor, (m.intervallMs * 1000 / 2).toInt())

    override fun onSensorChanged(ev: SensorEvent) {
        val m = aktiv[ev.sensor.type] ?: return
        val jetzt = System.currentTimeMillis()
        // With a 200 ms interval and events at 0, 100 and 210 ms, the one at 100 is dropped.
        if (jetzt - m.zuletzt < m.intervallMs) return
        m.zuletzt = jetzt

        val werte = JSArray()
        for (v in ev.values) werte.put(v.toDouble())

        notifyListeners(
            "messung",
            JSObject().put("typ", m.typ).put("werte", werte)
                .put("genauigkeit", ev.accuracy).put("zeit", jetzt)
        )
    }

    /**
     * Accuracy already travels with every measurement.
     */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    override fun handleOnPause() {
        pausiert = true
        // `aktiv` is left intact so that resuming can restore every measurement.
        sm.unregisterListener(this)
    }

    override fun handleOnResume() {
        pausiert = false
        // This also registers measurements that were started while paused.
        aktiv.values.forEach { registriere(it) }
    }

    override fun handleOnDestroy() { sm.unregisterListener(this) }
}
