package imagina.imaginaconnect.models.entities.module.program

/**
 * Implementers supply an id and a type; no type values are defined here.
 */
interface ProgramItem {

    /**
     * Id of the item.
     */
    val itemId: Int

    /**
     * Type of the item.
     */
    val type: Int

}
