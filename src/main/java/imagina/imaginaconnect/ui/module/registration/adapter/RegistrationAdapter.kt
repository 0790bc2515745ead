/*
 * Displays a registration form as one list: a header with progress steps and a message, category
 * title rows, ticket rows with a counter and an optional validation code field, and a footer with
 * the selected total and a validate button. MultipleHeaderAdapter routes view creation to the
 * header, item or footer factory, and getChildItemViewType picks the item kind from each item's
 * own type value. Ticket rows change their RegistrationTicket in place (count, enteredCode) and
 * report count changes through the listener. The footer reads total, totalPrice and
 * isTotalLimitReached only when it binds, so it shows new figures only after those fields are set
 * and notifyFooterChanged runs.
 */
package imagina.imaginaconnect.ui.module.registration.adapter

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.registration.RegistrationCategory
import imagina.imaginaconnect.models.entities.module.registration.RegistrationTicket
import imagina.imaginaconnect.models.entities.module.registration.Step
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.localization.concat
import imagina.imaginaconnect.ressources.ui.RegistrationStepView
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getString
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.setVisibility
import imagina.imaginaconnect.ui.module.registration.adapter.RegistrationAdapter.RegistrationItemType.Companion.ITEM_TYPE
import imagina.imaginaconnect.ui.module.registration.adapter.RegistrationAdapter.RegistrationItemType.Companion.PART_TYPE

class RegistrationAdapter(
    private val listener: OnRegistrationTicketChangedListener,
    private val onValidateClick: (ImaginaCircularButton) -> Unit
) :
    MultipleHeaderAdapter<RegistrationAdapter.RegistrationItemType, ViewHolder>() {
    /**
     * Only these two child types get rows in onCreateItemViewHolder: PART_TYPE becomes a category
     * row and ITEM_TYPE a ticket row.
     */
    override val itemViewType = listOf(PART_TYPE, ITEM_TYPE)

    /**
     * Used as the header's top margin only when the header holder is created, so it must be set
     * before the header is first laid out.
     */
    var floatingViewHeight: Int = 0
    /**
     * Selected ticket count shown by the footer; 0 shows the empty message and disables the
     * validate button.
     */
    var total = 0
    /**
     * Footer appends this with two decimals only when it is above zero.
     */
    var totalPrice = 0.0

    var steps = listOf<Step>()
    var description = ""
    var currency = ""

    /**
     * When true, the footer wraps its count text in the registration_max_tickets string.
     */
    var isTotalLimitReached = false

    /**
     * Passed to the header and footer holders when they are created and applied once in their init
     * blocks, so later changes do not recolor holders that already exist.
     */
    var mainColor: Int = -1

    override fun onCreateHeaderViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_registration_header,
            parent,
            false
        )

        // The safe cast skips the margin if the inflated layout params are not margin params.
        val layoutParams = view.layoutParams as? ViewGroup.MarginLayoutParams
        layoutParams?.topMargin = floatingViewHeight

        return HeaderViewHolder(view, mainColor)
    }

    override fun onCreateItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // Any viewType other than PART_TYPE or ITEM_TYPE that reaches this method throws.
        return when (viewType) {
            PART_TYPE -> {
                val view =
                    inflater.inflate(R.layout.item_registration_category, parent, false)
                RegistrationCategoryViewHolder(view)
            }
            ITEM_TYPE -> {
                val view =
                    inflater.inflate(
                        R.layout.item_registration_ticket,
                        parent,
                        false
                    )
                RegistrationTicketViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type for $viewType")
        }
    }

    override fun onCreateFooterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_registration_total,
            parent,
            false
        )

        return FooterViewHolder(view, mainColor, onValidateClick)
    }

    /**
     * The base bind runs first, then each holder kind gets its data. The casts require the item at
     * a category or ticket position to really be a RegistrationCategory or RegistrationTicket, or
     * they throw ClassCastException.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        when (holder) {
            is HeaderViewHolder -> holder.bind(steps, description)
            is RegistrationCategoryViewHolder -> holder.bind(getItem(position) as RegistrationCategory)
            is RegistrationTicketViewHolder -> holder.bind(getItem(position) as RegistrationTicket, listener, currency)
            is FooterViewHolder -> holder.bind(total, totalPrice, currency, isTotalLimitReached)
        }
    }

    override fun getChildItemViewType(position: Int): Int {
        return getItem(position).type
    }

    /**
     * Treats the footer as the last adapter position, itemCount - 1, and does nothing when no
     * footer is present.
     */
    fun notifyFooterChanged() {
        if (getFooterSize() > 0) {
            notifyItemChanged(itemCount - 1)
        }
    }

    class HeaderViewHolder(view: View, private val mainColor: Int) :
        ViewHolder(view) {
        private val registrationStepView: RegistrationStepView =
            view.findViewById(R.id.item_registration_header_step_view)
        private val tvMessage: TextView = view.findViewById(R.id.item_registration_header_tv_message)

        init {
            registrationStepView.selectedColor = mainColor
            registrationStepView.applyCardBackground()
            tvMessage.applyCardBackground()
        }

        /**
         * A blank message hides the message view, and an empty step list hides the step view.
         */
        fun bind(steps: List<Step>, message: String) {
            registrationStepView.steps = steps

            tvMessage.text = message
            tvMessage.setVisibility(message.isNotBlank())
            registrationStepView.setVisibility(steps.isNotEmpty())
        }
    }

    class RegistrationCategoryViewHolder(view: View) : ViewHolder(view) {
        private val tvTitle: TextView = view.findViewById(R.id.item_registration_category_title)

        fun bind(item: RegistrationCategory) {
            tvTitle.text = item.title
        }
    }

    class RegistrationTicketViewHolder(view: View) : ViewHolder(view) {
        private val tvTitle: TextView = view.findViewById(R.id.item_registration_ticket_title)
        private val tvContent: TextView = view.findViewById(R.id.item_registration_ticket_content)
        private val btIncrement: Button = view.findViewById(R.id.item_registration_ticket_increment)
        private val btDecrement: Button = view.findViewById(R.id.item_registration_ticket_decrement)
        private val tvCounter: TextView = view.findViewById(R.id.item_registration_ticket_counter)
        private val tvValidationLabel: TextView =
            view.findViewById(R.id.item_registration_ticket_validation_label)
        private val etValidationCode: EditText =
            view.findViewById(R.id.item_registration_ticket_validation_code)
        private val tvAvailableTickets: TextView =
            view.findViewById(R.id.item_registration_ticket_available_tickets)
        private val llButtonContainer: LinearLayout =
            view.findViewById(R.id.item_registration_ticket_counter_container)
        private val tvTicketPrice: TextView =
            view.findViewById(R.id.item_registration_ticket_price)
        /**
         * Keeps the watcher attached for the current item, so a rebind can detach it before
         * loading another item's code.
         */
        private var codeWatcher: TextWatcher? = null

        init {
            itemView.applyCardBackground()
        }

        /**
         * Rebinds every view from the ticket, swaps the click and text listeners to this item, and
         * then sets four margins. The available label gets a top margin only when a validation
         * code exists. The code field gets a bottom margin only when the available label is not
         * visible. The content text and the button container get one only when the views below
         * them are absent.
         */
        fun bind(item: RegistrationTicket, listener: OnRegistrationTicketChangedListener, currency: String) {
            tvTitle.text = buildString {
                append(item.title)
                if (item.label.isNotEmpty()) {
                    append(" ${item.label}")
                }
                // Suffix chooses singular or plural by min: min 1 adds "(1 ticket minimum)" and
                // min 3 adds "(3 tickets minimum)". A min of 0 or below adds nothing.
                if (item.min == 1) {
                    append(" (${item.min} ${getString(R.string.ticket)} ${getString(R.string.minimum)})")
                } else if (item.min > 1) {
                    append(" (${item.min} ${getString(R.string.tickets)} ${getString(R.string.minimum)})")
                }
            }
            tvContent.text = item.content
            // Formats with two decimals in the default locale, so a price of 12.5 shows as "12.50"
            // followed by the currency.
            tvTicketPrice.text = "${String.format("%.2f", item.ticketPrice)} $currency"
            tvAvailableTickets.text = item.availableLabel
            // Removing the old watcher before setText stops the new item's code from being written
            // into the previously bound ticket's enteredCode.
            codeWatcher?.let { etValidationCode.removeTextChangedListener(it) }
            etValidationCode.setText(item.enteredCode)

            updateCounter(item)

            // The isValid flag only switches the field border between the error drawable and the
            // normal background.
            if (!item.isValid) {
                etValidationCode.setBackgroundResource(R.drawable.border_error)
            } else {
                etValidationCode.setBackgroundResource(R.drawable.new_edit_text_background)
            }

            // Listeners are replaced on every bind so the clicks act on the ticket bound now, not
            // on a recycled one.
            btIncrement.setOnClickListener { increment(item, listener) }
            btDecrement.setOnClickListener { decrement(item, listener) }

            // Stores every edit straight into the ticket's enteredCode. It does not call the
            // listener, so typing does not update the footer.
            val watcher = object: TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    item.enteredCode = s.toString()
                }

                override fun afterTextChanged(s: Editable?) {
                }

            }
            codeWatcher = watcher
            etValidationCode.addTextChangedListener(watcher)

            // A limit of 0 hides the increment and decrement buttons entirely.
            llButtonContainer.setVisibility(item.limit != 0)
            tvContent.setVisibility(item.content.isNotBlank())
            tvAvailableTickets.setVisibility(item.availableLabel.isNotBlank())
            tvValidationLabel.setVisibility(item.hasValidationCode())
            tvTicketPrice.setVisibility(item.ticketPrice > 0)

            updateValidationInput(item)

            // On bind, the increment button's enabled state comes from canSelectMore and overrides
            // the count < limit rule set by updateCounter. After a click, updateCounter's rule
            // applies again.
            btIncrement.isEnabled = item.canSelectMore

            // Update view margin

            (tvAvailableTickets.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
                if (item.hasValidationCode()) tvAvailableTickets.resources.getDimension(
                    R.dimen.default_margin
                ).toInt() else 0

            (etValidationCode.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin =
                if (tvAvailableTickets.visibility != View.VISIBLE) etValidationCode.resources.getDimension(
                    R.dimen.default_margin
                ).toInt() else 0

            (tvContent.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin =
                if (!item.hasValidationCode() && item.availableLabel.isBlank()) tvContent.resources.getDimension(
                    R.dimen.default_margin
                ).toInt() else 0

            (llButtonContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin =
                if (!item.hasValidationCode() && item.availableLabel.isBlank() && item.content.isBlank()) llButtonContainer.resources.getDimension(
                    R.dimen.default_margin
                ).toInt() else 0
        }

        /**
         * Below the limit, a count under min jumps straight to min, and otherwise it rises by one.
         * With min 3 and limit 5, clicks go 0 → 3 → 4 → 5 and then stay at 5. The views refresh
         * and the listener fires even when the count did not change.
         */
        private fun increment(
            ticket: RegistrationTicket,
            listener: OnRegistrationTicketChangedListener
        ) {
            if (ticket.count < ticket.limit) {
                ticket.count = if (ticket.count < ticket.min) ticket.min else ticket.count + 1
            }
            updateCounter(ticket)
            updateValidationInput(ticket)
            // bindingAdapterPosition can be RecyclerView.NO_POSITION if the holder is no longer
            // bound to this adapter.
            listener.onTicketChanged(ticket, bindingAdapterPosition)
        }

        /**
         * Leaving min drops the count to zero, because a count below min is not allowed. With min
         * 3, clicks go 4 → 3 → 0. With min 0 or 1 the count falls by one until it reaches 0.
         */
        private fun decrement(
            ticket: RegistrationTicket,
            listener: OnRegistrationTicketChangedListener
        ) {
            if (ticket.count > 0) {
                ticket.count -= if (ticket.count == ticket.min) ticket.count else 1
            }
            updateCounter(ticket)
            updateValidationInput(ticket)
            listener.onTicketChanged(ticket, bindingAdapterPosition)
        }

        /**
         * At the limit the counter shows the count inside registration_max_tickets. Increment is
         * enabled only below the limit and decrement only above zero, and the grey text colors
         * match those disabled states.
         */
        private fun updateCounter(ticket: RegistrationTicket) {
            tvCounter.text =
                if (ticket.limit == ticket.count) tvCounter.resources.getString(
                    R.string.registration_max_tickets,
                    ticket.count.toString()
                ) else ticket.count.toString()

            btIncrement.isEnabled = ticket.count < ticket.limit
            btDecrement.isEnabled = ticket.count > 0

            btIncrement.setTextColor(
                if (ticket.count < ticket.limit) Color.BLACK else ContextCompat.getColor(
                    btIncrement.context,
                    R.color.colorGray
                )
            )
            btDecrement.setTextColor(
                if (ticket.count <= 0) ContextCompat.getColor(
                    btDecrement.context,
                    R.color.colorGray
                ) else Color.BLACK
            )
        }

        /**
         * The code field appears only when the ticket needs a validation code and at least one
         * ticket is selected.
         */
        private fun updateValidationInput(ticket: RegistrationTicket) {
            etValidationCode.setVisibility(ticket.hasValidationCode() && ticket.count > 0)
        }
    }

    /**
     * Colors, corner radius and the click handler are set once in init. The click passes the
     * button itself to onValidateClick.
     */
    class FooterViewHolder(
        view: View,
        private val mainColor: Int,
        onValidateClick: (ImaginaCircularButton) -> Unit
    ) : ViewHolder(view) {
        private val tvTotal: TextView = view.findViewById(R.id.item_registration_total_text)
        private val btValidate: ImaginaCircularButton = view.findViewById(R.id.item_registration_total_validate)

        init {
            btValidate.applyRoundBackground(
                getDimension(R.dimen.small_corner_radius),
                mainColor
            )
            btValidate.setOnClickListener { onValidateClick(btValidate) }
            btValidate.setColors(mainColor, mainColor)
            btValidate.setDisabledAlpha(0.5f)
        }

        /**
         * Text is built in three steps: the count message, the optional max-tickets wrapper, then
         * the price. For example, total 2 with totalPrice 30.0 gives the plural count text
         * followed by " : 30.00" and the currency.
         */
        fun bind(total: Int, totalPrice: Double, currency: String, isTotalLimitReached: Boolean) {
            val resources = tvTotal.resources

            tvTotal.text = when ( total ) {
                0 -> resources.getString(R.string.no_selected_ticket)
                1 -> resources.concat(total, suffixId = R.string.selected_ticket)
                else -> resources.concat(total, suffixId = R.string.selected_tickets)
            }

            if (isTotalLimitReached) {
                tvTotal.text = tvTotal.resources.getString(R.string.registration_max_tickets,
                    tvTotal.text)
            }

            if(totalPrice > 0){
                tvTotal.text = "${tvTotal.text} : ${String.format("%.2f", totalPrice)} $currency"
            }

            // Validation is possible only when at least one ticket is selected.
            btValidate.isEnabled = total > 0
        }
    }

    /**
     * Called after every increment or decrement click with the already changed ticket and the
     * holder's adapter position.
     */
    interface OnRegistrationTicketChangedListener {
        fun onTicketChanged(ticket: RegistrationTicket, position: Int)
    }

    /**
     * Each list item exposes one of these constants as its type, which getChildItemViewType
     * returns to choose the row layout.
     */
    interface RegistrationItemType {
        companion object {
            const val PART_TYPE = 0
            const val ITEM_TYPE = 1
            const val ITEM_FILE_TYPE = 2
        }

        val type: Int
    }
}
