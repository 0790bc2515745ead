/*
 * Lists field kinds as plain constants with no attached data, in declaration order.
 */
package imagina.imaginaconnect.models.entities.content_type

enum class FieldOption {
    FREE, TEXTAREA, MAIL
}
