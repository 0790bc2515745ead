/*
 * Input kinds for free-text profile fields; UNSET marks every other kind.
 */
package imagina.imaginaconnect.models.entities.module.networking

enum class FieldInputType {
    TEXT,
    PHONE,
    MAIL,
    WEB,
    MULTILINE,
    UNSET
}
