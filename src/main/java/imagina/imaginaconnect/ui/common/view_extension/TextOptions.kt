/*
 * Names three kinds of content to detect in text: web links, phone numbers and mail addresses.
 */
package imagina.imaginaconnect.ui.common.view_extension

enum class TextOptions {
    DetectWebLink,DetectPhoneNumber,DetectMailAddress
}
