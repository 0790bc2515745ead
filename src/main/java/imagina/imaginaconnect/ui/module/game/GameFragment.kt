/*
 * Displays a game module as a list of steps. Once the parent fragment delivers the module, its
 * content JSON is parsed into a Game that fills the adapter with headers, steps and an optional
 * footer. Adapter actions either push a ModuleContentFragment for the chosen step or ask to reset
 * the game. Step completion comes back as a fragment result under ON_GAME_STEP_COMPLETED_KEY,
 * which triggers refresh(). A confirmed reset sends a web-service request and then also calls
 * refresh().
 */
package imagina.imaginaconnect.ui.module.game

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.module.game.Game
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ui.common.webservice.createCallback
import imagina.imaginaconnect.ui.module.ChildModuleFragment
import imagina.imaginaconnect.ui.module.game.adapter.GameAdapter
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment

class GameFragment : ChildModuleFragment(R.layout.fragment_game), GameAdapter.OnGameActionListener {
    /**
     * The Adapter
     */
    private val adapter: GameAdapter by lazy { GameAdapter(this) }

    /**
     * The recyclerView that displays the questions of the quiz
     */
    private lateinit var recyclerView: RecyclerView

    /**
     * The same key is checked in getFragmentResultListener, so the two must stay in step for a
     * result to trigger refresh().
     */
    override fun getFragmentResultRequestKey(): String = ON_GAME_STEP_COMPLETED_KEY

    override fun initializeChildView(view: View) {
        // recyclerView is lateinit, so it must be assigned here before onModuleLoaded,
        // scrollIsOnTop or scrollToTop run, or they throw.
        recyclerView = view.findViewById(R.id.fragment_game_question_list)
    }

    override fun onModuleLoaded(module: Module) {
        super.onModuleLoaded(module)

        val game = Game.create(module.getContentJSONObject())
        recyclerView.adapter = adapter.apply {
            description = game.longDescription
            count = game.count
            // description is assigned above before this check reads it. A null or empty
            // description gives 1 header, while any text gives 2.
            submitHeaders(
                if (description.isNullOrEmpty()) 1 else 2
            )
            submitList(game.steps)
            // One footer is added when the game allows reinitialization, and none otherwise.
            submitFooters(if (game.reinitializationOption) 1 else 0)
        }

        // The loader is dismissed only after the adapter has been fully configured.
        dismissLoader()
    }

    override fun onActionPerformed(action: GameAdapter.GameAction) {
        // Any other action type is ignored.
        if (action is GameAdapter.GameAction.SelectGameStep) selectGameStep(action.id)
        else if (action is GameAdapter.GameAction.ResetGame) resetQuiz()
    }

    /**
     * The bundle is ignored, and results under any other key do nothing.
     */
    override fun getFragmentResultListener(): ((String, Bundle) -> Unit) = { key, _ ->
        if (key == ON_GAME_STEP_COMPLETED_KEY) refresh()
    }

    /**
     * Select a game step and open it in a [ModuleContentFragment]
     */
    private fun selectGameStep(id: Long) {
        (activity as? MainActivity)?.pushFragment(
            ModuleContentFragment.create(
                moduleContentId = id,
                customization = module.customization,
                locationId = module.locationId.toLong()
            )
        )
    }

    /**
     * Show a dialog to confirm that the user want to reset the game
     *
     * If this is the case, the reset request is sent through [SynchronizationWebServices]
     */
    private fun resetQuiz() {
        // The context is copied to a local so the dialog and the button callback use one non-null
        // value. If the fragment is detached, no dialog is shown.
        val context = context
        if (context != null) {
            // Both the success and the failure callbacks call refresh(), so the list is reloaded
            // whatever the outcome of the reset request.
            AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.reset)
                .setMessage(R.string.want_reset_game)
                .setPositiveButton(R.string.reset) { _, _ ->
                    SynchronizationWebServices.sendGameReinitialization(context, module.id.toInt(), createCallback(
                        onSuccess = { _ ->
                            refresh()
                        },
                        onFailure = {
                            refresh()
                        }
                    ))
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    /**
     * Reads recyclerView, so this also needs initializeChildView to have run first.
     */
    override fun scrollIsOnTop(): Boolean = recyclerView.isScrollOnTop()

    override fun scrollToTop() {
        recyclerView.scrollToTop()
    }

    companion object {
        const val ON_GAME_STEP_COMPLETED_KEY = "on_game_step_completed"
    }
}
