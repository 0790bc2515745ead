/*
 * Plays a video full-window, either a Vimeo video named by the extras or a direct URL, with close
 * and fullscreen buttons. Once localization has loaded, onLocalizationRepositoryLoaded reads the
 * extras, configures VimeoPlayerView and wires up the buttons. setFullscreen then toggles between
 * immersive landscape and normal portrait, tracked by isFullscreen.
 */
package imagina.imaginaconnect.controllers

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.localization.LocalizationActivity
import imagina.imaginaconnect.ressources.ui.VimeoPlayerView

class VimeoPlayerActivity : LocalizationActivity(
    R.layout.activity_vimeo_player
) {

    companion object {
        const val EXTRA_VIDEO_URL = "video_url"
        const val EXTRA_IS_VIMEO = "is_vimeo"
        const val EXTRA_AUTOPLAY = "autoplay"
    }

    /**********************************
     * PROPERTIES
     **********************************/

    private var isFullscreen = false
    private lateinit var btFullscreen: ImageView

    /**********************************
     * METHODS
     **********************************/

    // *** *** Overridden methods *** ***

    override fun onLocalizationRepositoryLoaded() {
        val vimeoPlayerView: VimeoPlayerView = findViewById(R.id.activity_vimeo_player_view)

        // Both flags default to false when the extras are missing.
        val isVimeo = intent.getBooleanExtra(EXTRA_IS_VIMEO, false)
        val autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false)
        var videoUrl: String? = intent.getStringExtra(EXTRA_VIDEO_URL)

        // Without a URL nothing is loaded, but the background and buttons are still set up.
        if (videoUrl != null) {
            // For Vimeo, the extra is treated as a video id and appended to the Vimeo player path,
            // and autoplay removes the need for a user gesture. Other URLs never require a
            // gesture.
            if (isVimeo) {
                vimeoPlayerView.setMediaPlaybackRequireGesture(!autoplay)
                vimeoPlayerView.autoplay = autoplay
                videoUrl = "https://player.vimeo.com/video/" + videoUrl
            } else {
                vimeoPlayerView.setMediaPlaybackRequireGesture(false)
            }

            vimeoPlayerView.loadVideo(videoUrl, isVimeo)
        }

        vimeoPlayerView.setBackgroundColor(Color.BLACK)

        val btClose: ImageView = findViewById(R.id.activity_vimeo_player_close)
        btClose.setOnClickListener { finish() }

        btFullscreen = findViewById(R.id.activity_vimeo_player_fullscreen)
        btFullscreen.setOnClickListener { setFullscreen() }
    }

    /**********************************
     * INTERNAL METHODS
     **********************************/

    /**
     * Set fullscreen.
     */
    private fun setFullscreen() {
        // The flag flips after the change, so it describes the mode that was just applied.
        if (!isFullscreen) {
            requestFullscreen()
        } else {
            leaveFullscreen()
        }

        isFullscreen = !isFullscreen
    }

    /**
     * Resquest fullscreen.
     */
    private fun requestFullscreen() {
        // Hides the status bar; the sticky immersive flag lets a swipe reveal it briefly without
        // leaving fullscreen.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)

        requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        btFullscreen.setImageResource(R.drawable.ic_fullscreen)
    }

    /**
     * Leave fullscreen.
     */
    private fun leaveFullscreen() {
        // Clears the fullscreen flags so the system bars show again.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_VISIBLE

        requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        btFullscreen.setImageResource(R.drawable.ic_fullscreen_2)
    }

}
