/*
 * Runs a one-to-one video call inside an overlay fragment with the Twilio Video SDK. It builds
 * local camera and microphone tracks, switches the device into call audio mode, and connects to
 * the room whose name and token come from a VideoCall. The remote participant's video is drawn in
 * the primary view, while the camera or screen-share track is drawn in the thumbnail. The room and
 * participant listener classes update shared state (localParticipant and the remote mic/camera-off
 * flags), which the expand/collapse layout code reads to decide what is shown. Setup needs camera
 * and audio permission first, CameraCapturerCompat chooses between the Camera2 and older
 * capturers, and Timer drives a chronometer and progress bar from the call's begin and end dates.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_networking

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.SystemClock
import android.util.Log
import android.util.Pair
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.twilio.video.Camera2Capturer
import com.twilio.video.CameraCapturer
import com.twilio.video.ConnectOptions
import com.twilio.video.EncodingParameters
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalParticipant
import com.twilio.video.LocalVideoTrack
import com.twilio.video.OpusCodec
import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteDataTrack
import com.twilio.video.RemoteDataTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.Room
import com.twilio.video.ScreenCapturer
import com.twilio.video.TwilioException
import com.twilio.video.Video
import com.twilio.video.VideoCapturer
import com.twilio.video.VideoTrack
import com.twilio.video.VideoView
import com.twilio.video.Vp8Codec

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.fragment.OverlayFragment
import imagina.imaginaconnect.controllers.fragment.profile.chat.ProfileChatFragment
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.content_type.VideoCall
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView
import imagina.imaginaconnect.ressources.localization.concat
import imagina.imaginaconnect.ressources.localization.concatString
import imagina.imaginaconnect.ressources.ui.DragViewGroup
import imagina.imaginaconnect.services.ScreenCapturerService

import java.util.Calendar
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

import tvi.webrtc.Camera2Enumerator

/**
 * Serves as the click listener for every control and overlay tap, and as the ServiceConnection for
 * ScreenCapturerService, which is bound only on API 29 and above.
 */
class TwilioFragment : OverlayFragment(), View.OnClickListener, ServiceConnection {

    companion object {
        private const val TAG = "TwilioFragment"
        /**
         * Bundle key for videoCall, so a recreated fragment reuses the same room, token and
         * conversation instead of rebuilding them from moduleContent.
         */
        private const val VIDEO_CALL_KEY = "video_call"

        /**
         * Values for onOverlayStateChanged; only STATE_COLLAPSED counts as overlay mode, and any
         * other value takes the expanded path.
         */
        private const val STATE_EXPANDED = 0
        private const val STATE_COLLAPSED = 1

        /**
         * Request codes that tell the permission result apart from the screen-capture consent
         * result in the two result callbacks.
         */
        private const val CAMERA_AND_AUDIO_PERMISSION_REQUEST_CODE = 0
        private const val SHARE_SCREEN_REQUEST_CODE = 1
    }

    private lateinit var primaryVideoView: VideoView
    private lateinit var thumbnailVideoView: VideoView
    private lateinit var clOverlayView: ConstraintLayout
    private lateinit var btMute: ImageButton
    private lateinit var btCamera: ImageButton
    private lateinit var btShareScreen: ImageButton
    private lateinit var btFullscreen: ImageButton
    private lateinit var btClose: ImageButton
    private lateinit var dragContainer: DragViewGroup
    private lateinit var dragChildContainer: ConstraintLayout
    private lateinit var clMainContainer: ConstraintLayout
    private lateinit var tvInformation: TextView
    private lateinit var ivRemoteCameraOff: ImageView
    private lateinit var ivRemoteMicOff: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var rlHeaderContainer: RelativeLayout
    private lateinit var tvHeaderTitle: TextView
    private lateinit var ivHeaderImage: CircleSmartImageView
    private lateinit var tvHeaderSubtitle: TextView
    private lateinit var rvMessages: FrameLayout
    private lateinit var border: View
    private lateinit var chronometer: Chronometer
    private lateinit var progressBar: ProgressBar

    /**
     * Restored from saved state in onCreate, or else built from moduleContent in setupData; it
     * supplies the room name, token, chat conversation, header texts and timer dates.
     */
    private var videoCall: VideoCall? = null
    /**
     * Read only when videoCall is still null during setupData, so it must be set before the view
     * is created to have any effect.
     */
    var moduleContent: ModuleContent? = null
    private var room: Room? = null
    private var localAudioTrack: LocalAudioTrack? = null
    private var localVideoTrack: LocalVideoTrack? = null
    /**
     * Exists only between startScreenCapture and stopScreenCapture; while set, it replaces the
     * camera track both in the thumbnail and as the published video.
     */
    private var screenVideoTrack: LocalVideoTrack? = null
    private val roomListener = RoomListenerImpl()
    private val participantListener = ParticipantListenerImpl()
    /**
     * Evaluated once on first use, choosing the front camera when available. Whatever it yields,
     * including null if no context was attached at that moment, is kept for the fragment's life.
     */
    private val cameraCapturer: CameraCapturerCompat? by lazy {
        context?.let { context -> CameraCapturerCompat(context, getAvailableCameraSource()) }
    }

    /**
     * Flipped by shareScreen before the asynchronous consent result arrives; onActivityResult sets
     * it back to false when no consent data comes back.
     */
    private var isSharingScreen = false
    /**
     * Assigned in onConnected and cleared in onDisconnected; until then, every publish and
     * unpublish call through the safe call does nothing.
     */
    private var localParticipant: LocalParticipant? = null
    private var screenCapturer: ScreenCapturer? = null
    private var screenCapturerService: ScreenCapturerService? = null

    /**
     * The user's last mic/camera choice, kept across onPause/onResume because the tracks are
     * released and recreated, so the new tracks start in the same state.
     */
    private var isCameraEnabled: Boolean = true
    private var isMicEnabled: Boolean = true

    private val audioManager: AudioManager? by lazy {
        context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    }

    /**
     * Device audio settings captured when call audio is enabled, so configureAudio(false) can put
     * the device back as it was.
     */
    private var previousAudioMode: Int = 0
    private var previousMicrophoneMute: Boolean = false
    private var previousSpeakerphoneOn: Boolean = false
    /**
     * Makes configureAudio do nothing on a repeated enable or disable. It also stops setupData
     * from overwriting the saved speakerphone state with the forced value once audio is
     * configured.
     */
    private var isAudioConfigured = false
    private var audioFocusRequest: AudioFocusRequest? = null
    private var disconnectedFromOnDestroy = false
    /**
     * Kept apart from the icon visibility because manageViewVisibility hides the icons in overlay
     * mode and needs these flags to show them again on expand.
     */
    private var isRemoteParticipantMicOff = false
    private var isRemoteParticipantCameraOff = false

    /**
     * Lazy because chronometer and progressBar are lateinit views bound in initializeViews, so
     * first access must come after onViewCreated.
     */
    private val timer: Timer by lazy {
        Timer(chronometer, progressBar)
    }

    /**
     * Records which local track is drawn in thumbnailVideoView, so a renderer is added only once.
     * It moves from NONE to LOCAL_VIDEO on track creation and to SCREEN_SHARING while sharing.
     */
    private var thumbnailState = ThumbnailVideoState.NONE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The key check avoids replacing videoCall when the bundle comes from a state that never
        // saved one.
        savedInstanceState?.let {
            if (it.containsKey(VIDEO_CALL_KEY))
                videoCall = it.getParcelable(VIDEO_CALL_KEY)
        }

        // The screen capture service is bound only on API 29 and above, which matches the
        // foreground calls in shareScreen and the unbind in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context?.bindService(Intent(context!!, ScreenCapturerService::class.java), this, Context.BIND_AUTO_CREATE)
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // With as?, a binder of any other type leaves screenCapturerService null, and
        // shareScreen's foreground calls are then skipped.
        screenCapturerService = (service as? ScreenCapturerService.LocalBinder)?.getService()
    }

    override fun onServiceDisconnected(name: ComponentName?) {

    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(VIDEO_CALL_KEY, videoCall)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_twilio, container, false)
    }

    /**
     * onPause releases and nulls both local tracks, so they are recreated here, but only while
     * both permissions are held.
     */
    override fun onResume() {
        super.onResume()
        // Share your camera
        localVideoTrack = if (localVideoTrack == null && checkPermission()) {
            context?.let { LocalVideoTrack.create(it, true, cameraCapturer!!.getVideoCapturer()) }
        } else localVideoTrack

        // A recreated camera track is drawn and published only when the thumbnail shows local
        // video; during screen sharing it is created but neither rendered nor published.
        if (thumbnailState == ThumbnailVideoState.LOCAL_VIDEO) {
            localVideoTrack?.addRenderer(thumbnailVideoView)
            localVideoTrack?.let {
                localParticipant?.publishTrack(it)
                it.enable(isCameraEnabled)
            }
        }
        // Share your microphone
        localAudioTrack = if (localAudioTrack == null && checkPermission()) {
            context?.let { LocalAudioTrack.create(it, true) }
        } else localAudioTrack
        // On the first resume localParticipant is still null, so nothing is published here; the
        // tracks reach the room through the ConnectOptions built in connect.
        localAudioTrack?.let { localParticipant?.publishTrack(it); it.enable(isMicEnabled) }
    }

    /**
     * Each track is unpublished before it is released, and the fields are nulled so that onResume
     * knows to create new tracks.
     */
    override fun onPause() {
        super.onPause()
        localVideoTrack?.let { localParticipant?.unpublishTrack(it) }
        localAudioTrack?.let { localParticipant?.unpublishTrack(it) }
        localVideoTrack?.release()
        localAudioTrack?.release()
        localVideoTrack = null
        localAudioTrack = null
        super.onPause()
    }

    /**
     * Teardown order: leave the room, release all three local tracks, and restore device audio (a
     * no-op if it was never enabled). Then stop the timer and its scheduler, and unbind the
     * service on API 29 and above.
     */
    override fun onDestroy() {
        room?.disconnect()
        localVideoTrack?.release()
        localAudioTrack?.release()
        screenVideoTrack?.release()
        configureAudio(false)

        disconnectedFromOnDestroy = true

        timer.stop()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context?.unbindService(this)
        }

        super.onDestroy()
    }

    /**
     * Views must be bound and listeners set before setupData, which writes header texts and starts
     * the timer on these views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeViews(view)
        initializeListeners()

        setupData()
    }

    private fun initializeViews(view: View) {
        primaryVideoView = view.findViewById(R.id.fragment_twilio_video_primary)
        thumbnailVideoView = view.findViewById(R.id.fragment_twilio_video_thumbnail)
        clOverlayView = view.findViewById(R.id.fragment_twilio_video_cl_overlay)
        btMute = view.findViewById(R.id.fragment_twilio_bt_mute)
        btCamera = view.findViewById(R.id.fragment_twilio_bt_camera)
        btShareScreen = view.findViewById(R.id.fragment_twilio_bt_share_screen)
        btFullscreen = view.findViewById(R.id.fragment_twilio_bt_fullscreen)
        clMainContainer = view.findViewById(R.id.fragment_twilio_cl_main)
        tvInformation = view.findViewById(R.id.fragment_twilio_tv_information)
        ivRemoteCameraOff = view.findViewById(R.id.fragment_twilio_iv_camera_off)
        ivRemoteMicOff = view.findViewById(R.id.fragment_twilio_iv_mic_off)
        btClose = view.findViewById(R.id.fragment_twilio_bt_back)
        tvTitle = view.findViewById(R.id.fragment_twilio_tv_title)
        rlHeaderContainer = view.findViewById(R.id.fragment_twilio_header_container)
        tvHeaderTitle = view.findViewById(R.id.fragment_twilio_tv_header_title)
        ivHeaderImage = view.findViewById(R.id.fragment_twilio_iv_header_image)
        tvHeaderSubtitle = view.findViewById(R.id.fragment_twilio_tv_header_subtitle)
        rvMessages = view.findViewById(R.id.fragment_twilio_rv_messages)
        border = view.findViewById(R.id.fragment_twilio_border)
        chronometer = view.findViewById(R.id.fragment_twilio_chronometer)
        progressBar = view.findViewById(R.id.fragment_twilio_progress)
        dragContainer = view.findViewById(R.id.fragment_twilio_drag_container)
        dragChildContainer = view.findViewById(R.id.fragment_twilio_drag_child_container)

        // Draws the collapsed overlay card with a white fill and a colored border of
        // default_border_size; the same dimension offsets the primary video inside the card in
        // managePrimaryVideoConstraints.
        context?.let {
            val borderSize = resources.getDimension(R.dimen.default_border_size).toInt()
            Tools.roundBackgroundCorner(clOverlayView, Color.WHITE, 0f, ContextCompat.getColor(it, R.color.colorBorder), borderSize)
        }
    }

    private fun initializeListeners() {
        btMute.setOnClickListener(this)
        btCamera.setOnClickListener(this)
        btShareScreen.setOnClickListener(this)
        btFullscreen.setOnClickListener(this)
        btClose.setOnClickListener(this)
        clOverlayView.setOnClickListener(this)
    }

    /**
     * Runs from onViewCreated and again after permissions are granted. Without permission it only
     * requests them. With permission it creates tracks, forces speakerphone, enables call audio,
     * and connects when name and token exist. It then embeds the chat, fills the header and starts
     * the timer.
     */
    private fun setupData() {
        if (checkPermission()) {
            createAudioAndVideoTrack()
            // The original speakerphone state is saved only before audio is first configured, so a
            // later call does not store the forced true value.
            audioManager?.let { if (!isAudioConfigured) previousSpeakerphoneOn = it.isSpeakerphoneOn }
            audioManager?.isSpeakerphoneOn = true
            // connect calls configureAudio(true) again; that second call returns at once because
            // isAudioConfigured is already true.
            configureAudio(true)

            if (videoCall == null) {
                videoCall = VideoCall.createFromModuleContent(moduleContent)
            }

            val roomName = videoCall?.roomName
            val token = videoCall?.token

            // When either value is null or empty, no connection is tried and no error is shown,
            // but the chat, header and timer are still set up.
            if (!roomName.isNullOrEmpty() && !token.isNullOrEmpty()) {
                // connect returns false only when the fragment has no context; real connection
                // failures arrive later in onConnectFailure.
                if (!connect(roomName, token)) {
                    displayError(Error.UNABLE_TO_CONNECT)
                }
            }

            // The chat's own header is turned off because this fragment shows its own title and
            // header above it.
            val profileChatFragment = ProfileChatFragment()
            val bundle = Bundle()

            bundle.putBoolean(ProfileChatFragment.ENABLE_HEADER_ARG, false)
            bundle.putParcelable(ProfileChatFragment.CHAT_CONVERSATION_ARG, videoCall?.conversation)

            profileChatFragment.arguments = bundle

            childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_twilio_rv_messages, profileChatFragment)
                    .commit()

            tvTitle.text = videoCall?.title
            tvHeaderTitle.text = videoCall?.title
            ivHeaderImage.setImageUrl(videoCall?.image)
            context?.let { tvHeaderSubtitle.text = Tools.moduleContentTypeToLabel(it, videoCall?.subtitle) }

            // Duration is in seconds, since Timer adds one per chronometer tick. It is set before
            // startOrSchedule because the setter sets the progress bar maximum, and the late-join
            // and ended branches read it. A missing interval gives 0.
            timer.duration = videoCall?.timer?.interval?.toLong() ?: 0L
            timer.timer = videoCall?.timer
            timer.startOrSchedule()
        } else {
            requestPermission()
        }
    }

    /**
     * The fullscreen button collapses the call into the small overlay, and tapping that overlay
     * card expands it again.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.fragment_twilio_bt_mute -> mute()
            R.id.fragment_twilio_bt_camera -> showOrHideCamera()
            R.id.fragment_twilio_bt_share_screen -> shareScreen()
            R.id.fragment_twilio_bt_back -> close()
            R.id.fragment_twilio_bt_fullscreen -> onOverlayStateChanged(STATE_COLLAPSED)
            R.id.fragment_twilio_video_cl_overlay -> onOverlayStateChanged(STATE_EXPANDED)
        }
    }

    /**
     * Reuses existing tracks through the elvis operator, so repeated calls create nothing new. The
     * camera track is attached to the thumbnail only while the thumbnail state is still NONE.
     */
    private fun createAudioAndVideoTrack() {
        context?.let {
            localAudioTrack = localAudioTrack ?: LocalAudioTrack.create(it, true)
            localVideoTrack = localVideoTrack ?: LocalVideoTrack.create(it, true, cameraCapturer!!.getVideoCapturer())
        }

        if (thumbnailState == ThumbnailVideoState.NONE) {
            localVideoTrack?.addRenderer(thumbnailVideoView)
            this.thumbnailState = ThumbnailVideoState.LOCAL_VIDEO
        }
    }

    /*
     * Get the camera source to use when creating the CameraCapturerCompat instance: the front
     * camera when available, otherwise the back camera.
     */
    private fun getAvailableCameraSource(): CameraCapturer.CameraSource {
        return if (CameraCapturer.isSourceAvailable(CameraCapturer.CameraSource.FRONT_CAMERA))
            CameraCapturer.CameraSource.FRONT_CAMERA
        else CameraCapturer.CameraSource.BACK_CAMERA
    }

    /**
     * Enabling saves the current mode and mic mute, requests focus, then sets communication mode
     * and unmutes. Disabling restores mode, focus, mic mute and speakerphone. The guard makes
     * calls that match the current state do nothing, so the order of enable and disable calls is
     * what counts.
     */
    private fun configureAudio(enable: Boolean) {
        if (enable == isAudioConfigured) return
        isAudioConfigured = enable
        if (enable) {
            audioManager?.let { audioManager ->
                previousAudioMode = audioManager.mode
                // Request audio focus before making any device switch.
                requestAudioFocus()
                /*
                 * Use MODE_IN_COMMUNICATION as the default audio mode.
                 */
                audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                /*
                 * Always disable microphone mute during a WebRTC call.
                 */
                previousMicrophoneMute = audioManager.isMicrophoneMute
                audioManager.isMicrophoneMute = false
            }
        } else {
            // Restores the state captured when call audio was enabled, including the speakerphone
            // value saved in setupData.
            audioManager?.let { audioManager ->
                audioManager.mode = previousAudioMode
                val request = audioFocusRequest
                // On API 26 and above the stored request object is abandoned. Otherwise the legacy
                // call with a null listener pairs with the legacy null-listener request in
                // requestAudioFocus.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && request != null) {
                    audioManager.abandonAudioFocusRequest(request)
                } else {
                    audioManager.abandonAudioFocus(null)
                }
                audioManager.isMicrophoneMute = previousMicrophoneMute
                audioManager.isSpeakerphoneOn = previousSpeakerphoneOn
            }
        }
    }

    /**
     * Requests transient focus for voice communication, using the request-object API on API 26 and
     * above and the stream-based call below it; the grant result is not read.
     */
    private fun requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val audioAttributes: AudioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            // Transient focus suits a call. The request object is kept so that it can be passed
            // back when focus is abandoned.
            val focusRequest: AudioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener { }
                    .build()
            audioFocusRequest = focusRequest
            audioManager?.requestAudioFocus(focusRequest)
        } else {
            // Pre-Oreo path: transient focus on the voice call stream with no listener; the
            // matching abandonAudioFocus(null) is in configureAudio.
            audioManager?.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        }
    }

    /**
     * True only when both CAMERA and RECORD_AUDIO are granted; with no attached context it returns
     * false.
     */
    private fun checkPermission(): Boolean {
        context?.let {
            return ContextCompat.checkSelfPermission(it, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(it, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        }

        return false
    }

    /**
     * The result comes back in onRequestPermissionsResult under
     * CAMERA_AND_AUDIO_PERMISSION_REQUEST_CODE.
     */
    private fun requestPermission() {
        requestPermissions(
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                CAMERA_AND_AUDIO_PERMISSION_REQUEST_CODE)
    }

    /**
     * An empty grantResults array passes all(), so setupData runs. Because it rechecks permissions
     * itself, it requests them again if they are still missing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == CAMERA_AND_AUDIO_PERMISSION_REQUEST_CODE) {
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                setupData()
            } else displayError(Error.MISSING_PERMISSIONS)
        }
    }

    /**
     * Returns true as soon as Video.connect returns; the real outcome arrives through roomListener
     * in onConnected or onConnectFailure. Call audio is enabled before connecting.
     */
    private fun connect(roomName: String, accessToken: String): Boolean {
        context?.let { context ->
            configureAudio(true)

            // Create connect options with the selected codecs
            val connectOptionsBuilder = ConnectOptions.Builder(accessToken)
                    .roomName(roomName)
                    .apply {
                        // Only tracks that exist at this point are attached and published on join;
                        // a track created later is published through localParticipant in onResume
                        // or the screen-share code.
                        localVideoTrack?.let { videoTracks(listOf(it)) }
                        localAudioTrack?.let { audioTracks(listOf(it)) }
                        preferVideoCodecs(listOf(Vp8Codec()))
                        preferAudioCodecs(listOf(OpusCodec()))
                        encodingParameters(EncodingParameters(0, 0))
                        // With automatic subscription, remote video tracks are subscribed without
                        // extra calls, which triggers onVideoTrackSubscribed and attaches them to
                        // the primary view.
                        enableAutomaticSubscription(true)
                    }

            room = Video.connect(context, connectOptionsBuilder.build(), roomListener)
            return true
        }

        return false
    }

    /**
     * Returns whether a room existed; the disconnect itself completes later in onDisconnected.
     */
    private fun disconnect(): Boolean {
        room?.let {
            it.disconnect()
            return true
        }

        return false
    }

    /**
     * Clears any information text and sets the mic/camera-off indicators from the participant's
     * first audio and video publications at join time. It then registers participantListener for
     * later changes; only the first publication of each kind is examined.
     */
    private fun addRemoteParticipant(participant: RemoteParticipant) {
        // The cast selects the String overload of displayInformation, since a bare null would not
        // resolve between the Int and String versions.
        displayInformation(null as String?)

        participant.remoteVideoTracks.firstOrNull()?.let { remoteVideoTrackPublication ->
            if (!remoteVideoTrackPublication.isTrackEnabled) {
                ivRemoteCameraOff.visibility = View.VISIBLE
                isRemoteParticipantCameraOff = true
            }
        }

        participant.remoteAudioTracks.firstOrNull()?.let { remoteAudioTrackPublication ->
            if (!remoteAudioTrackPublication.isTrackEnabled) {
                ivRemoteMicOff.visibility = View.VISIBLE
                isRemoteParticipantMicOff = true
            }
        }

        participant.setListener(participantListener)
    }

    private fun removeRemoteParticipant() {

    }

    private fun addRemoteParticipantVideo(videoTrack: VideoTrack) {
        // Mirroring is turned off for the remote view, so the received video is shown as sent.
        videoTrack.addRenderer(primaryVideoView)
        primaryVideoView.mirror = false
    }

    private fun removeRemoteParticipantVideo(videoTrack: VideoTrack) {
        videoTrack.removeRenderer(primaryVideoView)
    }

    /**
     * Both connection errors map to the same retry-later message; missing permissions gets its own
     * message in a long toast.
     */
    private fun displayError(error: Error) {
        val errorRes = when (error) {
            Error.UNABLE_TO_CONNECT,
            Error.UNABLE_TO_DISCONNECT -> R.string.error_try_later
            Error.MISSING_PERMISSIONS -> R.string.camera_and_mic_required
        }

        context?.let { Toast.makeText(it, errorRes, Toast.LENGTH_LONG).show() }
    }

    /**
     * Toggles the microphone track, swaps the icon, and stores the choice in isMicEnabled so the
     * track recreated in onResume keeps it; with no track it does nothing.
     */
    private fun mute() {
        if (localAudioTrack != null) {
            val enable = !localAudioTrack!!.isEnabled
            localAudioTrack!!.enable(enable)
            val icon: Int = if (enable) R.drawable.ic_microphone else R.drawable.ic_microphone_off
            btMute.setImageResource(icon)

            isMicEnabled = enable
        }
    }

    /**
     * Toggles sharing. When starting on API 29 and above, the service is moved to the foreground
     * before capture begins. The first share goes through the system consent dialog, and later
     * shares reuse the kept capturer. The flag is flipped at the end of both branches.
     */
    private fun shareScreen() {
        if (!isSharingScreen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                screenCapturerService?.startForeground()

            if (screenCapturer == null) {
                requestScreenCapturePermission()
            } else {
                startScreenCapture()
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                screenCapturerService?.endForeground()

            stopScreenCapture()
        }

        isSharingScreen = !isSharingScreen
    }

    /**
     * Swaps published video from camera to screen: the camera track is unpublished and a screen
     * track is created from screenCapturer. That track takes the camera's place in the thumbnail
     * and is published, so screenCapturer and a context must be present.
     */
    private fun startScreenCapture() {
        print("Start screen capture !")

        localVideoTrack?.let {
            localParticipant?.unpublishTrack(it)
        }

        screenVideoTrack = LocalVideoTrack.create(context!!, true, screenCapturer!!)

        screenVideoTrack?.let {
            localVideoTrack?.removeRenderer(thumbnailVideoView)
            it.addRenderer(thumbnailVideoView)
            localParticipant?.publishTrack(it)
        }

        thumbnailState = ThumbnailVideoState.SCREEN_SHARING
        btShareScreen.setImageResource(R.drawable.ic_stop_screen_sharing)
    }

    /**
     * Reverses startScreenCapture: the screen track is unpublished, detached and released, then
     * the camera track is drawn and published again. If no camera track exists, the thumbnail
     * state is left at NONE.
     */
    private fun stopScreenCapture() {
        print("Stop screen capture !")

        screenVideoTrack?.let {
            localParticipant?.unpublishTrack(it)
            it.removeRenderer(thumbnailVideoView)
            it.release()
            thumbnailState = ThumbnailVideoState.NONE
        }

        screenVideoTrack = null

        localVideoTrack?.let {
            it.addRenderer(thumbnailVideoView)
            localParticipant?.publishTrack(it)
            thumbnailState = ThumbnailVideoState.LOCAL_VIDEO
        }

        btShareScreen.setImageResource(R.drawable.ic_screen_sharing)
    }

    private fun requestScreenCapturePermission() {
        // The consent result returns to onActivityResult under SHARE_SCREEN_REQUEST_CODE.
        val mediaProjectionManager = context!!.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), SHARE_SCREEN_REQUEST_CODE)
    }

    /**
     * Any non-null data for the share request counts as consent. The capturer is kept in
     * screenCapturer, so later toggles in shareScreen skip the dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SHARE_SCREEN_REQUEST_CODE && data != null) {
            screenCapturer = ScreenCapturer(context!!, resultCode, data, null)
            startScreenCapture()
        } else if (requestCode == SHARE_SCREEN_REQUEST_CODE) {
            isSharingScreen = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                screenCapturerService?.endForeground()
        }
    }

    /**
     * Toggles the camera track, swaps the icon, and stores the choice in isCameraEnabled for the
     * track recreated in onResume; with no track it does nothing.
     */
    private fun showOrHideCamera() {
        if (localVideoTrack != null) {
            val enable = !localVideoTrack!!.isEnabled
            localVideoTrack!!.enable(enable)
            val icon: Int = if (enable) R.drawable.ic_camera else R.drawable.ic_camera_off
            btCamera.setImageResource(icon)

            isCameraEnabled = enable
        }
    }

    /**
     * Shadows Kotlin's stdlib print for this class and its inner listeners, so every print call
     * writes a warning log under TAG.
     */
    private fun print(msg: String) {
        Log.w(TAG, msg)
    }

    /**
     * Anchors the information text after whichever indicator is visible. With neither visible it
     * starts at the parent edge. The camera-off icon takes precedence over the mic-off icon, and
     * the unused start constraint is UNSET so the two do not conflict.
     */
    private fun updateInformationConstraints() {
        with(tvInformation.layoutParams as ConstraintLayout.LayoutParams) {
            val cameraVisibility = ivRemoteCameraOff.visibility
            val micVisibility = ivRemoteMicOff.visibility

            if (cameraVisibility != View.VISIBLE && micVisibility != View.VISIBLE) {
                startToEnd = ConstraintLayout.LayoutParams.UNSET
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            } else if (cameraVisibility == View.VISIBLE) {
                startToStart = ConstraintLayout.LayoutParams.UNSET
                startToEnd = R.id.fragment_twilio_iv_camera_off
            } else if (micVisibility == View.VISIBLE) {
                startToStart = ConstraintLayout.LayoutParams.UNSET
                startToEnd = R.id.fragment_twilio_iv_mic_off
            }

            // Reassigning layoutParams is what makes the changed constraints take effect.
            tvInformation.layoutParams = this
        }
    }

    private fun displayInformation(text: Int) {
        displayInformation(tvInformation.resources.getString(text))
    }

    /**
     * The text is stored even when hidden. It is visible only when non-empty and the fragment is
     * fullscreen, so a message set while collapsed appears after expanding through
     * manageViewVisibility.
     */
    private fun displayInformation(text: String?) {
        tvInformation.text = text
        tvInformation.visibility = if (text.isNullOrEmpty() || !isFullscreen()) View.GONE else View.VISIBLE
    }

    /**
     * Expanding makes the main container clickable and black, so it takes the touches over the
     * screen. Collapsing makes it transparent and non-clickable. Visibility, constraints and
     * z-order are then updated, in that order.
     */
    private fun onOverlayStateChanged(state: Int) {
        if (state == STATE_EXPANDED) {
            setFullscreen(true)
            clMainContainer.isClickable = true
            clMainContainer.isFocusable = true
            clMainContainer.setBackgroundColor(Color.BLACK)
        } else {
            setFullscreen(false)
            clMainContainer.isClickable = false
            clMainContainer.isFocusable = false
            clMainContainer.setBackgroundColor(Color.TRANSPARENT)
        }

        val isOverlay = state == STATE_COLLAPSED

        manageViewVisibility(isOverlay)
        manageViewConstraints(isOverlay)
        manageViewZOrder(isOverlay)
    }

    /**
     * In overlay mode only the card and the primary video stay visible, and the timer is disabled.
     * Expanding shows all controls again and restores each indicator from its flag rather than
     * from its last visibility.
     */
    private fun manageViewVisibility(isOverlay: Boolean) {
        val overlayVisibility = if (isOverlay) View.VISIBLE else View.GONE
        val visibility = if (isOverlay) View.GONE else View.VISIBLE

        clOverlayView.visibility = overlayVisibility
        thumbnailVideoView.visibility = visibility
        btMute.visibility = visibility
        btCamera.visibility = visibility
        btShareScreen.visibility = visibility
        btFullscreen.visibility = visibility
        rvMessages.visibility = visibility
        border.visibility = visibility
        btClose.visibility = visibility
        rlHeaderContainer.visibility = visibility
        timer.enabled = !isOverlay

        // The information text returns only when expanded and non-empty, matching the rule in
        // displayInformation.
        val informationVisibility = if (isOverlay || tvInformation.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvInformation.visibility = informationVisibility

        ivRemoteCameraOff.visibility = if (!isOverlay && isRemoteParticipantCameraOff) View.VISIBLE else View.GONE
        ivRemoteMicOff.visibility = if (!isOverlay && isRemoteParticipantMicOff) View.VISIBLE else View.GONE
    }

    private fun manageViewConstraints(isOverlay: Boolean) {
        managePrimaryVideoConstraints(isOverlay)
        manageDragContainerConstraints(isOverlay)
        manageDragChildConstraints(isOverlay)
    }

    /**
     * Builds new params each time, so no earlier constraint survives. Overlay: a 40x60 dp box
     * inside the card, inset by the border width plus 10 dp. Expanded: width wraps, and height 0
     * fills from the parent top to the border view, with a 250 dp minimum.
     */
    private fun managePrimaryVideoConstraints(isOverlay: Boolean) {
        val params = if (isOverlay) {
            ConstraintLayout.LayoutParams(40.toDp(), 60.toDp())
                    .apply {
                        topToTop = R.id.fragment_twilio_video_cl_overlay
                        startToStart = R.id.fragment_twilio_video_cl_overlay
                        bottomToBottom = R.id.fragment_twilio_video_cl_overlay
                        marginStart = resources.getDimension(R.dimen.default_border_size).toInt() + 10.toDp()
                    }
        } else {
            ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, 0)
                    .apply {
                        matchConstraintMinHeight = 250.toDp()
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        bottomToTop = R.id.fragment_twilio_border
                    }
        }

        primaryVideoView.layoutParams = params
    }

    /**
     * The drag container sits at the parent top in overlay mode and below the header when
     * expanded; the other top constraint is UNSET so only one applies.
     */
    private fun manageDragContainerConstraints(isOverlay: Boolean) {
        with(dragContainer.layoutParams as ConstraintLayout.LayoutParams) {
            if (isOverlay) {
                topToBottom = ConstraintLayout.LayoutParams.UNSET
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            } else {
                topToTop = ConstraintLayout.LayoutParams.UNSET
                topToBottom = R.id.fragment_twilio_header_container
            }

            dragContainer.layoutParams = this
        }
    }

    /**
     * The child sits in a FrameLayout-based parent, so gravity applies. In overlay mode it wraps
     * its content at the bottom; expanded, it fills the container. The height constants are the
     * shared ViewGroup values.
     */
    private fun manageDragChildConstraints(isOverlay: Boolean) {
        with(dragChildContainer.layoutParams as FrameLayout.LayoutParams) {
            if (isOverlay) {
                height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM
            } else {
                height = ConstraintLayout.LayoutParams.MATCH_PARENT
                gravity = Gravity.NO_GRAVITY
            }

            dragChildContainer.layoutParams = this
        }
    }

    /**
     * bringToFront reorders views within their parent. In overlay mode the primary video goes
     * above the card; expanded, the controls, indicators and timer go above the full-size video.
     */
    private fun manageViewZOrder(isOverlay: Boolean) {
        if (isOverlay) {
            primaryVideoView.bringToFront()
        } else {
            btMute.bringToFront()
            btCamera.bringToFront()
            btShareScreen.bringToFront()
            btFullscreen.bringToFront()
            tvInformation.bringToFront()
            btClose.bringToFront()
            ivRemoteCameraOff.bringToFront()
            ivRemoteMicOff.bringToFront()
            timer.bringToFront()
        }
    }

    /**
     * Converts dp to pixels with the screen density, truncating; for example, 10 dp at density
     * 2.625 gives 26.25, stored as 26.
     */
    private fun Int.toDp(): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), resources.displayMetrics).toInt()

    /**
     * Room callbacks that update fragment state and views; the Twilio SDK delivers them for the
     * room created in connect.
     */
    inner class RoomListenerImpl : Room.Listener {
        override fun onConnected(room: Room) {
            print("onConnected !")
            // Once this is set, the publish and unpublish calls in onResume, onPause and screen
            // sharing start to reach the room.
            localParticipant = room.localParticipant

            // Only the first participant already in the room is handled here; anyone who joins
            // later arrives through onParticipantConnected.
            room.remoteParticipants.firstOrNull()?.let {
                addRemoteParticipant(it)
            }
        }

        override fun onReconnected(room: Room) {
            // Clears the reconnecting message set in onReconnecting.
            displayInformation(null as String?)
            print("onReconnected !")
        }

        override fun onReconnecting(room: Room, twilioException: TwilioException) {
            displayInformation(R.string.trying_to_reconnect)
            print("onReconnecting !")
        }

        override fun onConnectFailure(room: Room, twilioException: TwilioException) {
            // No call took place, so device audio is restored and focus released before the error
            // toast.
            configureAudio(false)
            displayError(Error.UNABLE_TO_CONNECT)
            print("onConnectFailure ! $twilioException")
        }

        override fun onDisconnected(room: Room, twilioException: TwilioException?) {
            print("onDisconnected !")
            // Nulling this makes later publish and unpublish calls skip until a new connection.
            localParticipant = null
        }

        override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {
            addRemoteParticipant(remoteParticipant)
            print("onParticipantConnected ! ${remoteParticipant.identity}")
        }

        // Shows the participant's identity with the disconnected message and clears both
        // indicators and their flags, so a participant who joins later starts from a clean state.
        override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {
            removeRemoteParticipant()
            displayInformation(resources.concat(remoteParticipant.identity, 0, R.string.is_disconnected))
            ivRemoteMicOff.visibility = View.GONE
            ivRemoteCameraOff.visibility = View.GONE

            isRemoteParticipantCameraOff = false
            isRemoteParticipantMicOff = false

            print("onParticipantDisconnected ! ${remoteParticipant.identity}")
        }

        override fun onRecordingStarted(room: Room) {
            // Indicates when media shared to a Room is being recorded.

            print("onRecordingStarted !")
        }

        override fun onRecordingStopped(room: Room) {
            // Indicates when media shared to a Room is no longer being recorded.

            print("onRecordingStopped !")
        }
    }

    /**
     * Only enable/disable events and video subscribe/unsubscribe events change the UI; every other
     * participant callback is left empty.
     */
    inner class ParticipantListenerImpl : RemoteParticipant.Listener {
        override fun onAudioTrackDisabled(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication) {
            print("onAudioTrackDisabled -> ${remoteParticipant.identity}")

            // Sets the flag as well as the icon so manageViewVisibility can restore it after a
            // collapse, then re-anchors the information text next to the visible icon.
            ivRemoteMicOff.visibility = View.VISIBLE
            isRemoteParticipantMicOff = true
            updateInformationConstraints()
        }

        override fun onAudioTrackEnabled(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication) {
            print("onAudioTrackEnabled -> ${remoteParticipant.identity}")

            // Hides the icon and clears the flag, then re-anchors the information text to the
            // camera icon or the parent edge.
            ivRemoteMicOff.visibility = View.GONE
            isRemoteParticipantMicOff = false
            updateInformationConstraints()
        }

        override fun onAudioTrackPublished(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication) {
        }

        override fun onAudioTrackSubscribed(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication, remoteAudioTrack: RemoteAudioTrack) {
        }

        override fun onAudioTrackSubscriptionFailed(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication, twilioException: TwilioException) {
        }

        override fun onAudioTrackUnpublished(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication) {
        }

        override fun onAudioTrackUnsubscribed(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication, remoteAudioTrack: RemoteAudioTrack) {
        }

        override fun onDataTrackPublished(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication) {
        }

        override fun onDataTrackSubscribed(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication, remoteDataTrack: RemoteDataTrack) {
        }

        override fun onDataTrackSubscriptionFailed(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication, twilioException: TwilioException) {
        }

        override fun onDataTrackUnpublished(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication) {
        }

        override fun onDataTrackUnsubscribed(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication, remoteDataTrack: RemoteDataTrack) {

        }

        override fun onVideoTrackDisabled(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication) {
            print("onVideoTrackDisabled -> ${remoteParticipant.identity}")

            // Same pattern as the audio callbacks; the camera-off icon takes precedence when
            // updateInformationConstraints anchors the text.
            ivRemoteCameraOff.visibility = View.VISIBLE
            isRemoteParticipantCameraOff = true
            updateInformationConstraints()
        }

        override fun onVideoTrackEnabled(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication) {
            print("onVideoTrackEnabled -> ${remoteParticipant.identity}")

            ivRemoteCameraOff.visibility = View.GONE
            isRemoteParticipantCameraOff = false
            updateInformationConstraints()
        }

        override fun onVideoTrackPublished(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication) {
        }

        override fun onVideoTrackSubscriptionFailed(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication, twilioException: TwilioException) {
        }

        override fun onVideoTrackUnpublished(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication) {

        }

        override fun onVideoTrackSubscribed(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication, remoteVideoTrack: RemoteVideoTrack) {
            // Each subscribed remote video track is attached to the single primary view with
            // mirroring off.
            addRemoteParticipantVideo(remoteVideoTrack)
            print("onVideoTrackSubscribed ! ${remoteParticipant.identity}")
        }

        override fun onVideoTrackUnsubscribed(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication, remoteVideoTrack: RemoteVideoTrack) {
            removeRemoteParticipantVideo(remoteVideoTrack)
            print("onVideoTrackUnsubscribed ! ${remoteParticipant.identity}")
        }
    }

    /**
     * Selects the toast text in displayError; UNABLE_TO_DISCONNECT shares its message with
     * UNABLE_TO_CONNECT.
     */
    enum class Error {
        UNABLE_TO_CONNECT,
        UNABLE_TO_DISCONNECT,
        MISSING_PERMISSIONS
    }

    /**
     * Which local track is drawn in thumbnailVideoView; checked in onResume and
     * createAudioAndVideoTrack before a renderer is added.
     */
    enum class ThumbnailVideoState {
        NONE,
        LOCAL_VIDEO,
        SCREEN_SHARING
    }

    /*
 * CameraCapturer is used to access the camera when sharing video tracks on
 * Android API versions prior to 21. CameraCapturerCompat provides compatibility
 * between the CameraCapturer and the newer Camera2Capturer APIs.
 */
    class CameraCapturerCompat {
        companion object {
            private const val TAG = "CameraCapturerCompat"
        }

        /**
         * The constructor sets exactly one of these, and usingCamera1 tells which path every
         * public method takes.
         */
        private var camera2Capturer: Camera2Capturer? = null
        private var camera1Capturer: CameraCapturer? = null

        private val camera2Listener = object : Camera2Capturer.Listener {
            override fun onFirstFrameAvailable() {
            }

            override fun onCameraSwitched(newCameraId: String) {
            }

            override fun onError(camera2CapturerException: Camera2Capturer.Exception) {
            }
        }

        /**
         * Filled by setCameraPairs with a source and a Camera2 device id. If several supported
         * devices face the same way, the last one enumerated is kept.
         */
        private var frontCameraPair: Pair<CameraCapturer.CameraSource, String>? = null
        private var backCameraPair: Pair<CameraCapturer.CameraSource, String>? = null

        /**
         * Set only on the Camera2 path; isCameraIdSupported reads characteristics through it, so
         * it must exist before setCameraPairs runs.
         */
        private var cameraManager: CameraManager? = null


        private fun usingCamera1(): Boolean = camera1Capturer != null

        /**
         * Uses the older CameraCapturer when Camera2 is unsupported, the API is below 21, or no
         * enumerated device passes isCameraIdSupported. Otherwise it opens Camera2 on the id
         * matching the requested source.
         */
        constructor(context: Context, cameraSource: CameraCapturer.CameraSource) {
            if (Camera2Capturer.isSupported(context) && isLollipopApiSupported()) {
                cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            } else {
                camera1Capturer = CameraCapturer(context, cameraSource)
                return
            }

            // The pairs must be filled before getCameraId is used below.
            setCameraPairs(context)
            // With no usable Camera2 device, the old capturer is created instead.
            if (frontCameraPair == null && backCameraPair == null) {
                camera1Capturer = CameraCapturer(context, cameraSource)
                return
            }
            camera2Capturer = Camera2Capturer(context, getCameraId(cameraSource), camera2Listener)
        }

        /**
         * On the Camera2 path, the current camera id is mapped back to a source through the stored
         * pairs.
         */
        fun getCameraSource(): CameraCapturer.CameraSource = if (usingCamera1())
            camera1Capturer!!.cameraSource
        else getCameraSource(camera2Capturer!!.cameraId)

        fun getVideoCapturer(): VideoCapturer = if (usingCamera1()) camera1Capturer!! else camera2Capturer!!

        /**
         * On the Camera2 path, it switches to the back pair's id when the current id maps to the
         * front camera, and to the front pair's id otherwise.
         */
        fun switchCamera() {
            if (usingCamera1()) camera1Capturer!!.switchCamera()
            else if (getCameraSource(camera2Capturer!!.cameraId) == CameraCapturer.CameraSource.FRONT_CAMERA) {
                camera2Capturer!!.switchCamera(backCameraPair!!.second)
            } else {
                camera2Capturer!!.switchCamera(frontCameraPair!!.second)
            }
        }

        /**
         * Walks every Camera2 device name, skips those failing isCameraIdSupported, and records
         * front- and back-facing ids in their pairs.
         */
        private fun setCameraPairs(context: Context) {
            val enumerator = Camera2Enumerator(context)

            for (deviceName in enumerator.deviceNames) {
                if (!isCameraIdSupported(deviceName)) continue

                if (enumerator.isFrontFacing(deviceName)) {
                    frontCameraPair = Pair(CameraCapturer.CameraSource.FRONT_CAMERA, deviceName)
                }

                if (enumerator.isBackFacing(deviceName)) {
                    backCameraPair = Pair(CameraCapturer.CameraSource.BACK_CAMERA, deviceName)
                }
            }
        }

        /**
         * Falls back to the back camera when no supported front camera matches the source.
         */
        private fun getCameraId(cameraSource: CameraCapturer.CameraSource): String =
                if (frontCameraPair?.first == cameraSource) frontCameraPair!!.second
                else backCameraPair!!.second

        /**
         * Any id that is not the front pair's id is reported as the back camera's source.
         */
        private fun getCameraSource(cameraId: String): CameraCapturer.CameraSource =
                if (frontCameraPair!!.second == cameraId) frontCameraPair!!.first
                else backCameraPair!!.first

        private fun isLollipopApiSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

        /**
         * A camera qualifies only when it offers PRIVATE-format output, checked on API 23 and
         * above. On API 29 and above it must also not report a monochrome or near-infrared sensor.
         * Any exception while reading characteristics makes it unsupported.
         */
        private fun isCameraIdSupported(cameraId: String): Boolean {
            val characteristics = try {
                cameraManager?.getCameraCharacteristics(cameraId)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

            // Null when characteristics or the map are missing; isSupported then becomes false.
            val configs: StreamConfigurationMap? = characteristics?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)

            // Ensure the the SurfaceTexture format is supported
            val isSupported = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && configs != null)
                configs.isOutputSupportedFor(ImageFormat.PRIVATE)
            else false

            // -1 stands in when the key is absent, so it matches neither the monochrome nor the
            // infrared constant.
            val colorFilter = characteristics?.get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT)
                    ?: -1

            // Monochrome and near-infrared sensors are not supported
            val isMonoOrNir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && (colorFilter == CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_MONO
                    || colorFilter == CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_NIR)

            return isSupported && !isMonoOrNir
        }
    }

    /**
     * Counts elapsed seconds against duration, one per chronometer tick. It shows
     * "elapsed/duration" text and fills the progress bar, and before the begin date it shows a
     * once-per-second countdown. duration and timer must be set before startOrSchedule.
     */
    class Timer(private val chronometer: Chronometer, private val progressBar: ProgressBar) {
        /**
         * Supplies the begin and end date strings that startOrSchedule parses with
         * Tools.stringToDate.
         */
        var timer: VideoCall.Timer? = null

        /**
         * Shows or hides both the chronometer and the progress bar; the fragment disables it in
         * overlay mode.
         */
        var enabled: Boolean = true
            set(value) {
                val visibility = if (value) View.VISIBLE else View.GONE

                this.progressBar.visibility = visibility
                this.chronometer.visibility = visibility

                field = value
            }

        /**
         * Set in start and cleared in stop; the tick listener counts only while it is true, and
         * the countdown stops updating once it is true.
         */
        private var isRunning = false
        /**
         * Seconds since the call began; seeded from the dates when joining an already-running
         * call, then advanced by ticks.
         */
        private var elapsedTime: Long = 0L
        /**
         * A single thread drives both the countdown and the delayed start. stop shuts it down for
         * good, so it cannot schedule again afterwards.
         */
        private val scheduler: ScheduledExecutorService by lazy { Executors.newSingleThreadScheduledExecutor() }

        /**
         * Sets the progress bar maximum to the duration truncated to Int, and refreshes the idle
         * text so it never shows an outdated total.
         */
        var duration: Long = 0
            set(value) {
                progressBar.max = value.toInt()

                field = value

                if (!isRunning) setChronometerText()
            }

        init {
            // The visible text comes from setChronometerText rather than the chronometer's own
            // elapsed-time format.
            chronometer.format = ""
            // Each tick adds one second. For example, with duration 1800, ticks 1 to 1800 update
            // the text and bar, and tick 1801 detaches the listener, stops, and shows the ended
            // text.
            chronometer.setOnChronometerTickListener {
                if (isRunning) {
                    elapsedTime++

                    if (elapsedTime > duration) {
                        chronometer.onChronometerTickListener = null
                        stop()
                        setChronometerText(duration, false)
                    } else {
                        setChronometerText(elapsedTime, false)
                        updateProgress(elapsedTime)
                    }
                }
            }
        }

        /**
         * Chooses among three cases from the dates: a begin date still ahead schedules a countdown
         * and a delayed start; an end date still ahead starts at once with elapsed time seeded;
         * otherwise the call is shown as ended. Without both dates nothing happens.
         */
        fun startOrSchedule() {
            timer?.let {
                val dateBegin = it.dateBegin
                val dateEnd = it.dateEnd

                if (dateBegin != null && dateEnd != null) {
                    val now = Calendar.getInstance().time
                    val dateStart = Tools.stringToDate(dateBegin)
                    val dateFinish = Tools.stringToDate(dateEnd)
                    val diff = dateStart.compareTo(now)

                    // Equivalent to diff >= 0, meaning the begin date is now or later. For
                    // example, a begin 90 s ahead shows a 90 s countdown and schedules start()
                    // after 90000 ms.
                    if (diff in 0..Int.MAX_VALUE) {
                        setChronometerText((dateStart.time - now.time) / 1000L, true)

                        // Refreshes the "starts in" text once per second, posted from the
                        // scheduler thread to the UI thread, until the call actually starts.
                        scheduler.scheduleAtFixedRate(
                                object : Runnable {
                                    override fun run() {
                                        // The repeating countdown ends the whole executor once the
                                        // timer is running; later refreshes are also skipped by
                                        // the isRunning check.
                                        if (isRunning) scheduler.shutdownNow()
                                        val remaining = (dateStart.time - Calendar.getInstance().time.time) / 1000L
                                        chronometer.post { if (!isRunning) setChronometerText(remaining, true) }
                                    }
                                },
                                1000L, // Init delay
                                1000L, // Interval
                                TimeUnit.MILLISECONDS
                        )
                        // Runs start() on the UI thread when the begin time arrives, through the
                        // Activity hosting the chronometer.
                        scheduler.schedule(
                                { (chronometer.context as Activity).runOnUiThread { start() } },
                                dateStart.time - now.time,
                                TimeUnit.MILLISECONDS
                        )
                    } else if (dateFinish > now) {
                        // Joining late: if the call began 300 s ago, elapsedTime starts at 300, so
                        // the first tick shows 301.
                        elapsedTime = (now.time - dateStart.time) / 1000
                        start(dateStart.time + (dateFinish.time - now.time))
                    } else {
                        // The call has already ended, so the text is set to ended and the bar
                        // filled to duration.
                        setChronometerText(duration, false)
                        updateProgress(duration)
                    }
                }
            }
        }

        /**
         * percent is time/duration. The blend factor (percent-0.75)/0.25 runs from 0 at 75% to 1
         * at 100%, and the tint changes only from 75% on. For example, 900 of 1000 gives a factor
         * of 0.6. Progress is written only while time does not exceed duration.
         */
        private fun updateProgress(time: Long = elapsedTime) {
            val timeFloat = time.toFloat()
            val percent = timeFloat / duration
            val green = Color.parseColor("#21AE21")
            val red = Color.RED
            val endColor = Tools.blendColors(green, red, ((percent - 0.75f) / 0.25f))

            if (time <= duration) {
                progressBar.progress = time.toInt()
            }

            if (percent >= 0.75f) {
                progressBar.progressTintList = ColorStateList.valueOf(endColor)
            }
        }

        /**
         * Ignored when already running, so the delayed countdown start and a direct start cannot
         * restart the chronometer. checkState requires a duration of 0 or more.
         */
        private fun start(date: Long = SystemClock.elapsedRealtime()) {
            if (checkState() && !isRunning) {
                chronometer.base = date

                chronometer.start()
                setChronometerText()

                isRunning = true
            }
        }

        /**
         * Also ends the scheduler, cancelling any pending countdown refresh and delayed start.
         */
        fun stop() {
            isRunning = false
            chronometer.stop()
            scheduler.shutdownNow()
        }

        fun bringToFront() {
            chronometer.bringToFront()
            progressBar.bringToFront()
        }

        /**
         * hasStarted true selects the countdown text built by formatDate. Otherwise a value at or
         * past duration shows the ended text, and a smaller value shows value and duration
         * separated by "/".
         */
        private fun setChronometerText(value: Long = elapsedTime, hasStarted: Boolean = false) {
            if (!hasStarted) {
                if (value >= duration) {
                    chronometer.setText(R.string.appointment_ended)
                } else {
                    chronometer.text = concat("/", Tools.longToDate(value), Tools.longToDate(duration))
                }
            } else {
                val res = chronometer.resources

                chronometer.text = chronometer.concatString(formatDate(value, res), R.string.starts_in)
            }
        }

        /**
         * Any duration of 0 or more passes, including the 0 set when the call has no interval.
         */
        private fun checkState(): Boolean {
            return duration > -1L
        }

        /**
         * Picks the single largest unit. For example, 90061 s gives 1 day, 5400 s gives the
         * one-hour text with 30 minutes, 150 s gives 2 minutes, and 65 s gives the one-minute text
         * with 5. Negative values get a leading '-', and 0 or 1 second uses the singular.
         */
        private fun formatDate(value: Long, res: Resources): String {
            val divider = 60
            var seconds = value
            val sb = StringBuilder()

            if (seconds < 0) {
                sb.append('-')
                seconds = -seconds
            }

            val s = seconds % divider
            // Each unit is taken modulo the next larger one, so hours run 0 to 23 and minutes 0 to
            // 59 before days take over.
            val min = (TimeUnit.SECONDS.toMinutes(seconds) % divider)
            val hour = (TimeUnit.SECONDS.toHours(seconds) % 24)
            val day = TimeUnit.SECONDS.toDays(seconds)

            return sb.append(when {
                day == 1L -> res.concat(day, 0, R.string.day)
                day > 1 -> res.concat(day, 0, R.string.days)
                hour >= 2 -> res.concat(hour, 0, R.string.hours)
                hour == 1L -> res.concat(min, R.string.one_hour_and)
                min >= 2 -> res.concat(min, 0, R.string.minutes)
                min == 1L -> res.concat(s, R.string.one_minute_and)
                s > 1 -> res.concat(s, 0, R.string.seconds)
                else -> res.concat(s, 0, R.string.second)
            }).toString()
        }
    }
}
