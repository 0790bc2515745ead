/*
 * Holds the four margins of one list item: top, start, end and bottom.
 */
package imagina.imaginaconnect.ui.common.adapter

data class BaseItemLayoutParams(
    val marginTop: Int,
    val marginStart: Int,
    val marginEnd: Int,
    val marginBottom: Int
)
