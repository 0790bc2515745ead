/*
 * Plays a YouTube video full-screen-capable in a fragment once an API key has been fetched.
 * onCreate reads the video extra into videoUrl, then asks GCPApiKeyProvider for a key; only a
 * Success result leads to launchYoutubePlayer, which swaps in the player fragment and initializes
 * it with this activity as listener. On successful initialization the stored videoUrl is loaded,
 * and the player's fullscreen toggles drive fullscreen(), which hides or shows the system bars and
 * locks orientation.
 */
package imagina.imaginaconnect.controllers

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowInsets
import androidx.appcompat.app.AppCompatActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.GCPApiKeyProvider
import imagina.imaginaconnect.ressources.GCPApiKeyResult

class YoutubeActivity : AppCompatActivity(), YouTubePlayer.OnInitializedListener {

    companion object {
        /**
         * Intent extra key callers use to pass the video; if absent, videoUrl stays null.
         */
        const val EXTRA_VIDEO_URL = "imagina.imaginaconnect.controllers.YoutubeActivity.VIDEO_URL"
    }

    /**
     * Set once in onCreate and read later in onInitializationSuccess, so it must be filled before
     * the player initializes.
     */
    private var videoUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube)
        supportActionBar?.hide()
        intent?.extras?.let {
            videoUrl = it.getString(EXTRA_VIDEO_URL)
        }
        // Any result other than Success is ignored: no player fragment is added and nothing is
        // shown to the user.
        GCPApiKeyProvider.getGCPApiKey { result ->
            if (result is GCPApiKeyResult.Success) {
                launchYoutubePlayer(result.key)
            }
        }
    }

    private fun launchYoutubePlayer(apiKey: String) {
        Log.w("YoutubeVideo", "Launch Fragment")
        val youtubePlayerFragment = YouTubePlayerSupportFragment.newInstance()
        // commitAllowingStateLoss lets the transaction go through even if the key arrives after
        // the activity state was saved, where a plain commit would throw.
        supportFragmentManager.beginTransaction().replace(R.id.activity_youtube_container, youtubePlayerFragment).commitAllowingStateLoss()
        // Initialization reports back through onInitializationSuccess or onInitializationFailure
        // on this activity.
        youtubePlayerFragment.initialize(apiKey, this)
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, youtubePlayer: YouTubePlayer, wasRestored: Boolean) {
        // The extra is passed to loadVideo exactly as received; nothing here parses it.
        youtubePlayer.loadVideo(videoUrl)
        youtubePlayer.setOnFullscreenListener { isFullscreen ->
            fullscreen(isFullscreen)
        }
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider?, result: YouTubeInitializationResult?) {
        Log.w("YoutubeVideo", "onInitializationFailure -> $result")
    }

    private fun fullscreen(fullscreen: Boolean) {
        when (fullscreen) {
            true -> {
                // API 30 and below use the systemUiVisibility flags. Later versions use
                // setDecorFitsSystemWindows and the insets controller instead.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_IMMERSIVE
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN)
                } else {
                    window.setDecorFitsSystemWindows(false)
                    window.insetsController?.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                }
                // Entering fullscreen forces landscape.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
            false -> {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                    // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every flag set when entering
                    // fullscreen.
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                } else {
                    window.setDecorFitsSystemWindows(true)
                    window.insetsController?.show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                }
                // Leaving fullscreen always pins portrait, not whatever orientation was in effect
                // before.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }
}
