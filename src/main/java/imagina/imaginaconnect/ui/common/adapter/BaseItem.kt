/*
 * Gives a list item its margins and an adapter type, 0 by default.
 */
package imagina.imaginaconnect.ui.common.adapter

interface BaseItem {
    val layoutParams: BaseItemLayoutParams
    val adapterType: Int
        get() = 0
}
