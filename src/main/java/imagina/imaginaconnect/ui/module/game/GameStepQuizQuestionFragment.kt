/*
 * Shows one quiz question of a game. When the module content loads, its JSON is parsed into a quiz
 * question and turned into a list of rows for the adapter: a score counter, the question, then
 * either the propositions or the revealed answer. The adapter reports taps back through
 * onGameStepActionPerformed. A chosen proposition opens the answer screen, and the other actions
 * push the next question or the game summary onto MainActivity. When the answer screen returns,
 * the content is refreshed and a fragment result is posted on the activity's manager.
 */
package imagina.imaginaconnect.ui.module.game

import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.GameAnswerActivity
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.game.GameAnswer
import imagina.imaginaconnect.models.entities.module.game.GameCount
import imagina.imaginaconnect.models.entities.module.game.GameStepContentQuestionProposition
import imagina.imaginaconnect.models.entities.module.game.GameStepContentQuizQuestion
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.module.ModuleFragment
import imagina.imaginaconnect.ui.module.game.adapter.GameStepContentAdapter
import imagina.imaginaconnect.ui.module.game.adapter.GameStepQuizQuestionAdapter
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment

class GameStepQuizQuestionFragment : ChildModuleContentFragment(R.layout.fragment_game_step_quiz_question),
    GameStepContentAdapter.OnGameStepActionListener {
    /**
     * recyclerView is lateinit and only assigned here, so onModuleContentLoaded and both scroll
     * methods throw UninitializedPropertyAccessException if they run before this.
     */
    override fun initializeChildView(view: View) {
        recyclerView = view.findViewById(R.id.fragment_game_step_items)
    }

    /**
     * Created on first use in onModuleContentLoaded; the primary colour is only a starting value,
     * replaced there by the customization colour.
     */
    private val adapter by lazy { GameStepQuizQuestionAdapter(this, getCompatColor(R.color.primary_color)) }
    private lateinit var recyclerView: RecyclerView
    // Reload the step, and the game overview (GameFragment listens on the activity's manager), once the answer screen returns
    private val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        refresh()
        activity?.supportFragmentManager?.setFragmentResult("on_game_step_completed", bundleOf())
    }
    /**
     * Set in onModuleContentLoaded. selectProposition reads it, which holds because proposition
     * rows only exist after that load.
     */
    private lateinit var gameStep: GameStepContentQuizQuestion

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)
        gameStep = GameStepContentQuizQuestion.create(moduleContent.getContentJSONObject())
        adapter.mainColor = Customization.parseColor(moduleContent.customization.mainColor)
        // The list is submitted before the adapter is attached to the RecyclerView.
        adapter.submitList(map(gameStep))
        recyclerView.adapter = adapter
        dismissLoader()
    }

    /**
     * Row order is fixed: counter, question, then the rest. Example: an unanswered question with 3
     * propositions gives 5 rows, while an answered one gives 3 rows (counter, question, answer).
     */
    private fun map(gameStep: GameStepContentQuizQuestion): List<GameStepContentAdapter.UIGameStepContentItem> {
        val list = mutableListOf<GameStepContentAdapter.UIGameStepContentItem>(
            map(gameStep.count, gameStep.gameId),
            GameStepQuizQuestionAdapter.UIQuestionItem(
                gameStep.isAnswered,
                gameStep.image,
                gameStep.content,
                gameStep.haveClue, gameStep.clue,
                GameStepQuizQuestionAdapter.UIGameStepQuestionType.QUIZ
            )
        )
        if (gameStep.isAnswered)
            list.add(map(gameStep, gameStep.answer))
        else
            list.addAll(gameStep
                .propositions
                .map {
                    map(it)
                })
        return list
    }

    private fun map(
        count: GameCount,
        gameId: Long,
    ): GameStepContentAdapter.UIGameStepContentItem.UICountItem =
        GameStepContentAdapter.UIGameStepContentItem.UICountItem(count.answers, count.questions, count.points, gameId)

    /**
     * goodAnswer is an integer flag; only the value 1 marks a correct proposition, and any other
     * value is treated as wrong.
     */
    private fun map(proposition: GameStepContentQuestionProposition): GameStepQuizQuestionAdapter.UIPropositionItem =
        GameStepQuizQuestionAdapter.UIPropositionItem(
            proposition.id,
            proposition.title,
            proposition.goodAnswer == 1,
            proposition.color
        )

    /**
     * The correct answer's title comes from the first proposition whose goodAnswer is 1; if none
     * matches, an empty string is shown.
     */
    private fun map(
        gameStep: GameStepContentQuizQuestion,
        answer: GameAnswer
    ): GameStepContentAdapter.UIGameStepContentItem.UIAnswerItem =
        GameStepContentAdapter.UIGameStepContentItem.UIAnswerItem(
            answer.image,
            gameStep.propositions.firstOrNull { prop -> prop.goodAnswer == 1 }?.title ?: "",
            answer.content,
            gameStep.nextQuestionId,
            gameStep.isSuccessful
        )

    /**
     * Actions of any other type are ignored.
     */
    override fun onGameStepActionPerformed(action: GameStepContentAdapter.GameStepContentAction) {
        when (action) {
            is GameStepContentAdapter.GameStepContentAction.DisplaySummaryAction -> displaySummary(action.gameId)
            is GameStepQuizQuestionAdapter.SelectPropositionAction -> selectProposition(action.proposition)
            is GameStepQuizQuestionAdapter.GoToNextQuestion -> goToNextQuestion(action.nextQuestionId)
            else -> {}
        }
    }

    /**
     * The next question opens as a new content fragment that keeps this step's customization and
     * location id.
     */
    private fun goToNextQuestion(id: Long) {
        (activity as? MainActivity)?.pushFragment(ModuleContentFragment.create(id, customization = moduleContent.customization, locationId = moduleContent.locationId.toLong()))
    }

    private fun displaySummary(id: Long) {
        (activity as? MainActivity)?.pushFragment(
            ModuleFragment.newInstance(id, locationId = moduleContent.locationId.toLong(), customization = moduleContent.customization)
        )
    }

    /**
     * Nothing is launched while the fragment has no activity. The success or error text and image
     * are chosen by the proposition's flag, while the explanation content is the same either way.
     */
    private fun selectProposition(proposition: GameStepQuizQuestionAdapter.UIPropositionItem) {
        activity?.let {
            activityLauncher.launch(
                GameAnswerActivity.createIntent(
                    it,
                    proposition.id,
                    moduleContent.id.toLong(),
                    if (proposition.goodAnswer) gameStep.answer.success else gameStep.answer.error,
                    gameStep.answer.content,
                    if (proposition.goodAnswer) gameStep.answer.successImage else gameStep.answer.errorImage,
                    proposition.goodAnswer
                )
            )
        }
    }

    override fun scrollToTop() {
        recyclerView.scrollToTop()
    }

    /**
     * Used with scrollToTop to decide whether the list still needs scrolling back up.
     */
    override fun scrollIsOnTop(): Boolean = recyclerView.isScrollOnTop()
}
