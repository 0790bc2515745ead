/*
 * Question kinds; create in MeetingProfileField picks one per JSON "type".
 */
package imagina.imaginaconnect.models.entities.module.networking

enum class MeetingProfileFieldType {
    FREE,
    ONLY,
    MULTI,
    TAGS,
    FILE
}
