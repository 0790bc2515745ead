/*
 * Shows one timeline activity with its comments below it in a single scrolling list, plus a bottom
 * bar for writing and publishing a new comment. When module content loads, its JSON is parsed into
 * a Comment. The activity goes to the first adapter and the comment list to the second, and a
 * ConcatAdapter joins them. Publishing posts the field's text through the web service and, on
 * success, clears the field and calls refresh. Actions on the activity item go through the action
 * handler, which is attached in onAttach and detached in onDetach.
 */
package imagina.imaginaconnect.ui.module.timeline

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.module.timeline.Comment
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.getHeightAsync
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.resources.setAlpha
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.setVisibility
import imagina.imaginaconnect.ui.common.webservice.createCallback
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment

class CommentFragmentV2 : ChildModuleContentFragment(R.layout.fragment_comment_v2) {
    private lateinit var rvComments: RecyclerView
    private lateinit var clCommentBar: ConstraintLayout
    private lateinit var etComment: EditText
    private lateinit var btPublish: ImaginaCircularButton

    /**
     * Receives at most one item: the parsed activity, if there is one.
     */
    private val activityAdapter: TimelineAdapter by lazy {
        TimelineAdapter(::onTimelineActionPerformed).apply {
            displayCommentOptions = false
            floatingViewHeight = getDimensionAsInt(R.dimen.spacing_large)
        }
    }
    private val commentAdapter: CommentAdapter by lazy { CommentAdapter() }
    /**
     * Set up to process only these five action types: likes and the image, Vimeo, YouTube
     * thumbnail and media selections.
     */
    private val actionHandler: TimelineItemActionHandler = TimelineItemActionHandler(
    ).apply {
        actionsToHandle = (
            listOf(
                TimelineItemAction.OnLikeSelectedTimelineItemAction::class,
                TimelineItemAction.OnImageSelectedTimelineItemAction::class,
                TimelineItemAction.OnVimeoSelectedTimelineItemAction::class,
                TimelineItemAction.OnYoutubeThumbnailSelectedTimelineItemAction::class,
                TimelineItemAction.OnMediaSelectedTimelineItemAction::class,
            )
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        actionHandler.onAttach(this)
    }

    override fun onDetach() {
        super.onDetach()
        actionHandler.onDetach()
    }

    override fun initializeChildView(view: View) {
        rvComments = view.findViewById(R.id.fragment_comment_recycler_view)
        clCommentBar = view.findViewById(R.id.fragment_comment_comment_bar_container)
        etComment = view.findViewById(R.id.fragment_comment_input)
        btPublish = view.findViewById(R.id.fragment_comment_publish)

        rvComments.disableAnimation()
        // Adapter order decides list order, so the activity row always sits above every comment
        // row.
        rvComments.adapter = ConcatAdapter(activityAdapter, commentAdapter)
        // Keep the last comment clear of the comment bar
        clCommentBar.getHeightAsync {
            val margin = (clCommentBar.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
            val bottomMargin = (clCommentBar.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            // The reserved space is the bar's measured height plus both of its vertical margins.
            // For example, a 120 px bar with 8 px top and 16 px bottom margins gives 144 px.
            commentAdapter.lastItemMargin = it + margin + bottomMargin
            // With no comments there is no last row to redraw, and itemCount - 1 would be -1.
            if (commentAdapter.itemCount > 0) {
                commentAdapter.notifyItemChanged(commentAdapter.itemCount - 1)
            }
        }
        clCommentBar.applyCardBackground()

        etComment.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Publishing is disabled while the field is empty. Whitespace-only text still
                // counts as non-empty and enables the button.
                btPublish.isEnabled = !(p0.isNullOrEmpty())
            }

            override fun afterTextChanged(p0: Editable?) {}
        })
        btPublish.setOnClickListener { sendComment() }
    }

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)

        val mainColor = getMainColor()
        btPublish.setColors(mainColor, mainColor.setAlpha(0.1f))
        btPublish.applyRoundBackground(getDimension(R.dimen.small_corner_radius), mainColor)

        val comment = Comment(moduleContent.getContentJSONObject())
        // The comment bar is shown only when the content's configuration allows a comment field.
        clCommentBar.setVisibility(comment.configurations.isDisplayCommentField)
        // If the content has no activity, the activity adapter is left as it was.
        comment.activity?.let { activityAdapter.submitList(listOf(it)) }
        commentAdapter.submitList(comment.comments)

        dismissLoader()
    }

    /**
     * The button animation starts before the request, and both callbacks reset it, so it stops on
     * success or failure.
     */
    private fun sendComment() {
        btPublish.startAnimation()
        val context = context
        // The raw field text is sent under the "comment" key with the "comment" action for this
        // module content's id.
        val params = hashMapOf("comment" to etComment.text.toString())
        SynchronizationWebServices.sendTimelineActivityAction(
            context,
            moduleContent.id.toString(),
            "comment",
            params,
            createCallback(
                {
                    // Clearing the text also fires the TextWatcher, which disables the publish
                    // button again.
                    etComment.setText("")
                    etComment.clearComposingText()
                    refresh()
                    btPublish.resetAnimation()
                },
                {
                    btPublish.resetAnimation()
                }
            )
        )
    }

    /**
     * A favourite change, whether it succeeded or failed, redraws the row at result.position in
     * the activity adapter so it shows the current state. All other results are ignored.
     */
    fun onTimelineActionPerformed(action: TimelineItemAction) {
        actionHandler.handleTimelineAction(action) { result ->
            when (result) {
                is TimelineItemActionHandler.TimelineItemActionResult.OnChangeFavoriteSuccess -> activityAdapter.notifyItemChanged(result.position)
                is TimelineItemActionHandler.TimelineItemActionResult.OnChangeFavoriteFailure -> activityAdapter.notifyItemChanged(result.position)
                else -> {}
            }
        }
    }

    override fun scrollToTop() {
        rvComments.scrollToTop()
    }

    override fun scrollIsOnTop(): Boolean {
        return rvComments.isScrollOnTop()
    }
}
