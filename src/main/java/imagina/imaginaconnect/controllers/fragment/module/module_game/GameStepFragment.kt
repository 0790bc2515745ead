/*
 * Provides a shared game-step screen: a fixed layout shows the question count, points and a
 * summary button, and a subclass layout is inflated into a stub inside it. initializeViews binds
 * the shared views, inflates the child layout and passes its root to onChildViewCreated.
 * Subclasses fill the counters through setupCount and must assign gameStepContent before the
 * summary button is pressed.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_game

import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.TextView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.fragment.ModuleFragment
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.content_type.module_game.GameCount
import imagina.imaginaconnect.models.entities.content_type.module_game.GameStepContent
import imagina.imaginaconnect.ressources.localization.concat
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleContentFragment

abstract class GameStepFragment<T : GameStepContent> : AbsModuleContentFragment
{
    // Set by both constructors; it is read only when the stub is inflated.
    private val childLayoutRes: Int
    private lateinit var childContainer: ViewStub

    protected lateinit var tvQuestionsCount: TextView
    protected lateinit var tvPoints: TextView
    protected lateinit var btSummary: Button

    protected lateinit var gameStepContent: T

    constructor (childLayoutRes: Int): super(R.layout.fragment_game_step)
    {
        this.childLayoutRes = childLayoutRes
    }

    constructor (childLayoutRes: Int, moduleContent: ModuleContent, callback: AbsFragment.AbsFragmentCallback): super(R.layout.fragment_game_step, moduleContent, callback)
    {
        this.childLayoutRes = childLayoutRes
    }

    override fun initializeViews (view: View)
    {
        tvQuestionsCount = view.findViewById(R.id.fragment_game_step_questions_count)
        tvPoints = view.findViewById(R.id.fragment_game_step_points)
        btSummary = view.findViewById(R.id.fragment_game_step_summary)
        childContainer = view.findViewById<ViewStub>(R.id.fragment_game_step_child_container).apply {

            // Inflate the subclass layout in place of the stub
            this.layoutResource = childLayoutRes
            // A ViewStub can be inflated only once, so the child view is handed to the subclass
            // here during view setup.
            onChildViewCreated(this.inflate())
        }
    }

    override fun initializeListeners()
    {
        btSummary.setOnClickListener { this.goToSummary() }
    }

    protected abstract fun onChildViewCreated (view: View)

    // With answers 3, questions 5 and points 1, "3/5" goes before the questions string and the
    // singular point string is used; points 0 also takes the singular, since only values above 1
    // use the plural.
    protected fun setupCount (count: GameCount)
    {
        tvQuestionsCount.text = concat(
            beforeMessage = "${count.answers}/${count.questions}",
            message = getString(R.string.questions),
            end = "\n",
        )

        tvPoints.text = concat(
            beforeMessage = count.points,
            message = getString(if (count.points > 1) R.string.points else R.string.point),
            end = "\n",
        )
    }

    private fun goToSummary ()
    {
        (activity as? MainActivity)?.run { this.pushFragment(
            fragment = ModuleFragment(gameStepContent.gameId.toInt(), moduleContent.locationId)
        )}
    }
}
