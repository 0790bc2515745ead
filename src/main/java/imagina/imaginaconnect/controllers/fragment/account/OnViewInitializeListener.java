/*
 * Declares a single no-argument callback, onViewInitialize, for implementers.
 */
package imagina.imaginaconnect.controllers.fragment.account;

public interface OnViewInitializeListener {
	void onViewInitialize();
}
