/*
 * Bottom-sheet form for composing a timeline post: plain text, or text with one attachment, which
 * is a picture, a video (local file, YouTube link or Vimeo link) or a map position. Inner manager
 * objects open the pickers and report back through onPictureSelected, onVideoUploaded or
 * onMapLoaded. Each of these calls manageState to switch publicationType, and that value decides
 * which picker icons stay enabled, whether publish is enabled and which preview views show. The
 * managers register their activity-result launchers while the fragment is being constructed, so
 * they must stay property initializers. On success, sendPublication posts an empty fragment result
 * under TIMELINE_PUBLICATION_SUCCESS and dismisses the sheet.
 */
package imagina.imaginaconnect.ui.module.timeline

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView

import androidx.activity.result.contract.ActivityResultContracts
import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf

import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.mapbox.api.staticmap.v1.MapboxStaticMap
import com.mapbox.api.staticmap.v1.models.StaticMarkerAnnotation
import com.mapbox.geojson.Point

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.isCameraPermissionEnabled
import imagina.imaginaconnect.isStoragePermissionEnabled
import imagina.imaginaconnect.requestCameraPermission
import imagina.imaginaconnect.requestStoragePermission
import imagina.imaginaconnect.manager.picker.image.GalleryPicker
import imagina.imaginaconnect.manager.picker.image.GalleryPicker.Companion.registerGalleryLauncher
import imagina.imaginaconnect.manager.picker.image.ImageUriProvider
import imagina.imaginaconnect.manager.picker.image.TakePicturePicker
import imagina.imaginaconnect.manager.picker.image.TakePicturePicker.Companion.registerTakePictureLauncher
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.models.webservices.VimeoUploadApiImpl
import imagina.imaginaconnect.ressources.GCPApiKeyProvider
import imagina.imaginaconnect.ressources.GCPApiKeyResult
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.getHeightAsync
import imagina.imaginaconnect.ressources.localization.getStringArray
import imagina.imaginaconnect.ressources.ui.VimeoPlayerView
import imagina.imaginaconnect.ressources.utils.BaseBottomSheetDialogFragment
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.setAlpha
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.clip
import imagina.imaginaconnect.ui.common.view_extension.setMargin
import imagina.imaginaconnect.ui.common.view_extension.setVisibility
import imagina.imaginaconnect.ui.common.view_extension.loadImage
import imagina.imaginaconnect.ui.common.view_extension.loadImageAsCircle
import imagina.imaginaconnect.ui.common.webservice.createCallback

import java.util.regex.Pattern

/**
 * Implements View.OnClickListener so that one onClick, dispatching by view id, serves the back
 * button, the remove icon, the three picker icons and the publish button.
 */
class TimelinePublicationFragment : BaseBottomSheetDialogFragment(), View.OnClickListener {

    override val layoutId = R.layout.fragment_timeline_publication
    private var customization: Customization? = null
    /**
     * Ids of the target timeline and location, read from the arguments in onCreate and converted
     * with toInt before being passed to the web services.
     */
    private var timelineId = 0L
    private var locationId = 0L
    /**
     * Shown in the author row; userTitle is also passed as the name when a local video is uploaded
     * through VimeoUploadApiImpl.
     */
    private var userTitle = ""
    private var userImage = ""
    override val isDraggable = false
    /**
     * onCreate fills this from the arguments, but onViewInitialized uses that value once to open a
     * picker and then resets it to TEXT; from then on only manageState changes it.
     */
    private var publicationType: PublicationType = PublicationType.TEXT
    /**
     * Decides which picker icons are visible; a TEXT entry has no effect because text needs no
     * icon.
     */
    private var enabledPublicationTypeList: List<PublicationType> = emptyList()
    /**
     * Enabled flags for the picker icons, rebuilt by manageState whenever publicationType changes.
     */
    private var state = State()
    /**
     * Built during fragment construction, so its launchers are registered before the fragment is
     * created, which the Activity Result API requires.
     */
    private val pictureManager = PictureManager(::onPictureSelected)
    /**
     * Builds the static map URL synchronously and keeps the location that the POSITION post sends.
     */
    private val positionManager = MapManager(::onMapLoaded)
    /**
     * Holds the chosen video URI and its VideoType, which sendPublication uses to pick the upload
     * path.
     */
    private val videoManager = VideoManager(::onVideoUploaded)
    /**
     * One YouTube player fragment lives as long as this fragment; addFragment guards against
     * adding it twice.
     */
    private val youtubePlayerManager = YoutubePlayerManager()
    private val vimeoPlayerManager = VimeoPlayerManager()
    /**
     * Detached in onDestroyView, because the manager outlives the view hierarchy it controls.
     */
    private val localVideoManager = LocalVideoManager()

    //region Views
    private lateinit var clHeader: ConstraintLayout
    private lateinit var btBack: ImageView
    private lateinit var tvHeaderTitle: TextView
    private lateinit var clContentContainer: ConstraintLayout
    private lateinit var ivUserImage: ImageView
    private lateinit var tvUserTitle: TextView
    private lateinit var etContent: EditText
    private lateinit var ivContentPicture: ImageView
    private lateinit var ivRemoveContent: ImageView
    private lateinit var flContent: FrameLayout
    private lateinit var vimeoPlayerView: VimeoPlayerView
    private lateinit var localVideoView: VideoView
    private lateinit var localVideoController: FrameLayout
    private lateinit var clPublicationBarContainer: ConstraintLayout
    private lateinit var ivPublishPicture: ImageView
    private lateinit var ivPublishVideo: ImageView
    private lateinit var ivPublishPosition: ImageView
    private lateinit var btPublish: ImaginaCircularButton
    //endregion

    override fun getRootDrawable() = GradientDrawable().apply {
        val cornerRadius = getDimension(R.dimen.card_corner_radius)
        cornerRadii = floatArrayOf(
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            0f,
            0f,
            0f,
            0f
        )
        setColor(Color.WHITE)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Suspends the local player and drops its view references together with the view.
        localVideoManager.detach()
    }

    companion object {

        private const val TIMELINE_ID_ARG = "timeline_id"
        private const val LOCATION_ID_ARG = "location_id"
        private const val CUSTOMIZATION_ARG = "customization"
        private const val USER_TITLE_ARG = "user_title"
        private const val USER_IMAGE_ARG = "user_image"
        private const val PUBLICATION_TYPE_ARG = "publication_type"
        private const val ENABLED_PUBLICATION_TYPE_LIST_ARG = "enabled_publication_type_list"
        /**
         * Public key the parent listens on; the result bundle is always empty, so its arrival is
         * the whole message.
         */
        const val TIMELINE_PUBLICATION_SUCCESS = "timeline_publication_success"

        /**
         * Writes every argument onCreate reads. The enabled types are stored as an ArrayList of
         * enum names, which a Bundle holds directly, and onCreate maps them back with valueOf.
         */
        fun create(
            timelineId: Long,
            locationId: Long,
            customization: Customization?,
            userTitle: String,
            userImage: String,
            publicationType: PublicationType,
            enabledPublicationTypeList: List<PublicationType>
        ) =
            TimelinePublicationFragment().apply {
                arguments = bundleOf(
                    TIMELINE_ID_ARG to timelineId,
                    LOCATION_ID_ARG to locationId,
                    CUSTOMIZATION_ARG to customization,
                    USER_TITLE_ARG to userTitle,
                    USER_IMAGE_ARG to userImage,
                    PUBLICATION_TYPE_ARG to publicationType,
                    ENABLED_PUBLICATION_TYPE_LIST_ARG to ArrayList(enabledPublicationTypeList.map { it.name })
                )
            }

    }

    /**
     * The cast of the publication type and the !! on the enabled list throw if those entries are
     * absent, so the fragment has to be built through create. Customization may be absent; it then
     * stays null and the default colour is used.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            timelineId = getLong(TIMELINE_ID_ARG)
            locationId = getLong(LOCATION_ID_ARG)
            customization = getSerializable(CUSTOMIZATION_ARG) as? Customization
            userTitle = getString(USER_TITLE_ARG, "")
            userImage = getString(USER_IMAGE_ARG, "")
            publicationType = getSerializable(PUBLICATION_TYPE_ARG) as PublicationType
            enabledPublicationTypeList = getStringArrayList(ENABLED_PUBLICATION_TYPE_LIST_ARG)!!
                .map { PublicationType.valueOf(it) }
        }
    }

    /**
     * Runs after onCreate, because it reads the fields filled from the arguments. It binds views,
     * wires the local player and the YouTube fragment, applies colours and listeners, and finally
     * opens the picker the arguments requested.
     */
    override fun onViewInitialized(view: View) {
        super.onViewInitialized(view)
        clHeader = view.findViewById(R.id.fragment_timeline_publication_header)
        btBack = view.findViewById(R.id.fragment_timeline_publication_back)
        tvHeaderTitle = view.findViewById(R.id.fragment_timeline_publication_title)
        clContentContainer =
            view.findViewById(R.id.fragment_timeline_publication_content_container)
        ivUserImage = view.findViewById(R.id.fragment_timeline_publication_user_image)
        tvUserTitle = view.findViewById(R.id.fragment_timeline_publication_user_title)
        etContent = view.findViewById(R.id.fragment_timeline_publication_content_input)
        ivContentPicture =
            view.findViewById(R.id.fragment_timeline_publication_content_picture)
        flContent = view.findViewById(R.id.fragment_timeline_publication_content_frame)
        vimeoPlayerView = view.findViewById(R.id.fragment_timeline_publication_content_vimeo)
        localVideoView = view.findViewById(R.id.fragment_timeline_publication_content_local_video)
        localVideoController =
            view.findViewById(R.id.fragment_timeline_publication_content_local_video_controller)
        ivRemoveContent = view.findViewById(R.id.fragment_timeline_publication_remove_content)
        clPublicationBarContainer =
            view.findViewById(R.id.fragment_timeline_publication_publication_bar_container)
        ivPublishPicture =
            view.findViewById(R.id.fragment_timeline_publication_publish_picture)
        ivPublishVideo =
            view.findViewById(R.id.fragment_timeline_publication_publish_video)
        ivPublishPosition =
            view.findViewById(R.id.fragment_timeline_publication_publish_position)
        btPublish =
            view.findViewById(R.id.fragment_timeline_publication_publish)
        // Marks the SurfaceView-based player's surface as a media overlay, so it stacks above
        // other plain surfaces in the window while still drawing beneath the window's own views.
        localVideoView.setZOrderMediaOverlay(true)
        localVideoManager.attach(localVideoView, localVideoController)
        // Adds the YouTube player fragment into flContent, which must already be in the hierarchy
        // for the container id to resolve.
        youtubePlayerManager.addFragment(this)
        // Falls back to the app's primary colour when no customization was passed.
        customize(customization?.let { Customization.parseColor(it.mainColor) } ?: getCompatColor(R.color.primary_color))
        btBack.setOnClickListener(this)
        ivRemoveContent.setOnClickListener(this)
        ivPublishPicture.setOnClickListener(this)
        ivPublishVideo.setOnClickListener(this)
        ivPublishPosition.setOnClickListener(this)
        btPublish.setOnClickListener(this)
        // Re-evaluates publish on every keystroke for the current publicationType; for an
        // attachment type only the selection counts, not the text.
        etContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) = enableSubmitButton(publicationType)
        })
        ivUserImage.loadImageAsCircle(userImage)
        tvUserTitle.text = userTitle
        // Each picker icon is shown only when its type is in the enabled list.
        ivPublishPicture.setVisibility(enabledPublicationTypeList.any { it == PublicationType.PICTURE })
        ivPublishVideo.setVisibility(enabledPublicationTypeList.any { it == PublicationType.VIDEO })
        ivPublishPosition.setVisibility(enabledPublicationTypeList.any { it == PublicationType.POSITION })
        // This opens the picker for the type the fragment was created with. TEXT opens nothing.
        // The form itself starts as TEXT, so the attachment that arrives switches its state.
        performClickAction(publicationType.also { publicationType = PublicationType.TEXT })
    }

    /**
     * Applies the main colour to the publish button (the same colour at 10% alpha as its second
     * colour) and to the header. It rounds the header and every preview view, and keeps the
     * content clear of the publication bar.
     */
    private fun customize(mainColor: Int) {
        btPublish.setColors(mainColor, mainColor.setAlpha(0.1f))
        // Once the bar is measured, the content's bottom margin becomes the bar height plus its
        // vertical margins; for example, a 56 px bar with 8 px margins gives 72 px.
        clPublicationBarContainer.getHeightAsync {
            clContentContainer.setMargin(
                bottom = it + ((clPublicationBarContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
                        ((clPublicationBarContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
            )
        }
        val cornerRadius = getDimension(R.dimen.card_corner_radius)
        clHeader.applyCardBackground(
            cardColor = mainColor,
            topStart = cornerRadius,
            topEnd = cornerRadius,
            elevation = 0f
        )
        // The content and bar keep the default card colour and corners, with only the elevation
        // set to zero.
        clContentContainer.applyCardBackground(
            elevation = 0f
        )
        clPublicationBarContainer.applyCardBackground(
            elevation = 0f
        )
        ivContentPicture.clip(cornerRadius)
        flContent.clip(cornerRadius)
        vimeoPlayerView.clip(cornerRadius)
        localVideoView.clip(cornerRadius)
        localVideoController.clip(cornerRadius)
    }

    /**
     * Back dismisses without sending. The three picker ids go through performClickAction, the same
     * path as the initial picker in onViewInitialized.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.fragment_timeline_publication_back -> dismissAllowingStateLoss()
            R.id.fragment_timeline_publication_publish -> sendPublication()
            R.id.fragment_timeline_publication_remove_content -> removeContent()
            R.id.fragment_timeline_publication_publish_picture -> performClickAction(PublicationType.PICTURE)
            R.id.fragment_timeline_publication_publish_video -> performClickAction(PublicationType.VIDEO)
            R.id.fragment_timeline_publication_publish_position -> performClickAction(PublicationType.POSITION)
        }
    }

    private fun enableSubmitButton(publicationType: PublicationType) {
        btPublish.isEnabled = shouldEnableSubmitButton(publicationType)
    }

    /**
     * Publish is enabled only when the given type has its input: non-empty text for TEXT, or a
     * non-null selection in the matching manager otherwise. A picked picture with an empty caption
     * therefore still enables publish.
     */
    private fun shouldEnableSubmitButton(publicationType: PublicationType) = when (publicationType) {
        PublicationType.TEXT -> etContent.text.isNullOrEmpty().not()
        PublicationType.PICTURE -> pictureManager.selectedUri != null
        PublicationType.POSITION -> positionManager.selectedLocation != null
        PublicationType.VIDEO -> videoManager.selectedUri != null
    }

    /**
     * Starts the button animation, then sends according to publicationType. Every web-service call
     * shares one callback: it stops the animation, and on success it reports to the parent and
     * dismisses. The edit text is sent as the title for every type, even when empty.
     */
    private fun sendPublication() {
        btPublish.startAnimation()
        val timelinId = timelineId.toInt()
        val localisationId = locationId.toInt()
        val title = etContent.text.toString()
        val callback = createCallback(
            onSuccess = {
                parentFragmentManager.setFragmentResult(TIMELINE_PUBLICATION_SUCCESS, bundleOf())
                dismissAllowingStateLoss()
                btPublish.resetAnimation()
            },
            onFailure = {
                btPublish.resetAnimation()
            }
        )
        when (publicationType) {
            PublicationType.TEXT -> {
                SynchronizationWebServices.sendTimelinePublication(
                    context,
                    timelinId,
                    localisationId,
                    title,
                    callback
                )
            }
            PublicationType.PICTURE -> {
                // The picture is decoded into a bitmap from the selected URI through the content
                // resolver at send time, not when it is picked.
                context?.contentResolver?.let {
                    SynchronizationWebServices.sendTimelinePhoto(
                        context,
                        timelinId,
                        localisationId,
                        TakePicturePicker.getBitmap(it, pictureManager.selectedUri!!),
                        title,
                        callback
                    )
                }
            }
            PublicationType.POSITION -> {
                // Sends the coordinates stored by loadMap, which may be the fallback location.
                positionManager.selectedLocation?.let {
                    SynchronizationWebServices.sendTimelinePosition(
                        context,
                        timelinId,
                        localisationId,
                        it.latitude,
                        it.longitude,
                        title,
                        callback
                    )
                }
            }
            PublicationType.VIDEO -> {
                when (videoManager.selectedVideoType) {
                    VideoType.YOUTUBE -> {
                        // The id lookup only gates the call: the post is sent when a YouTube id
                        // can be found, and the full URL is what gets sent.
                        youtubePlayerManager.getVideoId(videoManager.selectedUri.toString())?.let {
                            SynchronizationWebServices.sendTimelineYoutubeVideo(
                                context,
                                timelinId,
                                localisationId,
                                title,
                                videoManager.selectedUri.toString(),
                                callback
                            )

                        }
                    }
                    VideoType.VIMEO -> {
                        // Only the numeric Vimeo id is sent. When none is found, the animation is
                        // stopped here because no web-service callback will run.
                        vimeoPlayerManager.getVideoId(videoManager.selectedUri.toString()).also { if (it == null) btPublish.resetAnimation() }?.let {
                            SynchronizationWebServices.sendTimelineVideo(
                                context,
                                timelinId,
                                localisationId,
                                title,
                                it,
                                callback
                            )
                        }
                    }
                    VideoType.LOCAL_VIDEO -> {
                        // A local file is first uploaded through VimeoUploadApiImpl under
                        // userTitle, and the timeline post is sent only with the id that this
                        // upload returns.
                        context?.let { context ->
                            VimeoUploadApiImpl.postVideo(
                                context,
                                videoManager.selectedUri!!,
                                userTitle
                            ) { success, videoId ->
                                videoId?.takeIf { success && it.isNotEmpty() }.also { if (it == null) btPublish.resetAnimation() }?.let {
                                    // Reads the fragment's context at callback time, because the
                                    // lambda's own context parameter shadows it.
                                    SynchronizationWebServices.sendTimelineVideo(
                                        this@TimelinePublicationFragment.context,
                                        timelinId,
                                        localisationId,
                                        title,
                                        videoId,
                                        callback
                                    )
                                }
                            }
                        }
                    }
                    else -> {
                        // nothing
                    }
                }
            }
        }
    }

    /**
     * Clears the current manager's selection and returns to TEXT. manageState re-enables every
     * picker icon and rechecks publish against the text. The visibility update, called without an
     * argument, then hides every preview.
     */
    private fun removeContent() {
        when (publicationType) {
            PublicationType.PICTURE -> pictureManager.remove()
            PublicationType.POSITION -> positionManager.remove()
            PublicationType.VIDEO -> videoManager.remove()
            else -> {
                // nothing
            }
        }
        manageState(PublicationType.TEXT)
        updateViewContentVisibility()
    }

    /**
     * Only maps a type to its picker; the result arrives later through the manager callbacks, not
     * as a return value.
     */
    private fun performClickAction(action: PublicationType) {
        when (action) {
            PublicationType.PICTURE -> selectPicture()
            PublicationType.POSITION -> selectPosition()
            PublicationType.VIDEO -> selectVideo()
            else -> {
                // nothing
            }
        }
    }

    private fun selectPicture() {
        context?.let { pictureManager.showDialog(it) }
    }

    /**
     * PictureManager calls this after storing selectedUri. The state switch must come before the
     * visibility update, because the visibility code reads publicationType.
     */
    fun onPictureSelected(uri: Uri) {
        ivContentPicture.setImageURI(uri)
        manageState(PublicationType.PICTURE)
        updateViewContentVisibility()
    }

    private fun selectPosition() {
        // 400 is the height argument of the static map. The URL is built synchronously, so
        // onMapLoaded has already run when this returns.
        positionManager.loadMap(400)
    }

    fun onMapLoaded(url: String) {
        // The map image reuses the picture's ImageView, which is why visibility treats PICTURE and
        // POSITION alike.
        ivContentPicture.loadImage(url)
        manageState(PublicationType.POSITION)
        updateViewContentVisibility()
    }

    private fun selectVideo() {
        context?.let { videoManager.showDialog(it) }
    }

    /**
     * Called for gallery picks, camera captures and accepted YouTube or Vimeo links. It switches
     * to VIDEO, shows only the player matching the type, then hands the URI to that player.
     */
    fun onVideoUploaded(type: VideoType, uri: Uri?) {
        manageState(PublicationType.VIDEO)
        updateViewContentVisibility(type)
        when (type) {
            VideoType.LOCAL_VIDEO -> localVideoManager.loadVideo(uri)
            VideoType.YOUTUBE -> youtubePlayerManager.loadVideo(uri.toString())
            VideoType.VIMEO -> vimeoPlayerManager.loadVideo(vimeoPlayerView, uri.toString())
        }
    }

    /**
     * Does nothing when the type is unchanged. Otherwise each icon stays enabled only for TEXT or
     * its own type: PICTURE gives picture true and video and position false, while TEXT enables
     * all three. enableSubmitButton gets newState because publicationType is only updated on the
     * last line.
     */
    private fun manageState(newState: PublicationType) {
        if (publicationType != newState) {
            state = State(
                isPicturePublicationEnabled = newState.oneOf(
                    listOf(PublicationType.TEXT, PublicationType.PICTURE)
                ),
                isVideoPublicationEnabled = newState.oneOf(
                    listOf(PublicationType.TEXT, PublicationType.VIDEO)
                ),
                isPositionPublicationEnabled = newState.oneOf(
                    listOf(PublicationType.TEXT, PublicationType.POSITION)
                )
            )
            enableSubmitButton(newState)
            updateViewState()
            publicationType = newState
        }
    }

    private fun updateViewState() {
        ivPublishPicture.isEnabled = state.isPicturePublicationEnabled
        ivPublishVideo.isEnabled = state.isVideoPublicationEnabled
        ivPublishPosition.isEnabled = state.isPositionPublicationEnabled
    }

    /**
     * Called without an argument, it hides every video view; removeContent and the picture and map
     * callbacks rely on this.
     */
    private fun updateViewContentVisibility(videoType: VideoType? = null) {
        ivContentPicture.setVisibility(
            publicationType.oneOf(listOf(PublicationType.PICTURE, PublicationType.POSITION))
        )
        ivRemoveContent.setVisibility(
            publicationType.oneOf(
                listOf(
                    PublicationType.PICTURE,
                    PublicationType.VIDEO,
                    PublicationType.POSITION
                )
            )
        )
        // All four video views are reset first, so switching between video kinds never leaves two
        // players visible.
        flContent.visibility = View.GONE
        vimeoPlayerView.visibility = View.GONE
        localVideoController.visibility = View.GONE
        localVideoView.visibility = View.GONE
        when (videoType) {
            VideoType.YOUTUBE -> flContent.visibility = View.VISIBLE
            VideoType.VIMEO -> vimeoPlayerView.visibility = View.VISIBLE
            VideoType.LOCAL_VIDEO -> {
                localVideoView.visibility = View.VISIBLE
                localVideoController.visibility = View.VISIBLE
            }
            else -> {
                flContent.visibility = View.GONE
                vimeoPlayerView.visibility = View.GONE
                localVideoController.visibility = View.GONE
                localVideoView.visibility = View.GONE
            }
        }
    }

    /**
     * Compares the receiver with each element; for example, POSITION.oneOf(listOf(PICTURE,
     * POSITION)) is true.
     */
    private fun <T> T.oneOf(list: List<T>) = list.any { it == this }

    /**
     * The defaults, all true, match the TEXT state.
     */
    private data class State(
        val isPicturePublicationEnabled: Boolean = true,
        val isVideoPublicationEnabled: Boolean = true,
        val isPositionPublicationEnabled: Boolean = true
    )

    //region Publication Photo
    inner class PictureManager(private val onImageSelected: (Uri) -> Unit) {

        /**
         * Both launchers ignore a result without a URI, so a cancelled camera or gallery keeps the
         * earlier selection and state. Otherwise the URI is stored before the fragment callback
         * runs, which shouldEnableSubmitButton depends on.
         */
        private val takePictureLauncher = this@TimelinePublicationFragment.registerTakePictureLauncher { result ->
            val uri = result.uri ?: return@registerTakePictureLauncher
            selectedUri = uri
            onImageSelected(uri)
        }

        private val galleryLauncher = this@TimelinePublicationFragment.registerGalleryLauncher { result ->
            val uri = result.uri ?: return@registerGalleryLauncher
            selectedUri = uri
            onImageSelected(uri)
        }

        var selectedUri: Uri? = null

        /**
         * Index 0 opens the camera and any other index opens the gallery, following the order of
         * the two strings.
         */
        fun showDialog(context: Context) {
            AlertDialog.Builder(
                context,
                R.style.Theme_AppCompat_Light_Dialog_Alert
            )
                .setCancelable(true)
                .setItems(
                    getStringArray(
                        R.string.take_photo,
                        R.string.choose_image_from_library
                    )
                ) { _, which ->
                    when (which) {
                        0 -> takePicture(context)
                        else -> choosePicture(context)
                    }
                }
                .show()
        }

        /**
         * Without camera permission it only requests the permission and does not open the camera
         * in this call.
         */
        private fun takePicture(context: Context) {
            if (isCameraPermissionEnabled(context)) {
                TakePicturePicker.takePicture(context, ImageUriProvider, takePictureLauncher)
            } else {
                requestCameraPermission(this@TimelinePublicationFragment)
            }
        }

        /**
         * Same pattern as takePicture, gated on storage permission.
         */
        private fun choosePicture(context: Context) {
            if (isStoragePermissionEnabled(context)) {
                GalleryPicker.startGalleryPicker(galleryLauncher)
            } else {
                requestStoragePermission(this@TimelinePublicationFragment)
            }
        }

        /**
         * Only clears the URI; the ImageView keeps its image, but removeContent's visibility
         * update hides it.
         */
        fun remove() {
            selectedUri = null
        }

    }
    //endregion

    //region Publication Video
    inner class VideoManager(private val onVideoUploaded: (VideoType, Uri?) -> Unit) {

        /**
         * CaptureVideo only reports a boolean. The file URI was stored in takeVideo before launch.
         * On failure only the pending capture URI is cleared, so the earlier selection is kept.
         */
        private val registerCameraCaptureLauncher =
            registerForActivityResult(object : ActivityResultContract<Uri, Boolean>() {
                // The video capture contract of androidx.activity 1.5, which the linkable 1.3 lacks.
                override fun createIntent(context: Context, input: Uri) =
                    Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, input)
                // Any result code other than RESULT_OK counts as failure, whatever intent comes
                // back.
                override fun parseResult(resultCode: Int, intent: Intent?) = resultCode == Activity.RESULT_OK
            }) { success ->
                if (success.not()) {
                    captureUri = null
                    return@registerForActivityResult
                } else {
                    // The capture URI becomes the selection, so the player loads the file the
                    // camera wrote to it.
                    selectedUri = captureUri
                    selectedVideoType = VideoType.LOCAL_VIDEO
                    onVideoUploaded(VideoType.LOCAL_VIDEO, selectedUri)
                }
            }


        /**
         * GetContent filtered by the MIME type passed at launch; a null URI from cancelling
         * returns before anything changes.
         */
        private val registerGalleryLauncher =
            registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
                selectedUri = uri ?: return@registerForActivityResult
                selectedVideoType = VideoType.LOCAL_VIDEO
                onVideoUploaded(VideoType.LOCAL_VIDEO, selectedUri)
            }

        /**
         * selectedVideoType chooses the send path; captureUri is only meaningful between takeVideo
         * and the capture result.
         */
        var selectedUri: Uri? = null
        var selectedVideoType: VideoType? = null
        private var captureUri: Uri? = null

        /**
         * The index mapping in the listener must follow the order of the four strings.
         */
        fun showDialog(context: Context) {
            AlertDialog.Builder(
                context,
                R.style.Theme_AppCompat_Light_Dialog_Alert
            )
                .setCancelable(true)
                .setItems(
                    getStringArray(
                        R.string.choose_video_from_library,
                        R.string.take_video,
                        R.string.add_video_from_youtube,
                        R.string.add_vimeo_video
                    )
                ) { _, which ->
                    when (which) {
                        0 -> pickVideo(context)
                        1 -> takeVideo(context)
                        2 -> addYoutubeVideo(context)
                        3 -> addVimeoVideo(context)
                    }
                }
                .show()
        }

        /**
         * Requests storage permission instead of opening the gallery when it is missing.
         */
        private fun pickVideo(context: Context) {
            if (isStoragePermissionEnabled(context)) {
                registerGalleryLauncher.launch("video/*")
            } else {
                requestStoragePermission(this@TimelinePublicationFragment)
            }
        }

        /**
         * The output location comes from the same URI provider the picture camera uses.
         */
        private fun takeVideo(context: Context) {
            if (isCameraPermissionEnabled(context)) {
                captureUri = ImageUriProvider.provideUri(context)
                registerCameraCaptureLauncher.launch(captureUri)
            } else {
                requestCameraPermission(this@TimelinePublicationFragment)
            }
        }

        /**
         * An invalid URL closes the dialog without any change or message.
         */
        private fun addYoutubeVideo(context: Context) {
            val dialogView =
                inflateDialogView(context, R.string.enter_youtube_url, R.string.publication_youtube_hint)
            generateDialog(
                context,
                dialogView
            ) { dialog ->
                val url = dialogView.findViewById<EditText>(R.id.dialog_add_video_url).text.toString()
                if (isValidYoutubeUrl(url)) {
                    selectedUri = Uri.parse(url)
                    selectedVideoType = VideoType.YOUTUBE
                    onVideoUploaded(VideoType.YOUTUBE, selectedUri)
                }
                dialog.dismiss()
            }
        }

        fun isValidYoutubeUrl(url: String) = url.isNotEmpty()
            .and(
                url.startsWith("https://www.youtube.com/watch?")
                    .or(url.startsWith("https://youtu.be/"))
            )

        private fun addVimeoVideo(context: Context) {
            val dialogView =
                inflateDialogView(context, R.string.enter_vimeo_url, R.string.publication_vimeo_hint)
            generateDialog(
                context,
                dialogView
            ) { dialog ->
                val url = dialogView.findViewById<EditText>(R.id.dialog_add_video_url).text.toString()
                // Same flow as the YouTube dialog, with the Vimeo check.
                if (isValidVimeoUrl(url)) {
                    selectedUri = Uri.parse(url)
                    selectedVideoType = VideoType.VIMEO
                    onVideoUploaded(VideoType.VIMEO, selectedUri)
                }
                dialog.dismiss()
            }
        }

        fun isValidVimeoUrl(url: String) = url.isNotEmpty()
            .and(
                url.startsWith("https://vimeo.com/")
                    .or(url.startsWith("https://player.vimeo.com/video/"))
            )

        /**
         * Inflated without a parent because the AlertDialog supplies the container; title and hint
         * are string resource ids.
         */
        private fun inflateDialogView(context: Context, title: Int, hint: Int) = LayoutInflater.from(context)
            .inflate(R.layout.dialog_add_video, null, false)
            .apply {
                findViewById<TextView>(R.id.dialog_add_video_title).setText(title)
                findViewById<EditText>(R.id.dialog_add_video_url).setHint(hint)
            }

        /**
         * Only a positive button is set, so closing the dialog any other way never calls
         * onPositiveClick.
         */
        private fun generateDialog(
            context: Context,
            view: View,
            onPositiveClick: (DialogInterface) -> Unit
        ) = AlertDialog
            .Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
            .setView(view)
            .setPositiveButton(R.string.submit) { dialog, _ ->
                onPositiveClick(dialog)
            }
            .show()

        /**
         * Only the URI is cleared; selectedVideoType keeps its last value until another video is
         * chosen.
         */
        fun remove() {
            selectedUri = null
        }

    }

    /**
     * LOCAL_VIDEO covers both gallery picks and camera captures.
     */
    enum class VideoType {
        LOCAL_VIDEO,
        YOUTUBE,
        VIMEO
    }
    //endregion

    //region Publication Position
    private inner class MapManager(private val onMapLoaded: (String) -> Unit) {

        /**
         * Set by loadMap and cleared by remove; the POSITION post sends its coordinates.
         */
        var selectedLocation: Location? = null

        /**
         * Stores the location, then builds a static map URL centred on it with one marker at zoom
         * 15, carrying the access token from resources. Building the URL makes no request by
         * itself.
         */
        fun loadMap(height: Int) {
            val location = getCurrentLocation()
            selectedLocation = location
            // Point.fromLngLat takes longitude first, the reverse of the Location field order.
            val center = Point.fromLngLat(location.longitude, location.latitude)
            MapboxStaticMap
                .builder()
                .accessToken(getString(R.string.mapbox_access_token))
                .styleId("streets-v11")
                .cameraPoint(center)
                .staticMarkerAnnotations(
                    listOf(
                        StaticMarkerAnnotation
                            .builder()
                            .lnglat(center)
                            .color("F05954")
                            .build()
                    )
                )
                .cameraZoom(15.0)
                .height(height)
                .build()
                .url()
                .toString()
                .also { onMapLoaded(it) }
        }

        /**
         * Prefers the location held by MainActivity. If the host is another activity or has no
         * location yet, the fixed fallback below is shown and also sent.
         */
        private fun getCurrentLocation() = (activity as? MainActivity)?.location
            ?: Location("").apply {
                // default location is Paris
                latitude = 48.85341
                longitude = 2.3488
            }


        fun remove() {
            selectedLocation = null
        }

    }
    //endregion

    //region Youtube player
    class YoutubePlayerManager : YouTubePlayer.OnInitializedListener {

        /**
         * Null until initialization succeeds, so loadVideo does nothing before then or after a
         * failure.
         */
        private var youTubePlayer: YouTubePlayer? = null

        private val youtubeFragment = YouTubePlayerSupportFragment.newInstance()

        /**
         * Makes addFragment add the child fragment and start initialization only once per manager,
         * even if the view is rebuilt.
         */
        private var isAdded = false

        fun addFragment(fragment: TimelinePublicationFragment) {
            if (isAdded.not()) {
                fragment.childFragmentManager.beginTransaction()
                    .add(R.id.fragment_timeline_publication_content_frame, youtubeFragment)
                    .commitAllowingStateLoss()
                // The API key arrives asynchronously, and the player is initialized only on
                // Success.
                GCPApiKeyProvider.getGCPApiKey {
                    if (it is GCPApiKeyResult.Success) {
                        youtubeFragment.initialize(it.key, this)
                    }
                }
                isAdded = true
            }
        }

        fun loadVideo(url: String) {
            getVideoId(url)?.let {youTubePlayer?.cueVideo(it) }
        }

        fun getVideoId(url: String) = url.takeIf { it.isNotEmpty() }
            ?.let {
                VIDEO_ID_PATTERN.value.matcher(it).run {
                    if (find()) {
                        group(1)
                    } else {
                        null
                    }
                }
            }

        override fun onInitializationSuccess(
            provider: YouTubePlayer.Provider?,
            youtubePlayer: YouTubePlayer?,
            wasRestored: Boolean
        ) {
            // The fullscreen button is turned off on each initialized player.
            this.youTubePlayer = youtubePlayer?.apply { setShowFullscreenButton(false) }
        }

        /**
         * On failure youTubePlayer stays null, so later cue calls are skipped.
         */
        override fun onInitializationFailure(
            p0: YouTubePlayer.Provider?,
            p1: YouTubeInitializationResult?
        ) {
            // nothing
        }

        companion object {
            const val YOUTUBE_VIDEO_ID_REGEX = "(?:youtube(?:-nocookie)?\\.com/(?:[^/\\n\\s]+/\\S+/|(?:v|e(?:mbed)?)/|\\S*?[?&]v=)|youtu\\.be/)([a-zA-Z0-9_-]{11})"
            /**
             * Compiled lazily, on the first getVideoId call.
             */
            private val VIDEO_ID_PATTERN = lazy { Pattern.compile(YOUTUBE_VIDEO_ID_REGEX) }
        }

    }
    //endregion

    //region Vimeo player
    private class VimeoPlayerManager {

        fun loadVideo(vimeoPlayerView: VimeoPlayerView, url: String) {
            getVideoId(url)?.let {
                vimeoPlayerView.loadVideo("https://player.vimeo.com/video/$it")
            }
        }

        fun getVideoId(url: String) = url.takeIf { it.isNotEmpty() }
            ?.let {
                VIMEO_VIDEO_ID_PATTERN.matcher(it)
                    .run {
                        if (find()) {
                            group().run {
                                var id = if (startsWith("/")) substring(1) else this
                                id = if (id.endsWith("/")) id.substring(0, id.length - 1) else id
                                id
                            }
                        } else {
                            null
                        }
                    }
            }

        companion object {
            private const val VIMEO_VIDEO_ID_REGEX = "/\\d+/?"
            private val VIMEO_VIDEO_ID_PATTERN = Pattern.compile(VIMEO_VIDEO_ID_REGEX)
        }

    }
    //endregion

    private class LocalVideoManager {

        /**
         * Both references are held only between attach and detach.
         */
        private var videoView: VideoView? = null

        private var videoController: FrameLayout? = null

        fun attach(videoView: VideoView, videoController: FrameLayout) {
            this.videoView = videoView
            this.videoController = videoController
            // Taps on the overlay are forwarded to the VideoView, so both go through onVideoClick.
            this.videoController?.setOnClickListener {
                videoView.performClick()
            }
            this.videoView?.setOnClickListener {
                onVideoClick()
            }
            // Fills the rounded frame by cropping instead of letterboxing.
            this.videoView?.setOnPreparedListener {
                it.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
            }
            // Returns true only for the first rendered frame, hiding the overlay once the picture
            // shows; other info events are reported as unhandled.
            this.videoView?.setOnInfoListener { _, what, _ ->
                (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START).also {
                    if (it) {
                        videoController.visibility = View.GONE
                    }
                }
            }
        }

        /**
         * suspend releases the player's resources, and the references are cleared so the destroyed
         * views are not kept.
         */
        fun detach() {
            videoView?.suspend()
            videoView = null
            videoController = null
        }

        /**
         * Ignored when no view is attached.
         */
        fun loadVideo(uri: Uri?) {
            videoView?.setVideoURI(uri)
        }

        /**
         * Toggles playback: pausing shows the overlay again and starting hides it.
         */
        private fun onVideoClick() {
            with(videoView ?: return) {
                if (this@with.isPlaying) {
                    videoController?.visibility = View.VISIBLE
                    pause()
                } else {
                    videoController?.visibility = View.GONE
                    start()
                }
            }
        }

    }

    /**
     * create writes the constant names into the arguments and onCreate parses them back with
     * valueOf, so both must use the same names.
     */
    enum class PublicationType {
        TEXT,
        PICTURE,
        VIDEO,
        POSITION
    }

}
