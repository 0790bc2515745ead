/*
 * Builds margins for the item at index among size items from the given base margins.
 */
package imagina.imaginaconnect.ui.common.adapter

interface BaseItemLayoutParamsGenerator {
    fun generateLayoutParams(
        index: Int,
        size: Int,
        marginTop: Int,
        marginStart: Int,
        marginEnd: Int,
        marginBottom: Int
    ): BaseItemLayoutParams

    companion object
}
