/*
 * Contract for receiving a loaded page and reporting whether paging is finished.
 */
package imagina.imaginaconnect.ressources.utils.infinitescroll

interface InfiniteScrollCallback<T> {
    fun onMoreContentLoaded(content: T, page: Int)
    fun isContentFullyLoaded(): Boolean
}
