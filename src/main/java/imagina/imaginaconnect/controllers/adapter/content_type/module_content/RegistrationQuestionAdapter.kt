/*
 * Displays a list of registration answers in a RecyclerView, mixing section headers with answered
 * questions. getItemViewType maps each item to a view type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts the item back to the class that holder expects, so
 * these three methods must stay in step. File answers do not show their value inline. Instead, a
 * click on the file button passes the stored data to the listener supplied to the constructor,
 * wrapped in a SeeMyFileAction.
 */
package imagina.imaginaconnect.controllers.adapter.content_type.module_content

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.content_type.module_content.RegistrationOrderTicketField
import imagina.imaginaconnect.models.entities.content_type.module_content.RegistrationOrderTicketPart
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.utils.form.BaseFormItem
import imagina.imaginaconnect.ressources.utils.form.BaseFormQuestion

/**
 * Every entry in dataSet must be a RegistrationOrderTicketPart or a RegistrationOrderTicketField;
 * any other BaseFormItem makes getItemViewType throw when that row is laid out.
 */
class RegistrationQuestionAdapter(
    private val dataSet: List<BaseFormItem>,
    private val onActionPerformedListener: OnActionPerformedListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // View types: 0 = part header, 1 = plain question, 2 = file question
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0 -> PartQuestionViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.item_registration_category,
                    parent,
                    false
                )
        )

        1 -> QuestionViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.item_registration_ticket_question,
                    parent,
                    false
                )
        )

        2 -> FileQuestionViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.item_meeting_profile_file,
                    parent,
                    false
                ),
            onActionPerformedListener
        )

        else -> throw IllegalArgumentException("Unknown view type for $viewType!")
    }

    override fun getItemCount(): Int = dataSet.size

    /**
     * These casts are safe only because getItemViewType chose the holder from the same item's
     * class; a new view type needs a matching branch here as well as in the two methods around it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is QuestionViewHolder -> {
                holder.bind(dataSet[position] as RegistrationOrderTicketField<*>)
            }

            is FileQuestionViewHolder -> {
                holder.bind(dataSet[position] as RegistrationOrderTicketField<*>)
            }

            is PartQuestionViewHolder -> {
                holder.bind(dataSet[position] as RegistrationOrderTicketPart)
            }
        }
    }

    /**
     * The class decides first, and the question type only matters for fields. For example, a field
     * whose questionType is FILE gets 2 and a file row, while a field with any other questionType
     * gets 1 and a plain text row.
     */
    override fun getItemViewType(position: Int): Int = when (val item = dataSet[position]) {
        is RegistrationOrderTicketPart -> 0
        is RegistrationOrderTicketField<*> -> {
            when (item.questionType) {
                BaseFormQuestion.QuestionType.FILE -> 2
                else -> 1
            }
        }

        else -> throw IllegalArgumentException("Unknown data type!")
    }

    class QuestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvQuestion: TextView = view.findViewById(R.id.item_registration_ticket_question_title)
        private val tvQuestionValue: TextView = view.findViewById(R.id.item_registration_ticket_question_value)

        fun bind(question: RegistrationOrderTicketField<*>) {
            tvQuestion.text = question.question
            // The answer is shown exactly as stored, with no formatting or placeholder applied.
            tvQuestionValue.text = question.data
        }
    }

    class FileQuestionViewHolder(
        view: View,
        private val onActionPerformedListener: OnActionPerformedListener
    ) : RecyclerView.ViewHolder(view) {
        private val tvQuestion: TextView = view.findViewById(R.id.item_meeting_profile_file_tv_question)
        private val btUpload: ImaginaCircularButton = view.findViewById(R.id.item_meeting_profile_file_bt_upload)
        private val btSeeMyFile: ImaginaCircularButton = view.findViewById(R.id.item_meeting_profile_file_tv_file)
        private val btDeleteFile: ImageButton = view.findViewById(R.id.item_meeting_profile_file_bt_delete)

        /**
         * This runs once per holder, not on each bind. It reuses a file layout but hides its
         * upload and delete controls, leaving only the see-file button, which is relabelled and
         * given a white fill with a black stroke.
         */
        init {
            btUpload.visibility = View.GONE
            btDeleteFile.visibility = View.GONE
            btSeeMyFile.setText(R.string.see_my_file)
            Tools.roundBackgroundCorner(
                btSeeMyFile,
                Color.WHITE,
                btSeeMyFile.resources.getDimension(R.dimen.default_button_radius),
                Color.BLACK,
                btSeeMyFile.resources.getDimension(R.dimen.button_auth_stroke_size).toInt()
            )
        }

        fun bind(question: RegistrationOrderTicketField<*>) {
            tvQuestion.text = question.question
            // The click listener is replaced on every bind, so a recycled holder reports the
            // current item's data rather than the data of the row it showed before.
            btSeeMyFile.setOnClickListener {
                onActionPerformedListener.onActionPerformed(
                    RegistrationQuestionAction.SeeMyFileAction(question.data)
                )
            }
        }
    }

    class PartQuestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle: TextView = view.findViewById(R.id.item_registration_category_title)
        private val space: View = view.findViewById(R.id.item_registration_category_space)
        private val border: View = view.findViewById(R.id.item_registration_category_border)

        /**
         * The spacer and border are set on each bind, so recycled header rows always end up in the
         * same state.
         */
        fun bind(part: RegistrationOrderTicketPart) {
            tvTitle.text = part.title
            space.setVisibility(false)
            border.setVisibility(false)
        }
    }

    /**
     * The sealed hierarchy lets the listener's when over actions be exhaustive. Its one action
     * carries the field's raw data as url, and that value may be null.
     */
    sealed class RegistrationQuestionAction {
        data class SeeMyFileAction(val url: String?) : RegistrationQuestionAction()
    }

    /**
     * It is called only from file rows, when their see-file button is clicked.
     */
    interface OnActionPerformedListener {
        fun onActionPerformed(action: RegistrationQuestionAction)
    }
}
