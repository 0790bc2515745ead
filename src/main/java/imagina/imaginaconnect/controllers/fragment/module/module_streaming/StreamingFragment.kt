/*
 * Hosts a streaming video player inside a MotionLayout that moves between an expanded view, a
 * collapsed draggable overlay and a fullscreen scene. The module's JSON contents are parsed into a
 * Streaming model, which picks a child player fragment (Vimeo, YouTube or HLS) and fills the list
 * of related items. User actions (tapping the player, the header menu, dragging or selecting
 * items) all go through manageState, which runs the matching MotionLayout transition and tells the
 * child fragment. Transition listeners resize the child container to follow a hidden dummy view
 * and edit the end constraint set so the collapsed overlay stays where it was dropped. The
 * streaming model, module and state are saved across recreation, and page refreshes from
 * MainActivity reload the module from the web service.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_streaming

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import imagina.imaginaconnect.controllers.adapter.content_type.RecyclerContentAdapter
import imagina.imaginaconnect.controllers.fragment.OverlayFragment
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.content_type.Streaming
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.ClickFunctions
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.favorite.FavoriteItem
import imagina.imaginaconnect.ressources.favorite.FavoriteType
import imagina.imaginaconnect.ressources.favorite.getFavoriteDrawableFromState
import imagina.imaginaconnect.ressources.favorite.sendFavorite
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.ui.DragViewGroup
import imagina.imaginaconnect.ressources.ui.ModuleHeaderView
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.adapter.OnItemSelectedListener
import imagina.imaginaconnect.services.MessageReceiver
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment to disclose streaming videos.
 */
class StreamingFragment() : OverlayFragment(), OnItemSelectedListener<Streaming.Item>, MessageReceiver.OnPageRefreshListener {

    /**
     * Current display state, changed only through manageState or restored in onCreate.
     */
    private var state: State = State.EXPANDED
    /**
     * State before the last change; leaveFullscreen returns to it, so entering fullscreen from
     * COLLAPSED goes back to COLLAPSED.
     */
    private var previousState: State = State.EXPANDED
    private var module: Module? = null

    private var streaming: Streaming? = null
    private var childFragment: ChildStreamingFragment? = null

    /**
     * True between onCreate with saved state and the end of the first setupData; it stops the
     * child player from being recreated and lets a restored FULLSCREEN be reapplied.
     */
    private var isRestoring = false
    /**
     * Set when the collapsed overlay has been dragged and released, so the next tap on the player
     * rebuilds the end scene from the dropped position before expanding.
     */
    private var hasMoved = false

    private lateinit var motionLayout: MotionLayout

    private lateinit var childContainer: FrameLayout
    private lateinit var rvAnimations: RecyclerView

    private var callback: AbsFragment.AbsFragmentCallback? = null

    lateinit var headerContainer: ModuleHeaderView
    private lateinit var dragViewGroup: DragViewGroup
    private lateinit var dummyView: View

    /**
     * Only way to supply the module and callback; when the system recreates the fragment through
     * the no-argument constructor, the module comes back from saved state and the callback stays
     * null.
     */
    constructor(module: Module, callback: AbsFragment.AbsFragmentCallback) : this() {
        this.module = module
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STREAMING_KEY)) {
                streaming = savedInstanceState.getParcelable(STREAMING_KEY)
            }
            if (savedInstanceState.containsKey(MODULE_KEY)) {
                // The saved module is rebuilt from its data JSON string; if that string is empty,
                // module keeps the value it already has.
                val moduleState = savedInstanceState.getSerializable(MODULE_KEY) as? Module
                moduleState?.let {
                    if (it.data.isNotEmpty()) {
                        module = Module(JSONObject(it.data))
                    }
                }
            }
            if (savedInstanceState.containsKey(STATE_KEY)) {
                state = savedInstanceState.getSerializable(STATE_KEY) as? State ?: State.EXPANDED
            }
            // Tells onViewCreated and setupData that the child player fragment is restored by the
            // child fragment manager and must not be created again.
            isRestoring = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_streaming_v2, container, false)
    }

    /**
     * Logs the layout of the drag view group and dummy view in a given constraint set, using the
     * helpers below to print readable ids and sizes.
     */
    @Suppress("unused")
    private fun debugConstraintSet(id: Int) {
        val constraintSet = motionLayout.getConstraintSet(id)
        Log.w(StreamingFragment::class.java.simpleName, StringBuilder()
                .append("Debugging constraint set [")
                .append("Constraint id (DragViewGroup) -> ")
                .append(debugConstraintLayout(constraintSet.getConstraint(R.id.fragment_streaming_header_drag_view_group).layout)).append("Constraint id (DummyView) -> ")
                .append(debugConstraintLayout(constraintSet.getConstraint(R.id.fragment_streaming_header_dummy_view).layout))
                .append("]").toString())
    }

    private fun constraintToString(constraint: Int): String {
        // Id 0 is ConstraintSet.PARENT_ID; ids not listed here print as raw numbers.
        return when (constraint) {
            0 -> "Parent"
            R.id.fragment_streaming_border -> "Border"
            R.id.fragment_streaming_child_container -> "ChildContainer"
            R.id.fragment_streaming_header_border -> "HeaderBorder"
            R.id.fragment_streaming_header_container -> "HeaderContainer"
            R.id.fragment_streaming_header_drag_view_group -> "DragViewGroup"
            R.id.fragment_streaming_header_dummy_view -> "DummyView"
            else -> constraint.toString()
        }
    }

    private fun sizeToString(constraint: Int): String {
        // These are the ConstraintSet and LayoutParams size constants (0, -1 and -2); any other
        // value is a size in pixels.
        return when (constraint) {
            ConstraintSet.MATCH_CONSTRAINT -> "Match constraint"
            ViewGroup.LayoutParams.MATCH_PARENT -> "Match parent"
            ConstraintSet.WRAP_CONTENT -> "Wrap content"
            else -> constraint.toString()
        }
    }

    private fun debugConstraintLayout(layout: ConstraintSet.Layout): String {
        return "mHeight=" + sizeToString(layout.mHeight) +
                ", mWidth=" + sizeToString(layout.mWidth) +
                ", topToTop=" + constraintToString(layout.topToTop) +
                ", topToBottom=" + constraintToString(layout.topToBottom) +
                ", startToStart=" + constraintToString(layout.startToStart) +
                ", startToEnd=" + constraintToString(layout.startToEnd) +
                ", endToEnd=" + constraintToString(layout.endToEnd) +
                ", endToStart=" + constraintToString(layout.endToStart) +
                ", bottomToBottom=" + constraintToString(layout.bottomToBottom) +
                ", bottomToTop=" + constraintToString(layout.bottomToTop)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        childContainer = view.findViewById(R.id.fragment_streaming_child_container)
        rvAnimations = view.findViewById(R.id.fragment_streaming_rv_animations)
        headerContainer = view.findViewById(R.id.fragment_streaming_header_container)
        dragViewGroup = view.findViewById(R.id.fragment_streaming_header_drag_view_group)
        motionLayout = view.findViewById(R.id.fragment_streaming_motion_layout)
        dummyView = view.findViewById(R.id.fragment_streaming_header_dummy_view)

        dragViewGroup.horizontalDragEnabled = false

        // The child fragment is looked up again because the fragment manager has already restored
        // it into the container.
        if (isRestoring) {
            childFragment = childFragmentManager.findFragmentById(R.id.fragment_streaming_child_container) as? ChildStreamingFragment
            // manageState would do nothing here because state is already FULLSCREEN, so
            // fullscreen() is called directly to reapply the scene.
            if (state == State.FULLSCREEN) {
                fullscreen()
            }
        }

        initializeListeners()

        setupData()
    }

    private fun initializeListeners() {
        // Tapping the player, whether collapsed or not, expands it; manageState ignores the tap if
        // it is already expanded.
        childContainer.setOnClickListener {
            if (hasMoved) {
                // After a drag, the end scene is changed so the drag group wraps its content and
                // sits at the bias matching the player's current y, for example y 480 on a 1920 px
                // screen gives 0.25.
                val constraint = motionLayout.getConstraintSet(R.id.scene_streaming_end).getConstraint(R.id.fragment_streaming_header_drag_view_group).layout
                constraint.mHeight = ConstraintSet.WRAP_CONTENT
                constraint.verticalBias = guessVerticalBias(childContainer.y)
                motionLayout.rebuildScene()

                // The drag view group takes the child container's current height so it keeps its
                // size while the scene is rebuilt.
                val layoutParams = dragViewGroup.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.height = childContainer.height
                dragViewGroup.layoutParams = layoutParams
            }
            hasMoved = false
            manageState(State.EXPANDED)
        }

        headerContainer.addMenu(R.menu.menu_streaming) { item ->
            when (item.itemId) {
                R.id.menu_streaming_bt_fullscreen -> {
                    // The fullscreen menu button puts the player into the COLLAPSED overlay state,
                    // not FULLSCREEN.
                    manageState(State.COLLAPSED)
                }
            }
            true
        }

        headerContainer.setFavoriteButtonClickListener {
            context?.let {
                module?.getFavorite()?.let { favorite ->
                    favorite.isFavorite = !favorite.isFavorite
                    headerContainer.setFavoriteButtonImageResource(getFavoriteDrawableFromState(favorite.isFavorite))
                    sendFavorite(it, FavoriteType.MODULE, module as FavoriteItem, favorite.isFavorite) { id ->
                        // Result 1 restores the previous favorite state
                        if (id == 1) {
                            favorite.isFavorite = !favorite.isFavorite
                            headerContainer.setFavoriteButtonImageResource(getFavoriteDrawableFromState(favorite.isFavorite))
                        }
                    }
                }
            }
        }

        motionLayout.addTransitionListener(object : TransitionAdapter() {
            private var startMargin = 0
            // The margin reached at the end of a transition; startMargin stays 0, so margins grow
            // from 0 to this value.
            private val endMargin = resources.getDimension(R.dimen.streaming_overlay_margin).toInt()

            override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {
                super.onTransitionTrigger(motionLayout, triggerId, positive, progress)
            }

            override fun onTransitionChange(motionLayout: MotionLayout, startId: Int, endId: Int, progress: Float) {
                super.onTransitionChange(motionLayout, startId, endId, progress)
                // Transitions toward fullscreen leave the child container's size and margins
                // alone.
                if (endId == R.id.scene_streaming_fullscreen) {
                    return
                }

                childContainer.apply {
                    val layoutParams = (childContainer.layoutParams as FrameLayout.LayoutParams).apply {
                        // The child container is a FrameLayout child, so it cannot take
                        // MotionLayout constraints; it copies the animated dummy view's size on
                        // every frame instead.
                        width = dummyView.width
                        height = dummyView.height
                    }

                    // Linear interpolation of the margin, for example progress 0.25 with an end
                    // margin of 32 gives 8 px.
                    interpolate(progress, startMargin, endMargin).let {
                        layoutParams.marginStart = it
                        layoutParams.marginEnd = it
                        layoutParams.bottomMargin = it
                    }

                    this.layoutParams = layoutParams
                }
            }

            override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
                super.onTransitionCompleted(motionLayout, currentId)
                val set = motionLayout.getConstraintSet(R.id.scene_streaming_end)

                // After any completed transition, the end scene is reset so the drag group height
                // is MATCH_CONSTRAINT (0) and the dummy view sits at the bottom (bias 1), until a
                // drag release or tap changes them again.
                set.getConstraint(R.id.fragment_streaming_header_drag_view_group).layout.mHeight = 0
                set.getConstraint(R.id.fragment_streaming_header_dummy_view).layout.verticalBias = 1F

                // Back at the expanded scene, the child container fills its parent again instead
                // of keeping the last copied dummy size.
                if (currentId == R.id.scene_streaming_start) {
                    childContainer.apply {
                        val layoutParams = childContainer.layoutParams as FrameLayout.LayoutParams
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

                        this.layoutParams = layoutParams
                    }
                }

                // Edits to a constraint set take effect only after the scene is rebuilt.
                motionLayout.rebuildScene()
            }
        })

        dragViewGroup.onDragReleaseListener = (object : DragViewGroup.OnDragReleaseListener {
            override fun onDragRelease() {
                hasMoved = true
                // The dummy view's bias in the end scene follows the dropped position, so later
                // collapse transitions end where the user left the player.
                motionLayout.getConstraintSet(R.id.scene_streaming_end).getConstraint(R.id.fragment_streaming_header_dummy_view).layout.verticalBias = guessVerticalBias(childContainer.y)
                motionLayout.rebuildScene()
            }
        })
    }

    /**
     * Turns a y position in pixels into a fraction of the screen height, for example 960 on a 1920
     * px display gives 0.5; it can go above 1 or below 0 if y is outside the screen.
     */
    private fun guessVerticalBias(y: Float): Float {
        val displayMetrics = resources.displayMetrics
        return y / displayMetrics.heightPixels
    }

    /**
     * Called from onViewCreated and, with refreshing true, after a page refresh; it parses the
     * streaming model only when none exists or a refresh is forced.
     */
    private fun setupData(refreshing: Boolean = false) {
        if (streaming == null || refreshing) {
            module?.let {
                it.`object`?.apply {
                    // A missing "contents" object yields an empty JSON object, so createFromJson
                    // still runs.
                    getJSONObjectOrEmpty("contents").let { json ->
                        streaming = Streaming.createFromJson(json)
                    }
                }
            }
        }

        // On restore, the child player already exists, so only a fresh start or a refresh replaces
        // it.
        if (!isRestoring) loadChildStreaming()

        // Populate the list of streaming items
        rvAnimations.adapter = RecyclerContentAdapter(streaming?.items ?: ArrayList()) { it ->
            if (childFragment == null) {
                return@RecyclerContentAdapter
            }
            if (childFragment is VimeoFragment) {
                (childFragment as VimeoFragment).apply {
                    if (!this.isFullyLoaded) {
                        return@RecyclerContentAdapter
                    }
                }
            }

            if (activity is MainActivity) {
                // Opening an item collapses the player to the overlay so the new content can show
                // behind it.
                ClickFunctions.clickContent(it, (activity as MainActivity?), this)
                manageState(State.COLLAPSED)
                isFullscreen = false
            }
        }

        headerContainer.setTitle(module?.title)
        context?.let {
            headerContainer.setSubtitle(Tools.getLabelTypeDetailConnect(it, module?.type))
        }
        headerContainer.setImage(module?.image)
        headerContainer.setLabel(module?.label)

        // The favorite button is shown or hidden only when the module has favorite data; otherwise
        // the header keeps its current button settings.
        module?.getFavorite()?.let { favorite ->
            headerContainer.setFavoriteButtonVisibility(if (favorite.displayFavorite) ModuleHeaderView.Visibility.VISIBLE else ModuleHeaderView.Visibility.GONE)
            headerContainer.setFavoriteButtonImageResource(getFavoriteDrawableFromState(favorite.isFavorite))
        }

        headerContainer.collapse(.6f)
        // Restoring ends here, so later refreshes rebuild the child player normally.
        isRestoring = false
    }

    /**
     * Picks the child player from streamingMode: "vimeo" and "hls" get the link as is, "youtube"
     * gets the video id parsed from the link.
     */
    private fun loadChildStreaming() {
        streaming?.apply {
            val streamingLink = this.link
            val moduleTitle = this@StreamingFragment.module?.title
            val streamingMode = this.streamingMode
            when (streamingMode) {
                "vimeo" -> {
                    performChildTransaction(VimeoFragment.create(streamingLink, moduleTitle))
                    return
                }
                "youtube" -> {
                    // A null link is passed to the parser as an empty string.
                    var code = streamingLink?: ""
                    code = YouTubeUrlParser.getVideoId(code)

                    performChildTransaction(YoutubeFragment.create(code, moduleTitle))
                    return
                }
                "hls" -> {
                    performChildTransaction(WowzaFragment.create(streamingLink, moduleTitle, this.titleWaiting))
                    return
                }
            }
        }

        // Reached only when there is no streaming model or the mode is none of the three above;
        // the container is just painted black and no child player is added.
        childContainer.setBackgroundColor(Color.BLACK)
    }

    private fun performChildTransaction(fragment: ChildStreamingFragment) {
        // The commit allows state loss, so the replacement still runs after the state has been
        // saved, and the field below is set at once although the transaction is applied later.
        childFragmentManager.beginTransaction()
                .replace(R.id.fragment_streaming_child_container, fragment)
                .commitAllowingStateLoss()

        this.childFragment = fragment
    }

    /**
     * Runs the transition for the new state and records the old one; asking for the current state
     * does nothing and leaves previousState unchanged.
     */
    private fun manageState(state: State) {
        if (this.state == state) {
            return
        }

        when (state) {
            State.EXPANDED -> expand()
            State.COLLAPSED -> collapse()
            State.FULLSCREEN -> fullscreen()
        }

        previousState = this.state
        this.state = state
    }

    /**
     * Moves to the end (overlay) scene and tells the child player it is collapsed.
     */
    private fun collapse() {
        motionLayout.transitionToState(R.id.scene_streaming_end)
        childFragment?.collapse()
        isFullscreen = false
    }

    private fun expand() {
        motionLayout.transitionToState(R.id.scene_streaming_start)
        childFragment?.expand()

        isFullscreen = true
    }

    /**
     * The child is told only if it implements OnFullscreenChangedListener; dragging is turned off
     * so the fullscreen player cannot be moved.
     */
    private fun fullscreen() {
        isFullscreen = true
        (childFragment as? OnFullscreenChangedListener)?.fullscreen(true)
        dragViewGroup.isDragEnabled = false
        dragViewGroup.setBackgroundColor(Color.BLACK)
        motionLayout.transitionToState(R.id.scene_streaming_fullscreen)
    }

    /**
     * Goes through manageState so previousState records the state to return to.
     */
    fun enterFullscreen() {
        manageState(State.FULLSCREEN)
    }

    /**
     * Undoes the fullscreen changes before switching back, for example FULLSCREEN entered from
     * EXPANDED returns to EXPANDED and previousState becomes FULLSCREEN.
     */
    fun leaveFullscreen() {
        (childFragment as? OnFullscreenChangedListener)?.fullscreen(false)
        dragViewGroup.isDragEnabled = true
        dragViewGroup.background = null
        manageState(previousState)
    }

    fun isPlayerFullscreen(): Boolean {
        return state.isFullscreen()
    }

    /**
     * Selecting an item loads it by type, id and location and collapses the player, but only when
     * the host is MainActivity.
     */
    override fun onItemSelected(item: Streaming.Item, position: Int, type: Int) {
        (activity as? MainActivity)?.let {
            ClickFunctions.loadContent(it, item.itemType, item.itemId, item.locationId)
            manageState(State.COLLAPSED)
            isFullscreen = false
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These three keys are read back in onCreate.
        outState.putParcelable(STREAMING_KEY, streaming)
        outState.putSerializable(MODULE_KEY, module)
        outState.putSerializable(STATE_KEY, state)

        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Leaving fullscreen first gives the child player its fullscreen(false) call and restores
        // the previous state before the fragment goes away.
        if (state.isFullscreen()) {
            leaveFullscreen()
        }
        super.onDestroy()
    }

    override fun getPageId(): Int {
        // Both page id and refresh interval fall back to -1 when no module is set.
        return module?.id ?: -1
    }

    override val minimumTimeReactualize: Int
        get() = module?.minimumTimeReactualize ?: -1

    /**
     * Fetches the module again and, when the response has success 1 and a result object, replaces
     * the module and rebuilds the data and child player.
     */
    override fun onPageRefresh() {
        module?.let {
            SynchronizationWebServices.getModule(context, it.id.toString(), it.locationId.toString(), null, 1,
                    null, null, null, "0", object: Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    response.body()?.let {
                        try {
                            // A body that is not valid JSON throws and is only printed; network
                            // failures are ignored in onFailure.
                            val obj = JSONObject(it.string())
                            if (obj.optInt("success") == 1) {
                                obj.optJSONObject("result")?.let { result ->
                                    module = Module(result)
                                    setupData(true)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
            })
        }
    }

    /**
     * Registration with MainActivity lasts from attach to detach, so refreshes only reach the
     * fragment while it is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as? MainActivity)?.registerOnPageRefreshListener(this)
    }

    override fun onDetach() {
        super.onDetach()
        (activity as? MainActivity)?.unregisterOnPageRefreshListener(this)
    }

    /**
     * Returns startValue at progress 0 and endValue at progress 1, truncated toward zero.
     */
    private fun interpolate(progress: Float, startValue: Int, endValue: Int): Int {
        return (startValue * (1 - progress) + endValue * progress).toInt()
    }

    companion object {
        private const val STREAMING_KEY = "streaming"
        private const val MODULE_KEY = "module"
        private const val STATE_KEY = "state"
    }

    /**
     * Private display states; only FULLSCREEN has its helper used here.
     */
    private enum class State {
        EXPANDED,
        COLLAPSED,
        FULLSCREEN;

        fun isExpanded(): Boolean {
            return this == EXPANDED
        }

        fun isCollapsed(): Boolean {
            return this == COLLAPSED
        }

        fun isFullscreen(): Boolean {
            return this == FULLSCREEN
        }

    }

    /**
     * Base class for the child players; collapse and expand are called as the overlay changes
     * state.
     */
    abstract class ChildStreamingFragment: Fragment() {
        abstract fun collapse()
        abstract fun expand()
    }

    /**
     * Optional interface a child player implements to hear when the host enters or leaves
     * fullscreen.
     */
    interface OnFullscreenChangedListener {
        fun fullscreen(fullscreen: Boolean)
    }
}
