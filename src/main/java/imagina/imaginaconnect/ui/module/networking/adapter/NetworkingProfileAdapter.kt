/*
 * Renders a networking profile as one card-based list: a header row of meeting actions (or a
 * preview banner in edit mode), then a request message, section titles and form fields of several
 * answer kinds, then a validate button footer. Each view type maps to one holder class, and the
 * holder is built with the current isInEditMode, mainColor and onItemClick. onBindViewHolder sets
 * padding from the card position and then hands the matching item to the holder's bind. Field
 * holders write user edits straight into the bound MeetingProfileField, so the item list itself
 * holds the answers, while every action that needs the host goes out through onItemClick as an
 * ItemClickType.
 */
package imagina.imaginaconnect.ui.module.networking.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.simplepass.loadingbutton.customViews.CircularProgressImageButton
import com.animsh.animatedcheckbox.AnimatedCheckBox
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.networking.FieldInputType
import imagina.imaginaconnect.models.entities.module.networking.MeetingProfileField
import imagina.imaginaconnect.models.entities.module.networking.MeetingProfileProposition
import imagina.imaginaconnect.models.entities.module.networking.NetworkingProfile
import imagina.imaginaconnect.models.entities.module.networking.NetworkingProfilePart
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.classes.URLImageView
import imagina.imaginaconnect.ressources.localization.concat
import imagina.imaginaconnect.ui.common.adapter.card.CardBasedAdapter
import imagina.imaginaconnect.ui.common.adapter.card.CardBasedAdapter.CardItemPosition
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.resources.getString
import imagina.imaginaconnect.ui.common.resources.resources
import imagina.imaginaconnect.ui.common.resources.setAlpha
import imagina.imaginaconnect.ui.common.view_extension.CompoundDrawablePosition
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.setCompoundDrawable
import imagina.imaginaconnect.ui.common.view_extension.setMargin
import imagina.imaginaconnect.ui.module.networking.NetworkingHelper
import mabbas007.tagsedittext.TagsEditText

/**
 * Header types come from getHeaderViewType, item types from each item's getType(), and the footer
 * is always the validate button.
 */
class NetworkingProfileAdapter :
    CardBasedAdapter<NetworkingProfileAdapter.MeetingProfileItem, RecyclerView.ViewHolder>() {

    ///region Static stuff
    companion object {
        /**
         * View type ids: ten distinct values, split below into header, item and footer lists and
         * matched one-to-one by the onCreate*ViewHolder methods.
         */
        const val ACTION_TYPE = 0
        const val REQUEST_MESSAGE_TYPE = 1
        const val PART_TYPE = 2
        const val TAGS_TYPE = 3
        const val MULTI_TYPE = 4
        const val ONLY_TYPE = 5
        const val FREE_TYPE = 6
        const val PREVIEW_PROFILE_TYPE = 7
        const val VALIDATE_BUTTON_TYPE = 8
        const val FILE_TYPE = 9
    }
    ///endregion

    ///region Properties
    override val headerViewType: List<Int> = listOf(ACTION_TYPE, PREVIEW_PROFILE_TYPE)
    /**
     * onCreateItemViewHolder throws IllegalArgumentException for any item type not listed here, so
     * a new item kind needs both an entry here and a branch there.
     */
    override val itemViewType: List<Int> =
        listOf(REQUEST_MESSAGE_TYPE, PART_TYPE, TAGS_TYPE, MULTI_TYPE, ONLY_TYPE, FREE_TYPE, FILE_TYPE)
    override val footerViewType: List<Int> = listOf(VALIDATE_BUTTON_TYPE)

    /**
     * Read only by ActionButtonViewHolder.bind, which uses just the first MeetingAction and the
     * first MessageAction it finds and ignores any others.
     */
    var actionArray: Array<NetworkingProfile.Action> = arrayOf()

    /**
     * Read live by getHeaderViewType but copied into field holders when they are created, so
     * changing it after holders exist leaves those holders with the old value until they are
     * recreated.
     */
    var isInEditMode: Boolean = false
    var participantName: String = ""
    /**
     * Copied into the action, multi-choice and file holders at creation, so later changes reach
     * only holders created afterwards.
     */
    var mainColor: Int = Color.BLACK
    ///endregion

    ///region Click handling
    sealed class ItemClickType {
        object PreviewType : ItemClickType()
        object MessageType : ItemClickType()
        data class ValidateType(val button: ImaginaCircularButton) : ItemClickType()
        data class MeetingActionType(val button: CircularProgressImageButton) :
            ItemClickType()
        data class LinkType(val link: String) : ItemClickType()
        data class MailType(val mail: String) : ItemClickType()
        data class PhoneType(val phone: String) : ItemClickType()
        /**
         * Carries the field id, the allowed extensions (the field's proposition values) and the
         * adapter position of the row that asked for a file.
         */
        data class FilePickerType(val id: Int, val extensions: List<String>, val position: Int) : ItemClickType()
        data class FileContentType(val link: String, val isLocal: Boolean) : ItemClickType()
        /**
         * Carries the bound field object and the position at click time, so the host can change
         * that exact field and refresh that row.
         */
        data class DeleteFileType(val field: MeetingProfileField<String>, val position: Int) : ItemClickType()
        data class BookAppointmentType(val participantId: Int) : ItemClickType()
        data class AppointmentActionType(val button: ImaginaCircularButton, val action: NetworkingHelper.Action) : ItemClickType()
    }

    /**
     * Only logs until the host assigns a handler. Holders store the lambda they get at creation,
     * so a handler assigned later is not seen by holders that already exist.
     */
    var onItemClick: ((ItemClickType) -> Unit) = { type ->
        Log.w("MeetingProfileAdapter", "onItemClick for type $type")
    }
    ///endregion

    interface MeetingProfileItem {
        /**
         * Must return one of the item view type constants; getChildItemViewType passes it through
         * unchanged.
         */
        fun getType(): Int
    }

    ///region Inflation shortcut
    private fun ViewGroup.inflate(@LayoutRes id: Int): View =
        LayoutInflater.from(context).inflate(id, this, false)
    ///endregion

    ///region Overrides
    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            ACTION_TYPE -> ActionButtonViewHolder(parent.inflate(R.layout.item_meeting_profile_actions),
                mainColor,
                onItemClick)
            PREVIEW_PROFILE_TYPE -> PreviewProfileViewHolder(parent.inflate(R.layout.item_meeting_profile_preview), onItemClick)
            else -> throw IllegalArgumentException("Unknown view type for $viewType!")
        }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            REQUEST_MESSAGE_TYPE -> RequestMessageViewHolder(parent.inflate(R.layout.item_meeting_profile_message))
            PART_TYPE -> PartViewHolder(parent.inflate(R.layout.adapter_default_part))
            TAGS_TYPE -> TagsViewHolder(parent.inflate(R.layout.adapter_default_tags), isInEditMode)
            MULTI_TYPE -> MultiViewHolder(parent.inflate(R.layout.item_welcome_form_multi), isInEditMode, mainColor)
            ONLY_TYPE -> OnlyViewHolder(parent.inflate(R.layout.item_welcome_form_only), isInEditMode)
            FREE_TYPE -> FreeViewHolder(parent.inflate(R.layout.item_welcome_form_free), onItemClick, isInEditMode)
            FILE_TYPE -> FileViewHolder(parent.inflate(R.layout.item_meeting_profile_file), mainColor, onItemClick, isInEditMode)
            else -> throw IllegalArgumentException("Unknown view type for $viewType!")
        }

    override fun onCreateFooterViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            VALIDATE_BUTTON_TYPE -> ValidateButtonViewHolder(parent.inflate(R.layout.item_welcome_form_footer),
                onItemClick)
            else -> throw IllegalArgumentException("Unknown view type for $viewType!")
        }

    /**
     * Position is ignored, so every header position gets the same type: the preview banner in edit
     * mode, the action buttons otherwise.
     */
    override fun getHeaderViewType(position: Int): Int =
        (if (isInEditMode) PREVIEW_PROFILE_TYPE else ACTION_TYPE)

    override fun getChildItemViewType(position: Int): Int =
        getItem(position).getType()

    /**
     * Extra bottom margin given only to the row at itemCount - 1.
     */
    var lastItemMargin = 0

    /**
     * Padding follows the card position. Top padding is spacing_large for a First or Single card
     * and spacing_medium otherwise, except that a preview banner in a middle position gets 0.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, cardItemPosition: CardItemPosition) {
        val paddingTop = when (cardItemPosition) {
            CardItemPosition.First, CardItemPosition.Single -> holder.getDimensionAsInt(R.dimen.spacing_large)
            else -> if (holder !is PreviewProfileViewHolder) holder.getDimensionAsInt(R.dimen.spacing_medium) else 0
        }
        // Bottom padding is spacing_large for Last and Single cards and for an action header at
        // position 0. Otherwise it is spacing_medium, or 0 for the preview banner. Example: an
        // action header at position 0 in a First card gets large padding on both top and bottom.
        val paddingBottom = when {
            cardItemPosition != CardItemPosition.Last &&
                    cardItemPosition != CardItemPosition.Single &&
                    !(holder is ActionButtonViewHolder && position == 0)
            -> if (holder !is PreviewProfileViewHolder) holder.getDimensionAsInt(R.dimen.spacing_medium) else 0
            else -> holder.getDimensionAsInt(R.dimen.spacing_large)
        }
        holder.itemView.setPadding(holder.itemView.paddingLeft, paddingTop, holder.itemView.paddingRight, paddingBottom)
        // The margin is set back to 0 on every other row because holders are recycled and may
        // still carry the last-row margin.
        holder.itemView.setMargin(bottom = if (position == itemCount - 1) lastItemMargin else 0)
        // getItemAs takes its type from each bind parameter. PreviewProfileViewHolder and
        // ValidateButtonViewHolder are not bound here because all their content is set in their
        // init blocks.
        when (holder) {
            is PartViewHolder -> holder.bind(getItemAs(position))
            is MultiViewHolder -> holder.bind(getItemAs(position))
            is OnlyViewHolder -> holder.bind(getItemAs(position))
            is FreeViewHolder -> holder.bind(getItemAs(position))
            is TagsViewHolder -> holder.bind(getItemAs(position))
            is RequestMessageViewHolder -> holder.bind(getItemAs(position))
            is ActionButtonViewHolder -> holder.bind(actionArray, participantName)
            is FileViewHolder -> holder.bind(getItemAs(position))
        }
    }

    override fun getFooterViewType(position: Int): Int =
        VALIDATE_BUTTON_TYPE
    ///endregion

    ///region Shared ViewHolders
    private class PreviewProfileViewHolder(view: View, private val callback: (ItemClickType) -> Unit) :
        RecyclerView.ViewHolder(view) {

        /**
         * The whole row is the click target, and it reports PreviewType with no data.
         */
        init {
            itemView.setOnClickListener {
                callback(ItemClickType.PreviewType)
            }
            itemView.findViewById<View>(R.id.item_meeting_profile_preview_container).apply {
                // Gives the inner container a small rounded light gray background, set once
                // because nothing here depends on the item.
                applyRoundBackground(getDimension(R.dimen.small_corner_radius),
                    getCompatColor(R.color.light_gray_color))
            }
        }
    }

    private class ValidateButtonViewHolder(view: View, private val callback: (ItemClickType) -> Unit) :
        RecyclerView.ViewHolder(view) {

        /**
         * The button is passed along in ValidateType so the host gets the actual view that was
         * tapped.
         */
        private val btValidate = view
            .findViewById<ImaginaCircularButton>(R.id.item_welcome_form_footer_bt_validate)

        init {
            btValidate.setOnClickListener {
                callback(ItemClickType.ValidateType(btValidate))
            }
        }
    }

    /**
     * Header row with the appointment and message buttons, plus a status panel whose text, button
     * and colors come from NetworkingHelper.
     */
    private class ActionButtonViewHolder(
        view: View,
        private val mainColor: Int,
        private val callback: (ItemClickType) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        private val btAppointment =
            view.findViewById<TextView>(R.id.item_meeting_profile_actions_appointment)
        private val btMessage =
            view.findViewById<TextView>(R.id.item_meeting_profile_actions_message)
        private val llShowContainer =
            view.findViewById<ConstraintLayout>(R.id.item_meeting_profile_actions_show_container)
        private val tvShowMessage =
            view.findViewById<TextView>(R.id.item_meeting_profile_actions_show_message)
        private val btAction =
            view.findViewById<ImaginaCircularButton>(R.id.item_meeting_profile_actions_bt_action)

        init {
            // Styling that does not depend on the bound data is done once here, not on every bind.
            itemView.applyCardBackground()

            // The appointment button is filled with mainColor and shows a white start icon sized
            // from button_compound_image_size.
            btAppointment.apply {
                applyRoundBackground(getDimension(R.dimen.small_corner_radius),
                    mainColor)
                setCompoundDrawable(R.drawable.meeting_button_event_create,
                    CompoundDrawablePosition.Start,
                    getDimensionAsInt(R.dimen.spacing_medium),
                    getDimensionAsInt(R.dimen.button_compound_image_size),
                    Color.WHITE)
            }

            // The message button uses the fixed orange color rather than mainColor.
            btMessage.apply {
                applyRoundBackground(getDimension(R.dimen.small_corner_radius),
                    getCompatColor(R.color.orange_color))
                setCompoundDrawable(R.drawable.icon_message,
                    CompoundDrawablePosition.Start,
                    getDimensionAsInt(R.dimen.spacing_medium),
                    getDimensionAsInt(R.dimen.button_compound_image_size),
                    Color.WHITE)
            }

            val hsv = FloatArray(3)
            Color.colorToHSV(mainColor, hsv)

            // The status panel is tinted with mainColor at 10% alpha.
            llShowContainer.applyCardBackground(cardColor = mainColor.setAlpha(0.1f))

            // The message click carries no data, so it can be wired once here; the appointment and
            // action clicks depend on the bound action and are wired in bind.
            btMessage.setOnClickListener { callback(ItemClickType.MessageType) }
        }

        /**
         * Re-applies the state of every view each time, because this holder can be rebound.
         */
        fun bind(actionArray: Array<NetworkingProfile.Action>,
                 participantName: String) {
            // Clears any progress animation left on the recycled action button from an earlier
            // request.
            if (btAction.isAnimationRunning) btAction.resetAnimation()

            // Default panel text built from the participant name. It is replaced below when a
            // meeting action exists.
            tvShowMessage.text =
                itemView.resources.concat(participantName, prefixId = R.string.you_have_appointment_scheduled_with)

            // Only the first action of each kind is used. When one is missing, the views it
            // controls keep whatever state they already had.
            val meetingAction = actionArray.filterIsInstance<NetworkingProfile.MeetingAction>().firstOrNull()
            val messageAction = actionArray.filterIsInstance<NetworkingProfile.MessageAction>().firstOrNull()

            if (meetingAction != null) {
                // isDisplay sets the visibility of both the appointment button and the status
                // panel.
                btAppointment.setVisibility(meetingAction.isDisplay)
                llShowContainer.setVisibility(meetingAction.isDisplay)

                // The raw status int is turned into a status, and getAppointmentState then returns
                // the message, the button text and colors, whether the button shows, and the
                // action to report.
                val status = NetworkingHelper.convertIntToStatus(meetingAction.status)
                val space = NetworkingHelper
                    .getAppointmentState(resources,
                        status,
                        mainColor,
                        participantName)

                tvShowMessage.text = space.appointmentMessage
                btAction.text = space.actionText
                btAction.setVisibility(space.isButtonVisible)
                btAction.setTextColor(space.buttonTextColor)
                btAction.setColor(space.buttonBackgroundColor)
                btAction.applyRoundBackground(
                    getDimension(R.dimen.small_corner_radius),
                    space.buttonBackgroundColor)
                // An empty message with a hidden button hides the panel, overriding the isDisplay
                // visibility set above, and pulls both buttons in to a medium start margin. Any
                // visible content restores a large margin.
                if (space.appointmentMessage.isNullOrEmpty() && !space.isButtonVisible) {
                    llShowContainer.visibility = View.GONE
                    btMessage.setMargin(start = getDimensionAsInt(R.dimen.spacing_medium))
                    btAppointment.setMargin(start = getDimensionAsInt(R.dimen.spacing_medium))
                } else {
                    llShowContainer.visibility = View.VISIBLE
                    btMessage.setMargin(start = getDimensionAsInt(R.dimen.spacing_large))
                    btAppointment.setMargin(start = getDimensionAsInt(R.dimen.spacing_large))
                }
                // Listeners are set again on each bind so they capture this binding's
                // participantId and appointment state, not those of an earlier item.
                btAppointment.setOnClickListener { callback(ItemClickType.BookAppointmentType(meetingAction.participantId)) }
                btAction.setOnClickListener { callback(ItemClickType.AppointmentActionType(btAction, space.action)) }
            }

            if (messageAction != null) {
                // Only the message button depends on the message action; its click handler was set
                // in init.
                btMessage.setVisibility(messageAction.isDisplay)
            }
        }

    }

    /**
     * Shows a request item's title and its message on a card background.
     */
    private class RequestMessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvTitle =
            view.findViewById<TextView>(R.id.item_meeting_profile_message_title)
        private val tvMessage =
            view.findViewById<TextView>(R.id.item_meeting_profile_message_content)

        init {
            tvMessage.applyCardBackground()
        }

        fun bind(request: NetworkingProfile.RequestMessage) {
            tvTitle.text = request.title
            tvMessage.text = request.message
        }

    }

    /**
     * Section title row that displays only the part's title.
     */
    private class PartViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvTitle =
            view.findViewById<TextView>(R.id.adapter_default_part_text)

        fun bind(part: NetworkingProfilePart) {
            tvTitle.text = part.title
        }

    }
    ///endregion

    ///region Edit ViewHolders
    private abstract class FieldViewHolder<T>(
        view: View,
        protected val editable: Boolean
    ) :
        RecyclerView.ViewHolder(view) {

        /**
         * Each subclass points this at its own question TextView so the shared bind can set the
         * question text.
         */
        protected abstract val tvQuestion: TextView

        /**
         * Adds " *" only when the form is editable and the field is required. Example: question
         * "Company", required, editable → "Company *". In read-only mode the text is just
         * "Company".
         */
        open fun bind(field: MeetingProfileField<T>) {
            val requiredText = if (editable && field.required) "${field.question} *" else field.question
            tvQuestion.text = requiredText
        }

        /**
         * Takes a single Boolean, so it does not clash with View.setPadding. Editable views get
         * small_padding on all four sides; read-only views keep it only at top and bottom so the
         * text lines up with the card edge.
         */
        protected fun View.setPadding(editable: Boolean) {
            val padding = resources.getDimension(R.dimen.small_padding).toInt()

            if (editable)
                setPadding(padding, padding, padding, padding)
            else
                setPadding(0, padding, 0, padding)
        }

    }

    /**
     * An inner class because its tag listener needs the adapter's getItemAs.
     */
    private inner class TagsViewHolder(view: View, editable: Boolean) : FieldViewHolder<Array<String>>(
        view,
        editable
    ) {

        override val tvQuestion =
            view.findViewById<TextView>(R.id.adapter_default_tags_question)
        private val etTags = view
            .findViewById<TagsEditText>(R.id.adapter_default_tags)

        init {
            etTags.setTagsListener(object : TagsEditText.TagsEditListener {
                override fun onEditingFinished() {
                }

                override fun onTagsChanged(tags: Collection<String>) {
                    // Looks up the field by adapterPosition when the tags change instead of
                    // capturing it in bind. The listener is installed once, so it must write to
                    // whichever item the holder shows now.
                    val field = getItemAs<MeetingProfileField<Array<String>>>(adapterPosition)
                    field.value = tags.toTypedArray()
                }
            })
        }

        override fun bind(field: MeetingProfileField<Array<String>>) {
            super.bind(field)

            etTags.setTags(field.value)

            // The background gives disabled priority over invalid, and invalid over the normal
            // state; in read-only mode the background is removed.
            if (editable) {
                etTags.setBackgroundResource(
                    when {
                        field.isDisabled -> R.drawable.new_edit_text_background_disabled
                        !field.isValid -> R.drawable.border_error
                        else -> R.drawable.new_state_edit_text
                    }
                )
            } else {
                etTags.background = null
            }

            // Interaction is allowed only when the form is editable and the field is not disabled,
            // and this one flag drives all five touch and edit properties.
            val clickable = !field.isDisabled && editable
            etTags.apply {
                isClickable = clickable
                isFocusable = clickable
                isCursorVisible = clickable
                isEnabled = clickable
                isLongClickable = clickable
            }

            if (clickable) {
                // Close icons on tags are set only when the field can be edited; no branch removes
                // them for a non-clickable bind.
                etTags.setCloseDrawableRight(R.drawable.tag_close)// icon resource of close image
                etTags.setCloseDrawablePadding(R.dimen.defaultTagsCloseImagePadding)// padding of close image
            }

            // Padding follows the interactive state rather than the form's edit mode, so a
            // disabled field in an editable form gets read-only padding.
            etTags.setPadding(clickable)
        }

    }

    /**
     * Multi-choice field. The value is a mutable list of selected proposition ids that the
     * checkboxes change in place.
     */
    private class MultiViewHolder(view: View, editable: Boolean, private val mainColor: Int) :
        FieldViewHolder<MutableList<Int>>(
            view,
            editable
        ) {

        override val tvQuestion =
            view.findViewById<TextView>(R.id.item_welcome_form_multi_tv_question)
        private val llPropositions =
            view.findViewById<LinearLayout>(R.id.item_welcome_form_multi_ll_propositions)

        override fun bind(field: MeetingProfileField<MutableList<Int>>) {
            super.bind(field)

            // Proposition rows are rebuilt from scratch on every bind, because the container is
            // reused along with the holder.
            llPropositions.removeAllViews()
            val layoutInflater = LayoutInflater.from(llPropositions.context)
            // Edit mode lists every proposition; read-only mode lists only the selected ones, with
            // their checkboxes hidden.
            field.propositions.forEach { proposition ->
                if (editable || isSelected(field, proposition)) {
                    val propositionView = inflateProposition(layoutInflater, llPropositions)
                    setupProposition(propositionView, field, proposition)
                    llPropositions.addView(propositionView)
                }
            }
        }

        private fun inflateProposition(
            layoutInflater: LayoutInflater,
            llPropositions: LinearLayout
        ): View {
            return layoutInflater.inflate(R.layout.item_proposition_survey, llPropositions, false)
        }

        private fun setupProposition(
            propositionView: View,
            field: MeetingProfileField<MutableList<Int>>,
            proposition: MeetingProfileProposition
        ) {
            val cb =
                propositionView.findViewById<AnimatedCheckBox>(R.id.cbPropositionSurvey)
            val tv =
                propositionView.findViewById<TextView>(R.id.tvPropositionSurveySponsored)

            // Checkbox color follows mainColor, which is fixed when the holder is created.
            cb.setCheckedColor(mainColor)
            tv.text = proposition.value
            // Tapping the label toggles the checkbox with animation, but only when editable and
            // the checkbox is enabled, so disabled fields ignore label taps.
            tv.setOnClickListener { if (editable && cb.isEnabled) cb.setChecked(!cb.isChecked, true) }
            cb.setVisibility(editable)
            // Checking adds the proposition id to field.value and unchecking removes it, so the
            // field list always follows the checkboxes.
            cb.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) addToData(field, proposition) else removeFromData(field, proposition)
            }

            if (editable) {
                cb.isEnabled = !field.isDisabled
                // Label color: disabled gray first, then red for an invalid field, otherwise
                // black.
                tv.setTextColor(
                    if (field.isDisabled) ContextCompat.getColor(
                        tv.context,
                        R.color.colorDisabled
                    )
                    else if (!field.isValid) ContextCompat.getColor(
                        tv.context,
                        R.color.colorRedRefused
                    )
                    else Color.BLACK
                )
                // An invalid field shows every box unchecked, even for ids that are stored in its
                // value.
                cb.isChecked = field.isValid && isSelected(field, proposition)
            } else {
                tv.setTextColor(Color.BLACK)
            }

            tv.setPadding(editable)
        }

        /**
         * Does nothing when field.value is null, so selections are not recorded for a field
         * without a list. The contains check keeps each id in the list at most once.
         */
        private fun addToData(
            field: MeetingProfileField<MutableList<Int>>,
            proposition: MeetingProfileProposition
        ) {
            field.value?.let {
                if (!it.contains(proposition.id)) {
                    it.add(proposition.id)
                }
            }
        }

        private fun removeFromData(
            field: MeetingProfileField<MutableList<Int>>,
            proposition: MeetingProfileProposition
        ) {
            field.value?.let { it.remove(proposition.id) }
        }

        /**
         * The comparison with true turns a null value into "not selected".
         */
        private fun isSelected(
            question: MeetingProfileField<MutableList<Int>>,
            proposition: MeetingProfileProposition
        ): Boolean = question.value?.contains(proposition.id) == true
    }

    /**
     * Single-choice field shown as a spinner. The value is the selected proposition's id, or null.
     */
    private class OnlyViewHolder(view: View, editable: Boolean) : FieldViewHolder<Int>(
        view,
        editable
    ) {

        override val tvQuestion =
            view.findViewById<TextView>(R.id.item_welcome_form_only_tv_question)
        private val spAnswer =
            view.findViewById<Spinner>(R.id.item_welcome_form_only_sp_answer)

        override fun bind(field: MeetingProfileField<Int>) {
            super.bind(field)

            if (editable) {
                spAnswer.setBackgroundResource(
                    when {
                        field.isDisabled -> R.drawable.new_edit_text_background_disabled
                        !field.isValid -> R.drawable.border_error
                        else -> R.drawable.new_state_edit_text
                    }
                )
            } else {
                spAnswer.background = null
            }
            spAnswer.setPadding(editable)
            // Like the tags field, the spinner is enabled only when editable and the field is not
            // disabled.
            spAnswer.isEnabled = !field.isDisabled && editable

            // A new OnlyAdapter is built on every bind from this field's propositions.
            spAnswer.adapter = NetworkingProfileAdapter.OnlyAdapter(
                itemView.context,
                field.propositions
            )

            // Selects the first proposition whose id equals the stored value. Example: value 12
            // with proposition ids [-1, 7, 12] selects index 2. A null value or no match leaves
            // the spinner's default selection.
            for (i in 0 until field.propositions.size) {
                val selectedProposition = field.value
                val proposition = field.propositions[i]
                if (selectedProposition != null && selectedProposition == proposition.id) {
                    spAnswer.setSelection(i)
                    break
                }
            }

            // The listener is set after the initial selection and writes the chosen proposition's
            // id into the field, or null when the item is not a MeetingProfileProposition.
            spAnswer.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    field.value =
                        (parent?.getItemAtPosition(position) as? MeetingProfileProposition)?.id
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

            }
        }

    }

    /**
     * Free-text field. In edit mode it is an input with an optional prefix; in read-only mode the
     * prefix view shows prefix plus value and the row can be tapped for mail, phone and web
     * fields.
     */
    private inner class FreeViewHolder(
        view: View,
        private val callback: (ItemClickType) -> Unit,
        editable: Boolean
    ) : FieldViewHolder<String>(
        view,
        editable
    ) {

        override val tvQuestion =
            view.findViewById<TextView>(R.id.item_welcome_form_free_tv_question)
        private val tvPrefix =
            view.findViewById<TextView>(R.id.item_welcome_form_free_tv_prefix)
        private val etInput =
            view.findViewById<EditText>(R.id.item_welcome_form_free_et_answer)
        private val containerInput =
            view.findViewById<LinearLayout>(R.id.item_welcome_form_free_container)
        private val ivIcon =
            view.findViewById<URLImageView>(R.id.item_welcome_form_free_icon)

        init {
            // Every text change, including the one caused by setText in bind, writes the whole
            // text into the field at bindingAdapterPosition, looked up at event time because the
            // watcher is installed only once.
            etInput.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    getItemAs<MeetingProfileField<String>>(bindingAdapterPosition).value =
                        s.toString()
                }
            })
        }

        override fun bind(field: MeetingProfileField<String>) {
            super.bind(field)
            // The prefix view is hidden when the prefix is blank.
            tvPrefix.setVisibility(!field.prefix.isBlank())
            tvPrefix.text = field.prefix
            etInput.setText(field.value)
            etInput.hint = field.placeholder
            ivIcon.setImageUrl(field.image)

            // Picks the keyboard from the field's input type. UNSET sets 0, which is
            // InputType.TYPE_NULL.
            etInput.inputType = when (field.inputType) {
                FieldInputType.PHONE -> InputType.TYPE_CLASS_PHONE or InputType.TYPE_CLASS_NUMBER
                FieldInputType.MAIL -> InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
                FieldInputType.WEB -> InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT or InputType.TYPE_CLASS_TEXT
                FieldInputType.TEXT -> InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE or InputType.TYPE_TEXT_FLAG_AUTO_CORRECT or InputType.TYPE_CLASS_TEXT
                FieldInputType.MULTILINE -> InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE or InputType.TYPE_TEXT_FLAG_AUTO_CORRECT or InputType.TYPE_CLASS_TEXT
                FieldInputType.UNSET -> 0
            }
            // Multiline fields can grow to 5 lines; all other types stay on one line.
            etInput.maxLines = if (field.inputType == FieldInputType.MULTILINE) 5 else 1

            val clickable = !field.isDisabled && editable
            etInput.isEnabled = clickable
            etInput.isFocusable = clickable
            etInput.isClickable = clickable

            // The container takes clicks only when the input does not, so in read-only or disabled
            // state taps go to the container.
            containerInput.isClickable = !clickable
            containerInput.isFocusable = !clickable

            val linkColor = ContextCompat.getColor(tvPrefix.context, R.color.colorLink)
            // Text is shown in the link color only in read-only mode for web, phone and mail
            // fields.
            etInput.setTextColor(if (!editable && isClickable(field.inputType)) linkColor else Color.BLACK)

            val disabledColor = ContextCompat.getColor(tvPrefix.context, R.color.colorGray)
            // In edit mode the prefix is gray; in read-only mode it takes the link color for
            // tappable types and black otherwise.
            tvPrefix.setTextColor(
                if (editable) disabledColor
                else if (isClickable(field.inputType)) linkColor
                else Color.BLACK
            )

            // The icon is shown only in read-only mode and only when an image is set.
            ivIcon.setVisibility(!editable && field.image.isNotEmpty())

            containerInput.setPadding(editable)

            // Edit mode gets a state background and no container click. Read-only mode hides the
            // input and puts prefix + value into the prefix view: prefix "A-" with value "42"
            // shows "A-42".
            if (editable) {
                containerInput.setBackgroundResource(
                    when {
                        field.isDisabled -> R.drawable.new_edit_text_background_disabled
                        !field.isValid -> R.drawable.border_error
                        else -> R.drawable.new_edit_text_background
                    }
                )
                containerInput.setOnClickListener(null)
            } else {
                etInput.setVisibility(false)
                tvPrefix.setVisibility(true)
                tvPrefix.text = field.prefix + field.value
                containerInput.background = null
                containerInput.setOnClickListener {
                    onFieldClicked(field)
                }
            }
        }

        /**
         * Mail and phone send the value alone, with "" when it is null; web sends prefix + value.
         * Other types do nothing.
         */
        private fun onFieldClicked(field: MeetingProfileField<String>) {
            when (field.inputType) {
                FieldInputType.MAIL -> callback(ItemClickType.MailType(field.value ?: ""))
                FieldInputType.PHONE -> callback(ItemClickType.PhoneType(field.value ?: ""))
                FieldInputType.WEB -> callback(ItemClickType.LinkType(field.prefix + field.value))
                else -> {
                }
            }
        }

        /**
         * The three types that onFieldClicked acts on, also used to pick the link color.
         */
        private fun isClickable(type: FieldInputType) =
            type == FieldInputType.WEB || type == FieldInputType.PHONE || type == FieldInputType.MAIL
    }

    /**
     * File field. The value is the file reference; it can be shown, uploaded and deleted, and all
     * three actions go to the host through callbacks.
     */
    private class FileViewHolder(
        view: View,
        private val mainColor: Int,
        private val callback: (ItemClickType) -> Unit,
        editable: Boolean
    ) : FieldViewHolder<String>(view, editable) {

        override val tvQuestion = view.findViewById<TextView>(R.id.item_meeting_profile_file_tv_question)
        private val tvFile = view.findViewById<TextView>(R.id.item_meeting_profile_file_tv_file)
        private val btUploadFile = view.findViewById<ImaginaCircularButton>(R.id.item_meeting_profile_file_bt_upload)
        private val btDeleteFile = view.findViewById<ImageButton>(R.id.item_meeting_profile_file_bt_delete)

        /**
         * The outline and tint use mainColor, set once because that color is fixed for this
         * holder.
         */
        init {
            val cornerRadius = tvFile.resources.getDimension(R.dimen.default_button_radius)
            val strokeThickness = getDimensionAsInt(R.dimen.outline_thick_stroke)
            tvFile.applyRoundBackground(cornerRadius = cornerRadius, borderStroke = strokeThickness, borderColor = mainColor)
            btDeleteFile.applyRoundBackground(cornerRadius = cornerRadius, borderStroke = strokeThickness, borderColor = mainColor)

            tvFile.setTextColor(mainColor)
            btDeleteFile.imageTintList = ColorStateList.valueOf(mainColor)
        }

        override fun bind(field: MeetingProfileField<String>) {
            super.bind(field)

            // Overwrites the text set by super.bind, so this field never shows the required " *"
            // marker.
            tvQuestion.text = field.question
            tvFile.text = field.fileName

            // The file name is shown only when a value exists, and delete is offered only when
            // editable and a file is present.
            tvFile.setVisibility(!field.value.isNullOrEmpty())
            btUploadFile.setVisibility(editable)
            btDeleteFile.setVisibility(editable && !field.value.isNullOrEmpty())

            // The upload button gets a red background for an invalid field in edit mode and light
            // gray otherwise.
            val strokeColorId =
                if (editable && !field.isValid) R.color.red_color else R.color.light_gray_color
            btUploadFile.applyRoundBackground(getDimension(R.dimen.small_corner_radius), getCompatColor(strokeColorId))

            // Sends the stored value and the field's isLocal flag, so the host can tell how to
            // open the file.
            tvFile.setOnClickListener { callback(ItemClickType.FileContentType(field.value!!, field.isLocal)) }
            // adapterPosition is read at click time, so the position is current even if rows moved
            // after binding.
            btDeleteFile.setOnClickListener { callback(ItemClickType.DeleteFileType(field, adapterPosition)) }
            // The allowed extensions are the field's proposition values, sent with the field id
            // and the row position.
            btUploadFile.setOnClickListener {
                callback(
                    ItemClickType.FilePickerType(
                        field.id,
                        field.propositions.map { it.value },
                        adapterPosition
                    )
                )
            }
        }

    }
    ///endregion

    class OnlyAdapter(context: Context, list: List<MeetingProfileProposition>) :
        ArrayAdapter<MeetingProfileProposition>(context,
            R.layout.item_spinner_form,
            list) {

        /**
         * Drop-down rows and the closed spinner both go through internalGetView; the flag only
         * changes the background and color rules.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            return internalGetView(position, convertView, parent, true)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return internalGetView(position, convertView, parent, false)
        }

        /**
         * Reuses convertView when the spinner supplies one and inflates item_spinner_form
         * otherwise.
         */
        private fun internalGetView(position: Int, convertView: View?, parent: ViewGroup, fromDropDown: Boolean): View {
            var rowView = convertView
            if (rowView == null) {
                val inflater = LayoutInflater.from(context)
                rowView = inflater.inflate(R.layout.item_spinner_form, parent, false)
            }

            val proposition = getItem(position)
            val tvProposition: TextView = rowView!!.findViewById(R.id.tvSpinner)
            tvProposition.text = proposition?.value
            // Drop-down rows get a white background; the closed view keeps the layout's own
            // background.
            if (fromDropDown) tvProposition.setBackgroundColor(Color.WHITE)
            // A proposition with id -1 is drawn in medium gray only in the closed spinner. In the
            // drop-down list, and for every other id, the text is black.
            if (proposition?.id == -1 && !fromDropDown) {
                tvProposition.setTextColor(ContextCompat.getColor(context, R.color.colorMediumGray))
            } else {
                tvProposition.setTextColor(Color.BLACK)
            }

            return rowView
        }
    }

}
