/*
 * Forwards each UILocationAction it receives to the fragment's performLocationAction, holding the
 * fragment as its target.
 */
package imagina.imaginaconnect.ui.location

private class LocationFragmentV2LocationAction(private val fragment: LocationFragmentV2) :
    (UILocationAction) -> Unit {
    override fun invoke(locationAction: UILocationAction) {
        fragment.performLocationAction(locationAction)
    }
}
