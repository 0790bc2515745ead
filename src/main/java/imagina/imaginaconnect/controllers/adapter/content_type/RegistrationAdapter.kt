/*
 * Displays a ticket-selection list in a RecyclerView: a header with steps and a message, category
 * titles, ticket rows with +/- counters and optional validation-code inputs, and a footer with the
 * selected total. The adapter builds holders by view type, and each bind reads the adapter's
 * fields `steps`, `description`, `total` and `isTotalLimitReached`, so callers set those before
 * notifying. Ticket rows change their `RegistrationTicket` in place (count and entered code) and
 * report each counter click through `OnRegistrationTicketChangedListener`. The caller then updates
 * `total`/`isTotalLimitReached` and calls `notifyFooterChanged` to redraw the footer.
 */
package imagina.imaginaconnect.controllers.adapter.content_type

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
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.content_type.RegistrationCategory
import imagina.imaginaconnect.models.entities.content_type.RegistrationTicket
import imagina.imaginaconnect.models.entities.content_type.Step
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ressources.localization.concat
import imagina.imaginaconnect.ressources.ui.RegistrationStepView
import imagina.imaginaconnect.ressources.utils.adapter.HeaderAdapter

class RegistrationAdapter(
    private val listener: OnRegistrationTicketChangedListener
) : HeaderAdapter<RegistrationAdapter.RegistrationItemType, RecyclerView.ViewHolder>() {

    /**
     * Header and footer state; these are read only when the matching holder is bound, so changing
     * them has no visible effect until that row is rebound.
     */
    var steps: List<Step> = listOf()
    var description: String = ""
    var isTotalLimitReached = false
    /**
     * Applied as the header's top margin only when the header holder is created, so a later change
     * needs a new header holder to take effect.
     */
    var floatingViewHeight = 0
    var total = 0

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // Only PART_TYPE and ITEM_TYPE build holders; any other type, ITEM_FILE_TYPE included,
            // reaches the else branch and throws.
            RegistrationItemType.PART_TYPE -> RegistrationCategoryViewHolder(
                layoutInflater.inflate(R.layout.item_registration_category, parent, false)
            )
            RegistrationItemType.ITEM_TYPE -> RegistrationTicketViewHolder(
                layoutInflater.inflate(R.layout.item_registration_ticket, parent, false)
            )
            else -> throw IllegalArgumentException("Unknown view type for $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The last row gets the bottom margin reserved for the FAB.
        if (hasHeader && position != 0) {
            val marginLayoutParams = (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams)
            // The margin is written for every row, including 0, because a recycled view would
            // otherwise keep the larger margin from its earlier position. With itemCount 5, rows 1
            // to 3 get 0 and row 4 gets the FAB margin. Without a header this block is skipped and
            // margins stay as inflated.
            marginLayoutParams.bottomMargin = if (position == itemCount - 1) {
                holder.itemView.resources.getDimension(R.dimen.last_row_item_fab).toInt()
            } else {
                0
            }
        }

        when (holder) {
            is HeaderViewHolder -> holder.bind(steps, description)
            is RegistrationCategoryViewHolder -> holder.bind(getItem(position) as RegistrationCategory)
            is RegistrationTicketViewHolder -> holder.bind(getItem(position) as RegistrationTicket, listener)
            is FooterViewHolder -> holder.bind(total, isTotalLimitReached)
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_registration_header, parent, false)

        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = floatingViewHeight

        return HeaderViewHolder(view)
    }

    override fun onCreateFooterViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FooterViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_registration_total, parent, false)
        )
    }

    override fun getChildItemViewType(position: Int): Int = getItem(position).type

    /**
     * Assumes the footer is the last adapter position. Without a footer it does nothing and
     * returns Unit.
     */
    fun notifyFooterChanged() = if (hasFooter) notifyItemChanged(itemCount - 1) else Unit

    /**
     * Index in the raw dataSet by equality, or -1 if absent; this is not shifted for the header
     * row.
     */
    fun indexOf(item: RegistrationItemType): Int = dataSet.indexOf(item)

    interface RegistrationItemType {
        companion object {
            const val PART_TYPE = 0
            const val ITEM_TYPE = 1
            const val ITEM_FILE_TYPE = 2
        }

        // The type value returned to getChildItemViewType, so it must be one of the constants
        // above that onCreateItemViewHolder handles.
        val type: Int
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val registrationStepView: RegistrationStepView =
            view.findViewById(R.id.item_registration_header_step_view)
        private val tvMessage: TextView = view.findViewById(R.id.item_registration_header_tv_message)

        fun bind(steps: List<Step>, message: String) {
            registrationStepView.steps = steps
            tvMessage.text = message

            // A blank message hides the text, and an empty step list hides the step view.
            tvMessage.setVisibility(message.isNotBlank())
            registrationStepView.setVisibility(steps.isNotEmpty())
        }
    }

    class RegistrationCategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle: TextView = view.findViewById(R.id.item_registration_category_title)

        fun bind(item: RegistrationCategory) {
            tvTitle.text = item.title
        }
    }

    class RegistrationTicketViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle: TextView = view.findViewById(R.id.item_registration_ticket_title)
        private val tvContent: TextView = view.findViewById(R.id.item_registration_ticket_content)
        private val btIncrement: Button = view.findViewById(R.id.item_registration_ticket_increment)
        private val btDecrement: Button = view.findViewById(R.id.item_registration_ticket_decrement)
        private val tvCounter: TextView = view.findViewById(R.id.item_registration_ticket_counter)
        private val tvValidationLabel: TextView = view.findViewById(R.id.item_registration_ticket_validation_label)
        private val etValidationCode: EditText = view.findViewById(R.id.item_registration_ticket_validation_code)
        private val tvAvailableTickets: TextView = view.findViewById(R.id.item_registration_ticket_available_tickets)
        private val llButtonContainer: LinearLayout = view.findViewById(R.id.item_registration_ticket_counter_container)
        private var validationCodeWatcher: TextWatcher? = null

        fun bind(item: RegistrationTicket, listener: OnRegistrationTicketChangedListener) {
            // Detach the watcher of the previously bound ticket so it doesn't receive this ticket's code
            etValidationCode.removeTextChangedListener(validationCodeWatcher)

            tvTitle.text = item.title
            tvContent.text = item.content
            tvAvailableTickets.text = item.availableLabel
            // Runs after the old watcher is removed and before the new one is added, so filling
            // the field writes to neither ticket.
            etValidationCode.setText(item.enteredCode)

            updateCounter(item)
            // The error border appears when the ticket is marked invalid; otherwise the normal
            // background is restored, since a recycled row may still carry the error border.
            if (!item.isValid) etValidationCode.setBackgroundResource(R.drawable.border_error)
            else etValidationCode.setBackgroundResource(R.drawable.new_edit_text_background)

            btIncrement.setOnClickListener { increment(item, listener) }
            btDecrement.setOnClickListener { decrement(item, listener) }

            // Captures this bind's item and copies every edit straight into `enteredCode`. The
            // listener is not called for text changes.
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    item.enteredCode = s.toString()
                }

                override fun afterTextChanged(s: Editable?) {}
            }
            etValidationCode.addTextChangedListener(watcher)
            // Kept so the next bind can detach this watcher before reusing the row.
            validationCodeWatcher = watcher

            // Set visibility
            llButtonContainer.setVisibility(item.limit != 0)
            tvContent.setVisibility(item.content.isNotBlank())
            tvAvailableTickets.setVisibility(item.availableLabel.isNotBlank())
            tvValidationLabel.setVisibility(item.hasValidationCode())
            // The code field is shown only for tickets with a validation code and a count above 0.
            updateValidationInput(item)
            // Set enabled / disabled
            btIncrement.isEnabled = item.canSelectMore

            (tvAvailableTickets.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
                if (item.hasValidationCode()) {
                    tvAvailableTickets.resources.getDimension(R.dimen.default_margin).toInt()
                } else {
                    0
                }
            (etValidationCode.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin =
                if (tvAvailableTickets.isVisible) {
                    0
                } else {
                    etValidationCode.resources.getDimension(R.dimen.default_margin).toInt()
                }
            (tvContent.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin =
                if (item.hasValidationCode() || item.availableLabel.isNotBlank()) {
                    0
                } else {
                    tvContent.resources.getDimension(R.dimen.default_margin).toInt()
                }
            (llButtonContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin =
                if (item.hasValidationCode() || item.availableLabel.isNotBlank() || item.content.isNotBlank()) {
                    0
                } else {
                    llButtonContainer.resources.getDimension(R.dimen.default_margin).toInt()
                }
        }

        private fun increment(registrationTicket: RegistrationTicket, listener: OnRegistrationTicketChangedListener) {
            // Clamped at the limit. With limit 3 and count 3 the count stays 3, but the UI is
            // refreshed and the listener is still notified.
            if (registrationTicket.count < registrationTicket.limit) {
                registrationTicket.count++
            }

            updateCounter(registrationTicket)
            updateValidationInput(registrationTicket)
            // `adapterPosition` can be NO_POSITION (-1) if the holder is no longer bound to a
            // position when the click is handled.
            listener.onTicketChanged(registrationTicket, adapterPosition)
        }

        private fun decrement(registrationTicket: RegistrationTicket, listener: OnRegistrationTicketChangedListener) {
            // Clamped at 0, so repeated clicks never make the count negative.
            if (registrationTicket.count > 0) {
                registrationTicket.count--
            }

            updateCounter(registrationTicket)
            updateValidationInput(registrationTicket)
            listener.onTicketChanged(registrationTicket, adapterPosition)
        }

        private fun updateCounter(registrationTicket: RegistrationTicket) {
            // At the limit, the count is wrapped in the max-tickets string. A ticket with limit 0
            // and count 0 also takes this branch.
            tvCounter.text = if (registrationTicket.limit == registrationTicket.count) {
                tvCounter.resources.getString(R.string.registration_max_tickets, registrationTicket.count.toString())
            } else {
                registrationTicket.count.toString()
            }
            // Both buttons are disabled and greyed at their bounds: increment at count == limit,
            // decrement at count 0.
            btIncrement.isEnabled = registrationTicket.count < registrationTicket.limit
            btDecrement.isEnabled = registrationTicket.count > 0
            btIncrement.setTextColor(
                if (registrationTicket.count < registrationTicket.limit) {
                    Color.BLACK
                } else {
                    ContextCompat.getColor(btIncrement.context, R.color.colorGray)
                }
            )
            btDecrement.setTextColor(
                if (registrationTicket.count > 0) {
                    Color.BLACK
                } else {
                    ContextCompat.getColor(btDecrement.context, R.color.colorGray)
                }
            )
        }

        private fun updateValidationInput(registrationTicket: RegistrationTicket) {
            etValidationCode.setVisibility(registrationTicket.hasValidationCode() && registrationTicket.count > 0)
        }
    }

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTotal: TextView = view.findViewById(R.id.item_registration_total_text)

        fun bind(total: Int, isTotalLimitReached: Boolean) {
            val resources = tvTotal.resources
            // Chooses the wording by plural: 0 gives the empty message, 1 the singular suffix, and
            // any other value the plural suffix.
            tvTotal.text = when (total) {
                0 -> resources.getString(R.string.no_selected_ticket)
                1 -> resources.concat(total, suffix = R.string.selected_ticket)
                else -> resources.concat(total, suffix = R.string.selected_tickets)
            }
            if (isTotalLimitReached) {
                // Wraps the text already built above in the max-tickets format. For example, total
                // 3 with the limit reached puts the "3 selected" text inside that string.
                tvTotal.text = tvTotal.resources.getString(R.string.registration_max_tickets, tvTotal.text)
            }
        }
    }

    /**
     * Called after every counter click, with the changed ticket and its adapter position.
     */
    interface OnRegistrationTicketChangedListener {
        fun onTicketChanged(ticket: RegistrationTicket, position: Int)
    }
}
