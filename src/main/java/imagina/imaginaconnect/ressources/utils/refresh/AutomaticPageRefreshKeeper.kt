/*
 * Repeats a broadcast for one module or module content on the main thread every REFRESH_DELAY
 * milliseconds, which is 30 seconds. Both attach and startNotifying reschedule the loop, and it
 * runs only once a context and an item type are both set. detach stops the loop and drops the
 * context.
 */
package imagina.imaginaconnect.ressources.utils.refresh

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

/**
 * While attached, asks the page registered with [startNotifying] to refresh at a fixed delay, by
 * sending the same "action" broadcast as a push message (MessageReceiver throttles it).
 */
class AutomaticPageRefreshKeeper private constructor() {

    enum class ItemType(val value: String) {
        MODULE("module"),
        MODULE_CONTENT("module_content")
    }

    companion object {
        const val REFRESH_DELAY = 30_000L

        @JvmStatic
        fun create() = AutomaticPageRefreshKeeper()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var context: Context? = null
    private var itemId = 0
    private var itemType: ItemType? = null

    private val notifyRunnable = object : Runnable {
        override fun run() {
            // A missing context or type ends the loop, because nothing is reposted.
            val context = context ?: return
            val type = itemType ?: return
            // setPackage keeps the broadcast within this app's own package.
            context.sendBroadcast(
                Intent("action").setPackage(context.packageName)
                    .putExtra("type", type.value)
                    .putExtra("id", itemId)
            )
            handler.postDelayed(this, REFRESH_DELAY)
        }
    }

    fun attach(context: Context) {
        this.context = context
        schedule()
    }

    fun detach() {
        handler.removeCallbacks(notifyRunnable)
        context = null
    }

    fun startNotifying(id: Int, type: ItemType) {
        itemId = id
        itemType = type
        schedule()
    }

    private fun schedule() {
        // Removing first keeps at most one run pending. Each call restarts the wait, so the first
        // broadcast comes a full delay after the latest call.
        handler.removeCallbacks(notifyRunnable)
        if (context != null && itemType != null) handler.postDelayed(notifyRunnable, REFRESH_DELAY)
    }
}
