/*
 * Plays one stream URL with ExoPlayer inside a collapsible MotionLayout card that lives under a
 * StreamingFragment parent. The lifecycle callbacks build the player (onStart above API 23,
 * onResume at or below) and release it at the matching stop or pause. Each release stores the
 * window and position in PlayerSavedState, so the next player seeks back; the same state is kept
 * across recreation through the instance Bundle. A listener on each player drives the UI: the
 * first isPlaying change sets the loading text and attaches the player to the view, STATE_READY
 * sets up the live or seekable controls, and HTTP response-code errors before playback schedule a
 * rebuild. Fullscreen requests go through the parent, which calls fullscreen(Boolean) back to
 * change the system bars and orientation.
 */
package imagina.imaginaconnect.ui.module.streaming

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
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.clip

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class WowzaFragment : StreamingFragment.ChildStreamingFragment(), StreamingFragment.OnFullscreenChangedListener {

    private lateinit var motionLayout: MotionLayout
    private lateinit var playerView: PlayerView
    private lateinit var tvTitle: TextView
    private lateinit var tvTitleWaiting: TextView
    private lateinit var btVolume: ImageButton
    private lateinit var progressBar: ProgressBar

    /**
     * Mirrors the last value the parent pushed through fullscreen(Boolean); the fullscreen button
     * reads it to choose between leaving and entering.
     */
    private var fullscreen = false
    /**
     * Null before the first initializePlayer and after every releasePlayer, so calls made through
     * it with ?. do nothing in between.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Null until the first release or a restore from the Bundle; initializePlayer reads it and
     * onSaveInstanceState writes it.
     */
    private var playerSavedState: PlayerSavedState? = null

    /**
     * Created lazily, only when a retry is needed; releaseScheduler shuts it down, which also
     * drops any pending retry.
     */
    private var scheduler: ScheduledExecutorService? = null

    // Arguments

    private var url: String? = null
    private var title: String? = null
    private var titleWaiting: String? = null

    companion object {
        private const val URL_KEY = "url"
        private const val TITLE_KEY = "title"
        private const val TITLE_WAITING_KEY = "title_waiting"
        private const val SAVED_STATE_KEY = "saved_state"

        /**
         * Any of the three strings may be null; a null url later becomes an empty URI in
         * initializePlayer.
         */
        fun create(url: String?, title: String? = null, titleWaiting: String? = null) =
            WowzaFragment().apply {
                arguments = Bundle().apply {
                    putString(URL_KEY, url)
                    putString(TITLE_KEY, title)
                    putString(TITLE_WAITING_KEY, titleWaiting)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            url = it.getString(URL_KEY, null)
            title = it.getString(TITLE_KEY, null)
            titleWaiting = it.getString(TITLE_WAITING_KEY, null)
        }
        // Only non-null when the fragment is recreated; a null value stored under the key reads
        // back as null.
        savedInstanceState?.let {
            playerSavedState = it.getParcelable(SAVED_STATE_KEY)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_wowza, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        motionLayout = view.findViewById(R.id.fragment_wowza_motion_layout)
        playerView = view.findViewById(R.id.fragment_wowza_player_view)
        tvTitle = view.findViewById(R.id.fragment_wowza_live_title)
        // The volume button comes from the player view's own controller layout, not from the
        // fragment layout.
        btVolume = playerView.findViewById(R.id.exo_mute)
        progressBar = view.findViewById(R.id.fragment_wowza_progress)
        tvTitleWaiting = view.findViewById(R.id.fragment_wowza_live_loading_text)

        tvTitle.text = title
        tvTitleWaiting.text = titleWaiting

        tvTitleWaiting.clip(getDimension(R.dimen.card_corner_radius))
        playerView.clip(getDimension(R.dimen.card_corner_radius))

        playerView.findViewById<ImageButton>(R.id.exo_fullscreen).setOnClickListener {
            // The parent calls fullscreen(Boolean) back, which keeps the flag in step.
            (parentFragment as? StreamingFragment)?.apply {
                if (fullscreen) {
                    leaveFullscreen()
                } else {
                    enterFullscreen()
                }
            }
        }

        // Controls stay off until playback reaches STATE_READY or expand() turns them on.
        playerView.useController = false
        btVolume.setOnClickListener {
            manageVolume()
        }
    }

    override fun fullscreen(fullscreen: Boolean) {
        this.fullscreen = fullscreen
        if (fullscreen) {
            enterFullscreen()
        } else {
            exitFullscreen()
        }
    }

    @Suppress("DEPRECATION")
    private fun enterFullscreen() {
        activity?.apply {
            // Up to API 30 the deprecated systemUiVisibility flags hide the bars; later versions
            // instead let the window draw behind the system bars.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_IMMERSIVE
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            } else {
                window.setDecorFitsSystemWindows(false)
            }
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    @Suppress("DEPRECATION")
    private fun exitFullscreen() {
        activity?.apply {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                // Zero clears every flag that enterFullscreen set.
                window.decorView.systemUiVisibility = 0
            } else {
                window.setDecorFitsSystemWindows(true)
            }
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * The collapsed state hides the controller and keeps it from reappearing on touch until
     * expand() re-enables it.
     */
    override fun collapse() {
        motionLayout.transitionToEnd()
        playerView.hideController()
        playerView.useController = false
    }

    override fun expand() {
        motionLayout.transitionToStart()
        playerView.useController = true
    }

    private fun initializePlayer() {
        // With no attached context nothing is built and the player field keeps its previous value.
        context?.let { context ->
            val exoPlayer = SimpleExoPlayer
                .Builder(context)

            val player = exoPlayer.build().apply {
                val mediaItem = MediaItem.fromUri(url ?: "")
                setMediaItem(mediaItem)
                playWhenReady = true

                addListener(object : Player.Listener {
                    // Each player built here gets a fresh listener, so the loading-text and attach
                    // step runs once per player instance, including after a refresh.
                    private var firstLoad = true
                    override fun onIsPlayingChanged(isPlaying: Boolean) {
                        super.onIsPlayingChanged(isPlaying)
                        if (firstLoad) {
                            firstLoad = false
                            // A first report of true hides the loading text (GONE); a first report
                            // of false keeps it VISIBLE.
                            manageProgress(isPlaying)
                        }
                    }

                    override fun onPlaybackStateChanged(state: Int) {
                        super.onPlaybackStateChanged(state)
                        if (state == Player.STATE_READY) {
                            // Reads the fragment's current player field; if it is null the stream
                            // is treated as not live.
                            setupPlayerViewController(this@WowzaFragment.player?.isCurrentWindowLive ?: false)
                        }
                    }

                    override fun onPlayerError(error: PlaybackException) {
                        super.onPlayerError(error)
                        // Retry later when the stream is not reachable yet
                        if (this@WowzaFragment.player?.isPlaying != true &&
                            error.cause is HttpDataSource.InvalidResponseCodeException
                        ) {
                            // The task runs on the scheduler thread after 10000 ms; refresh itself
                            // hops back to the UI thread.
                            getOrCreateScheduler().schedule({
                                refresh()
                            }, 10000, TimeUnit.MILLISECONDS)
                        }
                    }
                })

                // Only a known window index triggers a seek; otherwise playback starts at the
                // default position.
                playerSavedState?.let {
                    if (it.startWindow != C.INDEX_UNSET) {
                        seekTo(it.startWindow, it.startPosition)
                    }
                }

                prepare()
            }

            this.player = player
        }
    }

    private fun setupPlayerViewController(isLive: Boolean) {
        playerView.useController = true

        playerView.findViewById<View>(R.id.exo_live_indicator).setVisibility(isLive)
        playerView.findViewById<View>(R.id.exo_position).setVisibility(!isLive)
        playerView.findViewById<View>(R.id.exo_progress).setVisibility(!isLive)
        playerView.findViewById<View>(R.id.exo_duration).setVisibility(!isLive)
    }

    /**
     * Both the start and end constraint sets are changed, so the loading text keeps the same
     * visibility whichever state the MotionLayout is in or moves to.
     */
    private fun manageProgress(display: Boolean) {
        val loadingTextVisibility = if (display) View.GONE else View.VISIBLE
        motionLayout.apply {
            getConstraintSet(R.id.start)
                .getConstraint(R.id.fragment_wowza_live_loading_text).propertySet
                .visibility = loadingTextVisibility
            getConstraintSet(R.id.end)
                .getConstraint(R.id.fragment_wowza_live_loading_text).propertySet
                .visibility = loadingTextVisibility
        }

        // The player is attached to the view only from here, so the video surface appears after
        // the first isPlaying change.
        setPlayer()
    }

    private fun setPlayer() {
        // The player is attached while the view does not hold it yet, and always from the UI
        // thread.
        if (playerView.player !== player) {
            // When there is no activity, the comparison is false and the runOnUiThread call does
            // nothing.
            val uiThread = Looper.myLooper() == activity?.mainLooper
            if (uiThread) {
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

    /**
     * Only a volume of exactly 0 counts as muted; any other value is switched to 0 and gets the
     * muted icon.
     */
    private fun manageVolume() {
        if (player?.volume == 0f) {
            player?.volume = 1f
            btVolume.setImageResource(R.drawable.ic_volume_on_white)
        } else {
            player?.volume = 0f
            btVolume.setImageResource(R.drawable.ic_volume_off_white)
        }
    }

    private fun releasePlayer() {
        // With no player both values are null, so the saved state becomes INDEX_UNSET at position
        // 0 and the next player starts from the default position.
        playerSavedState =
            PlayerSavedState.generate(player?.currentWindowIndex, player?.contentPosition)
        player?.release()
        player = null
    }

    /**
     * Releasing first saves the current window and position, so the rebuilt player seeks back to
     * them.
     */
    private fun refresh() {
        activity?.runOnUiThread {
            releasePlayer()
            initializePlayer()
        }
    }

    private fun getOrCreateScheduler() =
        scheduler ?: Executors.newSingleThreadScheduledExecutor().also { scheduler = it }

    private fun releaseScheduler() {
        scheduler?.shutdownNow()
        scheduler = null
    }

    /**
     * Above API 23 the player lives from onStart to onStop; at 23 or below it lives from onResume
     * to onPause. The isInitialized check skips the view when it has not been created.
     */
    override fun onStart() {
        super.onStart()
        if (Build.VERSION.SDK_INT > 23) {
            initializePlayer()
            if (this::playerView.isInitialized) {
                playerView.onResume()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT <= 23) {
            initializePlayer()
            if (this::playerView.isInitialized) {
                playerView.onResume()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The scheduler is shut down here and in onStop on every API level, so no retry fires
        // while the fragment is in the background.
        releaseScheduler()
        if (Build.VERSION.SDK_INT <= 23) {
            if (this::playerView.isInitialized) {
                playerView.onPause()
            }
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        releaseScheduler()
        if (Build.VERSION.SDK_INT > 23) {
            if (this::playerView.isInitialized) {
                playerView.onPause()
            }
            releasePlayer()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the state from the most recent release, which may be null if no player has been
        // released yet.
        outState.putParcelable(SAVED_STATE_KEY, playerSavedState)
        super.onSaveInstanceState(outState)
    }

    /**
     * Parcelled by hand: writeToParcel and CREATOR must keep the same field order, an Int followed
     * by a Long.
     */
    private data class PlayerSavedState(
        val startWindow: Int = C.INDEX_UNSET,
        val startPosition: Long = 0L
    ) :
        Parcelable {

        companion object {
            /**
             * Maps a missing player's null values to INDEX_UNSET and 0, which initializePlayer
             * treats as nothing to seek to.
             */
            fun generate(startWindow: Int?, startPosition: Long?) =
                PlayerSavedState(startWindow ?: C.INDEX_UNSET, startPosition ?: 0L)

            @JvmField
            val CREATOR = object : Parcelable.Creator<PlayerSavedState> {
                override fun createFromParcel(parcel: Parcel) = PlayerSavedState(
                    startWindow = parcel.readInt(),
                    startPosition = parcel.readLong()
                )

                override fun newArray(size: Int) = arrayOfNulls<PlayerSavedState>(size)
            }
        }

        /**
         * No file descriptors are written, so the content flags are zero.
         */
        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(startWindow)
            parcel.writeLong(startPosition)
        }
    }

}
