/*
 * Callback for item selections, with NO_TYPE as the default type value.
 */
package imagina.imaginaconnect.ressources.utils.adapter

interface OnItemSelectedListener<T> {
    companion object {
        const val NO_TYPE = 0
    }
    fun onItemSelected(item: T, position: Int, type: Int)
}
