/*
 * Plays a locally stored audio or video file with ExoPlayer. The file named from the "url" extra
 * is read from private storage, copied by Tools.createTempFile into a temporary file, and that
 * file's absolute path is played. Setup runs in onLocalizationRepositoryLoaded; onStart and onStop
 * resume and pause playback, and onDestroy releases the player and deletes the temporary file. A
 * button toggles fullscreen, and its flag survives activity recreation through the saved instance
 * state.
 */
package imagina.imaginaconnect.controllers;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageButton;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.classes.URLImageView;
import imagina.imaginaconnect.ressources.localization.LocalizationActivity;

import java.io.File;
import java.io.IOException;

public class PlayerActivity extends LocalizationActivity {

    // Extras and special fields
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_IMAGE = "image";
    /**
     * Prefix passed to Tools.createTempFile for naming the temporary copy.
     */
    private static final String FILE_NAME = "temp_file_";
    /**
     * Bundle key for the fullscreen flag in onSaveInstanceState and onCreate.
     */
    private static final String FULLSCREEN_STATE = "state_fullscreen";

    // UI references
    private ImageButton btClose;
    private ImageButton btFullscreen;

    /**
     * Null until onLocalizationRepositoryLoaded runs, which is why onStart checks it before use.
     */
    ExoPlayer player;

    // Fullscreen State
    private boolean fullscreen = false;

    // Temporary file for playing multimedia files
    private File tempFile;

    public PlayerActivity() {
        super(R.layout.activity_player);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get fullscreen_state
        if (savedInstanceState != null) {
            // Restoring the flag keeps the next button press going the opposite way from the mode
            // chosen before recreation.
            fullscreen = savedInstanceState.getBoolean(FULLSCREEN_STATE, fullscreen);
        }
    }

    @Override
    protected void onLocalizationRepositoryLoaded() {
        // Initialize UI references
        initialize();

        // Set on click listener
        onClickListener();

        // Initialize extras
        String url = getIntent().getStringExtra(EXTRA_URL);
        String type = getIntent().getStringExtra(EXTRA_TYPE);

        // Get file as a file path
        try {
            // On IOException tempFile stays null and url keeps the raw extra value, which then
            // becomes the media URI.
            tempFile = Tools.createTempFile(openFileInput(Tools.guessFileName(url)), FILE_NAME, type);
            url = tempFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Play file
        player = new SimpleExoPlayer.Builder(this).build();

        // Set multimedia item
        MediaItem mediaItem = MediaItem.fromUri(url);
        // The media item is added before prepare() so the player has something to load.
        player.addMediaItem(mediaItem);

        // Autoplay
        player.setPlayWhenReady(true);

        // Initialize player
        player.prepare();

        // Set player
        PlayerView playerView = findViewById(R.id.playerView);
        playerView.setPlayer(player);

        // Set image
        if (type != null && type.equals("audios")) {
            // Get image url
            String image = getIntent().getStringExtra(EXTRA_IMAGE);

            // Build image view
            URLImageView imageView = new URLImageView(this);
            // Only items of type "audios" get the image extra shown over the player, with the
            // controls made visible.
            imageView.setImageUrl(image);

            // Put image to player
            playerView.getOverlayFrameLayout().addView(imageView);

            // Show the controls
            playerView.showController();
        }
    }

    /**
     * Method to initialize UI references
     */
    public void initialize() {
        // Initialize UI references
        btClose = findViewById(R.id.exo_close);
        // Both ids must exist in the layout, since onClickListener sets listeners on these views
        // without null checks.
        btFullscreen = findViewById(R.id.exo_fullscreen);
    }

    /**
     * Method to set listeners
     */
    public void onClickListener() {
        // Close button
        btClose.setOnClickListener(view -> {
            finish();
        });

        // Fullscreen button
        btFullscreen.setOnClickListener(view -> {
            fullscreen();
        });
    }

    private void fullscreen() {
        Log.w("PlayerActDebug", "Going fullscreen... " + fullscreen);

        // false means the screen is currently normal, so this branch hides the system bars and
        // switches to landscape.
        if (!fullscreen) {
            // Set full screen flags
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                // Up to API 30 the legacy system UI flags are used; newer versions use the window
                // insets controller.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                getWindow().setDecorFitsSystemWindows(false);
                if (getWindow().getInsetsController() != null)
                    getWindow().getInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            }

            // Set landscape orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // Set full screen flags
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else {
                getWindow().setDecorFitsSystemWindows(true);
                if (getWindow().getInsetsController() != null)
                    getWindow().getInsetsController().show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            }

            // Set portrait orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Flipped only after the window changes, so the flag records the mode now on screen, which
        // is the value saved and restored.
        fullscreen = !fullscreen;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save fullscreen state
        outState.putBoolean(FULLSCREEN_STATE, fullscreen);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resume playing
        if (player != null) {
            // Resumes playback when the activity becomes visible again after onStop paused it.
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pause playing
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onDestroy() {
        // Stop playing
        player.stop();
        // stop() comes before release() so playback ends before the player's resources are freed.
        player.release();

        // Delete temporary file
        if (tempFile != null) {
            // Removes the copy made in onLocalizationRepositoryLoaded; it is null when copying
            // failed.
            tempFile.delete();
        }

        super.onDestroy();
    }
}
