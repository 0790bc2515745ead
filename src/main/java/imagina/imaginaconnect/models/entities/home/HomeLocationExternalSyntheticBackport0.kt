/*
 * An empty internal object with no members or state.
 */
package imagina.imaginaconnect.models.entities.home

internal object HomeLocationExternalSyntheticBackport0
