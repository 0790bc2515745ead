package imagina.imaginaconnect.ui.common.adapter.card

/**
 * Marker interface used to define a item in the adapter which can be rounded
 */
interface RoundCardItem
