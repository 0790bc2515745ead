/*
 * Shows a single registration ticket: its bound data, a QR code image that opens fullscreen, and a
 * list that holds only the answered form parts and questions. setupData parses the ticket from the
 * module content's JSON into registrationTicket. Both the data binding and the QR viewer read it,
 * so it must be set before the QR code is tapped. A lazily created SystemBrightnessManager is
 * driven by the lifecycle: setMaxBrightnessValue(true) on view setup and on each resume, and
 * resetToPreviousBrightnessValue on pause and on destroy. Activity results and permission results
 * are also forwarded to it. File actions from the question list open the file's URL in an external
 * app.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_content

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.Toast
import com.stfalcon.frescoimageviewer.ImageViewer
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.RegistrationQuestionAdapter
import imagina.imaginaconnect.databinding.FragmentRegistrationTicketBinding
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.content_type.module_content.RegistrationOrderTicket
import imagina.imaginaconnect.ressources.SystemBrightnessManager
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleContentFragment
import imagina.imaginaconnect.ressources.utils.form.BaseFormItem
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.setVisibility

/**
 * Fragment used to show the user's registration ticket
 */
class RegistrationTicketFragment : AbsModuleContentFragment, MainActivity.FragmentScrollListener, RegistrationQuestionAdapter.OnActionPerformedListener {

    /**
     * Assigned in initializeViews. scrollIsOnTop checks isInitialized because it can be called
     * before that point.
     */
    private lateinit var binding: FragmentRegistrationTicketBinding
    private lateinit var registrationTicket: RegistrationOrderTicket

    /**
     * Created on first use, in initializeViews, and holds a reference to this fragment.
     */
    private val systemBrightnessManager: SystemBrightnessManager by lazy {
        SystemBrightnessManager(this)
    }

    constructor() : super(R.layout.fragment_registration_ticket)

    constructor(moduleContent: ModuleContent, callback: AbsFragment.AbsFragmentCallback) : super(R.layout.fragment_registration_ticket, moduleContent, callback)


    override fun initializeViews(view: View) {
        binding = FragmentRegistrationTicketBinding.bind(view)
        binding.fragmentRegistrationTicketRecycler.disableAnimation()
        systemBrightnessManager.setMaxBrightnessValue(true)
    }

    override fun initializeListeners() {
        binding.fragmentRegistrationTicketQrCode.setOnClickListener {
            showBadgeFullscreen()
        }
    }

    override fun setupData() {
        registrationTicket = RegistrationOrderTicket.createFromJson(moduleContent.getContentJSONObject())
        Log.w("RegistrationTicket", "registrationTicket -> $registrationTicket")

        // Passes the parsed ticket to the layout's binding variable, so the bound views read from
        // it.
        binding.ticket = registrationTicket

        // Initialize the list of items to be displayed in the recycler.
        // We want to display a part & its questions, BUT only when the question has an answer
        val itemsList = mutableListOf<BaseFormItem>()
        // Builds a flat list in which each part is followed by its answered questions. For
        // example, part P with question A (non-empty data) and question B (empty data) gives [P,
        // A]. A part whose hasAnsweredQuestions returns false adds nothing, not even the part
        // itself.
        registrationTicket.ticket.parts.forEach { part ->
            if (part.hasAnsweredQuestions()) {
                itemsList.add(part)

                // Here, we want to remove all the questions that don't have an answer
                itemsList.addAll(part.questions.filter { it.data.isNotEmpty() })
            }
        }

        binding.fragmentRegistrationTicketRecycler.adapter = RegistrationQuestionAdapter(itemsList, this)
        // Whether the recycler is visible depends on whether any item was collected.
        setVisibility(binding.fragmentRegistrationTicketRecycler, itemsList.isNotEmpty())

        dismissLoader()
    }

    /**
     * Shows the badge in fullscreen via a ImageViewer.
     */
    private fun showBadgeFullscreen() {
        // Nothing happens if the fragment has no context. The viewer gets a one-element list
        // holding only the QR code URL, with zooming turned off and a black background.
        context?.let { ctx ->
            val overlayView = layoutInflater.inflate(R.layout.gallery_picture_item, null, false)

            val images = mutableListOf(registrationTicket.qrCodeUrl)

            // init viewer
            val imageViewer = ImageViewer.Builder(ctx, images)
                .allowZooming(false)
                .setOverlayView(overlayView)
                .setBackgroundColor(Color.BLACK)
                .show()

            // Dismiss button
            val btnDismiss = overlayView.findViewById<ImageButton>(R.id.gallery_picture_item_close)
            // The overlay is inflated with no parent and handed to the viewer. Its close button
            // dismisses the viewer instance that show() returned.
            btnDismiss.setOnClickListener {
                imageViewer.onDismiss()
            }
        }
    }

    /**
     * Called when an action is performed on one of the blocks
     */
    override fun onActionPerformed(action: RegistrationQuestionAdapter.RegistrationQuestionAction) {
        // Only SeeMyFileAction leads anywhere; other action types are ignored.
        if (action is RegistrationQuestionAdapter.RegistrationQuestionAction.SeeMyFileAction) {
            showFile(action.url)
        }
    }

    /**
     * Shows a file via a new activity
     */
    private fun showFile(url: String?) {
        // A null url is ignored without a message. Otherwise resolveActivity checks that some app
        // can handle the view intent before starting it, and a short toast appears if none can.
        if (url != null) {
            activity?.let {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

                if (intent.resolveActivity(it.packageManager) != null) {
                    it.startActivity(intent)
                } else {
                    Toast.makeText(it, "No activity can handle this !", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The brightness setting is applied again on every resume because onPause resets it, so it
        // holds whenever the ticket is back in the foreground.
        systemBrightnessManager.setMaxBrightnessValue(true)
    }

    override fun onPause() {
        super.onPause()
        systemBrightnessManager.resetToPreviousBrightnessValue()
    }

    override fun onDestroy() {
        super.onDestroy()
        systemBrightnessManager.resetToPreviousBrightnessValue()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code reaches the manager; the result code and the data are not passed
        // on.
        systemBrightnessManager.onActivityResult(requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code and the grant results are passed on; the permission names are not.
        systemBrightnessManager.onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun scrollIsOnTop(): Boolean {
        // Guards against calls from the main activity that arrive before initializeViews has bound
        // the views.
        if (!this::binding.isInitialized) return false
        return !binding.fragmentRegistrationTicketRecycler.canScrollVertically(-1)
    }

    override fun scrollToTop() {
        binding.fragmentRegistrationTicketRecycler.scrollToPosition(0)
    }
}
