// Stand-in for the mintable utility functions dpToPx and getHour (with getMinute, which the time table uses).
package com.islandparadise14.mintable.utils

import android.content.Context

fun dpToPx(context: Context, dp: Int): Float = dp * context.resources.displayMetrics.density

/** Hour of an "H:mm" time; "-01:00" gives -1. */
fun getHour(time: String): Int = time.substringBefore(':').trim().toIntOrNull() ?: 0

fun getMinute(time: String): Int = time.substringAfter(':', "0").trim().toIntOrNull() ?: 0
