/*
 * Shows a titled YouTube player inside a motion layout that collapses and expands with its
 * streaming parent. create() packs url and title into the arguments, onCreate reads them back, and
 * onViewCreated binds the views, embeds a YouTubePlayerSupportFragment and starts its
 * initialization with this fragment as listener. Once initialization succeeds, the player is kept
 * and loads the url, and collapse and expand then drive both the layout transition and the
 * player's chrome style.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_streaming

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.motion.widget.MotionLayout

import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment

import imagina.imaginaconnect.R

class YoutubeFragment : StreamingFragment.ChildStreamingFragment(), YouTubePlayer.OnInitializedListener {

    private var title: String? = null

    private var url: String? = null

    private lateinit var motionLayout: MotionLayout
    private lateinit var tvTitle: TextView

    private var youtubePlayer: YouTubePlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            url = getString(URL_KEY)
            title = getString(TITLE_KEY)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_youtube, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        motionLayout = view.findViewById(R.id.fragment_youtube_motion_layout)

        tvTitle = view.findViewById(R.id.fragment_youtube_live_title)
        tvTitle.text = title

        // Drops any player from a previous view, so collapse and expand only restyle the player
        // that the new initialization hands back.
        youtubePlayer = null
        val youtubePlayerSupportFragment = YouTubePlayerSupportFragment.newInstance()
        // Replacing rather than adding keeps a single player fragment in the container when the
        // view is recreated; commitAllowingStateLoss avoids an exception if state was already
        // saved.
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_youtube_container, youtubePlayerSupportFragment)
            .commitAllowingStateLoss()

        youtubePlayerSupportFragment.initialize(activity!!.getString(R.string.google_maps_key), this)
    }

    /**
     * Before initialization succeeds youtubePlayer is null, so collapse and expand only run the
     * layout transition.
     */
    override fun collapse() {
        motionLayout.transitionToEnd()
        youtubePlayer?.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS)
    }

    override fun expand() {
        motionLayout.transitionToStart()
        youtubePlayer?.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT)
    }

    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider?,
        youtubePlayer: YouTubePlayer,
        wasRestored: Boolean
    ) {
        this.youtubePlayer = youtubePlayer
        // Hiding the fullscreen button keeps the video within this layout; a null url loads
        // nothing and leaves the player empty.
        youtubePlayer.setShowFullscreenButton(false)
        url?.let { youtubePlayer.loadVideo(it) }
    }

    override fun onInitializationFailure(
        provider: YouTubePlayer.Provider?,
        youTubeInitializationResult: YouTubeInitializationResult?
    ) {
    }

    companion object {

        private const val URL_KEY = "url"
        private const val TITLE_KEY = "title"

        fun create(url: String?, title: String?): YoutubeFragment =
            YoutubeFragment().apply {
                arguments = Bundle().apply {
                    putString(URL_KEY, url)
                    putString(TITLE_KEY, title)
                }
            }
    }
}
