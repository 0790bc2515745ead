package imagina.imaginaconnect.ui.location

/**
 * Action called when offline need to update
 */
internal class OfflineUpdateAction(private val fragment: LocationFragmentV2) : () -> Unit {
    override fun invoke() {
        // Reads offlineManager when invoked, not when constructed.
        fragment.offlineManager.update()
    }
}
