/*
 * An Exception subclass that adds nothing but a required message string.
 */
package imagina.imaginaconnect.ressources

class GCPApiKeyException(msg: String) : Exception(msg)
