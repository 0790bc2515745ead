/*
 * Exception type that carries no message or cause.
 */
package imagina.imaginaconnect.ressources.utils

class ParsingColorException : Exception()
