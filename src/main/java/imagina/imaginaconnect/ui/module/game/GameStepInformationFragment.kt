/*
 * Shows one information step of a game module. Once the module content arrives, it parses the step
 * from the content JSON, fills the data-bound layout, writes the answer and point counts, and
 * embeds a YouTube player when the step has a video link. initializeChildView must run before
 * onModuleContentLoaded, because the latter writes through binding, and clicks and player
 * callbacks read gameStepContent; both are lateinit. Clicks go back to the summary, open the web
 * link, or move to the next question, which first sends the answer if the step is not yet
 * answered.
 */
package imagina.imaginaconnect.ui.module.game

import android.util.Log
import android.view.View
import androidx.core.os.bundleOf
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.thefinestartist.ytpa.utils.YouTubeUrlParser
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.fragment.WebViewFragment
import imagina.imaginaconnect.databinding.FragmentGameStepInformationBinding
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.game.GameCount
import imagina.imaginaconnect.models.entities.module.game.GameStepContentInformation
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.GCPApiKeyProvider
import imagina.imaginaconnect.ressources.GCPApiKeyResult
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.localization.concat
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.clip
import imagina.imaginaconnect.ui.common.view_extension.loadImage
import imagina.imaginaconnect.ui.common.view_extension.pushFragment
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.common.webservice.createCallback
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment
import java.util.Locale

class GameStepInformationFragment : ChildModuleContentFragment(R.layout.fragment_game_step_information),
    View.OnClickListener,
    YouTubePlayer.OnInitializedListener {

    //region VARIABLES
    private lateinit var binding: FragmentGameStepInformationBinding
    /**
     * Assigned only in onModuleContentLoaded. A click or a player callback before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var gameStepContent: GameStepContentInformation
    //endregion

    override fun initializeChildView(view: View) {
        // Binds to the already inflated view. This fragment is the one click listener for all
        // three buttons, and onClick tells them apart by view id.
        binding = FragmentGameStepInformationBinding.bind(view).apply {
            fragmentGameStepInformationWebLink.setOnClickListener(this@GameStepInformationFragment)
            fragmentGameStepInformationSummary.setOnClickListener(this@GameStepInformationFragment)
            fragmentGameStepInformationNextStep.setOnClickListener(this@GameStepInformationFragment)
            fragmentGameStepInformationSummary.applyRoundBackground(
                cornerRadius = getDimension(R.dimen.small_corner_radius),
                backgroundColor = getCompatColor(R.color.gray_color)
            )
            fragmentGameStepInformationCountContainer.applyCardBackground()
            fragmentGameStepInformationContentContainer.applyCardBackground(cardColor = getCompatColor(R.color.light_color))
            // Clipping to the same radius as the background keeps the loaded image inside the
            // rounded corners.
            fragmentGameStepInformationImage.apply {
                applyRoundBackground(cornerRadius = getDimension(R.dimen.card_corner_radius))
                clip(getDimension(R.dimen.card_corner_radius))
            }
            fragmentGameStepInformationVideoContainer.apply {
                applyRoundBackground(cornerRadius = getDimension(R.dimen.card_corner_radius))
                clip(getDimension(R.dimen.card_corner_radius))
            }
        }
    }

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)
        // The next-step color comes from the module customization. It is known only after loading,
        // so it is not set with the other backgrounds in initializeChildView.
        binding.fragmentGameStepInformationNextStep.applyRoundBackground(
            cornerRadius = getDimension(R.dimen.small_corner_radius),
            backgroundColor = Customization.parseColor(moduleContent.customization.mainColor)
        )
        // Parsed first because the binding, setupCount and setupYoutubeVideo all read it.
        gameStepContent = GameStepContentInformation.create(moduleContent.getContentJSONObject())
        binding.fragmentGameStepInformationImage.loadImage(gameStepContent.image)
        binding.information = gameStepContent
        // Applies the new information variable to the views now instead of on the next frame.
        binding.executePendingBindings()
        setupCount(gameStepContent.count)
        setupYoutubeVideo()
        // The loader is dismissed only after every view has its content.
        dismissLoader()
    }

    ///region COUNT
    private fun setupCount(count: GameCount) {
        // For example, 3 answers out of 5 questions gives "3/5" with the lowercased questions
        // label on the line below.
        binding.fragmentGameStepInformationQuestionsCount.text = concat(
            "${count.answers}/${count.questions}",
            getString(R.string.questions).lowercase(Locale.getDefault()),
            separator = "\n"
        )
        // Only counts above one take the plural, so 2 gives points while 1, 0 or a negative count
        // gives point.
        val pointString = if (count.points > 1) {
            R.string.points
        } else {
            R.string.point
        }
        binding.fragmentGameStepInformationPoints.text = concat(
            count.points,
            getString(pointString),
            separator = "\n"
        )
    }
    //endregion

    //region YOUTUBE
    private fun setupYoutubeVideo() {
        // With an empty link no player fragment is added and the video container stays empty.
        if (gameStepContent.videoLink.isNotEmpty()) {

            // commitAllowingStateLoss commits even after the state is saved, where commit would
            // throw; the replacement can then be lost if the fragment is restored.
            val youtubeFragment = YouTubePlayerSupportFragment.newInstance()
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_game_step_information_video_container,
                    youtubeFragment
                )
                .commitAllowingStateLoss()

            // The key arrives through a callback. Only a Success result initializes the player;
            // any other result leaves the added player fragment uninitialized.
            GCPApiKeyProvider.getGCPApiKey {
                if (it is GCPApiKeyResult.Success) {
                    youtubeFragment.initialize(it.key, this@GameStepInformationFragment)
                }
            }
        }
    }

    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider,
        youtubePlayer: YouTubePlayer,
        wasRestored: Boolean
    ) {
        youtubePlayer.apply {
            setShowFullscreenButton(false)
            // cueVideo loads the video found from the link without starting playback; the user
            // starts it.
            cueVideo(YouTubeUrlParser.getVideoId(gameStepContent.videoLink))
            // The listener only logs state changes; playback has no effect on the step or its
            // answer.
            setPlayerStateChangeListener(object : YouTubePlayer.PlayerStateChangeListener {
                override fun onLoading() {
                    log("Player state -> onLoading")
                }

                override fun onLoaded(p0: String?) {
                    log("Player state -> onLoaded (p0=$p0)")

                }

                override fun onAdStarted() {
                    log("Player state -> onAdStarted")

                }

                override fun onVideoStarted() {
                    log("Player state -> onVideoStarted")

                }

                override fun onVideoEnded() {
                    log("Player state -> onVideoEnded")

                }

                override fun onError(reason: YouTubePlayer.ErrorReason?) {
                    log("Player state -> onError (reason=$reason)")
                }
            })
        }
    }

    override fun onInitializationFailure(
        provider: YouTubePlayer.Provider,
        result: YouTubeInitializationResult
    ) {
        // The failure is only logged, and the container keeps a player that never shows a video.
        log("onInitializationFailure -> $result")
    }

    private fun log(msg: String) {
        // Written at warning level under the tag YoutubeDebug.
        Log.w("YoutubeDebug", msg)
    }
    //endregion

    //region CLICKS
    override fun onClick(v: View) {
        // Clicks on views with any other id do nothing.
        when (v.id) {
            R.id.fragment_game_step_information_summary -> {
                onSummaryClicked()
            }
            R.id.fragment_game_step_information_next_step -> {
                onNextStepClicked()
            }
            R.id.fragment_game_step_information_web_link -> {
                onWebLinkClicked()
            }
        }
    }

    private fun onSummaryClicked() {
        removeFragment()
    }

    private fun onNextStepClicked() {
        // A nextQuestionId of zero or below means there is no next question, so the click does
        // nothing.
        if (gameStepContent.nextQuestionId > 0) {
            // Navigation waits for the send to succeed; on failure this step stays open.
            sendGameAnswer {
                // Outside a MainActivity the answer is still sent, but no navigation follows.
                if (activity is MainActivity) {
                    // This step is removed before the next question is pushed, so going back does
                    // not return to it.
                    removeFragment()
                    pushFragment(
                        ModuleContentFragment.create(
                            gameStepContent.nextQuestionId,
                            customization = moduleContent.customization,
                            locationId = moduleContent.locationId.toLong()
                        )
                    )
                }
            }
        }
    }

    /**
     * The as? cast makes the click do nothing when the host activity is not a MainActivity.
     */
    private fun onWebLinkClicked() {
        (activity as? MainActivity)?.pushFragment(WebViewFragment.create(gameStepContent.link))

    }
    //endregion

    //region ANSWER
    private fun sendGameAnswer(onSent: () -> Unit) {
        // A step that is already answered skips the network call and moves on at once.
        if (!gameStepContent.isAnswered) {
            // With no context, for example after detaching, nothing is sent and onSent is never
            // called.
            context?.let {
                SynchronizationWebServices.sendGameAnswer(
                    it,
                    moduleContent.id.toInt(),
                    null,
                    createCallback(
                        onSuccess = {
                            // On notifie le game fragment parent (s'il existe) que l'étape est terminée
                            activity?.supportFragmentManager?.setFragmentResult("on_game_step_completed", bundleOf())
                            onSent()
                        },
                        onFailure = {}
                    )
                )
            }
        } else {
            // The else branch moves on without sending the answer again.
            onSent()
        }
    }
    //endregion

    override fun scrollIsOnTop(): Boolean = true

    /**
     * Nothing to do, because scrollIsOnTop always reports that the view is at the top.
     */
    override fun scrollToTop() {}
}
