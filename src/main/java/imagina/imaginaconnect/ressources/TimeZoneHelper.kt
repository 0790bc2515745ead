/*
 * Keeps a user-chosen time zone in the "Preferences" shared preferences and makes it the process
 * default time zone. It also records the device's own zone so a later launch can detect that it
 * changed. setTimeZone writes the id and calls TimeZone.setDefault. onAttachTimeZone applies the
 * stored id, or the current default when none is stored. The restart dialogs call
 * setTimeZoneAndRecreate so the activity is rebuilt with the new zone.
 */
package imagina.imaginaconnect.ressources

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.appcompat.app.AlertDialog

import imagina.imaginaconnect.R

import java.util.TimeZone

private const val DEFAULT_DEVICE_TIME_ZONE_KEY = "default_device_time_zone"
private const val SELECTED_TIME_ZONE = "selected_time_zone"
private const val SHARED_PREFERENCES_NAME = "Preferences"

/**
 * Captured when this file's top-level state first loads, which is before setTimeZone here can
 * replace the default, so it holds the device zone rather than the chosen one.
 */
private val defaultDeviceTimeZone = TimeZone.getDefault()

fun getDefaultDeviceTimeZone() = defaultDeviceTimeZone

fun displayDefaultDeviceTimeZoneDialog(activity: Activity, message: String, onPositive: () -> Unit) {
    AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
        .setTitle(R.string.update)
        .setMessage(message)
        .setPositiveButton(R.string.to_restart) { _, _ -> onPositive() }
        .show()
}

fun hasDefaultDeviceTimeZoneChanged(context: Context): Boolean {
    // Also returns true when nothing has been persisted yet, because a null id never equals the
    // device id.
    return defaultDeviceTimeZone.id != getPersistedDefaultDeviceTimeZone(context)
}

private fun getPersistedDefaultDeviceTimeZone(context: Context): String? {
    return getSharedPreferences(context).getString(DEFAULT_DEVICE_TIME_ZONE_KEY, null)
}

fun persistDefaultDeviceTimeZone(context: Context) {
    getSharedPreferences(context).edit().putString(DEFAULT_DEVICE_TIME_ZONE_KEY, defaultDeviceTimeZone.id).apply()
}

/**
 * Process-wide flag that prevents stacking several time-zone dialogs. It is cleared on dismiss,
 * including after the positive button.
 */
private var isTimeZoneDialogDisplayed = false

fun displayTimeZoneDialog(activity: Activity, newTimeZone: TimeZone) {
    if (!isTimeZoneDialogDisplayed) {
        isTimeZoneDialogDisplayed = true
        AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
            .setTitle(R.string.update)
            .setMessage(R.string.timezone_change_detected_explanation)
            .setPositiveButton(R.string.to_restart) { _, _ -> setTimeZoneAndRecreate(activity, newTimeZone) }
            .setOnDismissListener { isTimeZoneDialogDisplayed = false }
            .show()
    }
}

fun displayTimeZoneDialog(activity: Activity, newTimeZone: String) {
    displayTimeZoneDialog(activity, TimeZone.getTimeZone(newTimeZone))
}

fun onAttachTimeZone(context: Context, defaultTimeZone: TimeZone): Context {
    setTimeZone(context, defaultTimeZone)
    return context
}

fun getDeviceTimeZone(): TimeZone = TimeZone.getDefault()

fun setTimeZone(context: Context, timeZone: TimeZone) {
    persistTimeZone(context, timeZone)
    TimeZone.setDefault(timeZone)
}

fun setTimeZoneAndRecreate(activity: Activity?, timeZone: TimeZone) {
    if (activity != null) {
        setTimeZone(activity, timeZone)
        activity.recreate()
    }
}

fun getCurrentTimeZone(context: Context): TimeZone? {
    val timeZone = getSharedPreferences(context).getString(SELECTED_TIME_ZONE, null)
    // Returns null when nothing has been stored. An unknown stored id gives GMT, following
    // TimeZone.getTimeZone.
    return if (timeZone != null) TimeZone.getTimeZone(timeZone) else null
}

fun isCurrentTimeZone(context: Context, timeZone: TimeZone?): Boolean {
    // A null zone is never current, even when nothing is stored.
    return timeZone != null && getCurrentTimeZone(context) == timeZone
}

fun isCurrentTimeZone(context: Context, timeZone: String?): Boolean {
    return isCurrentTimeZone(context, timeZone?.let { TimeZone.getTimeZone(it) })
}

private fun getPersistedTimeZone(context: Context, defaultTimeZone: String = getDeviceTimeZone().id): String {
    // The fallback is the current default zone, which after setTimeZone is the last zone that was
    // set.
    return getSharedPreferences(context).getString(SELECTED_TIME_ZONE, defaultTimeZone) ?: defaultTimeZone
}

private fun persistTimeZone(context: Context, timeZone: TimeZone) {
    Log.w("TimeZoneHelper", "Selected timeZone -> $timeZone, id = ${timeZone.id}")
    getSharedPreferences(context).edit().putString(SELECTED_TIME_ZONE, timeZone.id).apply()
}

private fun getSharedPreferences(context: Context): SharedPreferences {
    return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
}

fun onAttachTimeZone(context: Context) = onAttachTimeZone(context, TimeZone.getTimeZone(getPersistedTimeZone(context)))
