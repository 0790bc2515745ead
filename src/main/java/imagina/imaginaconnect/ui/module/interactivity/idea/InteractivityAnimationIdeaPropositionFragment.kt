/*
 * Shows an idea proposition as a list whose header holds the vote buttons and whose rows are the
 * comments, with a publication bar for posting a new comment. When module content loads, the
 * content JSON is parsed into a detail object that configures both the bar and a new adapter.
 * Comments and votes are posted through SynchronizationWebServices, and only a reply whose JSON
 * has success 1 changes any state. The vote status lives in both the fragment and the adapter and
 * is written to both together. initializeChildView must run first, since every later step uses the
 * bar binding and the list.
 */
package imagina.imaginaconnect.ui.module.interactivity.idea

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.databinding.ItemInteractivityIdeaPublicationBarBinding
import imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdeaDetail
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.getHeightAsync
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.loadImageAsCircle
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InteractivityAnimationIdeaPropositionFragment :
    ChildModuleContentFragment(R.layout.fragment_interactivity_animation_idea_proposition) {

    private lateinit var adapter: InteractivityIdeaDetailsAdapter
    private lateinit var publicationBarBinding: ItemInteractivityIdeaPublicationBarBinding
    private lateinit var recyclerView: RecyclerView
    /**
     * Vote status as sent to the server: 1 for, 0 against, -1 no vote.
     */
    private var currentStatus = -1

    override fun initializeChildView(view: View) {
        recyclerView = view.findViewById(R.id.fragment_interactivity_animation_idea_proposition_list)
        // Binding the included bar view gives typed access to its input, button and label.
        publicationBarBinding = DataBindingUtil.bind(view.findViewById(R.id.fragment_interactivity_animation_idea_proposition_publication_bar))!!
        // The input starts empty, so sending stays off until the text watcher sees text.
        publicationBarBinding.itemInteractivityIdeaHeaderBtSend.isEnabled = false
        recyclerView.disableAnimation()
        publicationBarBinding.root.applyCardBackground(elevation = 0f)

        initializeListeners()
    }

    private fun initializeListeners() {
        publicationBarBinding.itemInteractivityIdeaHeaderEtComment.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only text still counts as non-empty here, so it enables the button.
                publicationBarBinding.itemInteractivityIdeaHeaderBtSend.isEnabled = !(s.isNullOrEmpty())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        publicationBarBinding.itemInteractivityIdeaHeaderBtSend.setOnClickListener {
            sendComment()
        }
    }

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)
        val conf = InteractivityAnimationIdeaDetail.create(moduleContent.getContentJSONObject())
        // Stored before the adapter is built, because the adapter copies this value in its apply
        // block.
        currentStatus = conf.voteStatus

        publicationBarBinding.itemInteractivityIdeaHeaderBtSend.applyRoundBackground(getDimension(R.dimen.small_corner_radius), getMainColor())
        publicationBarBinding.itemInteractivityIdeaHeaderIvUser.loadImageAsCircle(conf.configurations.userPhoto)
        publicationBarBinding.setInputLabel(conf.configurations.inputLabel)
        publicationBarBinding.root.setVisibility(conf.configurations.userCanComment)

        adapter = InteractivityIdeaDetailsAdapter(conf, ::onButtonSelected).apply {
            currentStatus = this@InteractivityAnimationIdeaPropositionFragment.currentStatus
            mainColor = getMainColor()
            // One header row is reserved at position 0 for the vote buttons, which sendVote
            // redraws after a vote; the comments follow it.
            submitHeaders(1)
            submitList(conf.comments)
        }

        publicationBarBinding.root.getHeightAsync {
            // The extra space is the bar height plus its vertical margins, e.g. 120 px high with 8
            // top and 16 bottom gives 144. Layout params without margins count as 0.
            adapter.lastBottomMargin = it + ((publicationBarBinding.root.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + ((publicationBarBinding.root.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
            // Only the last row is re-bound to pick up the new margin; the guard avoids notifying
            // position -1 on an empty adapter.
            if (adapter.itemCount > 0) {
                adapter.notifyItemChanged(adapter.itemCount - 1)
            }
        }
        // Attached now: on a refresh the bar may not be laid out again, and the new content must
        // still show.
        recyclerView.adapter = adapter


        dismissLoader()
    }

    // Selecting the vote that is already active clears it (-1)
    private fun onButtonSelected(button: ImaginaCircularButton, isForButton: Boolean) {
        // Pressing for sends 1 unless the vote is already 1, and pressing against sends 0 unless
        // it is already 0. With status 0, pressing for sends 1 and switches the vote directly.
        sendVote(button, when {
            isForButton && currentStatus != 1 -> 1
            !isForButton && currentStatus != 0 -> 0
            else -> -1
        })
    }

    // <editor-fold desc="SEND OPERATIONS">
    private fun sendComment() {
        val comment = publicationBarBinding.itemInteractivityIdeaHeaderEtComment.text.toString()
        // Repeats the button's rule so that an empty comment is never sent.
        if (comment.isNotEmpty()) {
            // The animation runs until one of the two callbacks resets it.
            publicationBarBinding.itemInteractivityIdeaHeaderBtSend.startAnimation()

            SynchronizationWebServices.sendInteractivityIdeaAnimationPropositionComment(context, moduleContent.id, comment, object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    try {
                        // A body that is not JSON throws here; the catch below swallows it and
                        // leaves the typed comment in place.
                        if (response.body() != null && JSONObject(response.body()!!.string()).optInt("success") == 1) {
                            publicationBarBinding.itemInteractivityIdeaHeaderEtComment.setText("")
                            refresh()
                        }
                    } catch (ignore: Exception) {
                    }

                    // Reached on every response, including rejected or unparsable ones, so the
                    // button never stays animating.
                    publicationBarBinding.itemInteractivityIdeaHeaderBtSend.resetAnimation()
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    publicationBarBinding.itemInteractivityIdeaHeaderBtSend.resetAnimation()
                }
            })
        }
    }

    /**
     * The pressed button animates during the call; the rest of the header only changes after the
     * server confirms.
     */
    private fun sendVote(button: ImaginaCircularButton, status: Int) {
        button.startAnimation()

        SynchronizationWebServices.sendInteractivityIdeaAnimationPropositionVote(context, moduleContent.id, status, object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    if (response.body() != null && JSONObject(response.body()!!.string()).optInt("success") == 1) {
                        // Updated only on success, so a failed call keeps the old vote shown and
                        // the next press is computed from it.
                        currentStatus = status
                        with(adapter) {
                            currentStatus = status
                            // Position 0 is the header with the vote buttons, so only that row is
                            // redrawn.
                            if (getHeaderSize() > 0) {
                                notifyItemChanged(0)
                            }
                        }
                    }
                } catch (ignore: Exception) {
                }

                button.resetAnimation()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                button.resetAnimation()
            }
        })
    }
    // </editor-fold>

    override fun scrollIsOnTop(): Boolean {
        // Both scroll overrides use the list, so they need initializeChildView to have run.
        return recyclerView.isScrollOnTop()
    }

    override fun scrollToTop() {
        recyclerView.scrollToTop()
    }
}
