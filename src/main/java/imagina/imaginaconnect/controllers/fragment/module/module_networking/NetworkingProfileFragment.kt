/*
 * Shows one networking participant's profile as a scrolling list, with the meeting and message
 * actions in a header, and sends each tap to a web view, the dialer, mail, a file viewer, a chat
 * screen or a meeting-status action. The profile comes from the arguments when `create` is given
 * one; otherwise `setupData` parses it from the module content JSON. If the profile belongs to the
 * logged-in user and was not opened in "see my profile" mode, the parent's container switches to
 * the edit screen instead. Meeting actions go through NetworkingHelper, which calls back
 * `onActionDone` or `onActionCancel`; a completed action updates the local status, rebinds row 0
 * and passes the participant id and new status to the parent callback.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_networking

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import br.com.simplepass.loadingbutton.customViews.CircularProgressImageButton

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.module_networking.NetworkingProfileAdapter
import imagina.imaginaconnect.controllers.fragment.ModuleContentFragment
import imagina.imaginaconnect.controllers.fragment.WebViewFragment
import imagina.imaginaconnect.controllers.fragment.module.module_networking.NetworkingHelper.Action
import imagina.imaginaconnect.controllers.fragment.module.module_networking.NetworkingHelper.Status
import imagina.imaginaconnect.controllers.fragment.profile.chat.ProfileChatFragment
import imagina.imaginaconnect.databinding.FragmentMeetingProfileBinding
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingParticipant
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingProfile
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleContentFragment

class NetworkingProfileFragment : AbsModuleContentFragment,
    ModuleContentFragment.RefreshModuleCallback,
    NetworkingHelper.ActionCallback, MainActivity.FragmentScrollListener {

    companion object {
        private const val MEETING_PROFILE_ARG = "meeting_profile"
        private const val SEE_MY_PROFILE_ARG = "see_my_profile"

        /**
         * Returns a ModuleContentFragment that holds the ids and the argument bundle, not this
         * fragment itself.
         */
        fun create(
            participantId: Int, locationId: Int,
            networkingProfile: NetworkingProfile?
        ): ModuleContentFragment {

            return ModuleContentFragment(
                participantId,
                locationId,
                Bundle().apply {
                    // The flag follows from the nullness of the profile: passing a profile means
                    // viewing it as your own without the redirect to the edit screen.
                    putBoolean(SEE_MY_PROFILE_ARG, networkingProfile != null)
                    putParcelable(MEETING_PROFILE_ARG, networkingProfile)
                }
            )
        }
    }

    private lateinit var binding: FragmentMeetingProfileBinding

    //FIELDS
    private lateinit var networkingProfile: NetworkingProfile
    private var shouldSeeMyProfile = false

    /**
     * No-argument constructor for framework recreation; on this path `refreshModuleCallback` stays
     * null, so `onActionDone` does not refresh the parent.
     */
    constructor() : super(R.layout.fragment_meeting_profile)

    constructor(
        moduleContent: ModuleContent,
        callback: AbsFragment.AbsFragmentCallback,
        refreshModuleCallback: ModuleContentFragment.RefreshModuleCallback? = null
    ) :
            super(R.layout.fragment_meeting_profile, moduleContent, callback) {
        // Stored for `onActionDone`, which reports each status change through it when it is set.
        this.refreshModuleCallback = refreshModuleCallback
    }

    //CONTROLLER

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            shouldSeeMyProfile = it.getBoolean(SEE_MY_PROFILE_ARG, false)
            if (it.containsKey(MEETING_PROFILE_ARG)) {
                // A null parcelable leaves `networkingProfile` uninitialized, so `setupData` fills
                // it from the module content JSON.
                it.getParcelable<NetworkingProfile>(MEETING_PROFILE_ARG)?.let { networkingProfile ->
                    this.networkingProfile = networkingProfile
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = FragmentMeetingProfileBinding.inflate(inflater, container, false)
        return binding.root
    }

    //METHODS
    override fun initializeViews(view: View) {
        // Hands this fragment to the parent's `setImaginaMessageClickListener`, but only when the
        // parent is a ModuleContentFragment.
        if (parentFragment is ModuleContentFragment) {
            (parentFragment as? ModuleContentFragment)?.setImaginaMessageClickListener(this)
        }
    }

    override fun initializeListeners() {

    }

    override fun setupData() {
        // A profile from the arguments takes precedence; the JSON is parsed only when none was set
        // in `onCreate`.
        if (!this::networkingProfile.isInitialized) {
            networkingProfile =
                NetworkingProfile.createFromJson(moduleContent.getContentJSONObject())
        }

        //CHECK IF IT'S MY PROFILE
        if (isMyProfile() && !shouldSeeMyProfile) {
            //PUSH EDIT PROFILE FRAGMENT
            parentFragment?.childFragmentManager?.beginTransaction()?.replace(
                R.id.moduleContentContainer, NetworkingEditProfileFragment.create(
                    networkingProfile, moduleContent.locationId, moduleContent.id
                )
            )?.commitAllowingStateLoss()

            //DISMISS LOADER
            dismissLoader()
            // Returns early so the list is not populated on a fragment that is being replaced.
            return
        }

        binding.run {

            fragmentMeetingProfileFields.run {
                // `listOfNotNull` drops missing actions; a profile with only a message action
                // gives an array of one.
                val actionsArray =
                    listOfNotNull(networkingProfile.meetingAction, networkingProfile.messageAction)
                        .toTypedArray()
                // The action header appears only if at least one action is displayed and this is
                // not the user's own profile view.
                val shouldHaveHeader = actionsArray.any { it.isDisplay() } && !shouldSeeMyProfile
                this@NetworkingProfileFragment.adapter.setActionArray(actionsArray)
                this@NetworkingProfileFragment.adapter.submitHeaders(shouldHaveHeader)


                // Item order is the request message (if non-empty), then each visible part
                // followed by its visible fields. For example, part A (f1 hidden, f2 shown) and
                // hidden part B give [message, A, f2]; a hidden part also hides all of its fields.
                this@NetworkingProfileFragment.adapter.submitList(mutableListOf<Any>().apply {
                    //ADD REQUEST MESSAGE
                    if (networkingProfile.requestMessage.isNotEmpty()) add(networkingProfile.requestMessage)

                    networkingProfile.parts.forEach { part ->
                        if (!part.isHidden) {
                            add(part)
                            addAll(part.fields.filter { !it.isHidden })
                        }
                    }
                })

                // Inside `run`, `this` is the RecyclerView, so this line attaches the fragment's
                // adapter to the list.
                this.adapter = this@NetworkingProfileFragment.adapter
            }

            //DISMISS LOADER
            dismissLoader()
        }
    }

    /**
     * Lazy, so the same adapter and its single click handler are reused each time `setupData`
     * runs.
     */
    private val adapter: NetworkingProfileAdapter by lazy {
        NetworkingProfileAdapter().also {
            it.setOnItemClick(::onItemClick)
        }
    }

    //ACTIONS
    private fun onItemClick(type: NetworkingProfileAdapter.ItemClickType) {
        // Each click type carries the data its handler needs: a link, phone number, mail address
        // or the pressed button.
        when (type) {
            is NetworkingProfileAdapter.ItemClickType.LinkType -> launchWeb(type.link)
            is NetworkingProfileAdapter.ItemClickType.PhoneType -> launchPhone(type.phone)
            is NetworkingProfileAdapter.ItemClickType.MailType -> launchMail(type.mail)
            is NetworkingProfileAdapter.ItemClickType.MessageType -> launchMessage()
            is NetworkingProfileAdapter.ItemClickType.MeetingActionType -> sendAction(type.button)
            is NetworkingProfileAdapter.ItemClickType.FileContentType -> launchFile(type.link)
        }
    }

    private fun launchWeb(link: String) {
        (activity as? MainActivity)?.pushFragment(WebViewFragment.create(link))
    }

    private fun launchPhone(phone: String) {
        activity?.apply {
            // The number is stripped to digits and '+', so "+33 (0)1-23" dials "+330123".
            val intent = Intent(Intent.ACTION_DIAL)
            // Keep only the digits and the plus sign of the number
            intent.data = Uri.parse("tel:${Uri.encode(Regex("[^\\d+]").replace(phone, ""))}")
            // This is the private helper below: it starts the dialer if an app can handle the
            // intent, otherwise it shows a toast.
            resolveActivity(intent, packageManager)
        }
    }

    private fun launchMail(mail: String) {
        // An address that fails validation is ignored without any message to the user.
        if (Tools.isValidEmail(mail)) {
            activity?.apply {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "plain/text"
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mail))
                resolveActivity(intent, packageManager)
            }
        }
    }

    private fun launchFile(link: String) {
        activity?.run {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            // Unlike `resolveActivity`, this path shows a fixed English toast when no app can open
            // the link.
            if (browserIntent.resolveActivity(packageManager) != null) {
                startActivity(browserIntent)
            } else {
                Toast.makeText(this, "No activity can handle this !", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    private fun resolveActivity(intent: Intent, pm: PackageManager) {
        // Starts the intent only if some activity resolves it; otherwise it shows the
        // `unsupported_action` string.
        if (intent.resolveActivity(pm) != null) startActivity(intent) else Toast.makeText(
            activity,
            R.string.unsupported_action,
            Toast.LENGTH_LONG
        ).show()
    }

    private fun launchMessage() {
        (activity as? MainActivity)?.pushFragment(ProfileChatFragment(networkingProfile.userId))
    }

    private fun sendAction(button: CircularProgressImageButton) {
        // Without a meeting action, Int.MIN_VALUE is passed to `convertIntToStatus`, which decides
        // the resulting status.
        val status = NetworkingHelper.convertIntToStatus(
            networkingProfile.meetingAction?.status ?: Int.MIN_VALUE
        )
        val actionArray = NetworkingHelper.getActionByStatus(status)
        var action1: Action? = null
        var action2: Action? = null
        // The left button uses the first action for the status. The right button uses the second
        // action when there are two, otherwise the first, so with one action both buttons send the
        // same thing.
        when (button.id) {
            R.id.item_meeting_profile_meeting_left_button -> {
                action1 = actionArray[0]
                // SEE_DETAILS and SEND_REQUEST skip the progress animation; other actions animate
                // and clear the icon until row 0 is rebound in `onActionDone` or `onActionCancel`.
                if (action1 != Action.SEE_DETAILS && action1 != Action.SEND_REQUEST) {
                    button.startAnimation {
                        button.setImageDrawable(null)
                    }
                }
                sendAction(action1)
            }
            R.id.item_meeting_profile_meeting_right_button -> {
                action2 = if (actionArray.size == 2) actionArray[1] else actionArray[0]
                if (action2 != Action.SEE_DETAILS && action2 != Action.SEND_REQUEST) {
                    button.startAnimation {
                        button.setImageDrawable(null)
                    }
                }
                sendAction(action2)
            }
        }
    }

    private fun sendAction(action: Action) {
        // Without an attached context, no action is sent and neither callback fires.
        context?.let {
            NetworkingHelper.sendAction(
                it,
                NetworkingParticipant(networkingProfile, moduleContent),
                action,
                this
            )
        }
    }

    /**
     * Only the meeting action's status changes locally; row 0 is assumed to be the action header.
     * The parent receives participant id 0 when there is no meeting action.
     */
    override fun onActionDone(newStatus: Status) {
        //UPDATE NETWORKING PROFILE
        networkingProfile.meetingAction?.status = newStatus.value

        //REFRESH MEETING ACTIONS
        adapter.notifyItemChanged(0)

        //REFRESH MODULE IN PARENT
        refreshModuleCallback?.refreshModule(
            Pair(
                networkingProfile.meetingAction?.participantId ?: 0,
                newStatus
            )
        )
    }

    /**
     * Rebinds the header row so the pressed button leaves its animated state.
     */
    override fun onActionCancel() {
        //REFRESH MEETING ACTIONS
        adapter.notifyItemChanged(0)
    }

    private var refreshModuleCallback: ModuleContentFragment.RefreshModuleCallback? = null

    /**
     * Only the exact string "refresh" triggers `refresh()`; any other data is ignored.
     */
    override fun <T> refreshModule(data: T) {
        if (data is String && data == "refresh") {
            refresh()
        }
    }

    //GETTERS / SETTERS

    private fun isMyProfile(): Boolean {
        // Compares against the "userId" string in the "Preferences" store parsed as Int,
        // defaulting to "0". A non-numeric stored value throws NumberFormatException, and with no
        // context the comparison against null is false.
        return networkingProfile.userId == context?.getSharedPreferences(
            "Preferences",
            Context.MODE_PRIVATE
        )?.getString("userId", "0")?.toInt()
    }

    /*********************************************************************************************
     * SCROLL CALLBACK                                                                           *
     *********************************************************************************************/

    override fun scrollIsOnTop(): Boolean {
        // `canScrollVertically(-1)` is false when the list cannot scroll further up, meaning it is
        // at the top.
        return !binding.fragmentMeetingProfileFields.canScrollVertically(-1)
    }

    override fun scrollToTop() {
        // Scrolls back to the first item, which is the header or the request message when present.
        binding.fragmentMeetingProfileFields.smoothScrollToPosition(0)
    }
}
