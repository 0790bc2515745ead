/*
 * Adds question and answer rows to a game step content adapter for a RecyclerView.
 * onCreateItemViewHolder turns each of seven view-type codes into an inflated layout and its
 * holder, and hands any other code to the parent adapter. onBindViewHolder lets the parent bind
 * first, then picks the holder's class and casts the item at that position to the matching UI
 * type. Free-text and multi-choice rows write what the user enters back into their item objects,
 * so the item list itself holds the answers. Single-proposition taps and validate taps are sent
 * through the shared action listener, together with the button that was tapped.
 */
package imagina.imaginaconnect.controllers.adapter.content_type.module_content.module_game

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.ionicons_typeface_library.Ionicons
import imagina.imaginaconnect.R
import imagina.imaginaconnect.databinding.ItemGameStepFreeQuestionBinding
import imagina.imaginaconnect.databinding.ItemGameStepMultiPropositionBinding
import imagina.imaginaconnect.databinding.ItemGameStepMultiQuestionBinding
import imagina.imaginaconnect.databinding.ItemGameStepOnlyPropositionBinding
import imagina.imaginaconnect.databinding.ItemGameStepOnlyQuestionBinding
import imagina.imaginaconnect.databinding.ItemGameStepPropositionAnsweredBinding
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton

class GameStepQuestionAdapter(onGameStepActionListener: GameStepContentAdapter.OnGameStepActionListener) : GameStepContentAdapter(onGameStepActionListener) {
    companion object {
        /**
         * These codes run from 5 to 11. They must not match any code in super.itemViewType,
         * because both sets are merged into one list and the parent only receives codes that the
         * when below does not catch.
         */
        const val FREE_QUESTION_ITEM_TYPE = 5
        const val ONLY_QUESTION_ITEM_TYPE = 6
        const val MULTI_QUESTION_ITEM_TYPE = 7
        const val ONLY_PROPOSITION_ITEM_TYPE = 8
        const val MULTI_PROPOSITION_ITEM_TYPE = 9
        const val VALIDATE_ITEM_TYPE = 10
        const val SELECTED_PROPOSITION_ITEM_TYPE = 11
    }

    /**
     * This adapter's seven codes come first, then every code from the parent is appended. The list
     * is built once, when the adapter is constructed.
     */
    override val itemViewType: List<Int> = mutableListOf(
        FREE_QUESTION_ITEM_TYPE,
        ONLY_QUESTION_ITEM_TYPE,
        MULTI_QUESTION_ITEM_TYPE,
        ONLY_PROPOSITION_ITEM_TYPE,
        MULTI_PROPOSITION_ITEM_TYPE,
        VALIDATE_ITEM_TYPE,
        SELECTED_PROPOSITION_ITEM_TYPE
    ).also { types -> types.addAll(super.itemViewType) }

    /**
     * Every branch inflates with attachToRoot false, because the RecyclerView attaches the row
     * itself. Only the single-proposition and validate holders get the listener; the other rows
     * keep their state in the item objects.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            FREE_QUESTION_ITEM_TYPE -> {
                val binding = ItemGameStepFreeQuestionBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )

                FreeQuestionViewHolder(binding)
            }
            ONLY_QUESTION_ITEM_TYPE -> {
                val binding = ItemGameStepOnlyQuestionBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )

                OnlyQuestionViewHolder(binding)
            }
            MULTI_QUESTION_ITEM_TYPE -> {
                val binding = ItemGameStepMultiQuestionBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )

                MultiQuestionViewHolder(binding)
            }
            ONLY_PROPOSITION_ITEM_TYPE -> {
                val binding = ItemGameStepOnlyPropositionBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )

                OnlyPropositionViewHolder(binding, onGameStepActionListener)
            }
            MULTI_PROPOSITION_ITEM_TYPE -> {
                val binding = ItemGameStepMultiPropositionBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )

                MultiPropositionViewHolder(binding)
            }
            VALIDATE_ITEM_TYPE -> {
                // This row is inflated from a plain layout rather than a binding class, so
                // ValidateViewHolder finds its button by id.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_game_step_validate, parent, false)
                ValidateViewHolder(view, onGameStepActionListener)
            }
            SELECTED_PROPOSITION_ITEM_TYPE -> {
                val binding = ItemGameStepPropositionAnsweredBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                SelectedPropositionViewHolder(binding)
            }
            else -> super.onCreateItemViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The when has no else branch, so holders created by the parent are bound only by this
        // super call. Each cast assumes that the item's view type matches the holder created for
        // it.
        super.onBindViewHolder(holder, position)
        when(holder) {
            is FreeQuestionViewHolder -> holder.bind(getItemAs<UIFreeQuestionItemType>(position))
            is OnlyQuestionViewHolder -> holder.bind(getItemAs<UIOnlyQuestionItemType>(position))
            is MultiQuestionViewHolder -> holder.bind(getItemAs<UIMultiQuestionItemType>(position))
            is OnlyPropositionViewHolder -> holder.bind(getItemAs<UIOnlyPropositionItemType>(position))
            is MultiPropositionViewHolder -> holder.bind(getItemAs<UIMultiPropositionItemType>(position))
            is ValidateViewHolder -> holder.bind(getItemAs<ValidateItemType>(position))
            is SelectedPropositionViewHolder -> holder.bind(getItemAs<UISelectedPropositionItemType>(position))
        }
    }

    /**
     * value is a var because FreeQuestionViewHolder copies the typed text into it on each change.
     */
    data class UIFreeQuestionItemType(val question: String, val image: String, var value: String, val editable: Boolean) : UIGameStepContentItem(FREE_QUESTION_ITEM_TYPE)
    data class UIOnlyQuestionItemType(val question: String, val image: String, val propositions: MutableList<UIOnlyPropositionItemType>) : UIGameStepContentItem(ONLY_QUESTION_ITEM_TYPE)
    data class UIMultiQuestionItemType(val question: String, val image: String, val propositions: MutableList<UIMultiPropositionItemType>) : UIGameStepContentItem(MULTI_QUESTION_ITEM_TYPE)
    data class UIOnlyPropositionItemType(val id: Long, val title: String, val points: Int) : UIGameStepContentItem(ONLY_PROPOSITION_ITEM_TYPE)
    /**
     * selected is a var because MultiPropositionViewHolder sets it whenever the checkbox changes.
     */
    data class UIMultiPropositionItemType(val id: Long, val title: String, var selected: Boolean, val points: Int) : UIGameStepContentItem(MULTI_PROPOSITION_ITEM_TYPE)
    data class UISelectedPropositionItemType(val id: Long, val title: String) : UIGameStepContentItem(SELECTED_PROPOSITION_ITEM_TYPE)

    /**
     * Item to validate else go to next step
     */
    data class ValidateItemType(val nextQuestionId: Long = -1) : UIGameStepContentItem(VALIDATE_ITEM_TYPE)

    /**
     * Both actions carry the button that was tapped, so the listener can act on that view
     * directly.
     */
    data class OnOnlyPropositionSelected(val proposition: UIOnlyPropositionItemType, val button: ImaginaCircularButton) : GameStepContentAction()
    data class OnValidateClick(val nextQuestionId: Long, val button: ImaginaCircularButton) : GameStepContentAction()

    /**
     * This is an inner class because the text watcher reads the adapter's items through getItem.
     */
    inner class FreeQuestionViewHolder(
        private val binding: ItemGameStepFreeQuestionBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The watcher is added once per holder, not in bind, so recycling the row does not stack
         * up watchers. It looks up the item by adapterPosition on every change, so text is always
         * written to the item the row currently shows.
         */
        init {
            binding.itemGameStepFreeQuestionFreeInput.addTextChangedListener(
                object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {}

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {}

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        (getItem(adapterPosition) as UIFreeQuestionItemType).value = s.toString()
                    }
                }
            )
        }

        fun bind(question: UIFreeQuestionItemType) {
            // executePendingBindings applies the new item right away, so a recycled row is not
            // measured or drawn with the contents of its previous item.
            binding.question = question
            binding.executePendingBindings()
        }
    }

    class OnlyQuestionViewHolder(
        private val binding: ItemGameStepOnlyQuestionBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(question: UIOnlyQuestionItemType) {
            binding.question = question
            binding.executePendingBindings()
        }
    }

    class MultiQuestionViewHolder(
        private val binding: ItemGameStepMultiQuestionBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(question: UIMultiQuestionItemType) {
            binding.question = question
            binding.executePendingBindings()
        }
    }

    class OnlyPropositionViewHolder(
        private val binding: ItemGameStepOnlyPropositionBinding,
        private val onGameStepActionListener: OnGameStepActionListener
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The click listener is replaced on each bind, so a tap reports the proposition bound now,
         * not one from an earlier use of this recycled holder.
         */
        fun bind(proposition: UIOnlyPropositionItemType) {
            binding.itemGameStepPropositionButton.setOnClickListener{
                onGameStepActionListener.onGameStepActionPerformed(
                    OnOnlyPropositionSelected(
                        proposition,
                        binding.itemGameStepPropositionButton
                    )
                )
            }
            binding.proposition = proposition
            binding.executePendingBindings()
        }
    }

    class MultiPropositionViewHolder(
        private val binding: ItemGameStepMultiPropositionBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(proposition: UIMultiPropositionItemType) {
            // The listener is set again on every bind, so checkbox changes go to the proposition
            // bound now. It is set before the new data is applied.
            binding.itemGameStepMultiPropositionCheckBox.setOnCheckedChangeListener { _, isChecked ->
                proposition.selected = isChecked
            }
            binding.itemGameStepMultiPropositionTitle.setOnClickListener {
                // The toggle reads from proposition.selected, not from the checkbox's current
                // state. For example, if selected is false, this asks for checked true, which the
                // listener above then stores when it fires.
                binding.itemGameStepMultiPropositionCheckBox.setChecked(!proposition.selected, true)
            }
            binding.proposition = proposition
            binding.executePendingBindings()
        }
    }

    class SelectedPropositionViewHolder(
        private val binding: ItemGameStepPropositionAnsweredBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(proposition: UISelectedPropositionItemType) {
            // A new checkmark drawable is built on every bind. It is sized at 25dp and tinted with
            // colorGreenAccept, resolved against this view's resources.
            binding.itemGameStepAnswerIcon.setImageDrawable(
                IconicsDrawable(binding.itemGameStepAnswerIcon.context)
                    .icon(Ionicons.Icon.ion_ios_checkmark_outline)
                    .color(ResourcesCompat.getColor(binding.itemGameStepAnswerIcon.resources, R.color.colorGreenAccept, null))
                    .sizeDp(25)
            )
            binding.proposition = proposition
            binding.executePendingBindings()
        }
    }

    class ValidateViewHolder(
        view: View,
        private val onGameStepActionListener: OnGameStepActionListener
        ) : RecyclerView.ViewHolder(view) {
        /**
         * The button is looked up once per holder and reused on every bind.
         */
        private val btValidate: ImaginaCircularButton = view.findViewById(R.id.item_game_step_validate_button)
        fun bind(validate: ValidateItemType) {

            // The listener is replaced on each bind, so the reported nextQuestionId belongs to the
            // item bound now.
            btValidate.setOnClickListener {
                onGameStepActionListener.onGameStepActionPerformed(
                    OnValidateClick(
                        validate.nextQuestionId,
                        btValidate
                    )
                )
            }
            // Only a positive id shows the next-step label. Zero and the default -1 both show the
            // submit label.
            btValidate.setText(
                if (validate.nextQuestionId > 0) R.string.next_step
                else R.string.submit
            )
        }
    }
}
