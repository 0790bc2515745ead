/*
 * Screen shown after login that asks for notification permission and then hands off to
 * MainActivity. onAttach initialises the permission manager and routes its result to
 * onPermissionResult. If permission is already granted, it moves on straight away. Accept triggers
 * the system request, whose result records that the question was asked before moving on. Skip
 * moves on directly, without recording anything.
 */
package imagina.imaginaconnect.controllers.fragment.authentication

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.manager.permissions.NotificationPermissionManager
import imagina.imaginaconnect.manager.permissions.PermissionResult
import imagina.imaginaconnect.manager.preferences.PreferencesManager
import imagina.imaginaconnect.manager.preferences.PreferencesManagerHolder
import imagina.imaginaconnect.ui.common.view.CircularLoadingButton

class NotificationPermissionFragment : Fragment(R.layout.fragment_notification_permission) {

	companion object {
		@JvmStatic
		fun create(): NotificationPermissionFragment {
			return NotificationPermissionFragment()
		}

		@JvmStatic
		fun shouldLaunchNotificationPermissionFragment(): Boolean {
			// The screen is wanted only from API 33 (TIRAMISU), where notification permission is
			// requested at runtime.
			return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				true
			} else {
				false
			}
		}
	}

	private lateinit var btAccept: CircularLoadingButton
	private lateinit var tvSkipStep: TextView

	/**
	 * Built at construction, so it exists before onAttach configures it.
	 */
	private val notificationPermissionManager: NotificationPermissionManager = NotificationPermissionManager.createCompat()

	override fun onAttach(context: Context) {
		// The manager is initialised and its callback set before anything else, so a result can
		// reach this fragment.
		with(notificationPermissionManager) { init() }
		notificationPermissionManager.callback = { permissionResult ->
			onPermissionResult(permissionResult)
		}
		super.onAttach(context)
		// With permission already granted, the host is replaced before this screen's view is ever
		// used.
		if (notificationPermissionManager.isPermissionGranted()) {
			startMainActivity()
		}
	}

	override fun onDetach() {
		super.onDetach()
		// Pairs with the init in onAttach.
		notificationPermissionManager.detach()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		btAccept = view.findViewById(R.id.fragment_notification_permission_accept)
		tvSkipStep = view.findViewById(R.id.fragment_notification_permission_skip_step)
		btAccept.setOnClickListener { onAcceptClick() }
		tvSkipStep.setOnClickListener { onSkipStepClick() }
	}

	private fun onAcceptClick() {
		notificationPermissionManager.requestPermission()
	}

	private fun onSkipStepClick() {
		startMainActivity()
	}

	private fun startMainActivity() {
		startActivity(Intent(activity, MainActivity::class.java))
		// Finishing the host activity means back navigation does not return to this screen.
		activity?.finish()
	}

	/**
	 * The result value is not inspected, so granted and refused both lead to MainActivity.
	 */
	internal fun onPermissionResult(result: PermissionResult) {
		(activity as? PreferencesManagerHolder)?.preferencesManager?.let {
			// The flag is saved only when the host activity provides a PreferencesManager.
			// Navigation happens either way.
			with(PreferencesManager) { it.setNotificationPermissionAlreadyAskedFromLogin(true) }
		}
		startMainActivity()
	}

}
