/*
 * Declares the id and integer type code of a program entry.
 */
package imagina.imaginaconnect.models.entities.content_type

interface ProgramItem {
    val itemId: Int
    val type : Int
}
