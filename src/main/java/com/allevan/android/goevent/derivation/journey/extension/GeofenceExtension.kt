/*
 * Turns a colon-separated partial such as "home:48.85:2.35:100" into a geofence with request id
 * "home", centre 48.85, 2.35 and radius 100 metres. It returns the same builder on success. It
 * logs a warning and returns null when the field count is wrong or a number cannot be parsed.
 */
package com.allevan.android.goevent.derivation.journey.extension

import android.util.Log
import com.google.android.gms.location.Geofence

/**
 * Use this builder extension to add a geofence based on a partial String. Partial Strings are formatted as follow:
 * [identifier]:[latitude]:[longitude]:[radiusInMeter]
 */
fun Geofence.Builder.fromPartial(partial: String): Geofence.Builder? {
    val fields = partial.split(":")

    // An identifier that itself contains a colon yields more than four fields, so it is rejected
    // here.
    if (fields.size == 4) {
        var hasValidFormat = true

        val identifier = fields[0]
        // The request id is set before the numbers are parsed, so the builder keeps this id even
        // when null is returned.
        this.setRequestId(identifier) // define the unique identifier

        try {
            // An empty or non-numeric field, as in "a::2.35:100", throws NumberFormatException.
            val latitude = fields[1].toDouble()
            val longitude = fields[2].toDouble()
            val radius = fields[3].toFloat()

            this.setCircularRegion(latitude, longitude, radius)
        } catch (e: NumberFormatException) {
            hasValidFormat = false

            Log.w(
                Geofence.Builder::class.java.name,
                "Could not parse numerical fields in the following partial: $partial"
            )
        }

        return if (hasValidFormat) {
            this
        } else {
            null
        }
    } else {
        Log.w(
            Geofence.Builder::class.java.name,
            "Provided fields does not match required number of field in the following partial: $partial"
        )

        return null
    }
}
