/*
 * Shows networking participants in a RecyclerView, with a search bar as the header and one row per
 * participant showing image, texts, a status label and up to two action buttons. Each header
 * holder reuses the single `searchView`, so it is detached from any earlier parent first;
 * `searchView` is lateinit and must be assigned before a header holder is created. When a row is
 * bound, its status is converted to a list of actions by NetworkingHelper and those actions are
 * wired to the buttons. `performClick` lets only one action run at a time, tracked through
 * `currentButtonClicked`. When the action ends, `resetCurrentButton` restores that button; on
 * success the participant's status is also updated, its row is re-bound and
 * `refreshModuleCallback` is told to refresh.
 */
package imagina.imaginaconnect.controllers.adapter.content_type.module_networking

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import br.com.simplepass.loadingbutton.customViews.CircularProgressImageButton

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.fragment.ModuleContentFragment
import imagina.imaginaconnect.controllers.fragment.module.module_networking.NetworkingHelper
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingParticipant
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.utils.DefaultViewHolder
import imagina.imaginaconnect.ressources.utils.OnItemClickListener
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter

class NetworkingParticipantAdapter(
    private val listener: OnItemClickListener<NetworkingParticipant>,
    private val refreshModuleCallback: ModuleContentFragment.RefreshModuleCallback? = null
) :
    MultipleHeaderAdapter<NetworkingParticipant, RecyclerView.ViewHolder>() {

    /**
     * When true, only the row at position itemCount - 1 gets the last_row_item_fab bottom margin;
     * every other row gets 0.
     */
    var hasBottomMargin = false
    /**
     * A row shows its separator only when its position equals this value and its participant is a
     * company.
     */
    var nbOfCompanies = 0
    /**
     * Added to the header's top margin, and used alone as the top margin of position 0 when
     * headerSize is 0.
     */
    var floatingViewHeight: Int = 0
    lateinit var searchView: SearchBarView

    /**
     * Non-null while a non-details action is in progress; this blocks every other button click
     * until `resetCurrentButton` clears it.
     */
    private var currentButtonClicked: CircularProgressImageButton? = null
    /**
     * Image the pending button showed before its animation cleared it; it is put back on reset.
     */
    private var previousImageDrawable: Drawable? = null

    /**
     * A View can have only one parent, so the shared searchView is removed from wherever it was
     * attached before it is wrapped in a new holder. For example, if default_margin were 16 and
     * floatingViewHeight 56, the header would get top margin 72 and bottom margin 16.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        //Removing search bar view from previous parent
        (searchView.parent as? ViewGroup)?.removeView(searchView)

        val margin = parent.resources.getDimension(R.dimen.default_margin).toInt()
        searchView.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = floatingViewHeight+margin
            bottomMargin = margin
        }

        return SearchViewHolder(searchView)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DefaultViewHolder<NetworkingParticipant>(
            LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_meeting_participant,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        Log.w("MultipleHeaderAdapter", "onBindViewHolder for position = $position")

        (holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            // Position 0 with no header sits under the floating view. The search holder copies the
            // top margin set in onCreateHeaderViewHolder. All other rows get 0, which also clears
            // margins left over on recycled views.
            it.topMargin = when {
                position == 0 && headerSize == 0 -> floatingViewHeight
                holder is SearchViewHolder -> (searchView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin!!
                else -> 0
            }
        }

        if (holder is DefaultViewHolder<*>) {
            //Set margins on last row item to display fab
            (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = when {
                // For example, with itemCount 10 only position 9 gets the extra space.
                hasBottomMargin && position == itemCount - 1 -> holder.itemView.resources.getDimension(R.dimen.last_row_item_fab)
                    .toInt()
                else -> 0
            }
            val participant = getItem(position)
            (holder as DefaultViewHolder<NetworkingParticipant>).bind(participant, listener)

            val image = holder.itemView.findViewById<CircleSmartImageView>(R.id.adapter_meeting_participant_image)
            val title = holder.itemView.findViewById<TextView>(R.id.adapter_meeting_participant_title)
            val participantPosition = holder.itemView.findViewById<TextView>(R.id.adapter_meeting_participant_position)
            val organization = holder.itemView.findViewById<TextView>(R.id.adapter_meeting_participant_organization)

            image.setImageUrl(participant.image)
            title.text = participant.title
            participantPosition.text = participant.position
            organization.text = participant.organization

            //Status
            val status = holder.itemView.findViewById<TextView>(R.id.adapter_meeting_participant_status)

            // Getting action and status
            var leftButton: CircularProgressImageButton = holder.itemView.findViewById(R.id.adapter_meeting_participant_left_button)
            var rightButton: CircularProgressImageButton = holder.itemView.findViewById(R.id.adapter_meeting_participant_right_button)
            // The participant's stored int status decides both the status label and which actions
            // are offered.
            val conversationStatus= NetworkingHelper.convertIntToStatus(participant.status)

            val actions = NetworkingHelper.getActionByStatus(conversationStatus)

                val master: ConstraintLayout =
                    holder.itemView.findViewById<View>(R.id.adapter_meeting_participant_constraint_layout) as ConstraintLayout
            NetworkingHelper.updateStatus(conversationStatus, status)

            //Save Initial State
            leftButton.saveInitialState()
            rightButton.saveInitialState()

                //Reset Button
            leftButton.visibility = View.GONE
            rightButton.visibility = View.GONE

            // With two actions, the first goes to the left button and the second to the right;
            // otherwise the first action alone goes to the right button and the left stays hidden.
            if (actions.size == 2) {
                val newLeftButton = NetworkingHelper.updateActionButton(actions[0], leftButton)
                if (newLeftButton != null) {
                    leftButton = newLeftButton
                    // Child indices 4 and 5 of the row's ConstraintLayout are treated as the left
                    // and right button slots; the returned button replaces whatever view is at
                    // that index.
                    master.removeViewAt(4)
                    master.addView(leftButton, 4)
                    leftButton.setOnClickListener {
                        // `position` is the one captured at bind time; sendAction finds the row
                        // again by identity.
                        performClick(actions[0], leftButton, participant, position)
                    }
                }

                val newRightButton = NetworkingHelper.updateActionButton(actions[1], rightButton)
                if (newRightButton != null) {
                    rightButton = newRightButton
                    master.removeViewAt(5)
                    master.addView(rightButton, 5)
                    rightButton.setOnClickListener {
                        performClick(actions[1], rightButton, participant, position)
                    }
                }
            } else {

                val newRightButton = NetworkingHelper.updateActionButton(actions[0], rightButton)
                if (newRightButton != null) {
                    rightButton = newRightButton
                    master.removeViewAt(5)
                    master.addView(rightButton, 5)
                    rightButton.setOnClickListener {
                        performClick(actions[0], rightButton, participant, position)
                    }
                }
            }


            //Separator
            val separator = holder.itemView.findViewById<View>(R.id.adapter_meeting_participant_separator)
            separator.visibility = View.GONE
            // The separator is anchored below the status label when it is visible, otherwise below
            // the image with default_margin, so it never hangs under a gone view.
            if (nbOfCompanies == position && participant.isCompany) {
                if (status.visibility == View.GONE) {
                    (separator.layoutParams as ConstraintLayout.LayoutParams).apply {
                        topToBottom = image.id
                        topMargin = separator.resources.getDimension(R.dimen.default_margin).toInt()
                    }
                } else {
                    (separator.layoutParams as ConstraintLayout.LayoutParams).apply {
                        topToBottom = status.id
                        topMargin = 0
                    }
                }
                separator.visibility = View.VISIBLE
            }
        }
    }
    /**
     * Does nothing while another action is pending. SEE_DETAILS runs without locking; any other
     * action saves the button's image, starts its progress animation and locks further clicks
     * until the callback resets it.
     */
    private fun performClick(
        action: NetworkingHelper.Action,
        button: CircularProgressImageButton,
        participant: NetworkingParticipant,
        position: Int
    ) {
        if (canClick()) {
            if (action == NetworkingHelper.Action.SEE_DETAILS) {
                currentButtonClicked = null
            } else {
                previousImageDrawable = button.drawable

                // The image is cleared once the animation starts; previousImageDrawable holds it
                // so it can be put back.
                button.startAnimation { button.setImageDrawable(null) }
                currentButtonClicked = button
            }

            sendAction(button.context, participant, action, position)
        }
    }

    private fun canClick() = (currentButtonClicked == null)

    private fun sendAction(context: Context, participant: NetworkingParticipant, action: NetworkingHelper.Action, position: Int) {
        NetworkingHelper.sendAction(context, participant, action, object: NetworkingHelper.ActionCallback {
            override fun onActionDone(newStatus: NetworkingHelper.Status) {
                //lưu trạng thái Item mới khi Action thành công
                participant.status = newStatus.value
                //Resetting current button activated
                resetCurrentButton()

                // The row is looked up by reference, because its position may have shifted since
                // binding; if the participant is no longer present, no row is refreshed.
                val index = indexOf { it === participant }
                if (index >= 0) notifyItemChanged(index)
                Log.w("MeetingParticipantAdap", "Refresh =${refreshModuleCallback}" )
                // The module refresh is only requested after a successful action, never on cancel.
                refreshModuleCallback?.refreshModule("refresh")

            }
            // A cancelled action leaves the participant's status and the list unchanged and only
            // unlocks clicks.
            override fun onActionCancel() {
                //Resetting current button activated
                resetCurrentButton()
            }
        })
    }

    /**
     * Stops and reverts the progress animation, then puts back the saved image, then clears the
     * lock so clicks are accepted again; with no pending button, every step does nothing.
     */
    private fun resetCurrentButton() {
        currentButtonClicked?.stopAnimation()
        currentButtonClicked?.revertAnimation()
        currentButtonClicked?.setImageDrawable(previousImageDrawable)
        currentButtonClicked = null
    }

    /**
     * Plain holder for the search bar; it tells header rows apart from participant rows when
     * binding.
     */
    class SearchViewHolder(view: View) : RecyclerView.ViewHolder(view)

    interface OnParticipantSelectedListener : OnItemClickListener<NetworkingParticipant> {

        companion object {
            /**
             * Wraps a callback so clicks too close together are dropped: a click is accepted only
             * when lastClickTime + threshold < now. With threshold 500 and the last accepted click
             * at 1000, a click at 1500 is ignored and one at 1501 is accepted.
             */
            fun create(
                onParticipantSelected: (NetworkingParticipant) -> Unit,
                threshold: Long = 500L
            ): OnParticipantSelectedListener {
                return object : OnParticipantSelectedListener {

                    /**
                     * Starts at 0, so the first click is always accepted.
                     */
                    private var lastClickTime: Long = 0

                    override fun onItemClick(participant: NetworkingParticipant) {
                        val currentTime = System.currentTimeMillis()
                        if (lastClickTime + threshold < currentTime) {
                            lastClickTime = currentTime
                            onParticipantSelected(participant)
                        }
                    }
                }
            }
        }
    }
}
