/*
 * Helpers for comparable ranges: an overlap test, the overlapping range itself, and the length of
 * a Date range in minutes.
 */
package com.allevan.android.goevent.derivation.journey.extension

import java.util.Date
import kotlin.ranges.ClosedRange

/**
 * Ranges that only share an endpoint count as intersecting, so 1..3 and 3..5 share 3.
 */
fun <T : Comparable<T>> ClosedRange<T>.intersects(other: ClosedRange<T>) =
    contains(other.start) || contains(other.endInclusive) || other.contains(start) || other.contains(endInclusive)

/**
 * Returns the intersection between this [ClosedRange] and [other] if one exists, otherwise null.
 */
fun <T : Comparable<T>> ClosedRange<T>.intersection(other: ClosedRange<T>) = when {
    !intersects(other) -> null
    this == other -> this
    else -> {
        val thisStart = start
        val thisEnd = endInclusive
        val otherStart = other.start
        val otherEnd = other.endInclusive

        // The later start and the earlier end bound the overlap, so 1..5 and 3..8 give 3..5.
        thisStart.coerceAtLeast(otherStart)..thisEnd.coerceAtMost(otherEnd)
    }
}

fun ClosedRange<Date>.getInterval(): Int {
    val startTime = endInclusive.time - start.time

    // Integer division truncates, so a span of 90 seconds gives 1 minute.
    return (startTime / 1000 / 60).toInt()
}
