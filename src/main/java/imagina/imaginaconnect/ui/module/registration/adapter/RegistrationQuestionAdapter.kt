/*
 * Shows a registration order's answers as a read-only RecyclerView list that mixes section
 * headers, plain answers and file answers. getItemViewType maps each item to code 0, 1 or 2,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts the item
 * back to the type that code implies. File rows reuse a file-upload layout with upload and delete
 * hidden, and they report taps on the file button through OnActionPerformedListener with the
 * answer's data. mainColor is only read when a file holder is created, so it must be set before
 * those rows are first laid out.
 */
package imagina.imaginaconnect.ui.module.registration.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicketField
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicketPart
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.utils.form.BaseFormItem
import imagina.imaginaconnect.ressources.utils.form.BaseFormQuestion
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.setMargin

class RegistrationQuestionAdapter(
    private val dataSet: List<BaseFormItem>,
    private val onActionPerformedListener: OnActionPerformedListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Copied into each FileQuestionViewHolder at creation, so a later change does not restyle
     * holders that already exist.
     */
    var mainColor: Int =  Color.WHITE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view : View
        val viewHolder : RecyclerView.ViewHolder?
        when(viewType){
            // These codes must match getItemViewType: 0 is a part header, 1 a plain answer and 2 a
            // file answer; any other code throws.
            0  -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_registration_category, parent, false)
                viewHolder = PartQuestionViewHolder(view)
            }
            1  -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_registration_ticket_question, parent, false)
                viewHolder = QuestionViewHolder(view)
            }
            2  ->{
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_meeting_profile_file, parent, false)
                viewHolder = FileQuestionViewHolder(view,mainColor,onActionPerformedListener)
            }
            else -> throw IllegalArgumentException("Unknown view type for $viewType!")
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        //Last item bottom spacing
        val bottomSpacing = if(position == itemCount-1) holder.getDimensionAsInt(R.dimen.spacing_large) else 0
        // Other rows get an explicit 0 because holders are recycled, and a holder that was once
        // the last row would otherwise keep its large bottom margin.
        holder.itemView.setMargin(bottom = bottomSpacing)

        when (holder) {
            is QuestionViewHolder -> {
                // Each cast relies on getItemViewType having chosen this holder type from the same
                // item, so a holder never receives an item of another class.
                val registrationQuestion = dataSet[position] as RegistrationOrderTicketField<*>

                holder.bind(registrationQuestion)
            }
            is FileQuestionViewHolder -> {
                val registrationFileQuestion = dataSet[position] as RegistrationOrderTicketField<*>
                holder.bind(registrationFileQuestion)
            }
            is PartQuestionViewHolder -> {
                val part = dataSet[position] as RegistrationOrderTicketPart
                holder.bind(part)
            }
            else -> {}
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Example: a RegistrationOrderTicketPart gives 0, a field whose questionType is FILE gives
        // 2, and any other field, such as a text question, gives 1. Any other BaseFormItem throws.
        return when (val item = dataSet[position]) {
            is RegistrationOrderTicketPart -> 0
            is RegistrationOrderTicketField<*> -> {
                if(item.questionType == BaseFormQuestion.QuestionType.FILE){
                    2
                } else{
                    1
                }
            }
            else -> throw IllegalArgumentException("Unknown data type!")
        }
    }

    override fun getItemCount() = dataSet.size

    class PartQuestionViewHolder(view: View) : RecyclerView.ViewHolder(view){

        private val tvTitle: TextView = view.findViewById(R.id.item_registration_category_title)
        init {
            // The start margin is set once per holder rather than in bind, because it never
            // depends on the item.
            tvTitle.setMargin(start = getDimensionAsInt(R.dimen.spacing_large))
        }

        fun bind(part: RegistrationOrderTicketPart){
            tvTitle.text = part.title
        }
    }

    class QuestionViewHolder(view: View) : RecyclerView.ViewHolder(view){

        private val tvQuestion: TextView = view.findViewById(R.id.item_registration_ticket_question_title)
        private  val tvQuestionValue : TextView = view.findViewById(R.id.item_registration_ticket_question_value)

        /**
         * Ids are matched exactly against each proposition id's string form, and an id with no
         * match is shown as is. With only proposition 1 titled "Vegan", data "1,9" is shown as
         * "Vegan, 9". With no propositions, the raw data is shown unchanged.
         */
        fun bind(question: RegistrationOrderTicketField<*>){
            tvQuestion.text = question.question
            // A choice's answer holds the chosen ids ("2" or "1,3"): the row shows their titles.
            tvQuestionValue.text = if (question.propositions.isEmpty()) question.data
                else question.data.split(",").joinToString(", ") { id -> question.propositions.firstOrNull { it.id.toString() == id }?.title ?: id }
        }
    }

    class FileQuestionViewHolder(view: View,  private val mainColor: Int, private val onActionPerformedListener: OnActionPerformedListener) : RecyclerView.ViewHolder(view){

        private val tvQuestion: TextView = view.findViewById(R.id.item_meeting_profile_file_tv_question)
        private val btUpload: ImaginaCircularButton = view.findViewById(R.id.item_meeting_profile_file_bt_upload)
        private val btSeeMyFile: ImaginaCircularButton = view.findViewById(R.id.item_meeting_profile_file_tv_file)
        private  val btDeleteFile : ImageButton = view.findViewById(R.id.item_meeting_profile_file_bt_delete)

        /**
         * This styling runs once per holder: it hides upload and delete, and draws the file button
         * with a mainColor text and outline on white. It then strips the side and bottom padding
         * and makes the button wrap its content, pinned to the start by a horizontal bias of 0.
         * Assigning layoutParams back at the end applies the edited params to the view.
         */
        init {
            btUpload.visibility = View.GONE
            btDeleteFile.visibility = View.GONE

            btSeeMyFile.setText(R.string.see_my_file)

            btSeeMyFile.setTextColor(mainColor)
            btSeeMyFile.applyRoundBackground(getDimension(R.dimen.button_medium_size), Color.WHITE, getDimensionAsInt(R.dimen.outline_thick_stroke),mainColor)

            view.setPadding(0,view.paddingTop,0,0)

            (btSeeMyFile.layoutParams as ConstraintLayout.LayoutParams).apply {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                marginStart = 0
                marginEnd = 0
                horizontalBias = 0f
            }.also { btSeeMyFile.layoutParams = it}
        }

        fun bind(question: RegistrationOrderTicketField<*>){
            tvQuestion.text = question.question

            // The listener is replaced on every bind, so a recycled holder reports the current
            // question's data as the url, which may be null.
            btSeeMyFile.setOnClickListener {
                onActionPerformedListener.onActionPerformed(RegistrationQuestionAction.SeeMyFileAction(question.data))
            }
        }
    }

    interface OnActionPerformedListener{
        fun onActionPerformed(action : RegistrationQuestionAction)
    }

    /**
     * A sealed type lets the listener handle every action in an exhaustive when; SeeMyFileAction
     * is the only case.
     */
    sealed class RegistrationQuestionAction{
        data class SeeMyFileAction(val url : String?) : RegistrationQuestionAction()
    }
}
