/*
 * Hosts a live-stream player in a MotionLayout above a list of related modules, and moves it
 * between three states: expanded, collapsed into a draggable floating card, and fullscreen. The
 * player is a child fragment picked from the streaming mode. manageState runs the transition for a
 * new state and records previousState, so leaving fullscreen returns to where the player was. A
 * transition listener sizes the player container to the dummy view while animating, then undoes
 * drag edits to the end constraint set. Drag releases and container clicks rewrite that end set
 * from the container's y position. On recreation, the streaming data and state come back from the
 * bundle and the existing player fragment is reused instead of reloaded.
 */
package imagina.imaginaconnect.ui.module.streaming

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.TransitionAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.thefinestartist.ytpa.utils.YouTubeUrlParser
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.module.streaming.Streaming
import imagina.imaginaconnect.ressources.ClickFunctions
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.favorite.ERROR
import imagina.imaginaconnect.ressources.favorite.FavoriteType
import imagina.imaginaconnect.ressources.favorite.sendFavorite
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.ui.DragViewGroup
import imagina.imaginaconnect.ressources.utils.adapter.OnItemSelectedListener
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.location.ModuleAction
import imagina.imaginaconnect.ui.location.ModuleAdapter
import imagina.imaginaconnect.ui.module.ChildModuleFragment
import imagina.imaginaconnect.ui.module.ModuleFragment
import imagina.imaginaconnect.ui.module.ModuleMenuOptions

class StreamingFragment : ChildModuleFragment(R.layout.fragment_streaming_v2), OnItemSelectedListener<Streaming.Item> {

    /**
     * The is* helpers compare by identity, which is exact for enum constants.
     */
    private enum class State {
        EXPANDED, COLLAPSED, FULLSCREEN;

        val isExpanded
            get() = this === EXPANDED

        val isCollapsed
            get() = this === COLLAPSED

        val isFullscreen
            get() = this === FULLSCREEN
    }

    private lateinit var childContainer: FrameLayout
    private lateinit var rvAnimations: RecyclerView
    private lateinit var dragViewGroup: DragViewGroup
    private lateinit var motionLayout: MotionLayout
    private lateinit var dummyView: View

    private val adapter: ModuleAdapter by lazy { ModuleAdapter(::onModuleActionPerformed) }
    private var streaming: Streaming? = null
    private var state = State.EXPANDED
    /**
     * Holds the state before the last change made through manageState, and leaveFullscreen returns
     * to it. After a restore into FULLSCREEN it still holds its initial EXPANDED, so leaving
     * fullscreen then expands.
     */
    private var previousState = state
    /**
     * Set true by expand and fullscreen, and false by collapse and after a module or item is
     * selected.
     */
    private var isFullscreen = true

    /**
     * Set when a drag ends; the container click uses it to rebuild the end scene from the dropped
     * position before expanding, then clears it.
     */
    private var hasMoved = false

    // Player fragment currently shown in the child container
    private var childFragment: ChildStreamingFragment? = null
    /**
     * True only from an onCreate with saved state until the first onModuleLoaded; it makes
     * initializeChildView pick up the recreated player and onModuleLoaded skip creating a new one.
     */
    private var isRestoring = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let { safeState ->
            if (safeState.containsKey(STREAMING_KEY)) {
                streaming = safeState.getParcelable(STREAMING_KEY)
            }
            if (safeState.containsKey(STATE_KEY)) {
                // A missing or non-State value falls back to EXPANDED.
                state = (safeState.getSerializable(STATE_KEY) as? State) ?: State.EXPANDED
            }
            isRestoring = true
        }
    }

    override fun getMenuOptions(): ModuleMenuOptions {
        return ModuleMenuOptions(R.drawable.ic_pinch)
    }

    override fun onMenuClick() {
        super.onMenuClick()
        // manageState ignores this when the player is already collapsed.
        manageState(State.COLLAPSED)
    }


    /**
     * Logs the drag view group and dummy view constraints of the given set, as a debugging aid.
     */
    private fun debugConstraintSet(constraintSet : Int) {
        Log.w("StreamingFragment", "Debugging constraint set [${
            with (motionLayout.getConstraintSet(constraintSet)) {
                "Constraint id (DragViewGroup) -> " + "${getConstraint(R.id.fragment_streaming_header_drag_view_group).layout.debugConstraintLayout()}" +
                        "Constraint id (DummyView) -> " + "${getConstraint(R.id.fragment_streaming_header_dummy_view).layout.debugConstraintLayout()}"
            }
        }]")
    }

    /**
     * Known view ids and the parent print as names, other ids as raw ints; size constants print as
     * names, pixel sizes as numbers.
     */
    private fun ConstraintSet.Layout.debugConstraintLayout(): String {
        fun constraintToString(constraint: Int): String = when (constraint) {
            ConstraintLayout.LayoutParams.PARENT_ID -> "Parent"
            R.id.fragment_streaming_header_drag_view_group -> "DragViewGroup"
            R.id.fragment_streaming_header_dummy_view -> "DummyView"
            R.id.fragment_streaming_child_container -> "ChildContainer"
            else -> "$constraint"
        }
        fun sizeToString(constraint: Int): String = when (constraint) {
            ConstraintLayout.LayoutParams.MATCH_PARENT -> "Match parent"
            ConstraintLayout.LayoutParams.WRAP_CONTENT -> "Wrap content"
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT -> "Match constraint"
            else -> "$constraint"
        }
        return "mHeight=${sizeToString(mHeight)}, " +
                "mWidth=${sizeToString(mWidth)}, " +
                "topToTop=${constraintToString(topToTop)}, " +
                "topToBottom=${constraintToString(topToBottom)}, " +
                "startToStart=${constraintToString(startToStart)}, " +
                "startToEnd=${constraintToString(startToEnd)}, " +
                "endToEnd=${constraintToString(endToEnd)}, " +
                "endToStart=${constraintToString(endToStart)}, " +
                "bottomToBottom=${constraintToString(bottomToBottom)}, " +
                "bottomToTop=${constraintToString(bottomToTop)}"
    }

    override fun initializeChildView(view: View) {
        childContainer = view.findViewById(R.id.fragment_streaming_child_container)
        rvAnimations = view.findViewById(R.id.fragment_streaming_rv_animations)
        dragViewGroup = view.findViewById(R.id.fragment_streaming_header_drag_view_group)
        motionLayout = view.findViewById(R.id.fragment_streaming_motion_layout)
        dummyView = view.findViewById(R.id.fragment_streaming_header_dummy_view)

        // The floating card can only be dragged vertically.
        dragViewGroup.horizontalDragEnabled = false
        rvAnimations.adapter = adapter
        rvAnimations.disableAnimation()

        if (isRestoring) {
            // The child fragment manager has already recreated the player, so it is looked up here
            // to let collapse, expand and fullscreen calls reach it.
            childFragment = childFragmentManager.findFragmentById(R.id.fragment_streaming_child_container) as? ChildStreamingFragment
        }
        // fullscreen is called directly because manageState would skip it: the restored state
        // already equals FULLSCREEN.
        if (isRestoring && state === State.FULLSCREEN) {
            fullscreen()
        }

        initializeListeners()
    }

    private fun initializeListeners() {
        // Listener to expand the player
        childContainer.setOnClickListener {
            // After a drag, the end scene takes a wrapped height and a bias matching the card's
            // current y, so the transition back to the start scene begins where the card sits.
            if (hasMoved) {
                // Recompute the overlay position/size when it has been moved before being snapped back
                motionLayout.getConstraintSet(R.id.scene_streaming_end).run {
                    getConstraint(R.id.fragment_streaming_header_drag_view_group).layout.run {
                        mHeight = ConstraintLayout.LayoutParams.WRAP_CONTENT
                        // Recompute the bias from the container's current position
                        verticalBias = guessVerticalBias(childContainer.y)
                    }
                }
                motionLayout.rebuildScene()

                // Manually give DragViewGroup the container's height before snapping back
                dragViewGroup.layoutParams = (dragViewGroup.layoutParams as ConstraintLayout.LayoutParams).apply {
                    height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                    height = childContainer.height

                }
            }
            hasMoved = false
            manageState(State.EXPANDED)
        }

        // Listener to handle transitions
        motionLayout.addTransitionListener(object : TransitionAdapter() {
            // startMargin stays 0, so the margins grow from 0 at the start scene to the overlay
            // margin at the end scene.
            private var startMargin: Int = 0
            private val endMargin = resources.getDimension(R.dimen.streaming_overlay_margin).toInt()

            override fun onTransitionTrigger(
                motionLayout: MotionLayout,
                triggerId: Int,
                positive: Boolean,
                progress: Float
            ) {
                super.onTransitionTrigger(motionLayout, triggerId, positive, progress)
            }

            override fun onTransitionChange(motionLayout: MotionLayout, startId: Int, endId: Int, progress: Float) {
                super.onTransitionChange(motionLayout, startId, endId, progress)

                // Transitions into fullscreen leave the container's layout untouched.
                if (endId == R.id.scene_streaming_fullscreen) return

                (childContainer.layoutParams as FrameLayout.LayoutParams).apply {
                    // While expanding or collapsing, the container tracks the dummy view's current
                    // size. With a 16px margin at progress 0.5, the side and bottom margins are
                    // 8px.
                    width = dummyView.width
                    height = dummyView.height
                    interpolate(progress, startMargin, endMargin).let {
                        marginStart = it
                        marginEnd = it
                        bottomMargin = it
                    }

                    childContainer.layoutParams = this
                }
            }

            override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
                super.onTransitionCompleted(motionLayout, currentId)
                // After any completed transition, drag edits to the end set are reset so the next
                // collapse uses the default layout.
                motionLayout.getConstraintSet(R.id.scene_streaming_end).run {
                    // Reset the changes made to the end scene by a drag
                    getConstraint(R.id.fragment_streaming_header_drag_view_group).layout.run {
                        // Restore height to MATCH_CONSTRAINT
                        mHeight = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                    }

                    getConstraint(R.id.fragment_streaming_header_dummy_view).layout.run {
                        // Restore bias to 1
                        verticalBias = 1f
                    }
                }

                // Reset the container's size to MATCH_PARENT once expanded
                if (currentId == R.id.scene_streaming_start) {
                    (childContainer.layoutParams as FrameLayout.LayoutParams).apply {
                        width = ConstraintLayout.LayoutParams.MATCH_PARENT
                        height = ConstraintLayout.LayoutParams.MATCH_PARENT

                        childContainer.layoutParams = this
                    }
                }
                // Needed so the reset constraint set takes effect for the next transition.
                motionLayout.rebuildScene()
            }
        })

        // Listener to handle DragViewGroup's drag event
        dragViewGroup.onDragReleaseListener = (object : DragViewGroup.OnDragReleaseListener {
            override fun onDragRelease() {
                // The click listener reads this to rebuild the end scene before expanding.
                hasMoved = true
                // Move DummyView's end constraint to the new location
                motionLayout.getConstraintSet(R.id.scene_streaming_end).run {
                    getConstraint(R.id.fragment_streaming_header_dummy_view).layout.run {
                        // Recompute the bias from the container's current position
                        verticalBias = guessVerticalBias(childContainer.y)
                    }
                }

                motionLayout.rebuildScene()
            }

        })

    }

    /**
     * Used to guess the bias based on the absolute position of childContainer, compared to the screen height
     */
    @Suppress("SameParameterValue")
    private fun guessVerticalBias(y: Float): Float {
        // Divides the container's y by the display height in pixels; a y of 1200 on a 2400px
        // screen gives 0.5.
        return y / resources.displayMetrics.heightPixels
    }

    override fun onModuleLoaded(module: Module) {
        super.onModuleLoaded(module)
        // The module's "contents" JSON is parsed only when no streaming was restored from the
        // bundle.
        if (streaming == null) module.`object`?.getJSONObjectOrEmpty("contents")?.let { json -> streaming = Streaming.createFromJson(json) }

        // On a restore the recreated player is kept; isRestoring is cleared below, so later loads
        // create a new player.
        if (!isRestoring) loadChildStreaming()
        streaming?.let { adapter.submitList(it.items) }

        dismissLoader()
        isRestoring = false
    }

    private fun onModuleActionPerformed(it: ModuleAction) {
        when (it) {
            is ModuleAction.OnModuleSelected -> {
                val frag = childFragment
                // Selections are ignored until a player exists, and for Vimeo until it reports
                // being fully loaded; otherwise the content opens and this player collapses into
                // the card.
                if (frag == null || (frag is VimeoFragment && !frag.isFullyLoaded)) return
                (activity as? MainActivity)?.let { act ->
                    ClickFunctions.clickContent(it.module, act, this@StreamingFragment)
                    manageState(State.COLLAPSED)
                    isFullscreen = false
                }
            }
            is ModuleAction.OnFavoriteSelected -> {
                it.module.getFavorite().apply {
                    // The favorite flag is toggled and shown at once, and toggled back if
                    // sendFavorite reports ERROR.
                    isFavorite = !isFavorite
                    // Redraws the row right away with the flipped flag, before the request result
                    // is known.
                    adapter.notifyItemChanged(it.position)
                    context?.let { c -> sendFavorite(c, FavoriteType.MODULE, it.module, isFavorite) { error ->
                        if (error == ERROR) {
                            isFavorite = !isFavorite
                            adapter.notifyItemChanged(it.position)
                        }
                    } }
                }
            }
        }
    }

    /**
     * Loads the player fragment matching the streaming mode.
     */
    private fun loadChildStreaming() {

        // link and title may be null; YouTube mode passes an empty string to the id parser when
        // the link is null.
        val link = streaming?.link
        val title = module?.title
        when (streaming?.streamingMode) {
            "vimeo" -> performChildTransaction(VimeoFragment.create(link, title))
            "hls" -> performChildTransaction(WowzaFragment.create(link, title, streaming?.titleWaiting))
            "youtube" -> performChildTransaction(YoutubeFragment.create(YouTubeUrlParser.getVideoId(link ?: ""), title))
            else -> {
                // Unknown or missing modes get no player, only a black container; childFragment
                // then stays null, so module selections are ignored.
                childContainer.setBackgroundColor(Color.BLACK)
            }
        }
    }

    private fun performChildTransaction(fragment: ChildStreamingFragment) {
        // replace swaps out any previous player. commitAllowingStateLoss lets the transaction run
        // even after state has been saved.
        childFragmentManager.beginTransaction().replace(R.id.fragment_streaming_child_container, fragment)
                .commitAllowingStateLoss()
        // Set at once, although the transaction itself commits later.
        childFragment = fragment
    }

    private fun manageState(state: State) {
        // A no-op when already in the target state. For example, EXPANDED to FULLSCREEN runs
        // fullscreen, then stores EXPANDED as previousState.
        if (this.state !== state) {
            when (state) {
                State.EXPANDED -> expand()
                State.COLLAPSED -> collapse()
                State.FULLSCREEN -> fullscreen()
            }
            previousState = this.state
            this.state = state
        }
    }

    private fun collapse() {
        (parentFragment as? ModuleFragment)?.minimize()
        view?.background = null

        childContainer.applyCardBackground(elevation = getDimension(R.dimen.floating_view_elevation))

        motionLayout.transitionToState(R.id.scene_streaming_end)
        childFragment?.collapse()
        isFullscreen = false
    }

    private fun expand() {
        (parentFragment as? ModuleFragment)?.restoreScreenSize()
        view?.applyCardBackground(
                getCompatColor(R.color.light_color),
                bottomStart = getDimension(R.dimen.card_corner_radius),
                bottomEnd = getDimension(R.dimen.card_corner_radius)
        )

        childContainer.elevation = 0f
        childContainer.background = null

        motionLayout.transitionToState(R.id.scene_streaming_start)
        childFragment?.expand()
        isFullscreen = true
    }

    private fun fullscreen() {
        // Does not change state itself; manageState, or the restore path in initializeChildView,
        // does that.
        isFullscreen = true
        (childFragment as? OnFullscreenChangedListener)?.fullscreen(true)
        // Dragging is off while fullscreen and is turned back on by leaveFullscreen.
        dragViewGroup.isDragEnabled = false
        dragViewGroup.setBackgroundColor(Color.BLACK)
        motionLayout.transitionToState(R.id.scene_streaming_fullscreen)
    }

    fun enterFullscreen() {
        manageState(State.FULLSCREEN)
    }

    fun leaveFullscreen() {
        (childFragment as? OnFullscreenChangedListener)?.fullscreen(false)
        dragViewGroup.isDragEnabled = true
        dragViewGroup.background = null
        manageState(previousState)
    }

    /**
     * Reports the tracked state, not the isFullscreen field.
     */
    fun isPlayerFullscreen() = state.isFullscreen

    override fun onItemSelected(item: Streaming.Item, position: Int, type: Int) {
        (activity as? MainActivity)?.let { activity ->
            ClickFunctions.loadContent(activity, item.itemType, item.itemId, item.locationId)
            manageState(State.COLLAPSED)
            isFullscreen = false
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.run {
            // The enum state is stored as a Serializable and read back in onCreate.
            putParcelable(STREAMING_KEY, streaming)
            putSerializable(MODULE_KEY, module)
            putSerializable(STATE_KEY, state)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Leaving fullscreen first tells the player fullscreen(false) and moves state back to
        // previousState.
        if (state.isFullscreen) leaveFullscreen()
        super.onDestroy()
    }

    /**
     * Base class for the players; their collapse and expand are called from this fragment's
     * collapse and expand.
     */
    abstract class ChildStreamingFragment : Fragment() {
        abstract fun collapse()
        abstract fun expand()
    }

    /**
     * Players that implement this get fullscreen(true) on entering fullscreen and
     * fullscreen(false) on leaving it.
     */
    interface OnFullscreenChangedListener {
        fun fullscreen(fullscreen: Boolean)
    }

    @Suppress("SameParameterValue")
    private fun interpolate(progress: Float, startValue: Int, endValue: Int): Int = ((startValue * (1 - progress)) + (endValue * progress)).toInt()

    companion object {
        // Bundle keys for the saved module, state and streaming data.
        private const val MODULE_KEY = "module"
        private const val STATE_KEY = "state"
        private const val STREAMING_KEY = "streaming"
    }

}
