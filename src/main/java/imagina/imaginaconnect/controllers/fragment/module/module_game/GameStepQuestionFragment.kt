/*
 * Shows one game-step question as a list of rows and sends the player's answer to the server.
 * setupData parses the module content JSON into a GameStepContentQuestion, and map flattens it
 * into rows: a count row, the question row, then either the proposition rows or the rows of an
 * answer already given, and usually a validate row. Adapter clicks come back through
 * onGameStepActionPerformed, which opens the next question, sends an answer, or goes to the
 * summary. A successful send sets shouldRefresh and pops this fragment, so onDetach then reports
 * the question to onGameStepCompletedListener.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_game

import android.util.Log
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.module_game.GameStepContentAdapter
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.module_game.GameStepQuestionAdapter
import imagina.imaginaconnect.controllers.fragment.ModuleContentFragment
import imagina.imaginaconnect.controllers.fragment.ModuleFragment
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.content_type.module_game.GameCount
import imagina.imaginaconnect.models.entities.content_type.module_game.GameStepContentQuestion
import imagina.imaginaconnect.models.entities.content_type.module_game.GameStepContentQuestionProposition
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleContentFragment

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GameStepQuestionFragment: AbsModuleContentFragment, GameStepContentAdapter.OnGameStepActionListener {

    /**
     * Created lazily with this fragment as its action listener, so clicks on any row come back to
     * onGameStepActionPerformed.
     */
    private val adapter: GameStepQuestionAdapter by lazy { GameStepQuestionAdapter(this) }
    /**
     * Holds the same row objects submitted to the adapter, so canSend and getAnswer can read the
     * state those objects carry. Rows are only ever appended here, never cleared.
     */
    private val dataSet = mutableListOf<GameStepContentAdapter.UIGameStepContentItem>()

    private lateinit var rvQuestion: RecyclerView

    private lateinit var gameStepQuestion: GameStepContentQuestion

    /**
     * Set to true only after a successful send, and read in onDetach.
     */
    var shouldRefresh = false

    /**
     * Forwarded to the next-question fragment that opens after a successful send.
     */
    var onGameStepCompletedListener: GameStepQuizQuestionFragment.OnGameStepCompletedListener? = null

    constructor(): super(R.layout.fragment_game_step_question)

    constructor(moduleContent: ModuleContent, callback: AbsFragment.AbsFragmentCallback):
            super(R.layout.fragment_game_step_question, moduleContent, callback)

    override fun initializeViews(view: View) {
        view.apply {
            rvQuestion = findViewById(R.id.fragment_game_step_question_recycler)
        }

    }

    override fun setupData() {

        // Must be assigned before map runs, because the count row reads gameStepQuestion.gameId
        // rather than its argument.
        this.gameStepQuestion = GameStepContentQuestion.create(moduleContent.getContentJSONObject())
        this.adapter.submitList(map(gameStepQuestion))

        // rvQuestion is lateinit, so initializeViews must run before this line.
        rvQuestion.adapter = adapter
        dismissLoader()

    }

    override fun initializeListeners() = Unit

    /**
     * Any other action type is ignored.
     */
    override fun onGameStepActionPerformed(action: GameStepContentAdapter.GameStepContentAction) {
        action.let {

            if (it is GameStepQuestionAdapter.OnValidateClick) {
                onValidateClicked(it.nextQuestionId, it.button)
            } else if (it is GameStepQuestionAdapter.OnOnlyPropositionSelected) {
                // A single-choice question sends as soon as a proposition is picked. Its id, as
                // text, is the answer.
                sendGameAnswer(it.proposition.id.toString(), it.button)
            } else if (it is GameStepContentAdapter.GameStepContentAction.DisplaySummaryAction) {
                goToSummary()
            }

        }
    }

    private fun goToSummary() {

        // Returns silently if the host is not MainActivity. Otherwise it pops this fragment first
        // and then pushes the module screen for the game.
        val mainActivity = activity as? MainActivity ?: return
        mainActivity.apply {
            onBackPressed()
            pushFragment(ModuleFragment(gameStepQuestion.gameId.toInt(), moduleContent.locationId))
        }

    }

    /**
     * Builds the rows in display order. An unanswered MULTI question with 3 propositions gives
     * count, question, 3 proposition rows and validate(-1), so 6 rows. An answered ONLY question
     * gives count, question, the chosen title and validate(nextQuestionId).
     */
    private fun map(gameStep: GameStepContentQuestion): List<GameStepContentAdapter.UIGameStepContentItem> {

        val result = mutableListOf<GameStepContentAdapter.UIGameStepContentItem>(map(gameStep.count))
        mapQuestion(gameStep)?.also {
            result.add(it)
            if (gameStep.isAnswered) {
                when (gameStep.type) {
                    GameStepContentQuestion.GameQuestionType.FREE -> {
                        result.add(map(gameStep.answer.content))
                    }
                    GameStepContentQuestion.GameQuestionType.ONLY -> {
                        // The stored answer must parse as a Long, or toLong throws. An id with no
                        // matching proposition shows an empty title.
                        result.add(map(gameStep.propositions.find{ it.id == gameStep.answer.content.toLong() }?.title ?: ""))
                    }
                    GameStepContentQuestion.GameQuestionType.MULTI -> {
                         val selectedPropositions: List<GameStepContentQuestionProposition> =
                            gameStep.propositions.filter { it.id.toString() in gameStep.answer.content.split(",").map { id -> id.trim() } }
                        result.addAll(selectedPropositions.map { map(it.title) })
                    }
                    else -> Unit
                }
            } else {
                // Adds the very instances held inside the question row as separate rows.
                when (it) {
                    is GameStepQuestionAdapter.UIOnlyQuestionItemType -> result.addAll(it.propositions)
                    is GameStepQuestionAdapter.UIMultiQuestionItemType -> result.addAll(it.propositions)
                }
            }
        }

        // Only an unanswered ONLY question gets no validate row, since picking a proposition sends
        // it. The id -1 makes onValidateClicked try to send rather than navigate.
        if (gameStep.type != GameStepContentQuestion.GameQuestionType.ONLY || gameStep.isAnswered) {
            result.add(
                GameStepQuestionAdapter.ValidateItemType(if (gameStep.isAnswered) { gameStepQuestion.nextQuestionId } else { -1 })
            )
        }

        dataSet.addAll(result)

        return result

    }

    private fun map(count: GameCount): GameStepContentAdapter.UIGameStepContentItem.UICountItem =
        GameStepContentAdapter.UIGameStepContentItem.UICountItem(count.getAnswers(), count.getQuestions(), count.getPoints(), gameStepQuestion.gameId)

    /**
     * Rows for a given answer all carry the id 0.
     */
    private fun map(content: String) = GameStepQuestionAdapter.UISelectedPropositionItemType(
        0L,
        content
    )

    /**
     * An unknown type returns null. The rows are then just the count row, plus a validate row
     * unless the type is ONLY.
     */
    private fun mapQuestion(question: GameStepContentQuestion): GameStepContentAdapter.UIGameStepContentItem? {
        return when (question.type) {
            GameStepContentQuestion.GameQuestionType.FREE -> {
                // Starts with an empty value. The last argument is true only while the question is
                // unanswered.
                GameStepQuestionAdapter.UIFreeQuestionItemType(
                    question.content,
                    question.image,
                    "",
                    !question.isAnswered
                )
            }
            GameStepContentQuestion.GameQuestionType.ONLY -> {
                GameStepQuestionAdapter.UIOnlyQuestionItemType(
                    question.content,
                    question.image,
                    question.propositions.map { mapOnlyProposition(it) }
                )
            }
            GameStepContentQuestion.GameQuestionType.MULTI -> {
                GameStepQuestionAdapter.UIMultiQuestionItemType(
                    question.content,
                    question.image,
                    question.propositions.map { mapMultiProposition(it) }
                )
            }
            else -> {
                null
            }
        }
    }

    private fun mapOnlyProposition(proposition: GameStepContentQuestionProposition) =
        GameStepQuestionAdapter.UIOnlyPropositionItemType(
            proposition.id,
            proposition.title,
            proposition.points
        )

    /**
     * Every proposition starts unselected, so canSend stays false until a row object's selected
     * flag is set.
     */
    private fun mapMultiProposition(proposition: GameStepContentQuestionProposition) =
        GameStepQuestionAdapter.UIMultiPropositionItemType(
            proposition.id,
            proposition.title,
            false,
            proposition.points
        )

    private fun onValidateClicked(nextQuestionId: Long, button: ImaginaCircularButton?) {
        Log.w("GameStepQuestion", "Validate form !!")
        // A positive id only comes from an answered question, so this only navigates. Unlike the
        // path after a send, it neither pops this fragment nor passes the completion listener.
        if (nextQuestionId > 0) {
            val mainActivity = activity as? MainActivity ?: return
            mainActivity.apply {
                pushFragment(
                    ModuleContentFragment.create(nextQuestionId.toInt(), moduleContent.locationId, null)
                )
            }
        } else if (canSend()) {
            sendGameAnswer(getAnswer(), button)
        }
    }

    // The question item always sits right after the count item
    private fun canSend(): Boolean {
        // An empty free text or a MULTI question with nothing selected blocks the send. Any other
        // row type also returns false.
        return when (val question = dataSet[1]) {
            is GameStepQuestionAdapter.UIFreeQuestionItemType -> question.value.isNotEmpty()
            is GameStepQuestionAdapter.UIMultiQuestionItemType -> question.propositions.any { it.selected }
            else -> false
        }
    }

    private fun getAnswer(): String {
        // Selected ids 4 and 9 give "4,9". Cases with nothing usable give "0".
        return when (val question = dataSet[1]) {
            is GameStepQuestionAdapter.UIFreeQuestionItemType -> question.value
            is GameStepQuestionAdapter.UIMultiQuestionItemType -> {
                val filtered = question.propositions.filter { it.selected }
                if (filtered.isEmpty()) {
                    "0"
                } else {
                    filtered.joinToString(",") { it.id.toString() }
                }
            }
            else -> "0"
        }
    }

    private fun sendGameAnswer(answer: String, button: ImaginaCircularButton?) {
        // Without a context nothing is sent and the button is not animated.
        context?.apply {
            button?.startAnimation()
            SynchronizationWebServices.sendGameAnswer(this, moduleContent.id.toInt(), answer, object: Callback<ResponseBody>{
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    try {
                        response.body()?.apply {
                            val json = JSONObject(string())
                            // A missing "success" key reads as 0, so the response is ignored apart
                            // from the button reset.
                            if (json.optInt("success") == 1) {

                                // A missing result or id gives 0, which only pops this fragment.
                                val nextQuestionId = json.optJSONObject("result")?.optLong("next_question_id") ?: 0

                                if (nextQuestionId > 0) {
                                    // This return leaves onResponse itself, but the finally block
                                    // still resets the button.
                                    val mainActivity = activity as? MainActivity ?: return
                                    mainActivity.apply {
                                        // Set before onBackPressed, so onDetach sees it when this
                                        // fragment is removed.
                                        shouldRefresh = true
                                        onBackPressed()
                                        pushFragment(
                                            ModuleContentFragment.create(nextQuestionId.toInt(), moduleContent.locationId, null, onGameStepCompletedListener)
                                        )
                                    }
                                } else {
                                    val mainActivity = activity as? MainActivity ?: return
                                    mainActivity.apply {
                                        shouldRefresh = true
                                        onBackPressed()
                                    }
                                }


                            }
                        }
                    } catch (e: Exception) {
                        // Unreadable response: only the button is reset
                    } finally {
                        // Runs on every path: success, an early return, an ignored response or an
                        // exception.
                        button?.resetAnimation()
                    }
                }

                // A network failure leaves the screen as it is and only stops the animation.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    button?.resetAnimation()
                }
            })
        }
    }

    override fun onDetach() {
        super.onDetach()

        // Guards the case where setupData never ran, which would leave gameStepQuestion
        // unassigned.
        if (::gameStepQuestion.isInitialized) {

            if (shouldRefresh) {
                onGameStepCompletedListener?.onGameStepCompleted(gameStepQuestion)
            }

        }

    }

}
