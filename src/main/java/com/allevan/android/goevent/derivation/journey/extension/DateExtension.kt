package com.allevan.android.goevent.derivation.journey.extension

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

fun Date.asCalendar(): Calendar {
    return GregorianCalendar().apply {
        time = this@asCalendar
    }
}

/**
 * Adds the signed minute count on a fresh calendar, so day and month rollover are handled and the
 * receiver is left unchanged.
 */
fun Date.plus(minutes: Int) = asCalendar().apply {
    add(Calendar.MINUTE, minutes)
}.time

fun Date.minus(minutes: Int) = plus(-minutes)

/**
 * The same as [Date.minus], called with the date as an argument.
 */
@JvmName("minusMinutes")
fun minus(date: Date, minutes: Int) = date.minus(minutes)
