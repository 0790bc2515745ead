/*
 * Shows one quiz question of a game step as a list of rows. It parses the module content into a
 * quiz question, then builds a count row, a question row, and either the answer row (if the
 * question is already answered) or one row per proposition. Picking a proposition opens an answer
 * screen for a result, and an OK result triggers a refresh. Summary and next-question actions push
 * new fragments onto the main activity, and detaching after the data loaded tells the completion
 * listener that this step is done.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_game

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.GameAnswerActivity
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.module_game.GameStepContentAdapter
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.module_game.GameStepContentAdapter.GameStepContentAction
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.module_game.GameStepContentAdapter.UIGameStepContentItem
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.module_game.GameStepContentAdapter.UIGameStepContentItem.UIAnswerItem
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.module_game.GameStepContentAdapter.UIGameStepContentItem.UICountItem
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.module_game.GameStepQuizQuestionAdapter
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.module_game.GameStepQuizQuestionAdapter.GoToNextQuestion
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.module_game.GameStepQuizQuestionAdapter.SelectPropositionAction
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.module_game.GameStepQuizQuestionAdapter.UIPropositionItem
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.module_game.GameStepQuizQuestionAdapter.UIQuestionItem
import imagina.imaginaconnect.controllers.fragment.ModuleContentFragment
import imagina.imaginaconnect.controllers.fragment.ModuleFragment
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.content_type.module_game.GameAnswer
import imagina.imaginaconnect.models.entities.content_type.module_game.GameCount
import imagina.imaginaconnect.models.entities.content_type.module_game.GameStepContent
import imagina.imaginaconnect.models.entities.content_type.module_game.GameStepContentQuestionProposition
import imagina.imaginaconnect.models.entities.content_type.module_game.GameStepContentQuizQuestion
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleContentFragment

class GameStepQuizQuestionFragment : AbsModuleContentFragment, GameStepContentAdapter.OnGameStepActionListener,
    MainActivity.FragmentScrollListener {

    /**
     * Assigned in initializeViews. Scroll callbacks can arrive before that, so scrollIsOnTop
     * checks that it is initialized before using it.
     */
    private lateinit var rvItems: RecyclerView

    interface OnGameStepCompletedListener {
        fun onGameStepCompleted(gameStep: GameStepContent)
    }

    /**
     * The adapter gets this fragment as its action listener, so row taps come back through
     * onGameStepActionPerformed.
     */
    private val adapter by lazy { GameStepQuizQuestionAdapter(this) }
    /**
     * Assigned only in setupData. selectProposition reads its answer texts, and onDetach checks
     * whether it was initialized before reporting it.
     */
    private lateinit var gameStep: GameStepContentQuizQuestion

    /**
     * Set by the caller and handed on to the next question's fragment, so one listener follows the
     * whole chain of questions.
     */
    var onGameStepCompletedListener: OnGameStepCompletedListener? = null

    constructor(moduleContent: ModuleContent, callback: AbsFragment.AbsFragmentCallback) : super(
        R.layout.fragment_game_step_quiz_question, moduleContent, callback
    )

    constructor() : super(R.layout.fragment_game_step_quiz_question)

    override fun initializeListeners() {}

    override fun initializeViews(view: View) {
        rvItems = view.findViewById(R.id.fragment_game_step_items)
    }

    override fun setupData() {
        // The list is submitted before the adapter is attached to the view, and the loader is
        // hidden only after both steps.
        gameStep = GameStepContentQuizQuestion.create(moduleContent.getContentJSONObject())
        adapter.submitList(gameStep.map())
        rvItems.adapter = adapter
        dismissLoader()
    }

    private fun GameStepContentQuizQuestion.map(): List<UIGameStepContentItem> {

        val items = mutableListOf<UIGameStepContentItem>()

        items.add(count.map(gameId))
        val questionItem = UIQuestionItem(image, content, GameStepQuizQuestionAdapter.UIGameStepQuestionType.QUIZ)

        items.add(questionItem)

        // Worked example: an answered question yields count, question and answer rows, which is 3
        // items. An unanswered question with 4 propositions yields count, question and 4
        // proposition rows, which is 6 items.
        if (isAnswered()) {
            val answerItem = answer.map(this)
            items.add(answerItem)

        } else {
            val responseItems = propositions.map { it.map() }
            items.addAll(responseItems)
        }

        return items
    }

    private fun GameCount.map(gameId: Long) = UICountItem(answers, questions, points, gameId)

    private fun GameStepContentQuestionProposition.map(): UIPropositionItem {
        // goodAnswer is an integer flag. Only the value 1 marks a correct proposition, and every
        // other value maps to false.
        return UIPropositionItem(id, title, goodAnswer == 1)
    }

    private fun GameAnswer.map(gameStepContentQuizQuestion: GameStepContentQuizQuestion): UIAnswerItem {
        // Uses the title of the first proposition flagged 1, or an empty string when no
        // proposition is flagged.
        val response = gameStepContentQuizQuestion.propositions.find { it.goodAnswer == 1 }?.title.orEmpty()
        return UIAnswerItem(image, response, content, gameStepContentQuizQuestion.nextQuestionId, gameStepContentQuizQuestion.isSuccessful())
    }

    override fun onGameStepActionPerformed(action: GameStepContentAction) {
        when (action) {
            is GameStepContentAction.DisplaySummaryAction -> displaySummary(action.gameId)
            is SelectPropositionAction -> selectProposition(action.proposition)
            is GoToNextQuestion -> goToNextQuestion(action.nextQuestionId)
        }
    }

    /**
     * toInt keeps only the low 32 bits of the id. Nothing happens if the host is not a
     * MainActivity.
     */
    private fun displaySummary(id: Long) {
        (activity as? MainActivity)?.pushFragment(ModuleFragment(id.toInt(), moduleContent.locationId))
    }

    /**
     * If the fragment has no activity, the let block is skipped and no screen opens.
     */
    private fun selectProposition(proposition: UIPropositionItem) {
        (activity)?.let {
            // The answer screen gets the success text for a correct choice and the error text
            // otherwise, plus the shared explanation, image and correctness flag.
            val intent = GameAnswerActivity.createIntent(it,
                proposition.id,
                moduleContent.id.toLong(),
                if (proposition.goodAnswer) gameStep.answer.success else gameStep.answer.error,
                gameStep.answer.content,
                gameStep.answer.image,
                proposition.goodAnswer)

            // Request code 0 is the value that onActivityResult checks for.
            startActivityForResult(intent, 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes are ignored, so the proposition list stays as
        // it is.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            refresh()
        }
    }

    private fun goToNextQuestion(id: Long) {
        (activity as? MainActivity)?.pushFragment(
            ModuleContentFragment.create(
                id.toInt(),
                moduleContent.locationId,
                onGameStepCompletedListener = onGameStepCompletedListener
            )
        )
    }

    override fun scrollIsOnTop(): Boolean {
        if (::rvItems.isInitialized) {
            // canScrollVertically(-1) is false when the list cannot move further up, which means
            // it is at the top.
            return !rvItems.canScrollVertically(-1)
        }

        // Before the views exist, the list is reported as not at the top.
        return false
    }

    override fun scrollToTop() {
        // rvItems must already be initialized here, because this call does not guard it the way
        // scrollIsOnTop does.
        rvItems.smoothScrollToPosition(0)
    }

    override fun onDetach() {
        super.onDetach()
        // If the fragment detaches before setupData ran, no completion is reported.
        if (::gameStep.isInitialized) {
            onGameStepCompletedListener?.onGameStepCompleted(gameStep)
        }
    }
}
