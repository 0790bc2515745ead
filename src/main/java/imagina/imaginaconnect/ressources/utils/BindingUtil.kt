/*
 * Static helpers called from binding expressions that turn counts, lists and strings into badge
 * text or View visibility constants, with GONE as the result for anything empty.
 */
package imagina.imaginaconnect.ressources.utils

import android.view.View

class BindingUtil private constructor() {
    companion object {
        @JvmStatic
        fun getBadgeCount(value: Int): String {
            // Badge text caps at nine: 0 or a negative gives "0", 5 gives "5", 12 gives "+9".
            if (value < 1) {
                return "0"
            } else if (value in 1..9) {
                return value.toString()
            } else {
                return "+9"
            }
        }

        @JvmStatic
        fun <T> getListVisibility(value: List<T?>?): Int {
            if (value == null || value.isEmpty())
                return View.GONE
            return View.VISIBLE
        }

        @JvmStatic
        fun getPartVisibility(vararg visibility: Int): Int {
            // Returns VISIBLE if any argument is VISIBLE; INVISIBLE counts as hidden, and an empty
            // argument list gives GONE.
            for (item in visibility) {
                if (item == View.VISIBLE) {
                    return View.VISIBLE
                }
            }

            return View.GONE
        }

        @JvmStatic
        fun getPartVisibility(vararg message: String?): Int {
            // One non-empty string is enough to show the part; if all are null or empty, the
            // result is GONE.
            for (i in message.indices) {
                val text = message[i]
                if (!text.isNullOrEmpty()) {
                    return View.VISIBLE
                }
            }
            return View.GONE
        }

        @JvmStatic
        fun getStringVisibility(value: String?): Int {
            if (value.isNullOrEmpty()) {
                return View.GONE
            }
            return View.VISIBLE
        }
    }
}
