/*
 * Keeps two badge counters, one per BadgeType, as ints in the private "Preferences"
 * SharedPreferences file, and shows a count in a TextView. Reads go through getBadge and writes go
 * through saveBadgeValue, and both map the type to its own key. incrementBadge and the TextView
 * overload of setBadge each pair a write with a read or a UI update. The launcher icon badge is
 * set only through ShortcutBadger and is kept apart from the stored counters.
 */
package imagina.imaginaconnect

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.TextView
import me.leolin.shortcutbadger.ShortcutBadger

/*
* Provee métodos para actualizar UI de cantidad de notificaciones, guardar en memoria y mostrar en el icono de la app
* */
class NotificationBadgeHelper(private val context: Context) {

    fun getBadge(type: BadgeType): Int {
        return when (type) {
            BadgeType.NOTIFICATION -> sharedPreferences.getInt(NOTIFICATION_KEY, 0)
            BadgeType.PROFILE -> sharedPreferences.getInt(PROFILE_KEY, 0)
        }
    }

    fun getAndUpdateUI(textView: TextView, type: BadgeType) {
        updateUI(textView, getBadge(type))
    }

    /**
     * A missing key reads as 0, so the first call on a fresh install stores and returns 1.
     */
    fun incrementBadge(type: BadgeType): Int {
        val value = getBadge(type) + 1
        saveBadgeValue(value, type)
        return value
    }

    fun setBadge(badge: Int, type: BadgeType) {
        saveBadgeValue(badge, type)
    }

    fun setBadge(textView: TextView, badge: Int, type: BadgeType) {
        setBadge(badge, type)
        updateUI(textView, badge)
    }

    /**
     * Counts from 10 up all show "+9". A count of 0 hides the view but keeps its layout space.
     * Negative counts fall to the else branch and show their digits, so -1 shows "-1".
     */
    fun updateUI(textView: TextView, badge: Int) {
        when {
            badge > 9 -> {
                textView.visibility = View.VISIBLE
                textView.text = "+9"
            }
            badge == 0 -> textView.visibility = View.INVISIBLE
            else -> {
                textView.visibility = View.VISIBLE
                textView.text = badge.toString()
            }
        }
    }

    fun addBadgeShortcut(count: Int) {
        ShortcutBadger.applyCount(context, count)
    }

    fun removeBadgeShortcut() {
        ShortcutBadger.removeCount(context)
    }

    private fun saveBadgeValue(badge: Int, type: BadgeType) {
        val key = when (type) {
            BadgeType.NOTIFICATION -> NOTIFICATION_KEY
            BadgeType.PROFILE -> PROFILE_KEY
        }
        // apply() writes to disk in the background, but the in-memory preferences hold the new
        // value at once, so a getBadge right after it returns that value.
        sharedPreferences.edit().putInt(key, badge).apply()
    }

    /**
     * Fetched again on every access instead of being stored in a field.
     */
    private val sharedPreferences: SharedPreferences
        get() = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val NOTIFICATION_KEY = "countNotifications"
        private const val PROFILE_KEY = "countProfileNotifications"
        private const val PREFERENCES_NAME = "Preferences"
    }

    enum class BadgeType {
        NOTIFICATION, PROFILE
    }
}
