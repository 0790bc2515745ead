package imagina.imaginaconnect.ui.common.intent

/**
 * Marker class for intent adaptable data
 */
abstract class IntentData
