/*
 * Encrypts text with RNCryptor under the fixed key below; encryptPassword then hex-encodes that
 * result through Tools.toHex.
 */
package imagina.imaginaconnect.ressources.account

import imagina.imaginaconnect.ressources.Tools
import tgio.rncryptor.RNCryptorNative

private const val encryptKey = "12345678901234567890123456789012"

fun encryptPassword(password: String): String = encryptString(password).toHex()

fun encryptString(value: String): String {
    // The encrypted bytes are read back as UTF-8 text.
    return String(RNCryptorNative().encrypt(value, encryptKey), Charsets.UTF_8)
}

fun String.toHex(): String = Tools.toHex(this)
