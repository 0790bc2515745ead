/*
 * Three states a caller can pick: default, error or disabled.
 */
package imagina.imaginaconnect.ui.common.view_extension

enum class EditTextState {
    Default,
    Error,
    Disabled
}
