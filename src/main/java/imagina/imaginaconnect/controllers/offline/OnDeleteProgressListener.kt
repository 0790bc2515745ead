/*
 * Callback that receives a count of deleted items.
 */
package imagina.imaginaconnect.controllers.offline

interface OnDeleteProgressListener {
    fun onProgress(itemsDeleted: Int)
}
