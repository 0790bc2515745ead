/*
 * Shows a full-screen camera scanner that reads a badge QR code, sends its text with the module
 * and location ids to the server, and acts on the reply. The ids come from the arguments bundle
 * built by newInstance and are read in onCreate. setupCodeScanner runs from onViewCreated and
 * again from the permission callback once camera access is granted; onResume starts the preview
 * and onPause releases it. A reply naming an existing participant posts a fragment result and,
 * inside MainActivity, swaps this screen for that contact's content; any other reply, or a failed
 * call, shows a red toast and closes the screen.
 */
package imagina.imaginaconnect.ui.module.badge_reader

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.DecodeCallback
import imagina.imaginaconnect.isCameraPermissionEnabled
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.ToastMessage
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.toast.ToastMessageManager
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.pushFragment
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.common.webservice.createCallback
import imagina.imaginaconnect.ui.common.webservice.WebServiceFailure
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment
import org.json.JSONObject

class BadgeReaderScannerFragment : Fragment(R.layout.fragment_badge_reader_scanner), MainActivity.CustomToolbarListener, MainActivity.FragmentScrollListener {

    private lateinit var btBack : ImageView
    /**
     * Stays null until camera permission is granted, so the calls in onResume and onPause do
     * nothing before then.
     */
    private var codeScanner: CodeScanner? = null
    /**
     * Bundle.getLong yields 0 when the argument is absent, so both ids default to 0.
     */
    private var moduleId : Long = 0
    private var locationId : Long = 0
    private lateinit var scannerView : CodeScannerView

    /**
     * Registered as a property so it exists before the fragment is created, as the Activity Result
     * API requires; on denial codeScanner stays null.
     */
    private val cameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        if (it) {
            setupCodeScanner()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            this@BadgeReaderScannerFragment.moduleId = getLong(MODULE_ID_ARG)
            this@BadgeReaderScannerFragment.locationId = getLong(LOCATION_ID_ARG)
        }
    }

    /**
     * onViewCreated runs before this, so when permission was already granted the scanner exists
     * and its preview starts here.
     */
    override fun onResume() {
        super.onResume()
        codeScanner?.startPreview()

        (activity as? MainActivity)?.hideNavigationBar()
    }

    /**
     * Frees the camera whenever the screen leaves the foreground; the next onResume starts it
     * again.
     */
    override fun onPause() {
        super.onPause()
        codeScanner?.releaseResources()

        (activity as? MainActivity)?.showNavigationBar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        scannerView = view.findViewById(R.id.fragment_badge_reader_full_screen_code_scanner_view)
        btBack = view.findViewById(R.id.fragment_badge_reader_full_screen_back)

        btBack.applyRoundBackground(getDimension(R.dimen.toolbar_icon_size))
        btBack.setOnClickListener {
            removeFragment()
        }

        setupCodeScanner()
    }

    private fun setupCodeScanner(){
        // Does nothing while the fragment has no context.
        val context = context ?: return

        if (!isCameraPermissionEnabled(context)) {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        } else {
            codeScanner = CodeScanner(context, scannerView).apply {
                // Every decoded code's raw text is passed straight to sendQrCodeId.
                decodeCallback = DecodeCallback {
                    sendQrCodeId(it.text)
                }
            }
            // Lets the user start the preview again by tapping the scanner view.
            scannerView.setOnClickListener {
                codeScanner?.startPreview()
            }
        }
    }

    override fun enableCustomToolbar(activity: MainActivity?) {
        activity?.supportActionBar?.hide()
    }

    override fun scrollToTop() {
        // do nothing
    }

    /**
     * Always reports being at the top, since the screen has no scrollable content, which is also
     * why scrollToTop does nothing.
     */
    override fun scrollIsOnTop(): Boolean {
        return true
    }

    private fun sendQrCodeId(qrCodeId : String){
        val onSuccess = {json : JSONObject ->
            val result = BadgeReaderQrCodeResult.create(json)

            if(!result.participantExist || result.contactId == 0L) {
                // Reached when the participant is missing or the reply has contactId 0; the
                // server's own message is shown.
                displayToast(result.message)
            }
            else {
                // The stored flag is the negation of contactExist, so listeners get true when the
                // contact did not exist before the scan.
                setFragmentResult(SCAN_RESULT_REQUEST_KEY, bundleOf( SCAN_RESULT_KEY to !result.contactExist))

                // Outside MainActivity the result is still posted, but the scanner stays open and
                // no content screen is pushed.
                if(activity is MainActivity) {
                    removeFragment()

                    pushFragment(ModuleContentFragment.create(
                        moduleContentId = result.contactId,
                        locationId = locationId
                    ))
                }
            }
        }
        val onFailure = {_ : WebServiceFailure ->
            displayToast(getString(R.string.error_try_later))
        }
        // Both Long ids are narrowed with toInt() before the call.
        SynchronizationWebServices.sendBadgeReaderQrCodeId(context, qrCodeId, moduleId.toInt(), locationId.toInt(), createCallback(onSuccess, onFailure))
    }

    private fun displayToast(message : String) {
        (activity as? ToastMessageManager)?.show(ToastMessage.create(
            message = message,
            backgroundColor = getCompatColor(R.color.red_color)
        ))
        // Every toast also closes the scanner, so a rejected or failed scan returns to the
        // previous screen instead of allowing another try.
        removeFragment()
    }

    companion object {
        const val SCAN_RESULT_REQUEST_KEY = "scan_result_request_key"
        const val SCAN_RESULT_KEY = "scan_result"

        private const val MODULE_ID_ARG = "module_id"
        private const val LOCATION_ID_ARG = "location_id"

        /**
         * Packs the ids into the arguments bundle so onCreate can read them back when the fragment
         * is recreated.
         */
        fun newInstance(moduleId : Long, locationId: Long) : BadgeReaderScannerFragment {
           return BadgeReaderScannerFragment().apply {
                arguments = bundleOf(
                    MODULE_ID_ARG to moduleId,
                    LOCATION_ID_ARG to locationId
                )
            }
        }
    }
}
