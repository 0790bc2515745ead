/*
 * Keeps the fragment's update banner in step with a Boolean flag. It stores the flag on the
 * fragment first. When the flag is false, it removes the first LocationUpdateDataAdapter;
 * indexOfFirst gives -1 when there is none, which the range check skips. When the flag is true and
 * no banner exists, it inserts one at the top.
 */
package imagina.imaginaconnect.ui.location

internal class LocationFragmentV2UpdateMessageCallback(private val fragment: LocationFragmentV2) : (Boolean) -> Unit {
    override fun invoke(hasUpdate: Boolean) {
        fragment.shouldDisplayUpdateMessage = hasUpdate
        if (!fragment.shouldDisplayUpdateMessage) {
            val index = fragment.adapter.adapters.indexOfFirst { it is LocationUpdateDataAdapter }
            if (index in 0 until fragment.adapter.adapters.size) {
                fragment.adapter.removeAdapter(fragment.adapter.adapters[index])
            }
        } else if (fragment.adapter.adapters.none { it is LocationUpdateDataAdapter }) {
            fragment.adapter.addAdapter(0, LocationUpdateDataAdapter(OfflineUpdateAction(fragment)))
            // Position 1 is the row the new banner pushed down, so it is refreshed only when
            // another adapter follows the banner; then the list scrolls to the top to show the
            // banner.
            if (fragment.adapter.adapters.size > 1) {
                fragment.adapter.notifyItemChanged(1)
            }
            fragment.binding.fragmentLocationRecyclerView.scrollToPosition(0)
        }
    }
}
