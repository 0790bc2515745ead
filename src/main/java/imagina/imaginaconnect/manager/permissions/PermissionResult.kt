/*
 * Outcome passed to PermissionManager's callback; Denied means some permission was refused.
 */
package imagina.imaginaconnect.manager.permissions

enum class PermissionResult {
    Granted,
    Denied
}
