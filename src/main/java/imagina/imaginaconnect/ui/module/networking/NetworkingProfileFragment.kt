/*
 * Shows a networking participant's profile inside a module content container. onCreate reads the
 * arguments and listens for a request result. onModuleContentLoaded rebuilds the profile from the
 * loaded content JSON, then either replaces itself with the edit screen or fills the adapter with
 * a header, the request message and the visible parts and fields. Adapter clicks go through
 * onItemClick to intents, pushed fragments or NetworkingHelper.sendAction, whose callbacks refresh
 * adapter item 0. networkingProfile is lateinit, so clicks, callbacks and isMyProfile rely on it
 * having been assigned first.
 */
package imagina.imaginaconnect.ui.module.networking

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.os.bundleOf
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.fragment.WebViewFragment
import imagina.imaginaconnect.controllers.fragment.profile.chat.ProfileChatFragment
import imagina.imaginaconnect.databinding.FragmentMeetingProfileBinding
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.module.networking.NetworkingParticipant
import imagina.imaginaconnect.models.entities.module.networking.NetworkingProfile
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment
import imagina.imaginaconnect.ui.module.networking.adapter.NetworkingProfileAdapter
import imagina.imaginaconnect.ui.module.networking.adapter.NetworkingProfileAdapter.ItemClickType

/**
 * Implements NetworkingHelper.ActionCallback so that sendAction can hand this fragment back as the
 * receiver of onActionDone and onActionCancel.
 */
class NetworkingProfileFragment :
    ChildModuleContentFragment(R.layout.fragment_meeting_profile), NetworkingHelper.ActionCallback {
    private lateinit var binding: FragmentMeetingProfileBinding
    private lateinit var networkingProfile: NetworkingProfile
    /**
     * Set from the arguments; create makes it true only when a non-null profile is passed, which
     * keeps the user's own profile in view mode and suppresses the header.
     */
    private var shouldSeeMyProfile: Boolean = false

    /**
     * Built on first access, which reads dimension resources, so that first access has to happen
     * while the fragment is attached.
     */
    private val adapter: NetworkingProfileAdapter by lazy {
        NetworkingProfileAdapter().also { adapter ->
            adapter.onItemClick = ::onItemClick
            adapter.radius = getDimension(R.dimen.card_corner_radius)
            adapter.elevation = getDimension(R.dimen.card_elevation)
            adapter.lastItemMargin = getDimensionAsInt(R.dimen.spacing_large)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A profile passed in the arguments is only a provisional value; onModuleContentLoaded
        // overwrites it with the one parsed from the content.
        arguments?.let { arguments ->
            shouldSeeMyProfile = arguments.getBoolean(SEE_MY_PROFILE_ARG, false)
            if (arguments.containsKey(MEETING_PROFILE_ARG)) {
                arguments.getParcelable<NetworkingProfile>(MEETING_PROFILE_ARG)?.let { profile ->
                    networkingProfile = profile
                }
            }
        }

        // The listener sits on the activity's fragment manager and is tied to this fragment's
        // lifecycle. The delivered int is converted to a Status and handled exactly like a
        // callback from NetworkingHelper.
        activity?.supportFragmentManager?.setFragmentResultListener(
            "on_request_success_result", this
        ) { _, selectedResult ->
            selectedResult.getInt("on_request_success_selected_status").let { status ->
                onActionDone(NetworkingHelper.convertIntToStatus(status))
            }
        }
    }

    override fun initializeChildView(view: View) {
        binding = FragmentMeetingProfileBinding.bind(view)
    }

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)
        // The profile is always rebuilt from the module content JSON, whatever the arguments held.
        networkingProfile =
            NetworkingProfile.createFromJson(moduleContent.getContentJSONObject())
        isMyProfile().let { isMyProfile ->
            // The user's own profile opens in edit mode unless it was explicitly requested for viewing
            if (isMyProfile && !shouldSeeMyProfile) {
                (parentFragment?.childFragmentManager?.beginTransaction())?.let { transaction ->
                    transaction.replace(
                        R.id.fragment_module_content_content_container,
                        NetworkingEditProfileFragment.create(
                            networkingProfile,
                            moduleContent.locationId,
                            moduleContent.id,
                            moduleContent.customization
                        )
                    )
                        .commitAllowingStateLoss()
                }

                dismissLoader()
                return
            }

            binding.fragmentMeetingProfileFields.let { recyclerView ->
                adapter.mainColor = Customization.parseColor(moduleContent.customization.mainColor)
                // Null actions are dropped, so the array holds zero to two entries. With the
                // meeting action displayed and no message action, submitHeaders gets 1, unless
                // shouldSeeMyProfile is true.
                val actions =
                    listOfNotNull(networkingProfile.meetingAction, networkingProfile.messageAction)
                        .toTypedArray()
                adapter.actionArray = actions
                adapter.submitHeaders(if (actions.any { it.isDisplay } && !shouldSeeMyProfile) 1 else 0)
                // Order of rows: the request message when it is not empty, then each visible part
                // followed by its visible fields. A part with a hidden field a and a visible field
                // b yields [part, b].
                val submitList = mutableListOf<NetworkingProfileAdapter.MeetingProfileItem>()
                if (!networkingProfile.requestMessage.isEmpty()) {
                    submitList.add(networkingProfile.requestMessage)
                }
                networkingProfile.parts.forEach { networkingPart ->
                    if (networkingPart.isHidden()) {
                        return@forEach
                    }

                    submitList.add(networkingPart)
                    submitList.addAll(networkingPart.fields.filter { !it.isHidden })
                }
                adapter.participantName = networkingProfile.participantName
                adapter.submitList(submitList)

                // The adapter is attached only after its data, colour and header count are set.
                recyclerView.adapter = adapter
            }
            dismissLoader()
        }
    }

    /**
     * Click types not listed fall into the empty branch and are ignored.
     */
    fun onItemClick(type: ItemClickType) {
        when (type) {
            is ItemClickType.LinkType -> launchWeb(type.link)
            is ItemClickType.PhoneType -> launchPhone(type.phone)
            is ItemClickType.MailType -> launchMail(type.mail)
            is ItemClickType.MessageType -> launchMessage()
            is ItemClickType.FileContentType -> launchFile(type.link)
            is ItemClickType.BookAppointmentType -> bookAppointment()
            is ItemClickType.AppointmentActionType -> sendAction(type.button, type.action)
            else -> {}
        }
    }

    private fun launchWeb(link: String) {
        (activity as? MainActivity)?.let { activity ->
            activity.pushFragment(WebViewFragment.create(link))
        }
    }

    private fun launchPhone(phone: String) {
        // Only the digits and the plus sign reach the dialer: "+1 (555) 010-2030" dials
        // tel:+15550102030.
        activity?.let { activity ->
            Intent(Intent.ACTION_DIAL).let { intent ->
                intent.data = Uri.parse("tel:" + phone.replace("[^\\d+]".toRegex(), ""))
                // Starts the dialer only if some app can handle the intent; otherwise a toast is
                // shown.
                resolveActivity(intent, activity.packageManager)
            }
        }
    }

    private fun launchMail(mail: String) {
        // An address that fails the validity check is ignored without any message.
        if (Tools.isValidEmail(mail)) {
            activity?.let { activity ->
                Intent(Intent.ACTION_SEND).let { intent ->
                    intent.type = "plain/text"
                    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mail))
                    resolveActivity(intent, activity.packageManager)
                }
            }
        }
    }

    private fun launchFile(link: String) {
        // Unlike the other launchers, this one starts through the activity and shows its own short
        // toast instead of going through resolveActivity.
        activity?.let { activity ->
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            if (browserIntent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(browserIntent)
            } else {
                Toast.makeText(activity, "No activity can handle this !", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Shared by launchPhone and launchMail: starts the intent through the fragment when it
     * resolves, else shows a long unsupported-action toast.
     */
    private fun resolveActivity(intent: Intent, pm: PackageManager) {
        if (intent.resolveActivity(pm) != null) {
            startActivity(intent)
        } else {
            Toast.makeText(activity, R.string.unsupported_action, Toast.LENGTH_LONG).show()
        }
    }

    private fun launchMessage() {
        (activity as? MainActivity)?.let { activity ->
            activity.pushFragment(
                ProfileChatFragment(networkingProfile.userId)
            )
        }
    }

    /**
     * Sends a request without a button, so no animation is started.
     */
    private fun bookAppointment() {
        sendAction(NetworkingHelper.Action.SEND_REQUEST)
    }

    private fun sendAction(button: ImaginaCircularButton, action: NetworkingHelper.Action) {
        // SEE_DETAILS and SEND_REQUEST go straight through; every other action first starts the
        // button's animation.
        if (action != NetworkingHelper.Action.SEE_DETAILS && action != NetworkingHelper.Action.SEND_REQUEST) {
            button.startAnimation()
        }

        sendAction(action)
    }

    /**
     * When the fragment has no context, nothing is sent. The participant is built from the current
     * profile together with moduleContent.
     */
    private fun sendAction(action: NetworkingHelper.Action) {
        context?.let { context ->
            NetworkingHelper.sendAction(
                context,
                NetworkingParticipant(networkingProfile, moduleContent),
                action,
                this,
                moduleContent.customization
            )
        }
    }

    /**
     * Only the meeting action's status changes, and a missing meeting action is skipped. Item 0 is
     * refreshed because that is where the header sits when submitHeaders got 1.
     */
    override fun onActionDone(newStatus: NetworkingHelper.Status) {
        networkingProfile.meetingAction?.let { action ->
            action.status = newStatus.value
        }
        adapter.notifyItemChanged(0)
    }

    /**
     * No status changes here; item 0 is only redrawn.
     */
    override fun onActionCancel() {
        adapter.notifyItemChanged(0)
    }

    /**
     * Compares the stored "userId" string with the profile's userId, so a stored "42" matches
     * userId 42. A missing key falls back to "0", and a missing context gives false.
     */
    private fun isMyProfile(): Boolean {
        return context?.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            ?.let { preferences ->
                preferences.getString("userId", "0")?.let { id ->
                    return networkingProfile.userId == id.toInt()
                }

                return false
            } ?: false
    }

    /**
     * Delegates to the RecyclerView so the container can check and reset the scroll position.
     */
    override fun scrollIsOnTop(): Boolean {
        return binding.fragmentMeetingProfileFields.isScrollOnTop()
    }

    override fun scrollToTop() {
        binding.fragmentMeetingProfileFields.scrollToTop()
    }

    companion object {
        private const val MEETING_PROFILE_ARG = "meeting_profile"
        private const val SEE_MY_PROFILE_ARG = "see_my_profile"

        /**
         * participantId becomes the module content id. Passing a profile stores it and sets
         * SEE_MY_PROFILE_ARG to true, so the screen stays in view mode even for the user's own
         * profile.
         */
        fun create(
            participantId: Int,
            locationId: Int,
            networkingProfile: NetworkingProfile?
        ) = ModuleContentFragment.create(
            participantId.toLong(), "", "", null, locationId.toLong(), 0L, "", "",
            bundleOf(
                SEE_MY_PROFILE_ARG to (networkingProfile != null),
                MEETING_PROFILE_ARG to networkingProfile
            )
        )
    }
}
