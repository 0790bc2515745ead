/*
 * Drives the registration form's RecyclerView on top of BaseFormAdapter, adding two row kinds
 * (ticket titles and the buyer block) and its own header and footer holders. The owner sets
 * headerEntity, footerEntity and orderPrice. They are read only when a row is bound, so a change
 * shows once the affected rows are bound again. onBindViewHolder lets the base class bind every
 * holder first and then fills the holders defined here. Typing in the buyer block is written
 * straight into the bound BuyerInformation item. When its button is tapped, the footer reports the
 * typed mail and the terms state through OnValidateClickedListener, and it hands the condition
 * listener on to the conditions list.
 */
package imagina.imaginaconnect.ui.module.registration.adapter

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.animsh.animatedcheckbox.AnimatedCheckBox
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.registration.BuyerInformation
import imagina.imaginaconnect.models.entities.module.registration.RegistrationAdditionalCondition
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrder
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicket
import imagina.imaginaconnect.models.entities.module.registration.Step
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.setStringWithWebLink
import imagina.imaginaconnect.ressources.setupHtmlText
import imagina.imaginaconnect.ressources.ui.RegistrationStepView
import imagina.imaginaconnect.ressources.utils.form.BaseFormAdapter
import imagina.imaginaconnect.ressources.utils.form.BaseFormItem
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.view_extension.setVisibility

/**
 * Registration form of an order: a header with the steps and the timer, each ticket's title and
 * fields, the buyer's details (only for a paying order) and a footer with the main mail, the extra
 * conditions, the total and the validate button.
 */
class RegistrationFormAdapter(
    private val onValidateClickedListener: OnValidateClickedListener,
    private val onAdditionalConditionClickedListener: OnAdditionalConditionClickedListener
) : BaseFormAdapter() {

    /**
     * View type codes for the two row kinds added here; the holder interfaces at the end return
     * them as their type, and onCreateItemViewHolder routes on them.
     */
    companion object {
        const val TICKET_TITLE_TYPE = 5
        const val BUYER_INFORMATION_TYPE = 6
    }

    /**
     * Read by the header holder on each bind; replacing it or changing its timer text shows only
     * after the header row is bound again.
     */
    var headerEntity = HeaderEntity()
    var footerEntity = FooterEntity()
    /**
     * Controls the buyer block: any price above zero, such as 12.5, shows it, while the default
     * 0.0 or a negative value collapses it.
     */
    var orderPrice: Double = 0.0

    /**
     * Every view type this list may contain: the base types 0 to 4 and 7 plus the two added here.
     * Only 5 and 6 get their holders in this adapter; the base class builds the others.
     */
    override val itemViewType: List<Int> = listOf(0, 1, 2, 3, 4, 7, TICKET_TITLE_TYPE, BUYER_INFORMATION_TYPE)

    /**
     * The header and footer holders take the main colour once, at creation, for the selected step,
     * the checkbox and the button.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        HeaderViewHolder(inflate(parent, R.layout.item_registration_form_header), mainColor)

    override fun onCreateFooterViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        FooterViewHolder(inflate(parent, R.layout.item_registration_form_footer), mainColor)

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TICKET_TITLE_TYPE -> TicketTitleViewHolder(inflate(parent, R.layout.item_welcome_form_part))
        BUYER_INFORMATION_TYPE -> BuyerInformationViewHolder(inflate(parent, R.layout.item_registration_buyer_information))
        else -> super.onCreateItemViewHolder(parent, viewType)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; passing the parent still
     * lets the layout's width and height params be resolved.
     */
    private fun inflate(parent: ViewGroup, layout: Int): View =
        LayoutInflater.from(parent.context).inflate(layout, parent, false)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, cardItemPosition: CardItemPosition) {
        super.onBindViewHolder(holder, position, cardItemPosition)
        // The base binding runs first for every holder, then the holders defined here are filled;
        // other holders are left to the base alone. The casts expect getItem to return a
        // RegistrationOrderTicketTitleHolder for type 5 and a BuyerInformation for type 6.
        when (holder) {
            is HeaderViewHolder -> holder.bind(headerEntity)
            is TicketTitleViewHolder -> holder.bind(getItem(position) as RegistrationOrderTicketTitleHolder)
            is BuyerInformationViewHolder -> holder.bind(getItem(position) as BuyerInformation, orderPrice > 0)
            is FooterViewHolder -> holder.bind(footerEntity, onValidateClickedListener, onAdditionalConditionClickedListener)
        }
    }

    class HeaderViewHolder(view: View, mainColor: Int) : RecyclerView.ViewHolder(view) {
        private val stepView = view.findViewById<RegistrationStepView>(R.id.item_registration_form_header_steps)
        private val tvTimer = view.findViewById<TextView>(R.id.item_registration_form_header_timer)

        /**
         * The selected colour does not depend on the bound data, so it is set once per holder
         * rather than on each bind.
         */
        init {
            stepView.selectedColor = mainColor
        }

        /**
         * Each part hides itself when empty: an empty step list hides the step view and an empty
         * timer string hides the timer, which is what the HeaderEntity defaults give.
         */
        fun bind(headerEntity: HeaderEntity) {
            stepView.steps = headerEntity.steps
            stepView.setVisibility(headerEntity.steps.isNotEmpty())
            tvTimer.text = headerEntity.countDownTimer
            tvTimer.setVisibility(headerEntity.countDownTimer.isNotEmpty())
        }
    }

    class TicketTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle = view.findViewById<TextView>(R.id.item_welcome_form_part_tv_title)

        fun bind(titleHolder: RegistrationOrderTicketTitleHolder) {
            tvTitle.text = titleHolder.getTicketTitle()
        }
    }

    /**
     * Edits the buyer's details in place; hidden while the order is free. Once the form has been
     * validated, the empty required fields are marked.
     */
    class BuyerInformationViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val etFirstName = view.findViewById<EditText>(R.id.item_registration_buyer_information_first_name)
        private val etLastName = view.findViewById<EditText>(R.id.item_registration_buyer_information_last_name)
        private val etCorporateName = view.findViewById<EditText>(R.id.item_registration_buyer_information_corporate_name)
        private val etCorporateId = view.findViewById<EditText>(R.id.item_registration_buyer_information_corporate_id)
        private val etEmail = view.findViewById<EditText>(R.id.item_registration_buyer_information_email)
        private val etAddress = view.findViewById<EditText>(R.id.item_registration_buyer_information_address)
        private val etPostalCode = view.findViewById<EditText>(R.id.item_registration_buyer_information_postal_code)
        private val etCity = view.findViewById<EditText>(R.id.item_registration_buyer_information_city)
        private val spCountry = view.findViewById<Spinner>(R.id.item_registration_buyer_information_country)
        private val spPhoneCode = view.findViewById<Spinner>(R.id.item_registration_buyer_information_phone_code)
        private val etPhone = view.findViewById<EditText>(R.id.item_registration_buyer_information_phone)
        /**
         * One watcher per field, kept so the next bind can detach the old one before setting new
         * text. Without that, setText would fire the previous watcher and write the new text into
         * the previously bound BuyerInformation, and watchers would pile up on recycled rows.
         */
        private val watchers = mutableMapOf<EditText, TextWatcher>()

        fun bind(buyer: BuyerInformation, display: Boolean) {
            view.setVisibility(display)
            // Besides the visibility call, a hidden block is shrunk to 0 by 0 so it leaves no gap
            // in the list; when shown, it takes the full width and wraps its height.
            view.layoutParams = view.layoutParams.apply {
                width = if (display) ViewGroup.LayoutParams.MATCH_PARENT else 0
                height = if (display) ViewGroup.LayoutParams.WRAP_CONTENT else 0
            }
            // The flag says whether the field counts as required. Names, email, address, postal
            // code and city are required; corporate name and id are not; the phone is required
            // only once a phone code other than 0 is chosen.
            bindText(etFirstName, buyer.firstName, true, buyer) { buyer.firstName = it }
            bindText(etLastName, buyer.lastName, true, buyer) { buyer.lastName = it }
            bindText(etCorporateName, buyer.corporateName, false, buyer) { buyer.corporateName = it }
            bindText(etCorporateId, buyer.corporateId, false, buyer) { buyer.corporateId = it }
            bindText(etEmail, buyer.email, true, buyer) { buyer.email = it }
            bindText(etAddress, buyer.address, true, buyer) { buyer.address = it }
            bindText(etPostalCode, buyer.postalCode, true, buyer) { buyer.postalCode = it }
            bindText(etCity, buyer.city, true, buyer) { buyer.city = it }
            bindText(etPhone, buyer.phone, buyer.phoneCode > 0, buyer) { buyer.phone = it }

            // Entry 0 is a prompt with id 0, which stands for no country, so after validation a
            // country of 0 is marked. Titles are trimmed, so a proposal with an empty emoji shows
            // just its country name without a leading space.
            val countries = listOf(CountryProposal(0, view.context.getString(R.string.country))) +
                    buyer.countryProposals.map { CountryProposal(it.id, "${it.emoji} ${it.country}".trim()) }
            // Picking the prompt sets country back to 0 and clears countrySelected; any other
            // entry stores its id and title.
            bindSpinner(spCountry, countries, buyer.country, buyer.isValidated && buyer.country == 0) {
                buyer.country = it.id
                buyer.countrySelected = if (it.id == 0) "" else it.title
            }
            // Codes come from each dial string with all non-digits removed, so "+33" gives 33 and
            // "+1-684" gives 1684. A string with no digits, or with too many for an Int, yields
            // null and is dropped. distinctBy keeps the first country for a code several countries
            // share, so two countries dialling "+1" produce one entry, titled with the first one's
            // emoji.
            val phoneCodes = listOf(CountryProposal(0, view.context.getString(R.string.phone))) +
                    buyer.countryProposals.mapNotNull { country ->
                        country.dial.filter(Char::isDigit).toIntOrNull()?.let { CountryProposal(it, "${country.emoji} +$it".trim()) }
                    }.distinctBy { it.id }
            // A missing phone code is an error only when a phone number has been typed; with the
            // phone empty, code 0 is accepted.
            bindSpinner(spPhoneCode, phoneCodes, buyer.phoneCode, buyer.isValidated && buyer.phoneCode == 0 && buyer.phone.isNotEmpty()) {
                buyer.phoneCode = it.id
            }
        }

        /**
         * Order matters: detach the old watcher, set the text, then attach the new one, so the
         * programmatic setText is not echoed into the item. The error background is judged from
         * the item's value at bind time, not from later typing, so a field filled after validation
         * keeps its red border until the row is bound again. A null Editable is written as an
         * empty string.
         */
        private fun bindText(editText: EditText, value: String, required: Boolean, buyer: BuyerInformation, onChanged: (String) -> Unit) {
            watchers[editText]?.let(editText::removeTextChangedListener)
            editText.setText(value)
            editText.setBackgroundResource(
                if (buyer.isValidated && required && value.isEmpty()) R.drawable.border_error else R.drawable.new_state_edit_text
            )
            watchers[editText] = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) = onChanged(s?.toString().orEmpty())
            }.also(editText::addTextChangedListener)
        }

        /**
         * The listener is cleared before the adapter and selection change, so those changes are
         * not reported through the previous row's callback. An id missing from the list, such as a
         * saved phone code no proposal offers, gives index -1, which coerceAtLeast turns into 0,
         * the prompt. Passing false to setSelection means the change is not animated.
         */
        private fun bindSpinner(spinner: Spinner, items: List<CountryProposal>, selectedId: Int, error: Boolean, onSelected: (CountryProposal) -> Unit) {
            spinner.onItemSelectedListener = null
            spinner.adapter = RegistrationBuyerInformationCountryAdapter(spinner.context, items)
            spinner.setSelection(items.indexOfFirst { it.id == selectedId }.coerceAtLeast(0), false)
            spinner.setBackgroundResource(if (error) R.drawable.border_error else R.drawable.new_state_edit_text)
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // Every selection, the prompt included, is written back through onSelected.
                override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) = onSelected(items[position])
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }

    class FooterViewHolder(view: View, private val mainColor: Int) : RecyclerView.ViewHolder(view) {
        private val tvMoreInfo = view.findViewById<TextView>(R.id.item_registration_form_footer_more_info)
        private val etMail = view.findViewById<EditText>(R.id.item_registration_form_footer_et_mail)
        private val tvMailExplanation = view.findViewById<TextView>(R.id.item_registration_form_footer_tv_mail_explanation)
        private val rvConditions = view.findViewById<RecyclerView>(R.id.item_registration_form_footer_conditions)
        private val tvPrice = view.findViewById<TextView>(R.id.item_registration_form_footer_price)
        private val ckCGU = view.findViewById<AnimatedCheckBox>(R.id.item_registration_form_footer_ck)
        private val tvCGU = view.findViewById<TextView>(R.id.item_registration_form_footer_tv_cgu)
        private val btValidate = view.findViewById<ImaginaCircularButton>(R.id.item_registration_form_footer_bt_validate)
        private var mailFilled = false

        /**
         * Setup that does not depend on the bound entity, done once per holder.
         */
        init {
            rvConditions.layoutManager = LinearLayoutManager(view.context)
            ckCGU.setCheckedColor(mainColor)
            btValidate.setColors(mainColor, mainColor)
            btValidate.isEnabled = true
            (tvCGU.context as? AppCompatActivity)?.let {
                // The linked terms text is built only when the view's context is an
                // AppCompatActivity; any other context gets the plain terms string.
                tvCGU.setStringWithWebLink(it, "https://terms.example/terms/", R.string.imagina_terms_of_use, R.string.i_agree_with)
            } ?: tvCGU.setText(R.string.imagina_terms_of_use)
            // Tapping the terms text toggles the checkbox, so the text works as the box's label.
            tvCGU.setOnClickListener { ckCGU.isChecked = !ckCGU.isChecked }
        }

        fun bind(
            footerEntity: FooterEntity,
            onValidateClickedListener: OnValidateClickedListener,
            onAdditionalConditionClickedListener: OnAdditionalConditionClickedListener
        ) {
            // Blank text, such as only spaces, hides the section even though it was set.
            tvMoreInfo.setupHtmlText(footerEntity.moreInfo)
            tvMoreInfo.setVisibility(footerEntity.moreInfo.isNotBlank())

            // The stored mail is copied once, so what the user typed since is kept.
            if (!mailFilled) {
                etMail.setText(footerEntity.userMail)
                mailFilled = true
            }
            // The mail field and its explanation are shown or hidden together.
            etMail.setVisibility(footerEntity.displayMainEmail)
            tvMailExplanation.setVisibility(footerEntity.displayMainEmail)

            // A new conditions adapter is built on each bind from the current entity, so changed
            // conditions, total or validation state reach the list. It gets the same currency,
            // total and resetValidateButton flag as the footer.
            rvConditions.adapter = RegistrationAdditionalConditionAdapter(
                footerEntity.additionalConditions,
                onAdditionalConditionClickedListener,
                mainColor,
                footerEntity.resetValidateButton,
                footerEntity.currency,
                footerEntity.orderPrice
            )
            rvConditions.setVisibility(footerEntity.additionalConditions.isNotEmpty())

            // The total uses Kotlin's Double text, so an orderPrice of 12.5 with currency "EUR"
            // shows the total_order string followed by " 12.5 EUR", and 10 shows as "10.0"; a free
            // order hides it.
            tvPrice.text = itemView.context.getString(R.string.total_order) + " ${footerEntity.orderPrice} ${footerEntity.currency}"
            tvPrice.setVisibility(footerEntity.orderPrice > 0)

            // The checkbox and its text are shown or hidden together.
            ckCGU.setVisibility(footerEntity.canDisplayCGU)
            tvCGU.setVisibility(footerEntity.canDisplayCGU)

            // After a validation, the unchecked terms and an invalid mail are marked.
            if (footerEntity.resetValidateButton) {
                // The box is read at bind time: checked gives black text, unchecked gives the
                // refused red.
                tvCGU.setTextColor(if (ckCGU.isChecked) Color.BLACK else tvCGU.getCompatColor(R.color.colorRedRefused))
                // The mail is marked only when its field is shown; a valid one gets the plain
                // background back, replacing an earlier error border.
                if (footerEntity.displayMainEmail) etMail.setBackgroundResource(
                    if (isMailValid(etMail.text.toString())) R.drawable.new_edit_text_background else R.drawable.border_error
                )
            }

            // Without the order's confirm button, the same button saves the edited ticket.
            btValidate.setText(if (footerEntity.canDisplayConfirmBtn) R.string._continue else R.string.save)
            // The listener is set again on each bind so it uses the current entity; the mail and
            // the checkbox are read at the moment of the click, not at bind time.
            btValidate.setOnClickListener {
                // Without the terms shown, there is nothing to accept.
                onValidateClickedListener.onValidateClicked(
                    btValidate,
                    etMail.text.toString(),
                    !footerEntity.canDisplayCGU || ckCGU.isChecked
                )
            }
        }

        private fun isMailValid(mail: String) = mail.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(mail).matches()
    }

    /**
     * The defaults, no steps and an empty timer, leave both header parts hidden; the timer is a
     * var so its text can be changed in place.
     */
    data class HeaderEntity(
        val steps: List<Step> = listOf(),
        var countDownTimer: String = ""
    )

    /**
     * resetValidateButton is set once the form has been checked: the footer then marks what is
     * missing.
     */
    data class FooterEntity(
        val userMail: String = "",
        val moreInfo: String = "",
        val displayMainEmail: Boolean = false,
        var orderPrice: Double = 0.0,
        val currency: String = "",
        val resetValidateButton: Boolean = false,
        val canDisplayConfirmBtn: Boolean = true,
        val additionalConditions: List<RegistrationAdditionalCondition> = listOf(),
        val canDisplayCGU: Boolean = true
    )

    /**
     * The id is the country id in the country list and the dial number in the phone-code list,
     * with 0 for the prompt in both. toString returns the title, so code that turns an entry into
     * text shows the title rather than the data class form.
     */
    data class CountryProposal(val id: Int, val title: String) {
        override fun toString(): String = title
    }

    /**
     * A ticket (or a ticket's form) whose title starts its fields in the list.
     */
    interface RegistrationOrderTicketTitleHolder : BaseFormItem {
        /**
         * Fixed to TICKET_TITLE_TYPE, so every implementer is shown by TicketTitleViewHolder,
         * which takes its title from getTicketTitle.
         */
        override val type: Int get() = TICKET_TITLE_TYPE
        var orderTicket: RegistrationOrderTicket
        var order: RegistrationOrder
        fun getTicketTitle(): String
    }

    /**
     * Items of this type are bound by BuyerInformationViewHolder, and the bind step casts them to
     * BuyerInformation, so an implementer must also be one.
     */
    interface BuyerInformationType : BaseFormItem {
        override val type: Int get() = BUYER_INFORMATION_TYPE
    }

    /**
     * mail is the footer field's text as typed, not checked against the mail pattern.
     */
    interface OnValidateClickedListener {
        fun onValidateClicked(button: ImaginaCircularButton, mail: String, acceptCGU: Boolean)
    }

    interface OnAdditionalConditionClickedListener {
        fun OnAdditionalConditionClicked(condition: RegistrationAdditionalCondition, checked: Boolean)
    }
}
