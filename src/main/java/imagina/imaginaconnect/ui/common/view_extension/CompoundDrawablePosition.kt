/*
 * Lists four positions a caller can pick: top, start, end or bottom.
 */
package imagina.imaginaconnect.ui.common.view_extension

enum class CompoundDrawablePosition {
    Top,
    Start,
    End,
    Bottom
}
