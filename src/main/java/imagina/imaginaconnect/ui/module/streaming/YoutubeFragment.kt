/*
 * Shows a YouTube video under a title inside a card whose layout a MotionLayout collapses or
 * expands. The video value and title arrive as fragment arguments packed by create and read back
 * in onCreate. onViewCreated rounds the container, places a fresh YouTubePlayerSupportFragment in
 * it, asks GCPApiKeyProvider for a key and, on Success only, initializes that player fragment with
 * this fragment as listener. onInitializationSuccess keeps the player, loads the video and
 * attaches listeners that only log. collapse and expand may run before a player exists, so they
 * restyle it only when one has been stored.
 */
package imagina.imaginaconnect.ui.module.streaming

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.GCPApiKeyProvider
import imagina.imaginaconnect.ressources.GCPApiKeyResult
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.clip

class YoutubeFragment :
    StreamingFragment.ChildStreamingFragment(), YouTubePlayer.OnInitializedListener {

    private lateinit var tvTitle: TextView
    private lateinit var motionLayout: MotionLayout

    /**
     * Read from the arguments in onCreate; null when the key is absent or no arguments were set.
     */
    private var title: String? = null
    private var url: String? = null

    /**
     * Set only in onInitializationSuccess and cleared in onViewCreated, so it is null whenever no
     * player is ready for the current view.
     */
    private var youtubePlayer: YouTubePlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments, as when the fragment is not built through create, both title and url
        // stay null.
        arguments?.let {
            url = it.getString(URL_KEY)
            title = it.getString(TITLE_KEY)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_youtube, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        motionLayout = view.findViewById(R.id.fragment_youtube_motion_layout)
        tvTitle = view.findViewById(R.id.fragment_youtube_live_title)

        view.findViewById<View>(R.id.fragment_youtube_container).clip(
            radius = getDimension(R.dimen.card_corner_radius)
        )

        tvTitle.setText(this@YoutubeFragment.title)

        // Each new view embeds a new player fragment, so a player kept from an earlier view is
        // dropped until the new one reports success.
        youtubePlayer = null
        val youtubeFragment = YouTubePlayerSupportFragment.newInstance()

        // replace leaves one player fragment in the container; commitAllowingStateLoss commits
        // without throwing when the state has already been saved.
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_youtube_container, youtubeFragment)
            .commitAllowingStateLoss()

        // Only a Success result starts player initialization; any other result leaves the player
        // uninitialized and youtubePlayer null.
        GCPApiKeyProvider.getGCPApiKey {
            when (it) {
                is GCPApiKeyResult.Success ->
                    youtubeFragment.initialize(it.key, this@YoutubeFragment)
                else -> {}
            }
        }
    }

    /**
     * Moves the motion scene to its end state and hides the player controls, if a player is ready.
     */
    override fun collapse() {
        motionLayout.transitionToEnd()
        youtubePlayer?.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS)
    }

    /**
     * Returns the motion scene to its start state and restores the default player controls, if a
     * player is ready.
     */
    override fun expand() {
        motionLayout.transitionToStart()
        youtubePlayer?.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT)
    }

    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider?,
        youtubePlayer: YouTubePlayer,
        wasRestored: Boolean
    ) {
        // Stored so that collapse and expand can change the player style later.
        this.youtubePlayer = youtubePlayer
        youtubePlayer.setShowFullscreenButton(false)
        // The url value is handed to loadVideo as the video ID; when it is null the player is
        // initialized but nothing is loaded.
        url?.let {
            youtubePlayer.loadVideo(it)
        }

        // These listeners only write each state change to the log and change no state here.
        youtubePlayer.setPlayerStateChangeListener(object : YouTubePlayer.PlayerStateChangeListener {
            override fun onLoading() {
                log("Player state -> onLoading")
            }

            override fun onLoaded(videoId: String?) {
                log("Player state -> onLoaded (p0=$videoId)")
            }

            override fun onAdStarted() {
                log("Player state -> onAdStarted")
            }

            override fun onVideoStarted() {
                log("Player state -> onVideoStarted")
            }

            override fun onVideoEnded() {
                log("Player state -> onVideoEnded")
            }

            override fun onError(reason: YouTubePlayer.ErrorReason?) {
                log("Player state -> onError (reason=$reason)")
            }
        })

        youtubePlayer.setPlaybackEventListener(object : YouTubePlayer.PlaybackEventListener {
            override fun onPlaying() {
                log("Playback event -> onPlaying")
            }

            override fun onPaused() {
                log("Playback event -> onPaused")
            }

            override fun onStopped() {
                log("Playback event -> onStopped")
            }

            override fun onBuffering(isBuffering: Boolean) {
                log("Playback event -> onBuffering (p0=$isBuffering)")
            }

            override fun onSeekTo(newPositionMillis: Int) {
                log("Playback event -> onSeekTo (p0=$newPositionMillis)")
            }
        })
    }

    /**
     * Logs at warning level under the tag "YoutubeDebug".
     */
    private fun log(msg: String) {
        Log.w("YoutubeDebug", msg)
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider?, result: YouTubeInitializationResult?) {

    }

    companion object {
        private const val URL_KEY = "url"
        private const val TITLE_KEY = "title"

        /**
         * Packs both values into the arguments Bundle, which Android keeps across fragment
         * recreation, so onCreate can read them back.
         */
        fun create(url: String?, title: String?) =
            YoutubeFragment().apply {
                arguments = Bundle().apply {
                    putString(URL_KEY, url)
                    putString(TITLE_KEY, title)
                }
            }
    }
}
