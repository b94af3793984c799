package de.fenratra.companion

import android.hardware.Sensor

/**
 * Ordnet den Sensornamen der Web-Seite die Android-Sensortypen zu.
 * Typen ohne Eintrag heißen "android-<Typ>".
 */
object Typen {

    private val NAMEN = mapOf(
        "licht" to Sensor.TYPE_LIGHT,
        "luftdruck" to Sensor.TYPE_PRESSURE,
        "naehe" to Sensor.TYPE_PROXIMITY,
        "magnetfeld" to Sensor.TYPE_MAGNETIC_FIELD,
        "temperatur" to Sensor.TYPE_AMBIENT_TEMPERATURE,
        "feuchte" to Sensor.TYPE_RELATIVE_HUMIDITY,
        "beschleunigung" to Sensor.TYPE_ACCELEROMETER,
        "gyroskop" to Sensor.TYPE_GYROSCOPE,
        "schwerkraft" to Sensor.TYPE_GRAVITY,
        "linear" to Sensor.TYPE_LINEAR_ACCELERATION,
    )

    /** Der Name zur Android-Zahl. Ohne Eintrag "android-<Zahl>". */
    fun name(androidTyp: Int): String =
        NAMEN.entries.find { it.value == androidTyp }?.key ?: "android-$androidTyp"

    /** Umgekehrt: Name oder "android-<Zahl>" zurück zur Android-Zahl. */
    fun android(name: String): Int? =
        NAMEN[name]
            ?: name.removePrefix("android-").toIntOrNull()
                ?.takeIf { name.startsWith("android-") }
}
