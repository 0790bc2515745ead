/*
 * Shows a registration ticket, its QR code and the answered registration questions, and holds the
 * screen at full brightness while the ticket is on screen. initializeChildView binds the layout
 * and must run before onModuleContentLoaded, which parses the module content JSON into a
 * RegistrationOrderTicket and fills the QR image and the question list. Brightness goes to maximum
 * on setup and on resume and is restored on pause and destroy. Activity results and permission
 * results are passed on to the same brightness manager. Tapping the QR code opens it fullscreen,
 * and a file action from the adapter opens its URL in an outside app.
 */
package imagina.imaginaconnect.ui.module.registration

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.ImageButton
import android.widget.Toast
import com.stfalcon.frescoimageviewer.ImageViewer
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.databinding.FragmentRegistrationTicketBinding
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicket
import imagina.imaginaconnect.ressources.SystemBrightnessManager
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ressources.utils.form.BaseFormItem
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.loadImage
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import imagina.imaginaconnect.ui.module.registration.adapter.RegistrationQuestionAdapter

class RegistrationTicketFragment :
    ChildModuleContentFragment(R.layout.fragment_registration_ticket),
    MainActivity.FragmentScrollListener, RegistrationQuestionAdapter.OnActionPerformedListener {


    private lateinit var binding: FragmentRegistrationTicketBinding
    private lateinit var registrationTicket: RegistrationOrderTicket
    /**
     * Built on first use, bound to this fragment, so the lifecycle callbacks below share one
     * manager and its saved previous brightness.
     */
    private val systemBrightnessManager by lazy {
        SystemBrightnessManager(
            this
        )
    }

    override fun initializeChildView(view: View) {
        binding = FragmentRegistrationTicketBinding.bind(view)
        binding.fragmentRegistrationTicketRecycler.disableAnimation()
        binding.fragmentRegistrationTicketQrCodeContainer.applyCardBackground(elevation = 0f)
        binding.fragmentRegistrationTicketRecycler.applyCardBackground(elevation = 0f)

        // Maximised here as well as in onResume, so brightness is high from the moment the view is
        // set up.
        systemBrightnessManager.setMaxBrightnessValue(true)

        binding.fragmentRegistrationTicketQrCode.setOnClickListener {
            showBadgeFullscreen()
        }
    }

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)

        // The ticket is kept in a field because showBadgeFullscreen reads its QR code URL again
        // later.
        registrationTicket = RegistrationOrderTicket.createFromJson(moduleContent.getContentJSONObject())
        binding.fragmentRegistrationTicketQrCode.loadImage(registrationTicket.qrCodeUrl)
        binding.ticket = registrationTicket

        // Flat adapter list: each part with answered questions, then only its questions with
        // non-empty data. A part with three questions where one has empty data adds four items:
        // the part and two questions. Parts with no answered questions are left out entirely.
        val formItems = ArrayList<BaseFormItem>()
        registrationTicket.ticket.parts.forEach {
            if (it.hasAnsweredQuestions()) {
                formItems.add(it)
                formItems.addAll(it.questions.filter { question -> question.data.isNotEmpty() })
            }
        }

        binding.fragmentRegistrationTicketRecycler.adapter =
            RegistrationQuestionAdapter(formItems, this).apply {
                // Tints the adapter with the module's customised main colour.
                mainColor = Customization.parseColor(moduleContent.customization.mainColor)
            }
        // The recycler is hidden when no part has answered questions.
        binding.fragmentRegistrationTicketRecycler.setVisibility(formItems.isNotEmpty())

        dismissLoader()
    }

    private fun showBadgeFullscreen() {
        context?.let {
            val overlayView =
                layoutInflater.inflate(R.layout.gallery_picture_item, null, false)
            val images = mutableListOf(registrationTicket.qrCodeUrl)
            // Zooming is off and the overlay supplies the only close control.
            val viewer = ImageViewer.Builder(it, images)
                .allowZooming(false)
                .setOverlayView(overlayView)
                .setBackgroundColor(Color.BLACK)
                .show()

            val closeButton: ImageButton = overlayView.findViewById(R.id.gallery_picture_item_close)
            // The close button in the overlay dismisses the viewer it was inflated for.
            closeButton.setOnClickListener { viewer.onDismiss() }
        }
    }

    override fun onActionPerformed(action: RegistrationQuestionAdapter.RegistrationQuestionAction) {
        when (action) {
            is RegistrationQuestionAdapter.RegistrationQuestionAction.SeeMyFileAction -> showFile(action.url)
        }
    }

    private fun showFile(url: String?) {
        if (url != null) {
            // Nothing happens when the URL is null or the fragment has no activity.
            activity?.let {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // Checking for a handler first means a URL that no installed app can open shows a
                // toast instead of starting a missing activity.
                if (intent.resolveActivity(it.packageManager) != null) {
                    it.startActivity(intent)
                } else {
                    Toast.makeText(
                        it,
                        "No activity can handle this !",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // onPause restores the old brightness, so coming back to the ticket must raise it again.
        systemBrightnessManager.setMaxBrightnessValue(true)
    }

    override fun onPause() {
        super.onPause()
        systemBrightnessManager.resetToPreviousBrightnessValue()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Restored again on destroy, in case the fragment is destroyed while brightness is still
        // maximised.
        systemBrightnessManager.resetToPreviousBrightnessValue()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the request code so the brightness manager can react to results of requests it
        // handles.
        systemBrightnessManager.onActivityResult(requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        systemBrightnessManager.onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun scrollIsOnTop(): Boolean {
        // Before the view is bound there is no recycler, so this reports not at top.
        if (::binding.isInitialized) {
            return binding.fragmentRegistrationTicketRecycler.isScrollOnTop()
        }
        return false
    }

    override fun scrollToTop() {
        binding.fragmentRegistrationTicketRecycler.scrollToTop()
    }
}
