/*
 * Feeds a RecyclerView that shows a registration order summary: one header view with the step
 * indicator and an optional confirmation message, then one view per ordered ticket. Views are
 * created through HeaderAdapter's header and item hooks, and onBindViewHolder fills them according
 * to the holder's type. Callers set headerEntity, floatingViewHeight, bottomOffset and
 * displayTicketForm on the adapter. A ticket view reports taps on its download button through
 * listener, tagged with DOWNLOAD_TICKET_ACTION. It can also list the ticket's answered questions
 * in a nested RegistrationQuestionAdapter.
 */
package imagina.imaginaconnect.controllers.adapter.content_type.module_content

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.content_type.Step
import imagina.imaginaconnect.models.entities.content_type.module_content.RegistrationOrderTicket
import imagina.imaginaconnect.ressources.setupHtmlText
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ressources.ui.RegistrationStepView
import imagina.imaginaconnect.ressources.utils.adapter.BaseViewHolder
import imagina.imaginaconnect.ressources.utils.adapter.HeaderAdapter
import imagina.imaginaconnect.ressources.utils.adapter.OnItemSelectedListener

class RegistrationOrderSummaryAdapter(
  private val onActionPerformedListener: RegistrationQuestionAdapter.OnActionPerformedListener,
  private val listener: OnItemSelectedListener<RegistrationOrderTicket>? = null
) : HeaderAdapter<RegistrationOrderTicket, RecyclerView.ViewHolder>() {

  data class RegistrationOrderSummaryHeader(
    val steps: List<Step> = listOf(),
    val confirmationTitle: String? = null,
    val confirmationContent: String? = null
  )

  companion object {
    /**
     * Passed as the third argument of onItemSelected when a ticket's download button is tapped.
     */
    const val DOWNLOAD_TICKET_ACTION = 1
  }

  var headerEntity = RegistrationOrderSummaryHeader()
  /**
   * Top margin given only to the ticket bound at position 0; every other ticket gets 0.
   */
  var floatingViewHeight = 0
  /**
   * Bottom margin given only to the ticket at position itemCount - 1; with 4 items, only position
   * 3 receives it.
   */
  var bottomOffset = 0
  /**
   * Each OrderTicketViewHolder copies this value when it is created. Changing it later affects
   * only holders created after the change, not existing or recycled ones.
   */
  var displayTicketForm = false

  override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder =
    LayoutInflater.from(parent.context).inflate(R.layout.item_registration_order_summary_success, parent, false)
      .apply {
        layoutParams = RecyclerView.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
          // The dimension resource is read as a float in pixels and truncated to an Int for the
          // margin.
          topMargin = resources.getDimension(R.dimen.default_margin).toInt()
        }
      }
      .let(::HeaderViewHolder)

  override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): OrderTicketViewHolder =
    LayoutInflater.from(parent.context).inflate(R.layout.item_registration_order_ticket, parent, false)
      .let { OrderTicketViewHolder(it, onActionPerformedListener, displayTicketForm) }

  override fun onCreateFooterViewHolder(parent: ViewGroup, viewType: Int): OrderTicketViewHolder {
    TODO("Not yet implemented")
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (holder) {
      is HeaderViewHolder -> holder.bind(headerEntity)
      is OrderTicketViewHolder -> {
        (holder.itemView.layoutParams
          as? ViewGroup.MarginLayoutParams)?.let {
          // Both margins are reset to 0 for the other positions because holders are recycled.
          // Without the else branches, a reused holder would keep the margin from its earlier
          // position.
          it.topMargin = if (position == 0) floatingViewHeight else 0
        }
        (holder.itemView.layoutParams
          as? ViewGroup.MarginLayoutParams)?.let {
          it.bottomMargin = if (position == itemCount - 1) bottomOffset else 0
        }
        holder.bind(getItem(position), position, listener)
      }
    }
  }

  class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val stepView = view.findViewById<RegistrationStepView>(R.id.item_registration_order_summary_success_step_view)
    private val tvConfirmationTitle = view.findViewById<TextView>(R.id.item_registration_order_summary_success_title)
    private val tvConfirmationContent = view.findViewById<TextView>(R.id.item_registration_order_summary_success_message)
    private val ivIcon = view.findViewById<ImageView>(R.id.item_registration_order_summary_success_icon)
    private val space = view.findViewById<View>(R.id.item_registration_order_summary_success_space)

    fun bind(headerEntity: RegistrationOrderSummaryHeader) {
      stepView.setSteps(headerEntity.steps)
      tvConfirmationTitle.text = headerEntity.confirmationTitle
      tvConfirmationContent.setupHtmlText(headerEntity.confirmationContent)
      // The confirmation block is shown only when both title and content are non-blank. For
      // example, title "Thanks" with null content hides all four views, even though the title text
      // was still set above.
      val visibility = !headerEntity.confirmationTitle.isNullOrBlank() && !headerEntity.confirmationContent.isNullOrBlank()
      tvConfirmationTitle.setVisibility(visibility)
      tvConfirmationContent.setVisibility(visibility)
      ivIcon.setVisibility(visibility)
      space.setVisibility(visibility)
    }
  }

  class OrderTicketViewHolder(
    view: View,
    private val onActionPerformedListener: RegistrationQuestionAdapter.OnActionPerformedListener,
    private val displayTicketForm: Boolean = false
  ) : BaseViewHolder<RegistrationOrderTicket>(view) {

    private val tvTicketTitle = view.findViewById<TextView>(R.id.item_registration_order_ticket_title)
    private val tvFirstName = view.findViewById<TextView>(R.id.item_registration_order_ticket_first_name)
    private val tvLastName = view.findViewById<TextView>(R.id.item_registration_order_ticket_last_name)
    private val tvMail = view.findViewById<TextView>(R.id.item_registration_order_ticket_mail)
    private val btDownload = view.findViewById<ImageView>(R.id.item_registration_order_ticket_bt_download)
    private val rvQuestionList = view.findViewById<RecyclerView>(R.id.item_registration_order_ticket_question_list)

    override fun bind(
      item: RegistrationOrderTicket,
      position: Int,
      listener: OnItemSelectedListener<RegistrationOrderTicket>?
    ) {
      super.bind(item, position, listener)
      tvTicketTitle.text = item.ticket.title
      tvFirstName.text = item.firstName
      tvLastName.text = item.lastName
      tvMail.text = item.mail
      // The listener is replaced on every bind, so it always captures the item and position
      // currently shown.
      btDownload.setOnClickListener { listener?.onItemSelected(item, position, DOWNLOAD_TICKET_ACTION) }
      // The download button is hidden when the ticket link is blank.
      btDownload.setVisibility(item.ticket.link.isNotBlank())
      // When the flag is false, this block is skipped and the question list keeps the visibility
      // set in the layout.
      if (displayTicketForm) {
        // Builds a mixed list in which each part that has answered questions is followed by those
        // of its questions whose data is non-empty. Parts without answered questions are left out.
        // For example, part A with one answered question out of two, plus an unanswered part B,
        // gives [A, A's answered question].
        with(arrayListOf<Any>()) {
          item.ticket.parts.forEach { part ->
            if (part.hasAnsweredQuestions()) {
              add(part)
              addAll(part.questions.filter { it.data.isNotEmpty() })
            }
          }
          rvQuestionList.visibility = if (isEmpty()) View.GONE else View.VISIBLE
          rvQuestionList.setHasFixedSize(true)
          // A new adapter over this freshly built list is created on every bind, replacing the
          // previous one.
          rvQuestionList.adapter = RegistrationQuestionAdapter(this, onActionPerformedListener)
        }
      }
    }
  }

}
