/*
 * Renders a networking profile as a RecyclerView list built on MultipleHeaderAdapter. The list has
 * one header row, field rows and one validate footer. The header is a preview row in edit mode and
 * an action bar otherwise. Field rows take their view type from each item's own type. Field
 * holders write user input straight back into the MeetingProfileField objects they show. Every
 * user action leaves the adapter as an ItemClickType passed to onItemClick. Both isInEditMode and
 * onItemClick are copied into holders when the holders are created, so set them before the list
 * first lays out.
 */
package imagina.imaginaconnect.controllers.adapter.content_type.module_networking

import android.content.Context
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
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.simplepass.loadingbutton.customViews.CircularProgressImageButton

import cn.refactor.library.SmoothCheckBox

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.fragment.module.module_networking.NetworkingHelper
import imagina.imaginaconnect.models.entities.content_type.module_networking.FieldInputType
import imagina.imaginaconnect.models.entities.content_type.module_networking.MeetingProfileField
import imagina.imaginaconnect.models.entities.content_type.module_networking.MeetingProfileProposition
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingProfile
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingProfilePart
import imagina.imaginaconnect.ressources.roundBackground
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.classes.URLImageView
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter

import mabbas007.tagsedittext.TagsEditText

/**
 * The three lists below give the base class the view type ids that belong to the header, item and
 * footer sections. Each onCreate*ViewHolder method handles just the ids in its own list and throws
 * IllegalArgumentException for any other id.
 */
@Suppress("unused")
class NetworkingProfileAdapter : MultipleHeaderAdapter<NetworkingProfileAdapter.MeetingProfileItem, RecyclerView.ViewHolder>() {
    private val headerViewType = listOf(ACTION_TYPE, PREVIEW_PROFILE_TYPE)
    private val itemViewType = listOf(REQUEST_MESSAGE_TYPE, PART_TYPE, TAGS_TYPE, MULTI_TYPE, ONLY_TYPE, FREE_TYPE,
            FILE_TYPE)
    private val footerViewType = listOf(VALIDATE_BUTTON_TYPE)
    override fun getHeaderViewType(): List<Int> { return headerViewType }
    override fun getItemViewType(): List<Int> { return itemViewType }
    override fun getFooterViewType(): List<Int> { return footerViewType }

    /**
     * Read on every getHeaderViewType call, but copied into field holders only when they are
     * constructed. Holders that already exist keep the value they were built with, even when
     * RecyclerView reuses them.
     */
    var isInEditMode = false
    /**
     * Only ActionButtonViewHolder uses this array, and it reads just the first MeetingAction and
     * the first MessageAction in it.
     */
    var actionArray: Array<NetworkingProfile.Action> = emptyArray()
    /**
     * Each holder captures this lambda in its constructor. Holders created before it is replaced
     * keep the default, which only writes a warning to the log.
     */
    var onItemClick: (ItemClickType) -> Unit = { Log.w("MeetingProfileAdapter", "onItemClick for type $it") }

    /**
     * Header holders receive onItemClick because both header rows only forward taps.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ACTION_TYPE -> ActionButtonViewHolder(parent.inflate(R.layout.item_meeting_profile_actions), onItemClick)
            PREVIEW_PROFILE_TYPE -> PreviewProfileViewHolder(parent.inflate(R.layout.item_meeting_profile_preview), onItemClick)
            else -> throw IllegalArgumentException("Unknown view type for $viewType!")
        }
    }

    /**
     * TagsViewHolder and FreeViewHolder are inner classes because their listeners read the current
     * item back through getItemAs. The other field holders get everything they need from bind.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            REQUEST_MESSAGE_TYPE -> RequestMessageViewHolder(parent.inflate(R.layout.item_meeting_profile_message))
            PART_TYPE -> PartViewHolder(parent.inflate(R.layout.adapter_default_part))
            TAGS_TYPE -> TagsViewHolder(parent.inflate(R.layout.adapter_default_tags), isInEditMode)
            MULTI_TYPE -> MultiViewHolder(parent.inflate(R.layout.item_welcome_form_multi), isInEditMode)
            ONLY_TYPE -> OnlyViewHolder(parent.inflate(R.layout.item_welcome_form_only), isInEditMode)
            FREE_TYPE -> FreeViewHolder(parent.inflate(R.layout.item_welcome_form_free), onItemClick, isInEditMode)
            FILE_TYPE -> FileViewHolder(parent.inflate(R.layout.item_meeting_profile_file), onItemClick, isInEditMode)
            else -> throw IllegalArgumentException("Unknown view type for $viewType!")
        }
    }

    override fun onCreateFooterViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VALIDATE_BUTTON_TYPE -> ValidateButtonViewHolder(parent.inflate(R.layout.item_welcome_form_footer), onItemClick)
            else -> throw IllegalArgumentException("Unknown view type for $viewType!")
        }
    }

    /**
     * Inflates against the parent so the row's layout params are resolved, but passes false so
     * RecyclerView attaches the view itself.
     */
    private fun ViewGroup.inflate(@LayoutRes layout: Int): View {
        return LayoutInflater.from(context).inflate(layout, this, false)
    }

    /**
     * The position is ignored, so there is exactly one header type at a time: PREVIEW_PROFILE_TYPE
     * in edit mode and ACTION_TYPE otherwise.
     */
    override fun getHeaderViewType(position: Int): Int {
        return if (isInEditMode) PREVIEW_PROFILE_TYPE
        else ACTION_TYPE
    }

    /**
     * The view type comes from the item's type property, so every MeetingProfileItem must carry
     * one of the ids in itemViewType, or onCreateItemViewHolder throws.
     */
    override fun getChildItemViewType(position: Int): Int {
        return getItem(position).type
    }

    /**
     * Only the row at position 0 gets the default_margin top margin. The safe cast skips rows
     * whose layout params have no margins.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position == 0) {
            (holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
                    holder.itemView.resources.getDimension(R.dimen.default_margin).toInt()
        }
        // Each holder's bind receives the item at that position, cast to the field type that bind
        // expects, so an item's class must agree with its type id. PreviewProfileViewHolder and
        // ValidateButtonViewHolder have no bind because they only carry click listeners.
        when (holder) {
            is PartViewHolder -> holder.bind(getItemAs(position))
            is MultiViewHolder -> holder.bind(getItemAs(position))
            is OnlyViewHolder -> holder.bind(getItemAs(position))
            is FreeViewHolder -> holder.bind(getItemAs(position))
            is TagsViewHolder -> holder.bind(getItemAs(position))
            is RequestMessageViewHolder -> holder.bind(getItemAs(position))
            is ActionButtonViewHolder -> holder.bind(actionArray)
            is FileViewHolder -> holder.bind(getItemAs(position))
        }
    }

    override fun getFooterViewType(position: Int): Int {
        return VALIDATE_BUTTON_TYPE
    }

    /**
     * These ids are view type keys, not display order. Each id appears in exactly one of the
     * header, item and footer lists.
     */
    companion object {
        const val PREVIEW_PROFILE_TYPE = 7
        const val ACTION_TYPE = 0
        const val REQUEST_MESSAGE_TYPE = 1
        const val VALIDATE_BUTTON_TYPE = 8
        const val PART_TYPE = 2
        const val TAGS_TYPE = 3
        const val MULTI_TYPE = 4
        const val ONLY_TYPE = 5
        const val FREE_TYPE = 6
        const val FILE_TYPE = 9
    }

    /**
     * Spinner adapter for single-choice fields that shows each proposition's value in
     * item_spinner_form.
     */
    class OnlyAdapter(context: Context, list: List<MeetingProfileProposition>) :
            ArrayAdapter<MeetingProfileProposition>(context, R.layout.item_spinner_form, list) {

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            return internalGetView(position, convertView, parent, true)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return internalGetView(position, convertView, parent, false)
        }

        /**
         * The same view code serves both paths. When firstList is true (the drop-down rows), the
         * row gets a white background and black text. In the closed spinner, a proposition whose
         * id is -1 is drawn in medium gray and every other proposition in black.
         */
        private fun internalGetView(position: Int, convertView: View?, parent: ViewGroup, firstList: Boolean): View {
            // Reuses convertView when given. The text and text color are reset on every call, so a
            // recycled row does not keep the previous item's look.
            val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_spinner_form, parent, false)
            val item = getItem(position)
            view.findViewById<TextView>(R.id.tvSpinner).apply {
                text = item?.value
                if (firstList) setBackgroundColor(Color.WHITE)
                if (item?.id== -1 && !firstList) setTextColor(ContextCompat.getColor(context, R.color.colorMediumGray))
                else setTextColor(Color.BLACK)
            }
            return view
        }
    }

    /**
     * Hands the button itself to the callback inside ValidateType, so the receiver gets that view.
     */
    private class ValidateButtonViewHolder(view: View, private val callback: (ItemClickType) -> Unit): RecyclerView.ViewHolder(view) {
        private val btValidate = view.findViewById<ImaginaCircularButton>(R.id.item_welcome_form_footer_bt_validate)

        init {
            btValidate.setOnClickListener { callback(ItemClickType.ValidateType(btValidate)) }
        }
    }

    /**
     * A tap anywhere on the row reports PreviewType. There is no data to bind.
     */
    private class PreviewProfileViewHolder(view: View, private val callback: (ItemClickType) -> Unit): RecyclerView.ViewHolder(view) {

        init {
            itemView.setOnClickListener { callback(ItemClickType.PreviewType) }
        }
    }

    /**
     * Lays out up to two meeting action buttons, a status text and a message button inside one
     * ConstraintLayout. leftButton and rightButton are var because
     * NetworkingHelper.updateActionButton may return a different button, which then replaces the
     * old child at index 0 or 1 of actionContainer.
     */
    private class ActionButtonViewHolder(view: View, private val callback: (ItemClickType) -> Unit): RecyclerView.ViewHolder(view) {
        private val actionContainer = view.findViewById<ConstraintLayout>(R.id.item_meeting_profile_actions_container)
        private var leftButton = view.findViewById<CircularProgressImageButton>(R.id.item_meeting_profile_meeting_left_button)
        private var rightButton = view.findViewById<CircularProgressImageButton>(R.id.item_meeting_profile_meeting_right_button)
        private val tvStatus = view.findViewById<TextView>(R.id.item_meeting_profile_status_text)
        private val containerMessage = view.findViewById<LinearLayout>(R.id.item_meeting_profile_message_button)

        init {
            // Called once at creation, before any bind calls stopAnimation on these buttons.
            leftButton.saveInitialState()
            rightButton.saveInitialState()
            containerMessage.setOnClickListener { callback(ItemClickType.MessageType) }
        }

        fun bind(actionArray: Array<NetworkingProfile.Action>) {
            // A missing MeetingAction or MessageAction is null, and null falls into the
            // "displayed" branches below, so absent entries still show their buttons.
            val action = actionArray.filterIsInstance<NetworkingProfile.MeetingAction>().firstOrNull()
            val message = actionArray.filterIsInstance<NetworkingProfile.MessageAction>().firstOrNull()
            // Stops any progress animation left over from an earlier bind of this recycled holder.
            leftButton.stopAnimation()
            rightButton.stopAnimation()

            // Update final layout with button displayed
            if (action != null && !action.isDisplay) { // no action

                // The meeting action exists but is not displayed, so the buttons and status text
                // are hidden. The message container is then anchored to the parent start (0 is
                // ConstraintLayout's PARENT_ID).
                leftButton.visibility = View.GONE
                rightButton.visibility = View.GONE
                tvStatus.visibility = View.GONE
                (containerMessage.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    // The guideline constraint is cleared first so the container is not tied to
                    // both the guideline and the parent start.
                    startToEnd = ConstraintLayout.LayoutParams.UNSET
                    startToStart = 0
                }
            } else { // 1 or 2 actions
                // Otherwise the buttons are shown, and the message container starts at the
                // guideline, to the right of them.
                leftButton.visibility = View.VISIBLE
                rightButton.visibility = View.VISIBLE
                tvStatus.visibility = View.VISIBLE
                (containerMessage.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    startToStart = ConstraintLayout.LayoutParams.UNSET
                    startToEnd = R.id.item_meeting_profile_meeting_guideline
                }
            }

            // When the message is hidden, the right button and status text stretch to the parent
            // end. In the else branch they end at the guideline only when a displayed meeting
            // action exists; otherwise their end constraint is left as it was.
            if (message != null && !message.isDisplay) { // no message
                containerMessage.visibility = View.GONE
                (rightButton.layoutParams as ConstraintLayout.LayoutParams).endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                (tvStatus.layoutParams as ConstraintLayout.LayoutParams).endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            } else { // with message
                containerMessage.visibility = View.VISIBLE
                if (action != null && action.isDisplay) {
                    (rightButton.layoutParams as ConstraintLayout.LayoutParams).endToEnd = R.id.item_meeting_profile_meeting_guideline
                    (tvStatus.layoutParams as ConstraintLayout.LayoutParams).endToEnd = R.id.item_meeting_profile_meeting_guideline
                }
            }


            // When there is no meeting action, Int.MIN_VALUE is passed as the status integer. The
            // status then chooses both the status text and the list of button actions.
            val status = NetworkingHelper.convertIntToStatus(action?.status ?: Int.MIN_VALUE)
            // actions must hold at least one entry. A single entry drives only the right button
            // and hides the left one; any other size reads indexes 0 and 1.
            val actions = NetworkingHelper.getActionByStatus(status)
            NetworkingHelper.updateStatusActionText(status, tvStatus)

            if (actions.size == 1) { // Update right button
                NetworkingHelper.updateActionButton(actions[0], rightButton)?.let {
                    // A non-null result becomes the new right button and is swapped into child
                    // slot 1. A null result keeps the current button and whatever listener it
                    // already has.
                    rightButton = it
                    updateActionButton(1, rightButton)
                }
                leftButton.visibility = View.GONE
            } else { // Update left and right button
                NetworkingHelper.updateActionButton(actions[0], leftButton)?.let {
                    leftButton = it
                    updateActionButton(0, leftButton)
                }
                NetworkingHelper.updateActionButton(actions[1], rightButton)?.let {
                    rightButton = it
                    updateActionButton(1, rightButton)
                }
            }
        }

        /**
         * The listener captures the new button so MeetingActionType reports that exact view.
         * Removing and adding at the same index keeps the child order, so index must be the
         * button's current slot in actionContainer (0 for left, 1 for right).
         */
        private fun updateActionButton(index: Int, button: CircularProgressImageButton) {
            button.setOnClickListener { callback(ItemClickType.MeetingActionType(button)) }
            actionContainer.removeViewAt(index)
            actionContainer.addView(button, index)
        }
    }

    /**
     * Shows the title and body of a NetworkingProfile.RequestMessage.
     */
    private class RequestMessageViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val tvTitle: TextView = view.findViewById(R.id.item_meeting_profile_message_title)
        private val tvMessage: TextView = view.findViewById(R.id.item_meeting_profile_message_content)

        fun bind(request: NetworkingProfile.RequestMessage) {
            tvTitle.text = request.title
            tvMessage.text = request.message
        }
    }

    /**
     * Section heading that shows a NetworkingProfilePart title.
     */
    private class PartViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val tvTitle: TextView = view.findViewById(R.id.adapter_default_part_text)

        fun bind(part: NetworkingProfilePart) {
            tvTitle.text = part.title
        }
    }

    /**
     * Field whose value is an array of tags. Every tag change is copied into the field at the
     * holder's current adapterPosition, so edits land in the model without a save step.
     */
    private inner class TagsViewHolder(view: View, editable: Boolean): FieldViewHolder<Array<String>>(view, editable) {
        private val tvQuestion: TextView = view.findViewById(R.id.adapter_default_tags_question)
        private val etTags: TagsEditText = view.findViewById(R.id.adapter_default_tags)
        override fun getTvQuestion(): TextView { return tvQuestion }

        init {
            etTags.setTagsListener(object: TagsEditText.TagsEditListener {
                override fun onEditingFinished() {}

                override fun onTagsChanged(tags: MutableCollection<String>) {
                    (getItemAs<MeetingProfileField<Array<String>>>(adapterPosition)).value = tags.toTypedArray()
                }
            })
        }

        /**
         * In edit mode the background is picked in priority order: disabled first, then invalid
         * (error border), then normal. Outside edit mode the background is removed.
         */
        override fun bind(field: MeetingProfileField<Array<String>>) {
            super.bind(field)
            etTags.setTags(field.value)
            if (editable) {
                etTags.setBackgroundResource(
                    when { field.isDisabled -> R.drawable.new_edit_text_background_disabled
                        !field.isValid -> R.drawable.border_error
                        else -> R.drawable.new_state_edit_text
                    }
                )
            } else etTags.background = null
            // A tag field can be changed only when the holder is editable and the field is not
            // disabled. All five interaction flags follow this one value.
            val canTag = !field.isDisabled && editable
            etTags.isClickable = canTag
            etTags.isFocusable = canTag
            etTags.isCursorVisible = canTag
            etTags.isEnabled = canTag
            etTags.isLongClickable = canTag
            if (canTag) {
                etTags.setCloseDrawableRight(R.drawable.tag_close)
                etTags.setCloseDrawablePadding(R.dimen.defaultTagsCloseImagePadding)
            }
            // Padding follows canTag, not editable. For example, an editable holder with a
            // disabled field gets the read-only padding, with zero left and right padding.
            etTags.setPadding(canTag)
        }
    }

    /**
     * Multiple-choice field whose value is the list of selected proposition ids, changed in place.
     * In edit mode every proposition is listed with a checkbox. Read-only mode lists only the
     * selected propositions and hides the checkboxes.
     */
    private class MultiViewHolder(view: View, editable: Boolean): FieldViewHolder<List<Int>>(view, editable) {
        private val tvQuestion: TextView = view.findViewById(R.id.item_welcome_form_multi_tv_question)
        private val llPropositions: LinearLayout = view.findViewById(R.id.item_welcome_form_multi_ll_propositions)
        override fun getTvQuestion(): TextView { return tvQuestion }

        override fun bind(field: MeetingProfileField<List<Int>>) {
            super.bind(field)
            // The proposition rows are rebuilt on every bind, so clearing first stops rows from
            // piling up when a holder is reused.
            llPropositions.removeAllViews()
            val inflater = LayoutInflater.from(llPropositions.context)
            field.propositions.forEach { prop ->
                if (editable || isSelected(field, prop)) {
                    val propositionView = inflateProposition(inflater, llPropositions)
                    setupProposition(propositionView, field, prop)
                    llPropositions.addView(propositionView)
                }
            }
        }

        private fun inflateProposition(inflater: LayoutInflater, parent: ViewGroup): View {
            return inflater.inflate(R.layout.item_proposition_survey, parent, false)
        }

        /**
         * tvText holds the SmoothCheckBox, not a TextView. Tapping the label toggles the box with
         * animation, but only when the holder is editable and the field is not disabled. The
         * change listener then adds the id to the field value or removes it.
         */
        private fun setupProposition(view: View, field: MeetingProfileField<List<Int>>, proposition: MeetingProfileProposition) {
            var tvText = view.findViewById<SmoothCheckBox>(R.id.cbPropositionSurvey)
            view.findViewById<TextView>(R.id.tvPropositionSurveySponsored).apply {
                text = proposition.value
                setOnClickListener { if (editable && !field.isDisabled) tvText.setChecked(!tvText.isChecked, true) }
                tvText.setVisibility(editable)
                // The listener is attached before the isChecked assignment further down. If that
                // assignment changes the box's state, it calls addToData, whose contains check
                // stops a duplicate id.
                tvText.setOnCheckedChangeListener { _, isChecked -> if (isChecked) addToData(field, proposition) else removeFromData(field, proposition) }
                if (editable) {
                    tvText = tvText.apply {
                        isEnabled = !field.isDisabled
                    }
                    setTextColor(when {
                        field.isDisabled -> ContextCompat.getColor(context, R.color.colorDisabled) // disabled
                        !field.isValid -> ContextCompat.getColor(context, R.color.colorRedRefused) // not valid
                        else -> Color.BLACK // normal
                    })
                    // An invalid field shows every box unchecked, even when its ids are in the
                    // value.
                    tvText.isChecked = field.isValid && isSelected(field, proposition)
                } else setTextColor(Color.BLACK)
                setPadding(editable)
            }
        }

        /**
         * A null value makes the contains check null, which is not false, so nothing is added. For
         * example, value [3] with proposition 5 becomes [3, 5], while proposition 3 leaves it
         * unchanged. The list must support add at runtime.
         */
        private fun addToData(field: MeetingProfileField<List<Int>>, proposition: MeetingProfileProposition) {
            val data = field.value
            if (data?.contains(proposition.id) == false) {
                (data as MutableList).add(proposition.id)
            }
        }
        /**
         * A null value skips the removal.
         */
        private fun removeFromData(field: MeetingProfileField<List<Int>>, proposition: MeetingProfileProposition) {
            (field.value as? MutableList)?.remove(proposition.id)
        }
        /**
         * A null value counts as nothing selected.
         */
        private fun isSelected(question: MeetingProfileField<List<Int>>, proposition: MeetingProfileProposition): Boolean {
            return question.value?.any { it == proposition.id } == true
        }
    }

    /**
     * Single-choice field whose value is the id of the chosen proposition, or null.
     */
    private class OnlyViewHolder(view: View, editable: Boolean): FieldViewHolder<Int?>(view, editable) {
        private val tvQuestion: TextView = view.findViewById(R.id.item_welcome_form_only_tv_question)
        private val spAnswer: Spinner = view.findViewById(R.id.item_welcome_form_only_sp_answer)
        override fun getTvQuestion(): TextView { return tvQuestion }

        override fun bind(field: MeetingProfileField<Int?>) {
            super.bind(field)
            if (editable) {
                spAnswer.setBackgroundResource(
                    when {
                        field.isDisabled -> R.drawable.new_edit_text_background_disabled // disabled
                        !field.isValid -> R.drawable.border_error // not valid
                        else -> R.drawable.new_state_edit_text // normal
                    }
                )
            } else spAnswer.background = null
            spAnswer.setPadding(editable)
            spAnswer.isEnabled = !field.isDisabled && editable
            // A fresh OnlyAdapter is built on every bind from the field's propositions.
            spAnswer.adapter = OnlyAdapter(itemView.context, field.propositions)
            // Selects the first proposition whose id equals the value. A null value or no match
            // leaves the new adapter on its first row.
            for (index in field.propositions.indices) {
                if (field.value != null && field.value == field.propositions[index].id) {
                    spAnswer.setSelection(index)
                    break
                }
            }
            // Set after setSelection, and it copies the chosen proposition's id into the field.
            // Spinner also reports its current selection after layout, so a field whose value
            // matched nothing can end up holding the first proposition's id.
            spAnswer.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    field.value = (parent?.getItemAtPosition(position) as? MeetingProfileProposition)?.id
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }

    /**
     * Free-text field. In edit mode the user types into etInput. In read-only mode etInput is
     * hidden, tvPrefix shows prefix plus value, and the row can be tapped for mail, phone and web
     * types.
     */
    private inner class FreeViewHolder(view: View, private val callback: (ItemClickType) -> Unit, editable: Boolean): FieldViewHolder<String> (view, editable) {
        private val tvQuestion: TextView = view.findViewById(R.id.item_welcome_form_free_tv_question)
        private val tvPrefix: TextView = view.findViewById(R.id.item_welcome_form_free_tv_prefix)
        private val etInput: EditText = view.findViewById(R.id.item_welcome_form_free_et_answer)
        private val containerInput: LinearLayout = view.findViewById(R.id.item_welcome_form_free_container)
        private val ivIcon: URLImageView = view.findViewById(R.id.item_welcome_form_free_icon)
        override fun getTvQuestion(): TextView { return tvQuestion }

        /**
         * Every text change, including the one made by setText in bind, is written to the field at
         * the holder's current adapterPosition.
         */
        init {
            etInput.addTextChangedListener(object: TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    getItemAs<MeetingProfileField<String>>(adapterPosition).value = s.toString()
                }
            })
        }

        override fun bind(field: MeetingProfileField<String>) {
            super.bind(field)
            tvPrefix.setVisibility(field.prefix.isNotBlank())
            tvPrefix.text = field.prefix
            etInput.setText(field.value)
            etInput.hint = field.placeholder
            ivIcon.setImageUrl(field.image)
            // Maps the field's input type to an Android keyboard configuration. UNSET maps to
            // TYPE_NULL, so no soft keyboard is requested.
            etInput.inputType = when (field.inputType) {
                FieldInputType.MULTILINE -> (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_AUTO_CORRECT or InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                FieldInputType.MAIL -> (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                FieldInputType.PHONE -> (InputType.TYPE_CLASS_PHONE)
                FieldInputType.TEXT -> (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_AUTO_CORRECT or InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE)
                FieldInputType.WEB -> (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT)
                FieldInputType.UNSET -> InputType.TYPE_NULL
            }
            // Only multiline fields may grow, up to 5 lines. Every other type stays on one line.
            etInput.maxLines = when (field.inputType) {
                FieldInputType.MULTILINE -> 5
                else -> 1
            }
            // The container takes clicks exactly when the input does not, so taps on read-only or
            // disabled rows go to the container.
            val enabled = !field.isDisabled && editable
            etInput.isEnabled = enabled
            etInput.isFocusable = enabled
            etInput.isClickable = enabled
            containerInput.isClickable = !enabled
            containerInput.isFocusable = !enabled
            // In read-only mode, mail, phone and web values are colored like links to show they
            // can be tapped.
            etInput.setTextColor(when {
                !editable && isClickable(field.inputType) -> ContextCompat.getColor(tvPrefix.context, R.color.colorLink) // similarity with link
                else -> Color.BLACK // normal
            })
            tvPrefix.setTextColor(when {
                editable -> ContextCompat.getColor(tvPrefix.context, R.color.colorGray) // prefix gray
                isClickable(field.inputType) -> ContextCompat.getColor(tvPrefix.context, R.color.colorLink) // similarity with link
                else -> Color.BLACK // normal
            })
            // The icon appears only in read-only mode and only when the image string is not empty.
            ivIcon.setVisibility(!editable && field.image.isNotEmpty())
            containerInput.setPadding(editable)
            if (editable) {
                containerInput.setBackgroundResource(
                    when {
                        field.isDisabled -> R.drawable.new_edit_text_background_disabled // disabled
                        !field.isValid -> R.drawable.border_error // not valid
                        else -> R.drawable.new_edit_text_background // normal
                    }
                )
                // Edit mode removes any read-only click handler left from an earlier bind.
                containerInput.setOnClickListener(null)
            }
            else {
                // Read-only mode shows the value through tvPrefix, even when the prefix is blank.
                // For example, prefix "@" and value "name" display "@name".
                etInput.setVisibility(false)
                tvPrefix.setVisibility(true)
                tvPrefix.text = field.prefix + field.value
                containerInput.background = null
                containerInput.setOnClickListener { onFieldClicked(field) }
            }
        }

        /**
         * Mail and phone send the raw value, or an empty string when it is null. Web sends prefix
         * plus value. Every other type does nothing.
         */
        private fun onFieldClicked(field: MeetingProfileField<String>) {
            when (field.inputType) {
                FieldInputType.MAIL -> callback(ItemClickType.MailType(field.value ?: ""))
                FieldInputType.PHONE -> callback(ItemClickType.PhoneType(field.value ?: ""))
                FieldInputType.WEB -> callback(ItemClickType.LinkType(field.prefix + field.value))
                else -> {}
            }
        }

        private fun isClickable(type: FieldInputType): Boolean {
            return type == FieldInputType.WEB || type == FieldInputType.PHONE || type == FieldInputType.MAIL
        }
    }

    /**
     * File field whose value refers to the attached file. When the value is not empty, the file
     * name and, in edit mode, the delete button are shown. The upload button is shown whenever the
     * holder is editable.
     */
    private class FileViewHolder(view: View, private val callback: (ItemClickType) -> Unit, editable: Boolean): FieldViewHolder<String>(view, editable) {
        private val tvQuestion = view.findViewById<TextView>(R.id.item_meeting_profile_file_tv_question)
        private val tvFile = view.findViewById<TextView>(R.id.item_meeting_profile_file_tv_file)
        private val btUploadFile = view.findViewById<ImaginaCircularButton>(R.id.item_meeting_profile_file_bt_upload)
        private val btDeleteFile = view.findViewById<ImageButton>(R.id.item_meeting_profile_file_bt_delete)
        override fun getTvQuestion(): TextView { return tvQuestion }

        override fun bind(field: MeetingProfileField<String>) {
            super.bind(field)
            tvQuestion.text = field.question
            tvFile.text = field.fileName
            tvFile.setVisibility(!field.value.isNullOrEmpty())
            btUploadFile.setVisibility(editable)
            btDeleteFile.setVisibility(editable && !field.value.isNullOrEmpty())
            val radius = tvFile.resources.getDimension(R.dimen.default_button_radius)
            val strokeSize = tvFile.resources.getDimension(R.dimen.button_auth_stroke_size).toInt()
            Tools.roundBackgroundCorner(tvFile, Color.WHITE, radius, Color.BLACK, strokeSize)
            Tools.roundBackgroundCorner(btDeleteFile, Color.WHITE, radius, Color.BLACK, strokeSize)
            val resources = btUploadFile.resources
            val color = ResourcesCompat.getColor(resources, R.color.colorBlueMedium, null)
            // Red stroke when the editable field is not valid
            val strokeColor = if (editable && !field.isValid) ResourcesCompat.getColor(resources, R.color.colorRedRefused, null) else color
            btUploadFile.roundBackground(resources.getDimension(R.dimen.button_auth_corner_radius), color,
                    resources.getDimension(R.dimen.button_auth_stroke_size).toInt(), strokeColor)
            // The value!! is read only on tap, and tvFile is visible only when the value is not
            // null or empty.
            tvFile.setOnClickListener {
                callback(ItemClickType.FileContentType(field.value!!, field.isLocal))
            }
            // Sends the field together with the holder's adapter position at the moment of the
            // tap.
            btDeleteFile.setOnClickListener {
                callback(ItemClickType.DeleteFileType(field, adapterPosition))
            }
            // The propositions' values are sent in the extensions slot of FilePickerType, together
            // with the field id and the current adapter position.
            btUploadFile.setOnClickListener {
                callback(ItemClickType.FilePickerType(field.id, field.propositions.map { it.value }, adapterPosition))
            }
        }
    }

    /**
     * Base class for the field holders. editable is fixed at construction. bind labels the
     * question and appends " *" only when the holder is editable and the field is required; for
     * example, a required "Company" shows "Company *" in edit mode and "Company" otherwise.
     */
    private abstract class FieldViewHolder<T>(view: View, protected val editable: Boolean): RecyclerView.ViewHolder(view) {
        protected abstract fun getTvQuestion(): TextView
        open fun bind(field: MeetingProfileField<T>) {
            getTvQuestion().text = if (editable && field.required) "${field.question} *" else field.question
        }

        /**
         * Extension used by the field holders. If small_padding resolves to 8 px, editable views
         * get (8, 8, 8, 8) and read-only views get (0, 8, 0, 8), which drops the horizontal inset.
         */
        protected fun View.setPadding(editable: Boolean) {
            val size = resources.getDimension(R.dimen.small_padding).toInt()
            if (editable) setPadding(size, size, size, size)
            else setPadding(0, size, 0, size)
        }
    }

    /**
     * Any list item; type must be one of the item view type ids in the companion object.
     */
    interface MeetingProfileItem {
        val type: Int
    }

    /**
     * Events sent to onItemClick. The object cases carry no data, while the data classes carry the
     * view, value or adapter position the receiver needs.
     */
    sealed class ItemClickType {
        object PreviewType : ItemClickType()
        object MessageType : ItemClickType()
        data class ValidateType(val button: ImaginaCircularButton): ItemClickType()
        data class MeetingActionType(val button: CircularProgressImageButton): ItemClickType()
        data class LinkType(val link: String): ItemClickType()
        data class MailType(val mail: String): ItemClickType()
        data class PhoneType(val phone: String): ItemClickType()
        data class FilePickerType(val id: Int, val extensions: List<String>, val position: Int): ItemClickType()
        data class FileContentType(val link: String, val isLocal: Boolean): ItemClickType()
        data class DeleteFileType(val field: MeetingProfileField<String>, val position: Int): ItemClickType()
    }
}
