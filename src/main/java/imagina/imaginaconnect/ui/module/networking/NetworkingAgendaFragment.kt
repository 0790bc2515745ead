/*
 * Shows a networking meeting agenda. Once the parent ChildModuleContentFragment delivers a
 * ModuleContent, its JSON content is parsed into a NetworkingAgenda, whose dates, category,
 * location and participants fill the views bound in initializeChildView. That binding has to
 * happen first, because onModuleContentLoaded writes to the lateinit views and would throw
 * otherwise. Tapping a participant, or a location that carries a video call, opens another
 * ModuleContentFragment. The action button sends a cancel request through NetworkingHelper, whose
 * callbacks close this screen whatever the outcome.
 */
package imagina.imaginaconnect.ui.module.networking

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.module.networking.NetworkingAgenda
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.CompoundDrawablePosition
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.pushFragment
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.common.view_extension.setCompoundDrawable
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment
import imagina.imaginaconnect.ui.module.networking.adapter.NetworkingParticipantAdapter

class NetworkingAgendaFragment : ChildModuleContentFragment(R.layout.fragment_meeting_agenda),
    NetworkingHelper.ActionCallback {

    /**
     * Stays null until onModuleContentLoaded parses the content, which is why the location click
     * listener set up earlier reads it null-safely.
     */
    private var networkingAgenda: NetworkingAgenda? = null

    private lateinit var llInformationContainer: LinearLayout

    private lateinit var tvDateBegin: TextView
    private lateinit var tvDateEnd: TextView
    private lateinit var tvCategory: TextView
    private lateinit var tvLocation: TextView

    private lateinit var recyclerView: RecyclerView
    private lateinit var btAction: ImaginaCircularButton

    override fun initializeChildView(view: View) {
        tvDateBegin = view.findViewById(R.id.fragment_meeting_agenda_date_begin_text)
        tvCategory = view.findViewById(R.id.fragment_meeting_agenda_category_text)
        tvLocation = view.findViewById(R.id.fragment_meeting_agenda_location_text)
        recyclerView = view.findViewById(R.id.fragment_meeting_agenda_recycler_view)
        tvDateEnd = view.findViewById(R.id.fragment_meeting_agenda_date_end_text)
        llInformationContainer = view.findViewById(R.id.fragment_meeting_agenda_informations_container)
        btAction = view.findViewById(R.id.fragment_meeting_agenda_bt_action)

        llInformationContainer.applyCardBackground()
        btAction.applyRoundBackground(
            cornerRadius = getDimension(R.dimen.small_corner_radius),
            backgroundColor = getCompatColor(R.color.gray_color),
        )

        // A null agenda or a videoCallId of 0 counts as no video call, so the tap does nothing;
        // with videoCallId 42 the tap opens content 42 in the current module content's location.
        tvLocation.setOnClickListener {
            if ((networkingAgenda?.videoCallId ?: 0) != 0) {
                pushFragment(ModuleContentFragment.create(
                    moduleContentId = networkingAgenda!!.videoCallId.toLong(),
                    locationId = moduleContent.locationId.toLong()
                ))
            }
        }
    }

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)

        // Replaced on every load, so the listeners and adapter set up below always read the latest
        // parse.
        networkingAgenda = NetworkingAgenda(moduleContent.getContentJSONObject())

        tvDateBegin.setCompoundDrawable(networkingAgenda!!.dateBeginIcon, CompoundDrawablePosition.Start, getDimensionAsInt(R.dimen.spacing_medium), getDimensionAsInt(R.dimen.compound_button_icon_size))
        tvDateEnd.setCompoundDrawable(networkingAgenda!!.dateEndIcon, CompoundDrawablePosition.Start, getDimensionAsInt(R.dimen.spacing_medium), getDimensionAsInt(R.dimen.compound_button_icon_size))
        tvCategory.setCompoundDrawable(networkingAgenda!!.categoryIcon, CompoundDrawablePosition.Start, getDimensionAsInt(R.dimen.spacing_medium), getDimensionAsInt(R.dimen.compound_button_icon_size))
        tvLocation.setCompoundDrawable(networkingAgenda!!.locationIcon, CompoundDrawablePosition.Start, getDimensionAsInt(R.dimen.spacing_medium), getDimensionAsInt(R.dimen.compound_button_icon_size))

        tvDateBegin.text = networkingAgenda!!.dateBeginValue
        tvDateEnd.text = networkingAgenda!!.dateEndValue
        tvCategory.text = networkingAgenda!!.categoryValue
        tvLocation.text = networkingAgenda!!.locationValue

        // Built anew on each load; a participant tap opens that participant's id as a module
        // content in the same location.
        val adapter = NetworkingParticipantAdapter { participant ->
            pushFragment(ModuleContentFragment.create(
                moduleContentId = participant.id.toLong(),
                locationId = moduleContent.locationId.toLong()
            ))
        }

        adapter.lastBottomMargin = getDimensionAsInt(R.dimen.spacing_large)
        adapter.floatingViewHeight = getDimensionAsInt(R.dimen.spacing_medium)

        // A null agenda or a null participant list shows an empty list rather than failing.
        adapter.submitList(networkingAgenda?.participants ?: listOf())
        recyclerView.adapter = adapter

        // Nothing in this block runs while the fragment has no context, which leaves the button
        // without a listener and the location text in its layout colour.
        context?.let { context ->
            val participant = networkingAgenda?.participants?.firstOrNull {
                it.id == networkingAgenda!!.participantId
            }

            participant?.let {
                btAction.setOnClickListener {
                    // The loader shown here stays up until NetworkingHelper reports back through
                    // onActionDone or onActionCancel, and both of those remove the fragment.
                    callLoader()
                    NetworkingHelper.sendAction(
                        context = context,
                        participant = participant,
                        action = NetworkingHelper.Action.CANCEL_REQUEST,
                        callback = this,
                    )
                }
            }

            // Blue marks a location with a non-zero videoCallId, the same case the tap listener
            // above opens; black otherwise.
            tvLocation.setTextColor(
                ContextCompat.getColor(
                    context, if (networkingAgenda?.videoCallId != 0) {
                        R.color.colorBlueMedium
                    } else {
                        android.R.color.black
                    }
                )
            )
        }

        // Runs at the end of every load, after the views, adapter and button listener are set.
        dismissLoader()
    }

    /**
     * Whatever status comes back is not used; the screen is simply removed.
     */
    override fun onActionDone(newStatus: NetworkingHelper.Status) {
        Log.w("testJules10", "onActionDone")
        removeFragment()
    }

    /**
     * Cancelling removes the screen as well, so either outcome of the action leaves it.
     */
    override fun onActionCancel() {
        removeFragment()
        Log.w("testJules10", "onActionCancel")
    }

    /**
     * Scroll requests from the parent are answered by the participant list.
     */
    override fun scrollToTop() {
        recyclerView.scrollToTop()
    }

    override fun scrollIsOnTop(): Boolean {
        return recyclerView.isScrollOnTop()
    }
}
