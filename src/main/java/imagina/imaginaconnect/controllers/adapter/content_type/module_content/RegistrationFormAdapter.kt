/*
 * Shows a registration form in a RecyclerView: a header view supplied from outside, one row per
 * registration ticket, and a footer with a mail field, a terms checkbox and a validate button.
 * BaseFormAdapter calls the header, item and footer creators, and this class supplies the holders
 * for each. headerView must be set before the header holder is created, and footerEntity is read
 * on every footer bind, so callers replace it and rebind to change the footer. The validate click
 * only restyles the mail field; the listener always receives the raw mail text and checkbox state
 * and decides the outcome.
 */
package imagina.imaginaconnect.controllers.adapter.content_type.module_content

import android.graphics.Color
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.refactor.library.SmoothCheckBox

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.content_type.module_content.RegistrationOrderTicket
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.setStringWithWebLink
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ressources.utils.form.BaseFormAdapter

class RegistrationFormAdapter(private val onValidateClickedListener: OnValidateClickedListener) : BaseFormAdapter() {
    companion object {
        /**
         * Only this view type gets a ticket row holder; any other item type is built by the base
         * adapter.
         */
        const val REGISTRATION_TICKET_TYPE = 5
    }

    class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * Must be assigned before the first header holder is created, or reading it throws. The same
     * View instance is wrapped by every header holder.
     */
    lateinit var headerView: View
    /**
     * Default footer: no stored mail, no extra condition, mail field shown, not yet validated.
     */
    var footerEntity = FooterEntity("", "", true, false)

    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val params = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        // Gives the header a top margin from the default_margin dimension, truncated to whole
        // pixels.
        params.setMargins(0, headerView.resources.getDimension(R.dimen.default_margin).toInt(), 0, 0)
        headerView.layoutParams = params
        return HeaderViewHolder(headerView)
    }

    class RegistrationTicketOrderViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val tvTitle = v.findViewById<TextView>(R.id.item_welcome_form_part_tv_title)

        fun bind(orderTicket: RegistrationOrderTicket) {
            tvTitle.text = orderTicket.ticket.title
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            REGISTRATION_TICKET_TYPE -> RegistrationTicketOrderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_welcome_form_part, parent, false))
            else -> super.onCreateItemViewHolder(parent, viewType)
        }
    }

    class FooterViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val btValidate: ImaginaCircularButton = v.findViewById(R.id.item_registration_order_footer_bt_validate)
        private val etMail: EditText = v.findViewById(R.id.item_registration_order_footer_et_mail)
        private val tvMailExplanation: TextView = v.findViewById(R.id.item_registration_order_footer_tv_mail_explanation)
        private val ckCGU: SmoothCheckBox = v.findViewById(R.id.item_registration_order_footer_ck)
        private val tvAdditionalCondition: TextView = v.findViewById(R.id.item_registration_order_footer_additional_condition)
        private val tvCGU: TextView = v.findViewById(R.id.item_registration_order_footer_tv_cgu)

        fun bind(listener: OnValidateClickedListener, footerEntity: FooterEntity) {
            btValidate.setOnClickListener {
                // The mail field is only outlined when it is displayed; a hidden field is never
                // marked as an error.
                if (footerEntity.displayMainEmail) {
                    if (isMailValid(etMail.text.toString())) {
                        etMail.setBackgroundResource(R.drawable.new_edit_text_background)
                    } else {
                        etMail.setBackgroundResource(R.drawable.border_error)
                    }
                }
                // Runs whether or not the mail is valid, so the listener must reject bad input
                // itself.
                listener.onValidateClicked(btValidate, etMail.text.toString(), ckCGU.isChecked)
            }

            setVisibility(etMail, footerEntity.displayMainEmail)
            setVisibility(tvMailExplanation, footerEntity.displayMainEmail)

            // Tapping the condition text flips the checkbox, so it acts as the checkbox's label.
            tvAdditionalCondition.setOnClickListener { ckCGU.setChecked(!ckCGU.isChecked, true) }
            // The cast requires the footer to be inflated with an AppCompatActivity context; any
            // other context throws ClassCastException.
            setStringWithWebLink(tvCGU, tvCGU.context as AppCompatActivity, "https://terms.example/terms/", R.string.imagina_terms_of_use, R.string.i_agree_with)
            tvAdditionalCondition.text = footerEntity.additionalCondition
            tvAdditionalCondition.visibility = if (footerEntity.additionalCondition.isBlank()) View.GONE else View.VISIBLE

            // After validation, an unchecked box turns the terms text red and a checked one turns
            // it black, and the typed mail is kept. Before validation the field is refilled from
            // userMail, for example "" with the default entity.
            if (footerEntity.validated) {
                tvCGU.setTextColor(if (ckCGU.isChecked) {
                    Color.BLACK
                } else {
                    ContextCompat.getColor(tvCGU.context, R.color.colorRedRefused)
                })
            } else {
                etMail.setText(footerEntity.userMail)
            }
        }

        /**
         * Empty input fails before the platform email pattern is tried.
         */
        private fun isMailValid(mail: String): Boolean {
            return mail.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(mail).matches()
        }
    }

    override fun onCreateFooterViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FooterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_registration_order_footer, parent, false))
    }

    /**
     * displayMainEmail controls the mail field and its explanation; validated switches between
     * prefilling the mail and coloring the terms text.
     */
    data class FooterEntity(val userMail: String, val additionalCondition: String, val displayMainEmail: Boolean, val validated: Boolean)
    interface OnValidateClickedListener {
        fun onValidateClicked(button: ImaginaCircularButton, mail: String, acceptCGU: Boolean)
    }

    /**
     * The base binding runs first, then borders and separators are hidden on BasePartViewHolder
     * rows, and last this adapter's own holders get their data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        if(holder is BasePartViewHolder){
            holder.hideBorder()
            holder.hideSeparator()
        }

        when (holder) {
            is RegistrationTicketOrderViewHolder -> holder.bind(getItem(position) as RegistrationOrderTicket)
            is FooterViewHolder -> holder.bind(onValidateClickedListener, footerEntity)
        }
    }
}
