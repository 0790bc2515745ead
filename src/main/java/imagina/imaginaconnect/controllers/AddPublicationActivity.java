/*
 * Runs a screen for writing a timeline post made of text plus at most one attachment: a photo, a
 * map position, a local video, or a YouTube or Vimeo link. onCreate only keeps the saved bundle
 * and starts Mapbox; views are bound and intent extras are read later, in
 * onLocalizationRepositoryLoaded, which may open a picker straight away depending on EXTRA_ACTION.
 * A single State field is the shared hub: manageState sets it and redraws visibility and button
 * looks from it, and sendTimelinePublication reads it to choose which SynchronizationWebServices
 * request to send. Picked media comes back through the IntentPickerHelper listener methods, and
 * granted permissions re-run the launcher that asked for them. A successful server reply finishes
 * the screen with RESULT_OK.
 */
package imagina.imaginaconnect.controllers;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import imagina.imaginaconnect.PermissionsKt;
import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.models.webservices.VimeoUploadApiImpl;
import imagina.imaginaconnect.ressources.ExtensionsKt;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;
import imagina.imaginaconnect.ressources.localization.LocalizationActivity;
import imagina.imaginaconnect.ressources.ui.VimeoPlayerView;
import imagina.imaginaconnect.ressources.utils.IntentPickerHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddPublicationActivity extends LocalizationActivity implements OnMapReadyCallback,
        IntentPickerHelper.OnBitmapSelectedListener, IntentPickerHelper.OnVideoSelectedListener {
    /**
     * Request codes passed to the permission requests; onRequestPermissionsResult maps each one
     * back to the method that asked, so each value must stay distinct.
     */
    private static final int REQUEST_CODE_GALLERY = 0;
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_RECORD_VIDEO = 2;
    private static final int REQUEST_CODE_PICK_VIDEO = 3;

    /**
     * Intent extra keys read in onLocalizationRepositoryLoaded; a missing number falls back to 0
     * and a missing action to ACTION_NONE.
     */
    public static final String EXTRA_USER_TITLE = "user_title";
    public static final String EXTRA_USER_PHOTO = "user_photo";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";
    public static final String EXTRA_TIMELINE_ID = "timeline_id";
    public static final String EXTRA_LOCATION_ID = "location_id";

    /**
     * Boolean extras that show or hide the three attachment buttons in initialize; each defaults
     * to true, so an absent extra leaves its button visible.
     */
    public static final String EXTRA_DISPLAY_PHOTO_ACTION = "display_photo_action";
    public static final String EXTRA_DISPLAY_POSITION_ACTION = "display_position_action";
    public static final String EXTRA_DISPLAY_VIDEO_ACTION = "display_video_action";

    /**
     * Values accepted under EXTRA_ACTION, choosing what opens as soon as the screen is ready; any
     * other value is ignored like ACTION_NONE.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_PICTURE = 1;
    public static final int ACTION_POSITION = 2;
    public static final int ACTION_VIDEO = 3;

    /**
     * NOTHING means empty text and no attachment, ONLY_PUBLICATION means text alone, and each
     * other value names the one attachment being shown; the publish button is disabled only in
     * NOTHING.
     */
    private enum State {
        NOTHING, ONLY_PUBLICATION, PICTURE, POSITION, VIDEO, YOUTUBE, VIMEO
    }

    // Views
    private ImaginaCircularButton btPublish;
    private EditText etPublication;
    private TextView tvUser;
    private CircleSmartImageView ivUser;
    private Button btPicture;
    private Button btGeoposition;
    private Button btVideo;
    private FrameLayout ivVideoController;
    private VideoView videoView;
    private ImageView ivPhoto;
    private RelativeLayout rlContent;
    private Button btDeletePhotoOrMap;
    private MapView mapView;
    private FrameLayout videoFragmentContainer;

    // Vimeo player
    private VimeoPlayerView vimeoPlayerView;

    // Helpers
    private final YoutubePlayerManager youtubePlayerManager = new YoutubePlayerManager();
    /**
     * Both player managers are created with the activity, but they only get their views or
     * fragment container inside initialize.
     */
    private final VimeoPlayerManager vimeoPlayerManager = new VimeoPlayerManager();
    private final IntentPickerHelper intentPickerHelper = new IntentPickerHelper(this);

    // Values
    private String userPhoto;
    private String userTitle;
    /**
     * These hold the last picked attachment and are not cleared when the state changes, so the
     * state alone decides which of them is displayed and sent.
     */
    private Bitmap selectedBitmap;
    private Uri videoUri;
    /**
     * youtubeUrl keeps the full URL typed by the user, while vimeoUrl keeps only the numeric id
     * produced by VimeoPlayerManager.getVideoId.
     */
    private String youtubeUrl;
    private String vimeoUrl;
    /**
     * Kept because the map view is created in initialize, after onCreate has returned; it is set
     * to null once the map has consumed it.
     */
    private Bundle savedInstanceState;
    /**
     * Filled from the intent extras with 0 as default, then used both for the map marker in
     * onMapReady and for the position request.
     */
    private Double latitude;
    private Double longitude;
    private int timelineId = 0;
    private State state = State.NOTHING;
    private int locationId;

    // Callbacks
    private final Function0<Unit> onFailureCallback = () -> {
        showUnresolvableActivityError();
        return Unit.INSTANCE;
    };

    // Others
    private boolean isMapLoaded = false;

    /* --------------------------- */
    /* ---------- LIFECYCLE -------- */
    /* --------------------------- */

    public AddPublicationActivity() {
        super(R.layout.activity_add_publication, false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        // Mapbox must be initialized with the access token before any MapView is inflated, which
        // happens later in initialize through setContentView.
        Mapbox.getInstance(this, getString(R.string.access_token_map));
    }

    @Override
    protected void onLocalizationRepositoryLoaded() {
        initialize();
        intentPickerHelper.setOnBitmapSelectedListener(this);
        intentPickerHelper.setOnVideoSelectedListener(this);
        userPhoto = getIntent().getStringExtra(EXTRA_USER_PHOTO);
        userTitle = getIntent().getStringExtra(EXTRA_USER_TITLE);

        customPage();

        onClickListener();

        // Coordinates and ids are read before the action switch, so a POSITION action already has
        // them when the map style loads.
        locationId = getIntent().getIntExtra(EXTRA_LOCATION_ID, 0);
        latitude = getIntent().getDoubleExtra(EXTRA_LATITUDE, 0);
        longitude = getIntent().getDoubleExtra(EXTRA_LONGITUDE, 0);
        timelineId = getIntent().getIntExtra(EXTRA_TIMELINE_ID, 0);
        int action = getIntent().getIntExtra(EXTRA_ACTION, ACTION_NONE);

        // ACTION_PICTURE and ACTION_VIDEO only open a choice dialog, so the state changes later
        // when media arrives; ACTION_POSITION switches to the map at once.
        switch (action) {
            case ACTION_NONE:
                break;
            case ACTION_PICTURE:
                showPhoto();
                break;
            case ACTION_POSITION:
                manageState(State.POSITION);
                break;
            case ACTION_VIDEO:
                showVideoDialog();
                break;
            default:
                break;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar()
                    .setTitle(getResources().getText(R.string.adding_publication));
        }
    }

    /**
     * Binds every view, attaches the YouTube fragment once, gives the Vimeo manager its view, and
     * creates the MapView with the bundle saved in onCreate.
     */
    public void initialize() {

        setContentView(R.layout.activity_add_publication);
        ivUser = findViewById(R.id.ivUserPublication);
        tvUser = findViewById(R.id.tvUserPublication);
        etPublication = findViewById(R.id.etPublication);
        btPicture = findViewById(R.id.btTakePicturePublication);
        btGeoposition = findViewById(R.id.btAddGeopositionPublication);
        btPublish = findViewById(R.id.btPublishPublication);
        btDeletePhotoOrMap = findViewById(R.id.btDeletePhotoOrMap);
        ivPhoto = findViewById(R.id.ivPhotoPublication);
        mapView = findViewById(R.id.mapPublication);
        videoView = findViewById(R.id.add_publication_video_view);
        rlContent = findViewById(R.id.add_publication_content_container);
        btVideo = findViewById(R.id.add_publication_bt_take_video);
        ivVideoController = findViewById(R.id.add_publication_video_controller);

        videoFragmentContainer = findViewById(R.id.add_publication_youtube_fragment_container);
        vimeoPlayerView = findViewById(R.id.add_publication_vimeo_player);

        // Place the video surface above the window's other surfaces
        videoView.setZOrderMediaOverlay(true);

        // Manage player lifecycle
        youtubePlayerManager.addFragment(this);
        vimeoPlayerManager.setVimeoPlayerView(vimeoPlayerView);

        // MapView.onCreate has to run before the forwarded onStart, onResume and other lifecycle
        // calls; the bundle is dropped right after it is consumed.
        mapView.onCreate(savedInstanceState);
        savedInstanceState = null;

        // Manage buttons visibility
        ExtensionsKt.setVisibility(btGeoposition, getIntent().getBooleanExtra(EXTRA_DISPLAY_POSITION_ACTION, true));
        ExtensionsKt.setVisibility(btPicture, getIntent().getBooleanExtra(EXTRA_DISPLAY_PHOTO_ACTION, true));
        ExtensionsKt.setVisibility(btVideo, getIntent().getBooleanExtra(EXTRA_DISPLAY_VIDEO_ACTION, true));
    }

    /**
     * The map stays hidden until the POSITION state makes it visible.
     */
    public void customPage() {
        ivUser.setImageUrl(userPhoto);
        tvUser.setText(userTitle);
        mapView.setVisibility(View.INVISIBLE);
    }

    public void onClickListener() {
        // Closes the soft keyboard whenever the text field loses focus.
        etPublication.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus)
                Tools.closeKeyboard(this, v);
        });
        etPublication.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text only toggles between NOTHING and ONLY_PUBLICATION; with an attachment
                // shown, typing never changes the state. Example: typing "a" in NOTHING enables
                // publishing, and deleting it goes back to NOTHING.
                if (etPublication.getText().toString().isEmpty()) {
                    if (state == State.ONLY_PUBLICATION) {
                        manageState(State.NOTHING);
                    }
                } else {
                    if (state == State.NOTHING) {
                        manageState(State.ONLY_PUBLICATION);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Removing the attachment falls back to ONLY_PUBLICATION if text remains, otherwise to
        // NOTHING; matches("") is true only for an empty string. The stored bitmap, URI or URL is
        // kept but no longer used.
        btDeletePhotoOrMap.setOnClickListener(v -> {
            if (etPublication.getText().toString().matches("")) {
                manageState(State.NOTHING);
            } else {
                manageState(State.ONLY_PUBLICATION);
            }
        });
        btPicture.setOnClickListener(view -> showPhoto());
        btGeoposition.setOnClickListener(view -> manageState(State.POSITION));
        btVideo.setOnClickListener(view -> showVideoDialog());
        btPublish.setOnClickListener(view -> sendTimelinePublication());
        // A tap on the overlay is forwarded to the video view only while a local video is shown,
        // reusing its play and pause toggle.
        ivVideoController.setOnClickListener(v -> {
            if (this.state == State.VIDEO) {
                videoView.performClick();
            }
        });
        // Each tap toggles between playing and paused.
        videoView.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        });
        // Fills the view and crops the video instead of letting it letterbox.
        videoView.setOnPreparedListener(mp -> mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING));
        // Hides the overlay as soon as the first frame renders; returning true marks that info
        // event as handled.
        videoView.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                ivVideoController.setVisibility(View.GONE);
                return true;
            }
            return false;
        });
    }

    /**
     * Shows a small dialog with two choices; each one launches its picker and then closes the
     * dialog.
     */
    public void showPhoto() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_picture_profil);
        dialog.setTitle(getResources().getText(R.string.photos));

        dialog.findViewById(R.id.btTakePicture).setOnClickListener(v -> {
            takePicture();
            dialog.dismiss();
        });

        dialog.findViewById(R.id.btPickPicture).setOnClickListener(v -> {
            pickPicture();
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * The item index follows the order of the string list: 0 library, 1 recording, 2 YouTube, 3
     * Vimeo. Any change to that list order must also change the switch.
     */
    private void showVideoDialog() {
        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                .setCancelable(true)
                .setItems(getStringArray(R.string.choose_video_from_library,
                        R.string.take_video,
                        R.string.add_video_from_youtube,
                        R.string.add_vimeo_video
                ), (dialog, which) -> {
                    switch (which) {
                        case 0: // Pick video
                            pickVideo();
                            break;
                        case 1: // Take video
                            recordVideo();
                            break;
                        case 2: // Add youtube
                            chooseYoutubeVideo();
                            break;
                        case 3: // Add Vimeo
                            chooseVimeoVideo();
                            break;
                    }
                }).show();

    }

    /**
     * Shown through onFailureCallback when no activity can handle a picker intent.
     */
    private void showUnresolvableActivityError() {
        Toast.makeText(
                this,
                R.string.unsupported_action,
                Toast.LENGTH_LONG
        ).show();
    }

    /**
     * Every launcher follows the same pattern: without permission it only sends the request, and
     * onRequestPermissionsResult calls this method again, which then finds the permission granted
     * and launches. Recording uses the camera permission.
     */
    private void recordVideo() {
        if (!PermissionsKt.isCameraPermissionEnabled(this)) {
            PermissionsKt.requestCameraPermission(this, REQUEST_CODE_RECORD_VIDEO);
        } else {
            intentPickerHelper.launchVideoCapture(onFailureCallback);
        }
    }

    /**
     * Picking from the library needs the storage permission and uses its own request code, so the
     * grant comes back to this method.
     */
    private void pickVideo() {
        if (!PermissionsKt.isStoragePermissionEnabled(this)) {
            PermissionsKt.requestStoragePermission(this, REQUEST_CODE_PICK_VIDEO);
        } else {
            intentPickerHelper.launchVideoGallery(onFailureCallback);
        }
    }

    /**
     * Shares the camera permission with recordVideo but uses a different request code, so the
     * grant resumes the right action.
     */
    private void takePicture() {
        if (!PermissionsKt.isCameraPermissionEnabled(this)) {
            PermissionsKt.requestCameraPermission(this, REQUEST_CODE_CAMERA);
        } else {
            intentPickerHelper.launchCamera(onFailureCallback);
        }
    }

    /**
     * Shares the storage permission with pickVideo, told apart again by its request code.
     */
    private void pickPicture() {
        if (!PermissionsKt.isStoragePermissionEnabled(this)) {
            PermissionsKt.requestStoragePermission(this, REQUEST_CODE_GALLERY);
        } else {
            intentPickerHelper.launchGallery(onFailureCallback);
        }
    }

    /**
     * The positive button is fetched after the dialog is shown, because AlertDialog creates its
     * buttons only then. Replacing its click listener stops the automatic dismiss, so a bad URL
     * keeps the dialog open with an error.
     */
    private void chooseYoutubeVideo() {
        View dialogView = inflateDialogView(R.string.enter_youtube_url, R.string.publication_youtube_hint);

        AlertDialog dialog = generateVideoDialog(dialogView, R.string.add_video_from_youtube);
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(v -> {
            EditText editText = dialogView.findViewById(R.id.dialog_add_video_url);
            String url = editText.getText().toString();
            // Validation only checks the URL prefix, either the watch page or the short youtu.be
            // form; the id itself is extracted later by regex.
            if (youtubePlayerManager.isValidUrl(url)) {
                dialog.dismiss();
                this.youtubeUrl = url;
                manageState(State.YOUTUBE);
            } else {
                editText.setError(editText.getResources().getString(R.string.wrong_field_format));
            }
        });
    }

    private void chooseVimeoVideo() {
        View dialogView = inflateDialogView(R.string.enter_vimeo_url, R.string.publication_vimeo_hint);

        AlertDialog dialog = generateVideoDialog(dialogView, R.string.add_video_from_vimeo);
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(v -> {
            EditText editText = dialogView.findViewById(R.id.dialog_add_video_url);
            String url = editText.getText().toString();
            if (vimeoPlayerManager.isValidUrl(url)) {
                dialog.dismiss();
                this.vimeoUrl = vimeoPlayerManager.getVideoId(url);
                manageState(State.VIMEO);
            } else {
                editText.setError(editText.getResources().getString(R.string.wrong_field_format));
            }
        });
    }

    /**
     * Inflated with a null root because the AlertDialog provides the parent; the title and hint
     * differ between the YouTube and Vimeo dialogs.
     */
    private View inflateDialogView(@StringRes int title, @StringRes int hintId) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_video, null, false);
        TextView titleView = view.findViewById(R.id.dialog_add_video_title);
        titleView.setText(title);
        EditText editText = view.findViewById(R.id.dialog_add_video_url);
        editText.setHint(hintId);
        return view;
    }

    /**
     * The positive button gets a null listener here so callers can attach their own after show(),
     * which returns the dialog that is already displayed.
     */
    private AlertDialog generateVideoDialog(View view, @StringRes int title) {
        return new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.submit, null)
                .show();
    }

    /**
     * Every container starts at GONE and only the one for the new state becomes VISIBLE, so
     * switching from one attachment to another hides the previous one. The button looks and the
     * publish button's enabled state are then recomputed from the same state.
     */
    private void manageState(State state) {
        this.state = state;

        int photoVisibleState = View.GONE;
        int mapVisibleState = View.GONE;
        int videoVisibleState = View.GONE;
        int rlContentVisibleState = View.GONE;
        int youtubeVisibleState = View.GONE;
        int vimeoVisibleState = View.GONE;

        switch (state) {
            case NOTHING:
                btDeletePhotoOrMap.setVisibility(View.GONE);
                break;
            case ONLY_PUBLICATION:
                break;
            case PICTURE:
                btDeletePhotoOrMap.setVisibility(View.VISIBLE);
                ivPhoto.setImageBitmap(selectedBitmap);
                photoVisibleState = View.VISIBLE;
                rlContentVisibleState = View.VISIBLE;
                break;
            case POSITION:
                btDeletePhotoOrMap.setVisibility(View.VISIBLE);
                mapVisibleState = View.VISIBLE;
                rlContentVisibleState = View.VISIBLE;

                // The map is requested only on the first entry into POSITION; later entries just
                // show the already styled map, whose marker sits at the coordinates from the
                // extras.
                if (!isMapLoaded) {
                    isMapLoaded = true;
                    mapView.getMapAsync(this);
                }
                break;
            case VIDEO:
                btDeletePhotoOrMap.setVisibility(View.VISIBLE);
                videoVisibleState = View.VISIBLE;
                rlContentVisibleState = View.VISIBLE;
                // The video is reloaded on each entry into VIDEO, so a newly picked URI replaces
                // the previous one.
                videoView.setVideoURI(videoUri); // Load the selected video into the video view
                break;
            case YOUTUBE:
                btDeletePhotoOrMap.setVisibility(View.VISIBLE);
                youtubeVisibleState = View.VISIBLE;
                rlContentVisibleState = View.VISIBLE;
                youtubePlayerManager.loadVideo(youtubeUrl);
                break;
            case VIMEO:
                btDeletePhotoOrMap.setVisibility(View.VISIBLE);
                vimeoVisibleState = View.VISIBLE;
                rlContentVisibleState = View.VISIBLE;
                // Builds the embeddable player URL from the stored numeric id.
                vimeoPlayerManager.loadVideo("https://player.vimeo.com/video/" + vimeoUrl);
                break;
            default:
                break;
        }
        ivPhoto.setVisibility(photoVisibleState);
        mapView.setVisibility(mapVisibleState);
        videoView.setVisibility(videoVisibleState);
        rlContent.setVisibility(rlContentVisibleState);
        videoFragmentContainer.setVisibility(youtubeVisibleState);
        vimeoPlayerView.setVisibility(vimeoVisibleState);
        ivVideoController.setVisibility(videoVisibleState);

        // Local, YouTube and Vimeo videos share one video button, which is highlighted for any of
        // the three.
        boolean videoSelected = state == State.VIDEO || state == State.YOUTUBE || state == State.VIMEO;

        updateVideoButton(videoSelected);
        updatePictureButton(state == State.PICTURE);
        updatePositionButton(state == State.POSITION);
        // Publishing is allowed in every state except NOTHING.
        updateSendButton(state != State.NOTHING);
    }


    /**
     * A selected button gets the filled film icon with a blue tint; otherwise it gets the outline
     * icon with the timeline tint.
     */
    private void updateVideoButton(boolean selected) {
        if (selected) {
            btVideo.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorBlueMedium)));
            btVideo.setBackgroundResource(R.drawable.ic_film_fill);
        } else {
            btVideo.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorTimelineButton)));
            btVideo.setBackgroundResource(R.drawable.ic_film);
        }
    }

    private void updatePictureButton(boolean selected) {
        if (selected) {
            btPicture.setBackgroundResource(R.drawable.button_icon_take_picture_selected);
        } else {
            btPicture.setBackgroundResource(R.drawable.button_icon_take_picture);
        }
    }

    private void updatePositionButton(boolean selected) {
        if (selected) {
            btGeoposition.setBackgroundResource(R.drawable.button_icon_geoposition_selected);
        } else {
            btGeoposition.setBackgroundResource(R.drawable.icon_distance);
        }
    }

    /**
     * A disabled button is drawn at half opacity.
     */
    private void updateSendButton(boolean enable) {
        btPublish.setAlpha(enable ? 1f : .5f);
        btPublish.setEnabled(enable);
    }

    /* --------------------------- */
    /* ---------- REQUEST -------- */
    /* --------------------------- */

    public void sendTimelinePublication() {

        // Each request's callback stops this animation again, whether the request succeeds or
        // fails.
        btPublish.startAnimation();
        String publication = etPublication.getText().toString();

        // The state picks the request; every one of them carries the timeline id, the location id
        // and the text, which may be empty for an attachment.
        switch (state) {
            case ONLY_PUBLICATION:
                SynchronizationWebServices.sendTimelinePublication(
                        this,
                        timelineId,
                        locationId,
                        publication,
                        new TimelineCallback()
                );
                break;
            case PICTURE:
                SynchronizationWebServices.sendTimelinePhoto(
                        this,
                        timelineId,
                        locationId,
                        selectedBitmap,
                        publication,
                        new TimelineCallback()
                );
                break;
            case POSITION:
                SynchronizationWebServices.sendTimelinePosition(
                        this,
                        timelineId,
                        locationId,
                        latitude,
                        longitude,
                        publication,
                        new TimelineCallback()
                );
                break;
            case VIDEO:
                // A local video is uploaded first. The timeline request goes out only when the
                // upload reports success with a non-null id, and that id is then sent the same way
                // as a linked Vimeo video. A failed upload stops the button's animation so the user
                // can retry.
                VimeoUploadApiImpl.INSTANCE.postVideo(this, videoUri, (uploadSuccess, videoId) -> {
                    if (uploadSuccess && videoId != null) {
                        SynchronizationWebServices.sendTimelineVideo(
                                this,
                                timelineId,
                                locationId,
                                publication,
                                videoId,
                                new TimelineCallback()
                        );
                    } else {
                        btPublish.resetAnimation();
                    }
                    return Unit.INSTANCE;
                });
                break;
            case YOUTUBE:
                // Sends the extracted 11-character id rather than the URL; this is null if the
                // regex found no id.
                SynchronizationWebServices.sendTimelineYoutubeVideo(
                        this,
                        timelineId,
                        locationId,
                        publication,
                        youtubePlayerManager.getVideoId(youtubeUrl),
                        new TimelineCallback()
                );
                break;
            case VIMEO:
                // A linked Vimeo video is sent through the same call as an uploaded one, using the
                // stored numeric id.
                SynchronizationWebServices.sendTimelineVideo(
                        this,
                        timelineId,
                        locationId,
                        publication,
                        vimeoUrl,
                        new TimelineCallback()
                );
                break;
            default:
                break;
        }
    }

    // CALLBACK WEBSERVICES
    private class TimelineCallback implements Callback<ResponseBody> {

        /**
         * The body is parsed as JSON; only "success" equal to 1 closes the screen with RESULT_OK.
         * Any other value keeps the screen open, and a missing key or unreadable body throws into
         * the catch. The finally block stops the button animation on every path.
         */
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                if (response.body() != null) {
                    JSONObject object = new JSONObject(response.body().string());

                    if (object.getInt("success") == 1) {
                        etPublication.clearFocus();
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            } finally {
                btPublish.resetAnimation();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Network failures only stop the animation, so the user can press publish again.
            btPublish.resetAnimation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Results are handed to the picker helper, which is registered to report picks back
        // through onBitmapSelected and onVideoSelected.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        try {
            intentPickerHelper.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBitmapSelected(Bitmap bitmap) {
        // The field is set before manageState, because the PICTURE branch reads it to fill the
        // image view.
        selectedBitmap = bitmap;
        manageState(State.PICTURE);
    }

    @Override
    public void onVideoSelected(Uri videoPath) {
        // Set before manageState, because the VIDEO branch loads this URI into the video view.
        videoUri = videoPath;
        manageState(State.VIDEO);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow leaves with RESULT_CANCELED, so the caller can tell this apart
            // from a published post.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        // Gestures are disabled, so the map works as a fixed preview of the shared position.
        mapboxMap.getUiSettings().setAllGesturesEnabled(false);
        mapboxMap.setStyle(new Style.Builder().fromUrl(
                getString(R.string.map_style_url)
        ), style -> {
            // LatLng takes latitude first, while Point.fromLngLat takes longitude first; the two
            // calls list the same values in opposite order on purpose.
            LatLng location = new LatLng(latitude, longitude);
            List<Feature> positionFeatureList = new ArrayList<>();
            positionFeatureList.add(Feature.fromGeometry(Point.fromLngLat(longitude, latitude)));

            // Add the source of the map
            style.addImage("mMarker", getDrawable(R.drawable.ic_marker_google_map_0));
            // The image, source and layer are linked by the ids "mMarker" and "mSource", so
            // renaming one of them requires renaming its uses too.
            style.addSource(new GeoJsonSource("mSource", FeatureCollection.fromFeatures(positionFeatureList)));

            // Add custom symbol to the map
            style.addLayer(new SymbolLayer("mLayer", "mSource").withProperties(
                    PropertyFactory.iconImage("mMarker"),
                    PropertyFactory.iconIgnorePlacement(true),
                    PropertyFactory.iconAllowOverlap(true),
                    PropertyFactory.iconSize(1f)));

            // Update camera
            mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
        });
    }

    /**
     * An interrupted request delivers empty arrays, which is why the length is checked before
     * reading the first result.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers an empty result array
        boolean permissionGranted = grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        // Only the first result is checked, since each request asks for a single permission. On a
        // grant the method that asked is called again and now launches; a denial does nothing.
        if (permissionGranted) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                takePicture();
            } else if (requestCode == REQUEST_CODE_GALLERY) {
                pickPicture();
            } else if (requestCode == REQUEST_CODE_RECORD_VIDEO) {
                recordVideo();
            } else if (requestCode == REQUEST_CODE_PICK_VIDEO) {
                pickVideo();
            }
        }
    }

    /* ------------------------------------ */
    /* ---------- YOUTUBE METHODS ---------- */
    /* ------------------------------------ */

    private static class YoutubePlayerManager implements YouTubePlayer.OnInitializedListener {
        private static final String VIDEO_ID_REGEX = "(?:youtube(?:-nocookie)?\\.com/(?:[^/\\n\\s]+/\\S+/|(?:v|e(?:mbed)?)/|\\S*?[?&]v=)|youtu\\.be/)([a-zA-Z0-9_-]{11})";
        private final Pattern videoIdPattern = Pattern.compile(VIDEO_ID_REGEX, Pattern.CASE_INSENSITIVE);

        /**
         * The fragment is created together with the manager and attached only once, by
         * addFragment.
         */
        private final YouTubePlayerSupportFragment youTubePlayerSupportFragment = YouTubePlayerSupportFragment.newInstance();
        private YouTubePlayer youTubePlayer;
        private boolean isAdded = false;

        /**
         * The isAdded guard keeps a second call from adding the fragment again; the player is
         * initialized with the key from R.string.google_maps_key, and commitAllowingStateLoss lets
         * the commit go through after the state has been saved.
         */
        public void addFragment(AppCompatActivity activity) {
            if (!isAdded) {
                activity.getSupportFragmentManager().beginTransaction().add(R.id.add_publication_youtube_fragment_container, youTubePlayerSupportFragment).commitAllowingStateLoss();
                youTubePlayerSupportFragment.initialize(activity.getString(R.string.google_maps_key), this);
                isAdded = true;
            }
        }

        /**
         * cueVideo loads the video without playing it. Nothing happens before initialization
         * succeeds or when the URL yields no id.
         */
        public void loadVideo(String youtubeUrl) {
            String videoId = getVideoId(youtubeUrl);
            if (youTubePlayer != null && videoId != null) {
                youTubePlayer.cueVideo(videoId);
            }
        }

        /**
         * Accepts only the https watch page and the youtu.be short link by prefix; the id is not
         * checked here.
         */
        public boolean isValidUrl(String url) {
            return url != null && !url.isEmpty() && (
                    url.startsWith("https://www.youtube.com/watch?") ||
                            url.startsWith("https://youtu.be/")
            );
        }

        /**
         * Returns the first id match, or null for a null, empty or non-matching URL.
         */
        private String getVideoId(String youtubeUrl) {
            if (youtubeUrl != null && !youtubeUrl.isEmpty()) {
                Matcher matcher = videoIdPattern.matcher(youtubeUrl);
                if (matcher.find()) {
                    return matcher.group(1);
                }
            }
            return null;
        }

        public boolean isAdded() {
            return isAdded;
        }

        /* ---------------------------------- */
        /* ---------- YOUTUBE IMPL ---------- */
        /* ---------------------------------- */

        @Override
        public void onInitializationSuccess(
                YouTubePlayer.Provider provider,
                YouTubePlayer youTubePlayer,
                boolean wasRestored
        ) {
            // The player is kept only after a successful initialization, with its fullscreen
            // button hidden.
            youTubePlayer.setShowFullscreenButton(false);
            this.youTubePlayer = youTubePlayer;
        }

        /**
         * After a failure the player stays null, so loadVideo does nothing.
         */
        @Override
        public void onInitializationFailure(
                YouTubePlayer.Provider provider,
                YouTubeInitializationResult youTubeInitializationResult
        ) {

        }
    }

    private static class VimeoPlayerManager {
        private static final String VIDEO_ID_REGEX = "/\\d+/?";
        private final Pattern videoIdPattern = Pattern.compile(VIDEO_ID_REGEX);

        private VimeoPlayerView vimeoPlayerView;

        /**
         * Must be called before loadVideo; initialize does this right after the views are bound.
         */
        public void setVimeoPlayerView(VimeoPlayerView vimeoPlayerView) {
            this.vimeoPlayerView = vimeoPlayerView;
        }

        public void loadVideo(String vimeoUrl) {
            vimeoPlayerView.loadVideo(vimeoUrl);
        }

        /**
         * Accepts only the public page prefix or the player embed prefix; the id is extracted
         * separately by getVideoId.
         */
        public boolean isValidUrl(String url) {
            return url != null && !url.isEmpty() && (
                    url.startsWith("https://vimeo.com/") ||
                            url.startsWith("https://player.vimeo.com/video/")
            );
        }

        /**
         * Strips the leading and trailing slash from the match, so both "/123" and "/123/" give
         * "123"; returns null when there is no match.
         */
        public String getVideoId(String vimeoUrl) {
            if (vimeoUrl != null && !vimeoUrl.isEmpty()) {
                Matcher matcher = videoIdPattern.matcher(vimeoUrl);
                if (matcher.find()) {
                    String value = matcher.group();
                    if (value.startsWith("/")) {
                        value = value.substring(1);
                    }
                    if (value.endsWith("/")) {
                        value = value.substring(0, value.length() - 1);
                    }
                    return value;
                }
            }
            return null;
        }
    }

    /* ------------------------------- */
    /* ---------- LIFECYCLE ---------- */
    /* ------------------------------- */

    @Override
    protected void onStart() {
        // Mapbox needs every activity lifecycle step forwarded to the MapView so it can start,
        // pause, stop and release its rendering resources.
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the map state in the bundle that onCreate later keeps and initialize passes to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }
}
