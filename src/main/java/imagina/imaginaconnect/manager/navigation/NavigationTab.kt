/*
 * Three app tabs; fromString maps CONNECT, NOTIFICATIONS and ACCOUNT to them.
 */
package imagina.imaginaconnect.manager.navigation

import kotlin.jvm.JvmStatic

enum class NavigationTab {
    Home, Notifications, Profile;

    companion object {
        @JvmStatic
        fun fromString(value: String): NavigationTab {
            // Matching is exact and case-sensitive, and the enum's own names such as "Home" do not
            // match.
            return when (value) {
                "CONNECT" -> Home
                "NOTIFICATIONS" -> Notifications
                "ACCOUNT" -> Profile
                else -> throw IllegalArgumentException("Unknown tab for $value!")
            }
        }
    }
}
