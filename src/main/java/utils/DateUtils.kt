/*
 * @file:JvmName makes Java call this as DateUtils.isToday. Year and day of year are both compared,
 * so day 40 of two different years never matches, and both calendars use the default time zone.
 */
@file:JvmName("DateUtils")

package utils

import java.util.Calendar
import java.util.Date

/**
 * True when the date falls on the current calendar day in the device's time zone.
 */
fun isToday(date: Date): Boolean {
    val today = Calendar.getInstance()
    val other = Calendar.getInstance().apply { time = date }
    return today.get(Calendar.YEAR) == other.get(Calendar.YEAR) &&
        today.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)
}
