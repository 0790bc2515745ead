/*
 * Shows one question step of a game. The loaded module content is parsed into a question model,
 * turned into a list of UI items and handed to a recycler adapter: a score count, then either the
 * open question or the stored answer, then an optional validate button. Taps in the list come back
 * through the action listener. Depending on the tap, the screen moves to the next question, posts
 * the user's answer to the synchronization web service, or closes. The same item objects are kept
 * in dataSet so the answer can be read from them when validating, and a fragment result tells the
 * game home page to reload after progress.
 */
package imagina.imaginaconnect.ui.module.game

import android.view.View

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.game.GameClue
import imagina.imaginaconnect.models.entities.module.game.GameCount
import imagina.imaginaconnect.models.entities.module.game.GameStepContentQuestion
import imagina.imaginaconnect.models.entities.module.game.GameStepContentQuestionProposition
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.contentJSONObject
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.view_extension.pushFragment
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.common.webservice.createCallback
import imagina.imaginaconnect.ui.module.game.adapter.GameStepContentAdapter.GameStepContentAction
import imagina.imaginaconnect.ui.module.game.adapter.GameStepContentAdapter.GameStepContentAction.DisplaySummaryAction
import imagina.imaginaconnect.ui.module.game.adapter.GameStepContentAdapter.OnGameStepActionListener
import imagina.imaginaconnect.ui.module.game.adapter.GameStepContentAdapter.UIGameStepContentItem
import imagina.imaginaconnect.ui.module.game.adapter.GameStepContentAdapter.UIGameStepContentItem.UICountItem
import imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter
import imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.OnOnlyPropositionSelected
import imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.OnValidateClick
import imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UIClueItemType
import imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UIFreeQuestionItemType
import imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UIMultiPropositionItemType
import imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UIMultiQuestionItemType
import imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UIOnlyPropositionItemType
import imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UIOnlyQuestionItemType
import imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UIQuestionAnswerItemType
import imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UISelectedPropositionItemType
import imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.ValidateItemType
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment

import org.json.JSONObject

/**
 * Acts as the listener of its own adapter, so every action raised in the list arrives in
 * onGameStepActionPerformed.
 */
class GameStepQuestionFragment :
    ChildModuleContentFragment(R.layout.fragment_game_step_question),
    OnGameStepActionListener {

    private lateinit var rvQuestion: RecyclerView
    /**
     * Built lazily, so the adapter and its color lookup are created on first use in
     * initializeChildView rather than when the fragment object is constructed. Its main color is
     * replaced once the content is loaded.
     */
    private val adapter by lazy {
        GameStepQuestionAdapter(
            this,
            getCompatColor(R.color.primary_color)
        )
    }

    /**
     * Assigned in onModuleContentLoaded before map runs. The mapping helpers read it directly, so
     * calling them earlier would throw an uninitialized-property exception.
     */
    private lateinit var gameStepQuestion: GameStepContentQuestion
    /**
     * Holds the same item instances as the list submitted to the adapter. canSend and getAnswer
     * read the question item at index 1 from here.
     */
    private val dataSet = mutableListOf<UIGameStepContentItem>()

    private var shouldRefresh = false

    override fun initializeChildView(view: View) {
        rvQuestion = view.findViewById(R.id.fragment_game_step_question_recycler)
        rvQuestion.adapter = adapter
    }

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)

        gameStepQuestion = GameStepContentQuestion.create(moduleContent.contentJSONObject)
        adapter.mainColor = Customization.parseColor(moduleContent.customization.mainColor)

        // map also fills dataSet as a side effect, so the adapter and dataSet share the item
        // objects.
        adapter.submitList(map(gameStepQuestion))
        dismissLoader()
    }

    private fun map(gameStep: GameStepContentQuestion): List<UIGameStepContentItem> {
        // Order matters: count first, question second, validate last. canSend and getAnswer depend
        // on the question being at index 1.
        val items = mutableListOf<UIGameStepContentItem>().apply {
            add(gameStep.count.mapToUIItem())

            mapQuestion(gameStep)?.run {
                // An answered step shows the stored answer instead of the question. If the type
                // has no answer mapping, nothing is added here and the validate item becomes index
                // 1.
                if (gameStep.isAnswered) {
                    mapQuestionAnswer(gameStepQuestion)?.let { add(it) }
                } else add(this)
            }

            // ONLY questions are sent as soon as a proposition is tapped, so an unanswered ONLY
            // step gets no validate button. Every other case gets one.
            if (gameStep.type != GameStepContentQuestion.GameQuestionType.ONLY || gameStep.isAnswered) {
                // An answered step carries the next question id so validate navigates. An
                // unanswered step carries -1, which fails the positive check in onValidateClicked
                // and falls through to sending.
                add(
                    ValidateItemType(
                        if (gameStep.isAnswered) gameStepQuestion.nextQuestionId else -1L,
                    ),
                )
            }
        }

        dataSet.addAll(items)
        return items
    }

    /**
     * Only the game id comes from the whole step rather than from the count itself.
     */
    private fun GameCount.mapToUIItem(): UICountItem = UICountItem(
        answers = answers,
        questions = questions,
        points = points,
        gameId = gameStepQuestion.gameId,
    )

    private fun GameClue.mapToUIItem(): UIClueItemType = UIClueItemType(
        image = image,
        title = text,
    )

    /**
     * Answer rows are display-only, and all of them carry id 0.
     */
    private fun String.mapToAnswerItem(): UISelectedPropositionItemType = UISelectedPropositionItemType(
        id = 0L,
        title = this,
    )

    /**
     * Rebuilds the stored answer for display from answer.content. It is read per type:
     * comma-separated proposition ids for MULTI, free text for FREE, and a single id for ONLY.
     * Other types give null.
     */
    private fun mapQuestionAnswer(question: GameStepContentQuestion): UIQuestionAnswerItemType? = when (question.type) {
        // Example: content "3, 7" splits and trims to ["3", "7"], so the propositions with ids 3
        // and 7 are shown by title in their original order. Ids with no matching proposition are
        // dropped.
        GameStepContentQuestion.GameQuestionType.MULTI -> UIQuestionAnswerItemType(
            image = question.image,
            title = question.content,
            propositions = gameStepQuestion.propositions.filter { it.id.toString() in gameStepQuestion.answer.content.split(",").map { id -> id.trim() } }.map { it.title }.map { it.mapToAnswerItem() },
        )

        GameStepContentQuestion.GameQuestionType.FREE -> UIQuestionAnswerItemType(
            image = question.image,
            title = question.content,
            propositions = listOf(question.answer.content.mapToAnswerItem()),
        )

        // The content must parse as a Long. If no proposition has that id, orEmpty yields a row
        // with an empty title.
        GameStepContentQuestion.GameQuestionType.ONLY -> UIQuestionAnswerItemType(
            image = question.image,
            title = question.content,
            propositions = listOf(
                gameStepQuestion.propositions.firstOrNull { it.id == gameStepQuestion.answer.content.toLong() }?.title.orEmpty().mapToAnswerItem(),
            ),
        )

        else -> null
    }

    /**
     * Builds the interactive question row. Unknown types give null, so no question row is added.
     */
    private fun mapQuestion(question: GameStepContentQuestion): UIGameStepContentItem? = when (question.type) {
        GameStepContentQuestion.GameQuestionType.MULTI -> UIMultiQuestionItemType(
            question = question.content,
            image = question.image,
            haveClue = question.haveClue,
            clue = question.clue,
            propositions = question.propositions.map { it.mapToMultiPropositionItem() },
        )

        GameStepContentQuestion.GameQuestionType.ONLY -> UIOnlyQuestionItemType(
            question = question.content,
            image = question.image,
            haveClue = question.haveClue,
            clue = question.clue,
            propositions = question.propositions.map { it.mapToOnlyPropositionItem() },
        )

        // FREE starts with an empty value. map only reaches this for unanswered steps, so editable
        // is true there.
        GameStepContentQuestion.GameQuestionType.FREE -> UIFreeQuestionItemType(
            question = question.content,
            image = question.image,
            value = "",
            editable = !question.isAnswered,
            haveClue = question.haveClue,
            clue = question.clue,
        )

        else -> null
    }

    private fun GameStepContentQuestionProposition.mapToOnlyPropositionItem() = UIOnlyPropositionItemType(
        this.id,
        this.title,
        this.color,
        this.points,
    )

    /**
     * Every proposition starts unselected, so validate sends nothing until at least one is picked.
     */
    private fun GameStepContentQuestionProposition.mapToMultiPropositionItem() = UIMultiPropositionItemType(
        this.id,
        this.title,
        false,
        this.points,
    )

    /**
     * Any other action type is ignored.
     */
    override fun onGameStepActionPerformed(action: GameStepContentAction) {
        when (action) {
            is OnValidateClick -> onValidateClicked(action.nextQuestionId, action.button)
            is OnOnlyPropositionSelected -> sendGameAnswer(action.proposition.id.toString(), action.button)
            is DisplaySummaryAction -> goToSummary()
            else -> {}
        }
    }

    private fun onValidateClicked(nextQuestionId: Long, button: ImaginaCircularButton?) {
        when {
            // A positive id means the step is already answered, so the next question is opened
            // instead of resending.
            nextQuestionId > 0L -> {
                refreshGameHomePage()

                removeFragment()
                pushFragment(
                    ModuleContentFragment.create(
                        moduleContentId = nextQuestionId,
                        title = moduleContent.title,
                        customization = moduleContent.customization,
                        locationId = moduleContent.locationId.toLong(),
                    ),
                )
            }

            // Otherwise (such as the -1 of an unanswered step) the answer is sent only when
            // canSend accepts the item at index 1. FREE needs non-empty text, and MULTI needs at
            // least one selected proposition. An answer item, an ONLY item or the validate item
            // gives false, so an answered step without a positive next id does nothing.
            canSend() -> sendGameAnswer(getAnswer(), button)
        }
    }

    // The question item always follows the count item in the data set
    private fun canSend(): Boolean = when (val item = dataSet[1]) {
        is UIFreeQuestionItemType -> item.value.isNotEmpty()
        is UIMultiQuestionItemType -> item.propositions.isNotEmpty() && item.propositions.any { it.selected }

        else -> false
    }

    /**
     * For MULTI, the selected ids are joined with commas, so selecting 3 and 7 gives "3,7". takeIf
     * keeps reduce off an empty list, which would throw. No selection, or any other item type,
     * gives "0".
     */
    private fun getAnswer(): String = when (val item = dataSet[1]) {
        is UIFreeQuestionItemType -> item.value
        is UIMultiQuestionItemType -> item.propositions.filter { it.selected }.takeIf { it.isNotEmpty() }?.map { it.id.toString() }?.reduce { acc, s -> "$acc,$s" } ?: "0"

        else -> "0"
    }

    /**
     * Without a context nothing is sent and the button never starts animating.
     */
    private fun sendGameAnswer(answer: String, button: ImaginaCircularButton?) {
        context?.let {
            button?.startAnimation()

            // The module content id is narrowed to Int for the request.
            SynchronizationWebServices.sendGameAnswer(
                it,
                moduleContent.id.toInt(),
                answer,
                createCallback(
                    { data: JSONObject ->
                        val nextQuestionId = data.optLong("next_question_id")

                        // optLong returns 0 when the key is missing or not numeric, so that
                        // response counts as having no next question.
                        if (nextQuestionId > 0L) {
                            // Navigation happens only under MainActivity. Other hosts keep this
                            // fragment, but the button is still reset and the home page still
                            // refreshed.
                            if (activity is MainActivity) {
                                shouldRefresh = true
                                removeFragment()
                                pushFragment(
                                    ModuleContentFragment.create(
                                        moduleContentId = nextQuestionId,
                                        title = moduleContent.title,
                                        customization = moduleContent.customization,
                                        locationId = moduleContent.locationId.toLong(),
                                    ),
                                )
                            }
                        } else {
                            // With no next question the step simply closes.
                            if (activity is MainActivity) {
                                shouldRefresh = true
                                removeFragment()
                            }
                        }

                        button?.resetAnimation()
                        // Runs after every successful send, whichever branch was taken.
                        refreshGameHomePage()
                    },
                    {
                        // On failure only the button is reset, and the fragment and its input stay
                        // as they were.
                        button?.resetAnimation()
                    },
                ),
            )
        }
    }

    /**
     * The summary action just closes this step.
     */
    private fun goToSummary() {
        removeFragment()
    }

    /**
     * Posts an empty result under "on_game_step_completed" on the activity's fragment manager. A
     * listener registered for that key on the same manager receives it. It does nothing when the
     * fragment has no activity.
     */
    private fun refreshGameHomePage() {
        activity?.apply {
            supportFragmentManager?.apply {
                setFragmentResult(
                    "on_game_step_completed",
                    bundleOf(),
                )
            }
        }
    }

    /**
     * Delegates to a RecyclerView extension.
     */
    override fun scrollToTop() {
        rvQuestion.scrollToTop()
    }

    /**
     * Reports the recycler's scroll position to the parent through a RecyclerView extension.
     */
    override fun scrollIsOnTop(): Boolean = rvQuestion.isScrollOnTop()
}
