/*
 * Renders a registration order summary as a RecyclerView list: a header card with step progress
 * and a confirmation message, followed by one card per ticket. The adapter hands its settings
 * mainColor and displayTicketForm to each view holder's constructor, so they must be set before
 * holders are created, while headerEntity and floatingViewHeight are read at each bind. Ticket
 * button clicks go to the optional listener with an action code from the companion constants, and
 * a plain card click sends 0. When displayTicketForm is on, each ticket card also fills a nested
 * RegistrationQuestionAdapter with its answered parts and their non-empty questions.
 */
package imagina.imaginaconnect.ui.module.registration.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicket
import imagina.imaginaconnect.models.entities.module.registration.Step
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.setupHtmlText
import imagina.imaginaconnect.ressources.ui.RegistrationStepView
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ressources.utils.adapter.OnItemSelectedListener
import imagina.imaginaconnect.ressources.utils.form.BaseFormItem
import imagina.imaginaconnect.ressources.utils.form.BaseFormQuestion
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.setAlpha
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.setMargin
import imagina.imaginaconnect.ui.common.view_extension.setVisibility

class RegistrationOrderSummaryAdapter(
    private val onActionPerformedListener: RegistrationQuestionAdapter.OnActionPerformedListener,
    private val listener: OnItemSelectedListener<RegistrationOrderTicket>? = null,
    private val onGoHomeClick: () -> Unit
) : MultipleHeaderAdapter<RegistrationOrderTicket, RecyclerView.ViewHolder>() {

    /**
     * Action codes sent as the third argument of listener.onItemSelected; a click on the card
     * itself sends 0, which matches none of them.
     */
    companion object {
        const val DOWNLOAD_TICKET_ACTION = 1
        const val EDIT_TICKET_ACTION = 2
        const val DELETE_TICKET_ACTION = 3
    }

    /**
     * Copied into each holder when it is created, so a later change only reaches holders created
     * afterwards.
     */
    var mainColor = Color.WHITE
    var headerEntity = RegistrationOrderSummaryHeader()
    var displayTicketForm = false
    /**
     * Applied as the top margin of the ticket bound at position 0; every other ticket gets 0.
     */
    var floatingViewHeight = 0

    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_registration_order_summary_success, parent, false)
        // Replacing the inflated layout params makes the header span the list's full width and
        // wrap its height, whatever the XML root declares.
        view.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        return HeaderViewHolder(view, mainColor)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): OrderTicketViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_registration_order_ticket, parent, false)
        // displayTicketForm is fixed for the life of this holder, so toggling it later does not
        // change cards already created.
        return OrderTicketViewHolder(view, mainColor, onActionPerformedListener, onGoHomeClick, displayTicketForm)
    }

    override fun onCreateFooterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OrderTicketViewHolder {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
                holder.bind(headerEntity)
            }
            is OrderTicketViewHolder -> {
                // The first ticket is pushed below the floating view
                val adapterPosition = if (position == 0) floatingViewHeight else 0
                holder.itemView.setMargin(top = adapterPosition)
                // The same position is used for the margin check and for getItem.
                holder.bind(getItem(position), listener)
            }
        }
    }

    class HeaderViewHolder(view: View, private val mainColor: Int) :
        RecyclerView.ViewHolder(view) {

        private val stepView =
            view.findViewById<RegistrationStepView>(R.id.item_registration_order_summary_success_step_view)
        private val tvConfirmationTitle =
            view.findViewById<TextView>(R.id.item_registration_order_summary_success_title)
        private val tvConfirmationContent =
            view.findViewById<TextView>(R.id.item_registration_order_summary_success_message)
        private val ivIcon = view.findViewById<ImageView>(R.id.item_registration_order_summary_success_icon)
        private val clContainer = view.findViewById<ConstraintLayout>(R.id.item_registration_order_summary_success_container)

        /**
         * Styling that does not depend on the bound data is applied once here, not on every bind.
         */
        init {
            stepView.selectedColor = mainColor
            stepView.applyCardBackground()
            clContainer.applyCardBackground()
        }

        fun bind(headerEntity: RegistrationOrderSummaryHeader) {
            stepView.steps = headerEntity.steps
            tvConfirmationTitle.text = headerEntity.confirmationTitle
            tvConfirmationContent.setupHtmlText(headerEntity.confirmationContent)
            // The message is shown only when both texts are non-blank. For example, a title of
            // "Done" with null content hides the title, the content and the icon, even though
            // their text was already set above.
            val displayConfirmationMessage = !headerEntity.confirmationTitle.isNullOrBlank() && !headerEntity.confirmationContent.isNullOrBlank()
            tvConfirmationTitle.setVisibility(displayConfirmationMessage)
            tvConfirmationContent.setVisibility(displayConfirmationMessage)
            ivIcon.setVisibility(displayConfirmationMessage)
        }
    }

    class OrderTicketViewHolder(
        view: View,
        private val mainColor: Int,
        private val onActionPerformedListener: RegistrationQuestionAdapter.OnActionPerformedListener,
        private val onGoHomeClick: () -> Unit,
        private val displayTicketForm: Boolean = false
    ) :
        RecyclerView.ViewHolder(view) {

        private val tvTicketTitle: TextView =
            view.findViewById(R.id.item_registration_order_ticket_title)
        private val clInfoContainer: ConstraintLayout =
            view.findViewById(R.id.item_registration_order_ticket_information_container)
        private val tvFirstName: TextView =
            view.findViewById(R.id.item_registration_order_ticket_first_name)
        private val tvLastName: TextView =
            view.findViewById(R.id.item_registration_order_ticket_last_name)
        private val tvMail: TextView =
            view.findViewById(R.id.item_registration_order_ticket_mail)
        private val btDownload: ImageView =
            view.findViewById(R.id.item_registration_order_ticket_bt_download)
        private val btGoHome: ImaginaCircularButton =
            view.findViewById(R.id.item_registration_order_ticket_bt_home)
        private val btEdit: TextView =
            view.findViewById(R.id.item_registration_order_ticket_bt_edit)
        private val btDelete: ImageView =
            view.findViewById(R.id.item_registration_order_ticket_bt_delete)
        private val rvQuestionList: RecyclerView =
            view.findViewById(R.id.item_registration_order_ticket_question_list)

        /**
         * This styling does not depend on the ticket, so it runs once per holder. The delete
         * button gets the red colour at 40% alpha and the edit button gets plain gray.
         */
        init {
            clInfoContainer.applyCardBackground()
            rvQuestionList.applyCardBackground()
            btGoHome.applyRoundBackground(
                getDimension(R.dimen.small_corner_radius),
                mainColor
            )
            btDownload.imageTintList = ColorStateList.valueOf(mainColor)
            btGoHome.setOnClickListener {
                onGoHomeClick.invoke()
            }
            // A single tiny corner radius is read and reused as the run receiver, so the edit and
            // delete buttons share it.
            btDelete.getDimension(R.dimen.tiny_corner_radius)
                .run {
                    btEdit.applyRoundBackground(this, backgroundColor = btDelete.getCompatColor(R.color.gray_color))
                    btDelete.applyRoundBackground(this, backgroundColor = btDelete.getCompatColor(R.color.red_color).setAlpha(0.4f))
                }
        }

        fun bind(item: RegistrationOrderTicket, listener: OnItemSelectedListener<RegistrationOrderTicket>?) {
            // Click listeners are set again on every bind so that they capture the ticket now
            // shown by this recycled holder. The card click reports bindingAdapterPosition with
            // action 0, and the buttons report position with their own action code.
            itemView.setOnClickListener {
                listener?.onItemSelected(item, bindingAdapterPosition, 0)
            }
            tvTicketTitle.text = item.ticket.title
            tvFirstName.text = item.firstName
            tvLastName.text = item.lastName
            tvMail.text = item.mail
            btDownload.setOnClickListener {
                listener?.onItemSelected(item, position, DOWNLOAD_TICKET_ACTION)
            }
            btEdit.setOnClickListener {
                listener?.onItemSelected(item, position, EDIT_TICKET_ACTION)
            }
            btDelete.setOnClickListener {
                listener?.onItemSelected(item, position, DELETE_TICKET_ACTION)
            }
            // The download button is hidden when the ticket has a blank link.
            btDownload.setVisibility(!item.ticket.link.isBlank())
            btEdit.setVisibility(item.isEditable)
            btDelete.setVisibility(item.isDeletable)
            btGoHome.setVisibility(displayTicketForm)
            // When displayTicketForm is false, this code leaves the question list's visibility and
            // adapter as the layout defines them.
            if (displayTicketForm) {
                val list = ArrayList<BaseFormItem>()
                // Each part with answered questions adds itself as an entry, followed by those of
                // its questions whose data is not empty. For example, a part holding three
                // questions where only one has data adds two entries.
                item.ticket.parts.forEach { part ->
                    if (part.hasAnsweredQuestions()) {
                        list.add(part)
                        // Every question must be a BaseFormQuestion, or the cast throws.
                        list += part.questions.filter {
                            (it as BaseFormQuestion<*>).data.isNotEmpty()
                        }
                    }
                }
                // The list is hidden when no part has any answered question.
                rvQuestionList.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
                rvQuestionList.setHasFixedSize(true)
                // A new nested adapter is built on every bind, and it is given this holder's
                // mainColor.
                rvQuestionList.adapter =
                    RegistrationQuestionAdapter(list, onActionPerformedListener).apply {
                        mainColor = this@OrderTicketViewHolder.mainColor
                    }
            }
        }
    }

    /**
     * Data bound by HeaderViewHolder. With the default values there are no steps and the
     * confirmation title, content and icon stay hidden.
     */
    data class RegistrationOrderSummaryHeader(
        val steps: List<Step> = listOf(),
        val confirmationTitle: String? = null,
        val confirmationContent: String? = null
    )
}
