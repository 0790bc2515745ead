/*
 * Shows networking participants in a RecyclerView, with a shared search bar view as the header row
 * and one card per participant. Each card shows status text and one or two action buttons chosen
 * from that status. Margins are set per position so that the header, or the first row when there
 * is no header, clears floatingViewHeight, and the last row gets lastBottomMargin. A button tap
 * starts a progress animation and hands the action to NetworkingHelper.sendAction. While that
 * runs, currentButtonClicked blocks every other tap, and the callback restores the button and
 * redraws the participant's row. searchView must be set before the header holder is created.
 */
package imagina.imaginaconnect.ui.module.networking.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.simplepass.loadingbutton.customViews.CircularProgressImageButton
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.networking.NetworkingParticipant
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.utils.DefaultViewHolder
import imagina.imaginaconnect.ressources.utils.OnItemClickListener
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.loadImageAsCircle
import imagina.imaginaconnect.ui.module.networking.NetworkingHelper

class NetworkingParticipantAdapter(private val listener: OnItemClickListener<NetworkingParticipant>) :
    MultipleHeaderAdapter<NetworkingParticipant, RecyclerView.ViewHolder>() {

    /**
     * A single view instance that must be assigned before the header row is created.
     */
    lateinit var searchView: SearchBarView
    var nbOfCompanies = 0

    /**
     * Extra bottom margin given only to the row at itemCount - 1.
     */
    var lastBottomMargin = 0
    /**
     * Added to the top margin of the header, or of the first row when there is no header.
     */
    var floatingViewHeight = 0
    var hasBottomMargin = false

    /**
     * The icon of the animating button, saved before the animation clears it and put back by
     * resetCurrentButton.
     */
    private var previousImageDrawable: Drawable? = null
    /**
     * Non-null while an action is running; canClick uses it to block taps on every row until the
     * callback resets it.
     */
    private var currentButtonClicked: CircularProgressImageButton? = null

    /**
     * A View can have only one parent, so the shared searchView is detached from any earlier
     * parent before a new holder wraps it.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        (searchView.parent as? ViewGroup)?.removeView(searchView)
        val linearLayoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        val marginTop = parent.resources.getDimension(R.dimen.spacing_medium).toInt()
        // For example, with spacing_medium at 16 px and floatingViewHeight at 120, the search bar
        // sits 136 px down.
        linearLayoutParams.topMargin = marginTop + floatingViewHeight
        searchView.layoutParams = linearLayoutParams

        return SearchViewHolder(searchView)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DefaultViewHolder<NetworkingParticipant>(LayoutInflater.from(parent.context).inflate(R.layout.adapter_meeting_participant, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val layoutParams = holder.itemView.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            // Picks the top margin by case. Position 0 with no header gets floatingViewHeight. The
            // header keeps the margin set when it was created. The first item after a header
            // (position 1) gets 0. Every other row gets spacing_medium.
            val topMargin = if (position == 0 && headerSize == 0) {
                floatingViewHeight
            } else if (holder is SearchViewHolder) {
                (searchView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
            } else {
                if (position == 1 && headerSize > 0) {
                    0
                } else {
                    holder.getDimensionAsInt(R.dimen.spacing_medium)
                }
            }
            // The value is null only when searchView's params are not margin params; in that case
            // the current top margin is kept.
            topMargin?.run {
                layoutParams.topMargin = topMargin
            }
        }

        if (holder is DefaultViewHolder<*>) {
            val layoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            // Only the last adapter position gets lastBottomMargin. Every other row is reset to 0,
            // because a recycled row keeps its old params.
            val bottomMargin = if (position == (itemCount - 1)) lastBottomMargin else 0
            layoutParams.bottomMargin = bottomMargin

            val item = getItem(position)
            // The cast is unchecked because the adapter's holder type is the plain
            // RecyclerView.ViewHolder.
            @Suppress("UNCHECKED_CAST")
            holder as DefaultViewHolder<NetworkingParticipant>
            holder.bind(item, listener)
            holder.itemView.applyCardBackground()

            val participantLogo = holder.itemView.findViewById<ImageView>(
                R.id.adapter_meeting_participant_image)
            val participantName = holder.itemView.findViewById<TextView>(
                R.id.adapter_meeting_participant_title)
            val singleOrg = holder.itemView.findViewById<TextView>(
                R.id.adapter_meeting_participant_position)
            val severalOrg = holder.itemView.findViewById<TextView>(
                R.id.adapter_meeting_participant_organization)

            participantLogo.loadImageAsCircle(item.image)

            participantName.text = item.title
            singleOrg.text = item.position
            severalOrg.text = item.organization

            val participantStatus = holder.itemView.findViewById<TextView>(
                R.id.adapter_meeting_participant_status)
            var leftActionButton = holder.itemView.findViewById<CircularProgressImageButton>(
                R.id.adapter_meeting_participant_left_button)
            var rightActionButton = holder.itemView.findViewById<CircularProgressImageButton>(
                R.id.adapter_meeting_participant_right_button)
            val status = NetworkingHelper.convertIntToStatus(item.status)
            val actions = NetworkingHelper.getActionByStatus(status)
            val constraintLayout = holder.itemView.findViewById<ConstraintLayout>(
                R.id.adapter_meeting_participant_constraint_layout)

            NetworkingHelper.updateStatus(status, participantStatus)
            leftActionButton.saveInitialState()
            rightActionButton.saveInitialState()

            // Both buttons start hidden on each bind, so a recycled row shows nothing from its
            // earlier participant unless updateActionButton changes it.
            leftActionButton.visibility = View.GONE
            rightActionButton.visibility = View.GONE
            // The action buttons sit at fixed child indexes (4 = left, 5 = right) in the layout
            if (actions.size == 2) {
                // When updateActionButton returns a button, that button replaces the old one at
                // the same child index so its constraint position is kept. A null result leaves
                // the layout as it is.
                NetworkingHelper.updateActionButton(actions[0], leftActionButton)?.let {
                    leftActionButton = it
                    constraintLayout.removeViewAt(4)
                    constraintLayout.addView(leftActionButton, 4)
                    leftActionButton.setOnClickListener {
                        // The row to refresh is looked up again from the participant after the
                        // action completes.
                        performClick(actions[0], leftActionButton, item, position)
                    }
                }
                NetworkingHelper.updateActionButton(actions[1], rightActionButton)?.let {
                    rightActionButton = it
                    constraintLayout.removeViewAt(5)
                    constraintLayout.addView(rightActionButton, 5)
                    rightActionButton.setOnClickListener {
                        performClick(actions[1], rightActionButton, item, position)
                    }
                }
            } else {
                // With a single action, that action goes to the right-hand button and the left one
                // stays hidden.
                NetworkingHelper.updateActionButton(actions[0], rightActionButton)?.let {
                    rightActionButton = it
                    constraintLayout.removeViewAt(5)
                    constraintLayout.addView(rightActionButton, 5)
                    rightActionButton.setOnClickListener {
                        performClick(actions[0], rightActionButton, item, position)
                    }
                }
            }
        }
    }

    /**
     * SEE_DETAILS is sent without animation and does not lock the buttons. Any other action clears
     * the icon when the progress animation starts and stores the button as currentButtonClicked,
     * so every tap is ignored until the callback resets it.
     */
    private fun performClick(action: NetworkingHelper.Action,
                             button: CircularProgressImageButton,
                             participant: NetworkingParticipant,
                             position: Int) {
        if (canClick()) {
            if (action != NetworkingHelper.Action.SEE_DETAILS) {
                previousImageDrawable = button.drawable
                val startAnimationListener = {
                    button.setImageDrawable(null)
                }
                button.startAnimation(startAnimationListener)
                currentButtonClicked = button

            } else {
                currentButtonClicked = null
            }
            sendAction(button.context, participant, action, position)
        }
    }

    /**
     * Only one action may run at a time across the whole list.
     */
    private fun canClick(): Boolean {
        return currentButtonClicked == null
    }


    private fun sendAction(context: Context,
                           participant: NetworkingParticipant,
                           action: NetworkingHelper.Action,
                           position: Int) {
        NetworkingHelper.sendAction(context, participant, action, object : NetworkingHelper.ActionCallback {
            // Cancel only unlocks and restores the button; the participant's status is left
            // unchanged.
            override fun onActionCancel() {
                resetCurrentButton()
            }

            // The new status is written into the shared participant object. The row is then found
            // by reference (===) instead of by the bound position, because rows may have moved
            // while the action ran. If the participant is gone, nothing is redrawn.
            override fun onActionDone(newStatus: NetworkingHelper.Status) {
                participant.status = newStatus.value
                resetCurrentButton()
                val index = indexOf { it === participant }
                if (index >= 0) notifyItemChanged(index)
            }
        })
    }

    /**
     * Stops the progress, reverts the button to its shape before the animation and puts back the
     * saved icon, then clears the lock. When no button is animating, it only sets the field to
     * null.
     */
    private fun resetCurrentButton() {
        currentButtonClicked?.stopAnimation()
        currentButtonClicked?.revertAnimation()
        currentButtonClicked?.setImageDrawable(previousImageDrawable)
        currentButtonClicked = null
    }

    /**
     * A plain holder for the search bar header; onBindViewHolder recognises the header by this
     * type.
     */
    class SearchViewHolder(view: View) : RecyclerView.ViewHolder(view)

    interface OnParticipantSelectedListener : OnItemClickListener<NetworkingParticipant> {
        companion object {
            /**
             * Builds a listener that drops any click arriving within threshold ms of the last
             * accepted one. For example, with 500, clicks at 1000 and 1400 ms pass only the first,
             * and a click at 1600 passes again, since 1500 < 1600.
             */
            fun create(onParticipantSelected: (NetworkingParticipant) -> Unit, threshold: Long = 500L): OnParticipantSelectedListener {
                return object : OnParticipantSelectedListener {
                    /**
                     * Starts at 0, so the first click is accepted once the clock is past
                     * threshold.
                     */
                    private var lastClickTime: Long = 0
                    override fun onItemClick(participant: NetworkingParticipant) {
                        // Uses the wall clock, so a change to the system time can shorten or
                        // lengthen the window.
                        val current = System.currentTimeMillis()
                        if (lastClickTime + threshold < current) {
                            lastClickTime = current
                            onParticipantSelected(participant)
                        }
                    }
                }
            }
        }
    }
}
