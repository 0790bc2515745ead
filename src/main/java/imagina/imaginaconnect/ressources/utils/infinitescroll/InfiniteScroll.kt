/*
 * Paging settings read from JSON, where each flag is true only when its field equals 1; the
 * no-argument create yields disabled, fully loaded defaults.
 */
package imagina.imaginaconnect.ressources.utils.infinitescroll

import org.json.JSONObject

data class InfiniteScroll(val enable: Boolean, val trigger: Int, val allLoaded: Boolean) {
    companion object {
        @JvmStatic
        fun create(jsonObject: JSONObject) =
            InfiniteScroll(jsonObject.optInt("has_infinite_scroll") == 1, jsonObject.optInt("trigger"), jsonObject.optInt("all_loaded") == 1)

        @JvmStatic
        fun create() = InfiniteScroll(false, 0, true)
    }
}
