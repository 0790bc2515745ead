/*
 * Lets parts and contents share one list, each reporting its row type.
 */
package imagina.imaginaconnect.ui.module.dynamic.adapter

interface DynamicItem {
    fun getType(): Int
    companion object {
        const val PART_ITEM     = 0
        const val CONTENT_ITEM  = 1
    }
}
