/*
 * Pairs a time of day with a day given as text.
 */
package me.elmemex.surfevents.data

import java.time.LocalTime

data class DateClass(
    val time: LocalTime,
    val day: String
)
