/*
 * Lists the input kinds a field can take, plus an UNSET value.
 */
package imagina.imaginaconnect.models.entities.content_type.module_networking

enum class FieldInputType{
    TEXT,
    PHONE,
    MAIL,
    WEB,
    MULTILINE,
    UNSET
}
