/*
 * Plays a stream URL in ExoPlayer inside a parent StreamingFragment, and builds and tears down the
 * player along with the lifecycle. On API above 23 the player is built in onStart and released in
 * onStop; on 23 and below this happens in onResume and onPause. Each release records the window
 * and position in PlayerSavedState, and the next initializePlayer seeks back to them;
 * onSaveInstanceState also keeps that state across recreation. The first isPlaying change attaches
 * the player to the view and sets the loading text in both MotionLayout constraint sets. An HTTP
 * response-code error before playback schedules a rebuild 10 seconds later on a single-thread
 * scheduler.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_streaming

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.HttpDataSource
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.setVisibility
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class WowzaFragment: StreamingFragment.ChildStreamingFragment(), StreamingFragment.OnFullscreenChangedListener {

    companion object {
        private const val URL_KEY = "url"
        private const val TITLE_KEY = "title"
        private const val TITLE_WAITING_KEY = "title_waiting"

        private const val SAVED_STATE_KEY = "saved_state"

        /**
         * A null url is stored as is, and initializePlayer then falls back to an empty URI string.
         */
        fun create(url: String?, title: String? = null, titleWaiting: String? = null): WowzaFragment {
            return WowzaFragment().apply {
                arguments = Bundle().apply {
                    putString(URL_KEY, url)
                    putString(TITLE_KEY, title)
                    putString(TITLE_WAITING_KEY, titleWaiting)
                }
            }
        }
    }

    //Views
    private lateinit var motionLayout: MotionLayout
    private lateinit var playerView: PlayerView
    private lateinit var tvTitle: TextView
    private lateinit var tvTitleWaiting: TextView
    private lateinit var btVolume: ImageButton
    private lateinit var progressBar: ProgressBar


    //Player
    private var url: String? = null
    private var title: String? = null
    private var titleWaiting: String? = null
    /**
     * Only fullscreen(Boolean) sets this, when the parent calls back. The fullscreen button reads
     * it to choose between entering and leaving.
     */
    private var fullscreen: Boolean = false
    private var player: SimpleExoPlayer? = null
    /**
     * Created lazily on the first retry and shut down in both onPause and onStop, so a pending
     * retry is dropped once the fragment leaves the foreground.
     */
    private var scheduler: ScheduledExecutorService? = null

    //Saved state
    private var playerSavedState: PlayerSavedState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            url = bundle.getString(URL_KEY, null)
            title = bundle.getString(TITLE_KEY, null)
            titleWaiting = bundle.getString(TITLE_WAITING_KEY, null)
        }
        savedInstanceState?.let { bundle ->
            playerSavedState = bundle.getParcelable(SAVED_STATE_KEY)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_wowza, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.motionLayout = view.findViewById(R.id.fragment_wowza_motion_layout)
        this.playerView = view.findViewById(R.id.fragment_wowza_player_view)
        this.tvTitle = view.findViewById(R.id.fragment_wowza_live_title)
        // The mute button is looked up inside playerView, not the root view, because it belongs to
        // the player's controller layout.
        this.btVolume = playerView.findViewById(R.id.exo_mute)
        this.progressBar = view.findViewById(R.id.fragment_wowza_progress)
        this.tvTitleWaiting = view.findViewById(R.id.fragment_wowza_live_loading_text)
        tvTitle.text = title
        tvTitleWaiting.text = titleWaiting
        playerView.findViewById<ImageButton>(R.id.exo_fullscreen).setOnClickListener {
            (parentFragment as? StreamingFragment)?.let { parent ->
                // The parent calls fullscreen(Boolean) back, which keeps the flag in step.
                if (fullscreen) parent.leaveFullscreen() else parent.enterFullscreen()
            }
        }
        // The controller stays off until the player reaches STATE_READY; setupPlayerViewController
        // then turns it on.
        playerView.useController = false
        this.btVolume.setOnClickListener { manageVolume() }
    }

    override fun fullscreen(fullscreen: Boolean) {
        this.fullscreen = fullscreen
        if (fullscreen) enterFullscreen() else exitFullscreen()
    }

    private fun enterFullscreen() {
        activity?.run {
            // On API 30 and below this uses the system UI visibility flags to hide the status and
            // navigation bars. Above 30 it only lets the window content lay out behind the system
            // bars.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R) {
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            } else {
                window.setDecorFitsSystemWindows(false);
            }
            // Landscape is forced here, and exitFullscreen forces portrait rather than restoring
            // the earlier orientation.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    private fun exitFullscreen() {
        activity?.run {
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            } else {
                window.setDecorFitsSystemWindows(true);
            }
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun collapse() {
        // Collapsing moves to the end constraint set and turns the controller off; expand goes
        // back to the start set and turns it on.
        motionLayout.transitionToEnd()
        playerView.hideController()
        playerView.useController = false
    }

    override fun expand() {
        motionLayout.transitionToStart()
        playerView.useController = true
    }

    private fun initializePlayer() {
        // Does nothing while the fragment has no context. Each call builds a new player, so the
        // callers release the previous one first.
        context?.let {context ->
            player = SimpleExoPlayer.Builder(context).build().apply {
                setMediaItem(MediaItem.fromUri(url ?: ""))
                playWhenReady = true
                addListener(object: Player.Listener {

                    // The flag lives in the listener, so each new player gets its own. After a
                    // refresh the loading text is therefore set again on the next first isPlaying
                    // change.
                    private var firstLoad = true

                    override fun onIsPlayingChanged(isPlaying: Boolean) {
                        if(firstLoad) {
                            firstLoad = false
                            // For example, the first change to true sets the loading text to GONE
                            // and attaches the player; a first change to false leaves the text
                            // VISIBLE.
                            manageProgress(isPlaying)
                        }
                    }

                    override fun onPlaybackStateChanged(playbackState: Int) {
                        if(playbackState == Player.STATE_READY) {
                            // A live window shows the live indicator and hides position, progress
                            // bar and duration; a non-live window shows the reverse.
                            setupPlayerViewController(player?.isCurrentWindowLive ?: false)
                        }
                    }

                    override fun onPlayerError(error: PlaybackException) {
                        // Only errors before playback starts, whose cause is an invalid HTTP
                        // response code, schedule a retry. Any other error leaves the player
                        // stopped.
                        if(player?.isPlaying != true) {
                            val cause = error.cause
                            if(cause is HttpDataSource.InvalidResponseCodeException) {
                                // The task runs on the scheduler thread; refresh moves the rebuild
                                // onto the UI thread.
                                getOrCreateScheduler().schedule(
                                    { refresh() },
                                    10000,
                                    TimeUnit.MILLISECONDS)
                            }
                        }

                    }
                })
                playerSavedState?.let { savedState ->
                    if (savedState.startWindow != C.INDEX_UNSET) {
                        val startWindow: Int = savedState.startWindow
                        val startPosition: Long = savedState.startPosition
                        seekTo(startWindow, startPosition)
                    }
                }
                // prepare comes after the seek, so loading starts at the restored position.
                prepare()
            }
        }
    }

    private fun setupPlayerViewController(isLive: Boolean) {
        playerView.useController = true
        playerView.findViewById<View>(R.id.exo_live_indicator).setVisibility(isLive)
        playerView.findViewById<View>(R.id.exo_position).setVisibility(!isLive)
        playerView.findViewById<View>(R.id.exo_progress).setVisibility(!isLive)
        playerView.findViewById<View>(R.id.exo_duration).setVisibility(!isLive)
    }

    private fun manageProgress(isPlaying: Boolean) {
        val visibility = if(isPlaying) View.GONE else View.VISIBLE
        // Both the start and end constraint sets are changed, so the same visibility applies
        // whichever MotionLayout state is active.
        this.motionLayout
            .getConstraintSet(R.id.start)
            .getConstraint(R.id.fragment_wowza_live_loading_text)
            .propertySet
            .visibility = visibility
        this.motionLayout
            .getConstraintSet(R.id.end)
            .getConstraint(R.id.fragment_wowza_live_loading_text)
            .propertySet
            .visibility = visibility
        setPlayer()
    }

    private fun setPlayer() {
        // Attaches the player only if the view does not hold it yet.
        if(playerView.player !== player) {
            // Listener callbacks may arrive off the main thread, so the view is updated directly
            // only when already on the main looper and is posted to the UI thread otherwise.
            if(Looper.myLooper() == activity?.mainLooper) {
                playerView.player = player
                playerView.showController()
            } else {
                activity?.runOnUiThread {
                    playerView.player = player
                    playerView.showController()
                }
            }
        }
    }

    private fun manageVolume() {
        // Toggles between mute and full volume. Any volume other than exactly 0 counts as on and
        // gets muted.
        if(player?.volume == 0f) {
            player?.volume = 1f
            btVolume.setImageResource(R.drawable.ic_volume_on_white)
        } else {
            player?.volume = 0f
            btVolume.setImageResource(R.drawable.ic_volume_off_white)
        }
    }

    private fun releasePlayer() {
        // The state is captured before release. With no player, both values fall back to
        // INDEX_UNSET and 0, which initializePlayer treats as no saved position.
        playerSavedState = PlayerSavedState.generate(player?.currentWindowIndex, player?.contentPosition)
        player?.release()
        player = null
    }

    private fun refresh() {
        // If the fragment has no activity, nothing is rebuilt.
        activity?.runOnUiThread {
            releasePlayer()
            initializePlayer()
        }
    }

    private fun getOrCreateScheduler(): ScheduledExecutorService {
        var scheduler = this.scheduler
        if(scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor()
            this.scheduler = scheduler
        }
        return scheduler
    }

    private fun releaseScheduler() {
        // shutdownNow also cancels a retry that is still waiting.
        scheduler?.shutdownNow()
        this.scheduler = null
    }

    override fun onStart() {
        super.onStart()
        // API above 23 pairs onStart with onStop, and 23 and below pairs onResume with onPause, so
        // each player is built and released exactly once per cycle.
        if (Build.VERSION.SDK_INT > 23) {
            initializePlayer()
            // The guard covers a start before onViewCreated has assigned playerView.
            if (::playerView.isInitialized) {
                playerView.onResume()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT <= 23) {
            initializePlayer()
            if (::playerView.isInitialized) {
                playerView.onResume()
            }
        }
    }


    override fun onPause() {
        super.onPause()
        // The scheduler is shut down here for every API level, not just 23 and below.
        releaseScheduler()
        if (Build.VERSION.SDK_INT <= 23) {
            if (::playerView.isInitialized) {
                playerView.onPause()
            }
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        releaseScheduler()
        if (Build.VERSION.SDK_INT > 23) {
            if (::playerView.isInitialized) {
                playerView.onPause()
            }
            releasePlayer()
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the state from the latest releasePlayer; this is null if no release has happened
        // since creation.
        outState.putParcelable(SAVED_STATE_KEY, playerSavedState)
        super.onSaveInstanceState(outState)
    }


    /**
     * writeToParcel and createFromParcel must keep the same field order, an Int followed by a
     * Long, or a restored state reads the wrong values.
     */
    private data class PlayerSavedState(
        val startWindow: Int = C.INDEX_UNSET,
        val startPosition: Long = 0L
    ): Parcelable {
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(startWindow)
            parcel.writeLong(startPosition)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<PlayerSavedState> {
                override fun createFromParcel(parcel: Parcel): PlayerSavedState {
                    return PlayerSavedState(parcel.readInt(), parcel.readLong())
                }

                override fun newArray(size: Int): Array<PlayerSavedState?> {
                    return arrayOfNulls(size)
                }
            }

            /**
             * Turns the nullable values from a possibly missing player into defaults, INDEX_UNSET
             * and 0.
             */
            fun generate(startWindow: Int?, startPosition: Long?): PlayerSavedState {
                return PlayerSavedState(
                    startWindow ?: C.INDEX_UNSET,
                    startPosition ?: 0L
                )
            }
        }
    }
}
