/*
 * Runs a one-to-one video call screen on the Twilio Video SDK. When the module content loads, the
 * fragment checks camera and microphone permissions, creates local tracks, switches the device
 * audio into call mode, connects to the room named by the VideoCall, embeds a chat fragment and
 * starts the call timer. Two listener objects react to room and remote participant events by
 * drawing remote video into the primary view and toggling the remote mic and camera indicators.
 * onPause releases the local tracks and onResume recreates and republishes them. Screen sharing
 * swaps the published track and the thumbnail between camera and screen. The whole view can also
 * collapse into a draggable card.
 */
package imagina.imaginaconnect.ui.module.networking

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
import android.view.Gravity
import android.view.View
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.constraintlayout.motion.widget.MotionLayout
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
import imagina.imaginaconnect.controllers.fragment.profile.chat.ProfileChatFragment
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.module.networking.VideoCall
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.localization.concat
import imagina.imaginaconnect.ressources.localization.concatString
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ressources.ui.DragViewGroup
import imagina.imaginaconnect.services.ScreenCapturerService
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.clip
import imagina.imaginaconnect.ui.common.view_extension.setConstraintVisibility
import imagina.imaginaconnect.ui.common.view_extension.setMargin
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentMenuOptions
import java.util.Calendar
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import tvi.webrtc.Camera2Enumerator

/**
 * Registers itself as the click listener for the call buttons and as the ServiceConnection that
 * binds ScreenCapturerService on Android Q and later.
 */
class TwilioFragment : ChildModuleContentFragment(R.layout.fragment_twilio), View.OnClickListener,
    ServiceConnection {

    companion object {

        private const val TAG = "TwilioFragment"
        /**
         * Identifies the camera and microphone result in onRequestPermissionsResult.
         */
        private const val CAMERA_AND_AUDIO_PERMISSION_REQUEST_CODE = 0
        /**
         * Identifies the screen capture consent result in onActivityResult.
         */
        private const val SHARE_SCREEN_REQUEST_CODE = 1
        /**
         * Bundle key under which videoCall survives recreation. Because of it, setupData reuses
         * the saved call instead of rebuilding it from moduleContent.
         */
        private const val VIDEO_CALL_KEY = "video_call"
        /**
         * Values passed to onOverlayStateChanged. COLLAPSED turns the call into a small bottom
         * card, and EXPANDED restores the full-size view.
         */
        private const val STATE_EXPANDED = 0
        private const val STATE_COLLAPSED = 1

    }

    private lateinit var clOverlayView: ConstraintLayout
    private lateinit var primaryVideoView: VideoView
    private lateinit var thumbnailVideoView: VideoView
    private lateinit var btMute: ImageButton
    private lateinit var btCamera: ImageButton
    private lateinit var tvInformation: TextView
    private lateinit var ivRemoteMicOff: ImageView
    private lateinit var ivRemoteCameraOff: ImageView
    private lateinit var btShareScreen: ImageButton
    private lateinit var tvTitle: TextView
    private lateinit var rvMessages: FrameLayout
    private lateinit var chronometer: Chronometer
    private lateinit var progressBar: ProgressBar
    private lateinit var dragContainer: DragViewGroup
    private lateinit var dragChildContainer: MotionLayout

    /**
     * Supplies the access token, room name, title, chat conversation and timer data. It is created
     * once in setupData and saved in onSaveInstanceState.
     */
    private var videoCall: VideoCall? = null
    /**
     * Set in onConnected and cleared in onDisconnected. Until then, every publishTrack or
     * unpublishTrack call goes through ?. and does nothing.
     */
    private var localParticipant: LocalParticipant? = null
    private var room: Room? = null
    private var localVideoTrack: LocalVideoTrack? = null
    private var localAudioTrack: LocalAudioTrack? = null
    /**
     * Non-null only between startScreenCapture and stopScreenCapture.
     */
    private var screenVideoTrack: LocalVideoTrack? = null
    /**
     * Filled in by onServiceConnected. It stays null before Android Q, or until binding completes,
     * so the startForeground and endForeground calls are skipped then.
     */
    private var screenCapturerService: ScreenCapturerService? = null
    private var disconnectedFromOnDestroy: Boolean = false
    /**
     * These two flags mirror the visibility of the remote camera and mic indicators. They are
     * reset when the participant leaves.
     */
    private var isRemoteParticipantMicOff: Boolean = false
    private var isRemoteParticipantCameraOff: Boolean = false
    /**
     * Flipped by shareScreen as soon as the button is pressed. onActivityResult resets it when the
     * user declines consent.
     */
    private var isSharingScreen: Boolean = false

    private val roomListener: Room.Listener = RoomListenerImpl()
    private val participantListener: RemoteParticipant.Listener = ParticipantListenerImpl()
    /**
     * Built only from a granted consent result. shareScreen uses isInitialized to decide between
     * asking for consent and starting capture directly.
     */
    private lateinit var screenCapturer: ScreenCapturer
    /**
     * Lazily built from the first available context. Callers dereference it with !!, so it must be
     * first read while the fragment is attached.
     */
    private val cameraCapturer: CameraCapturerCompat? by lazy {
        context?.let { CameraCapturerCompat(it) }
    }
    /**
     * The three previous* fields hold the device audio state captured before the call, and
     * configureAudio(false) restores them.
     */
    private var previousAudioMode: Int = 0
    private var previousMicrophoneMute: Boolean = false
    private var previousSpeakerphoneOn: Boolean = false
    /**
     * Lets configureAudio skip repeat calls with the same value. Without it, a second enable would
     * overwrite the saved pre-call state with the in-call state.
     */
    private var isAudioConfigured: Boolean = false
    /**
     * Kept so the same request object can be abandoned on Android O and later.
     */
    private var audioFocusRequest: AudioFocusRequest? = null
    private val audioManager: AudioManager? by lazy {
        context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    }
    /**
     * The user's camera and mic toggles. They outlive the tracks, which are recreated on each
     * resume, and are reapplied to the new tracks.
     */
    private var isCameraEnabled: Boolean = true
    private var isMicEnabled: Boolean = true
    /**
     * Lazy because chronometer and progressBar are lateinit views. The first access must come
     * after initializeViews has run.
     */
    private val timer: Timer by lazy { Timer(chronometer, progressBar) }
    /**
     * Records which track currently feeds thumbnailVideoView. onResume and the screen sharing code
     * branch on it.
     */
    private var thumbnailState: ThumbnailVideoState = ThumbnailVideoState.NONE
    /**
     * True while expanded. displayInformation only shows its text in this state.
     */
    private var isFullscreen: Boolean = true

    /**
     * Restores the saved call before any view work happens. On Q and later, it binds the screen
     * capture service with BIND_AUTO_CREATE, and onDestroy unbinds it under the same version
     * check.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.takeIf { it.containsKey(VIDEO_CALL_KEY) }?.let {
            videoCall = it.getParcelable(VIDEO_CALL_KEY)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context?.bindService(
                Intent(requireContext(), ScreenCapturerService::class.java),
                this,
                Context.BIND_AUTO_CREATE
            )
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // A binder of any other type leaves the service null.
        screenCapturerService = (service as? ScreenCapturerService.LocalBinder)?.service
    }

    override fun onServiceDisconnected(name: ComponentName?) {

    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(VIDEO_CALL_KEY, videoCall)
        super.onSaveInstanceState(outState)
    }

    /**
     * Recreates the tracks that onPause released, but only when both permissions are granted. The
     * camera track is republished only when the thumbnail shows local video, so an ongoing screen
     * share keeps its own published track. The audio track is always republished. Both tracks get
     * the user's last camera and mic toggles.
     */
    override fun onResume() {
        super.onResume()
        // An existing track is kept as is. With no context, or with a permission missing, the
        // track stays null.
        localVideoTrack = if (localVideoTrack == null && checkPermission()) {
            context?.let { LocalVideoTrack.create(it, true, cameraCapturer!!.videoCapturer) }
        } else {
            localVideoTrack
        }
        if (thumbnailState == ThumbnailVideoState.LOCAL_VIDEO) {
            localVideoTrack?.addSink(thumbnailVideoView)
            localVideoTrack?.let {
                localParticipant?.publishTrack(it)
                it.enable(isCameraEnabled)
            }
        }
        // Same rule as the video track: create only when missing and permitted.
        localAudioTrack = if (localAudioTrack == null && checkPermission()) {
            context?.let { LocalAudioTrack.create(it, true) }
        } else {
            localAudioTrack
        }
        localAudioTrack?.let {
            localParticipant?.publishTrack(it)
            it.enable(isMicEnabled)
        }
    }

    /**
     * Tracks are unpublished before release so the room stops sending them. The fields are nulled
     * so onResume knows to build fresh ones.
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
     * Leaves the room, frees every local track including the screen track, then restores the saved
     * audio state and stops the timer and its scheduler. The service is unbound last, under the
     * same version check as the bind in onCreate.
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
     * The fullscreen icon shown in the parent's menu. Tapping it calls onMenuClick, which
     * collapses the call into the overlay card.
     */
    override fun getMenuOptions(): ModuleContentMenuOptions {
        return ModuleContentMenuOptions(R.drawable.ic_fullscreen)
    }

    override fun onMenuClick() {
        super.onMenuClick()
        onOverlayStateChanged(STATE_COLLAPSED)
    }

    /**
     * The views must be looked up before listeners are attached, because initializeListeners uses
     * the lateinit fields.
     */
    override fun initializeChildView(view: View) {
        initializeViews(view)
        initializeListeners()
    }

    private fun initializeViews(view: View) {
        primaryVideoView = view.findViewById(R.id.fragment_twilio_video_primary)
        thumbnailVideoView = view.findViewById(R.id.fragment_twilio_video_thumbnail)
        clOverlayView = view.findViewById(R.id.fragment_twilio_video_cl_overlay)
        btMute = view.findViewById(R.id.fragment_twilio_bt_mute)
        btCamera = view.findViewById(R.id.fragment_twilio_bt_camera)
        btShareScreen = view.findViewById(R.id.fragment_twilio_bt_share_screen)
        tvInformation = view.findViewById(R.id.fragment_twilio_tv_information)
        ivRemoteCameraOff = view.findViewById(R.id.fragment_twilio_iv_camera_off)
        ivRemoteMicOff = view.findViewById(R.id.fragment_twilio_iv_mic_off)
        tvTitle = view.findViewById(R.id.fragment_twilio_tv_title)
        rvMessages = view.findViewById(R.id.fragment_twilio_rv_messages)
        chronometer = view.findViewById(R.id.fragment_twilio_chronometer)
        progressBar = view.findViewById(R.id.fragment_twilio_progress)
        dragContainer = view.findViewById(R.id.fragment_twilio_drag_container)
        dragChildContainer = view.findViewById(R.id.fragment_twilio_drag_child_container)
        // Turns off horizontal dragging on the drag container.
        dragContainer.horizontalDragEnabled = false
        clOverlayView.applyCardBackground(
            elevation = 0f
        )
        // Rounds the stub and the primary video to the same card corner radius.
        val viewStub = view.findViewById<View>(R.id.fragment_twilio_view_stub)
        viewStub.clip(getDimension(R.dimen.card_corner_radius))
        primaryVideoView.clip(getDimension(R.dimen.card_corner_radius))
    }

    private fun initializeListeners() {
        btMute.setOnClickListener(this)
        btCamera.setOnClickListener(this)
        btShareScreen.setOnClickListener(this)
        clOverlayView.setOnClickListener(this)
    }

    /**
     * Runs setupData, which starts the whole call flow, and then hides the loader.
     */
    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)
        setupData()
        dismissLoader()
    }

    /**
     * Runs in this order: create the tracks, switch audio, build or reuse the VideoCall, connect,
     * attach the chat and start the timer. If a permission is missing, it only requests
     * permissions, and onRequestPermissionsResult calls setupData again once they are granted.
     */
    private fun setupData() {
        if (checkPermission()) {
            createAudioAndVideoTrack()
            // Captures the speakerphone state only while audio is not yet configured. A later pass
            // therefore keeps the pre-call value instead of the forced true.
            audioManager?.let { if (!isAudioConfigured) previousSpeakerphoneOn = it.isSpeakerphoneOn }
            audioManager?.isSpeakerphoneOn = true
            configureAudio(true)
            // A call restored in onCreate wins over the module content.
            if (videoCall == null) {
                videoCall = VideoCall.createFromModuleContent(moduleContent)
            }
            val accessToken = videoCall?.token
            val roomName = videoCall?.roomName
            // A missing token or room name skips connecting without any message. connect itself
            // returns false only when there is no context.
            if (!roomName.isNullOrEmpty() && !accessToken.isNullOrEmpty()) {
                if (!connect(roomName, accessToken)) {
                    displayError(Error.UNABLE_TO_CONNECT)
                }
            }
            // The chat is shown without its header and bound to the call's conversation. replace,
            // rather than add, keeps a repeated setupData from stacking chat fragments.
            val conversationFragment = ProfileChatFragment()
            val bundle = Bundle()
            bundle.putBoolean(ProfileChatFragment.ENABLE_HEADER_ARG, false)
            bundle.putParcelable(ProfileChatFragment.CHAT_CONVERSATION_ARG, videoCall?.conversation)
            conversationFragment.arguments = bundle
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_twilio_rv_messages, conversationFragment)
                .commit()
            tvTitle.text = videoCall?.title
            // duration falls back to 0 when the call has no timer. It is set before
            // startOrSchedule because its setter sizes the progress bar and draws the initial
            // text.
            timer.duration = videoCall?.timer?.interval ?: 0
            timer.timer = videoCall?.timer
            timer.startOrSchedule()
        } else {
            requestPermission()
        }
    }

    /**
     * The drag container only has this listener while collapsed, so a tap on the card expands the
     * call again.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.fragment_twilio_bt_mute -> mute()
            R.id.fragment_twilio_bt_camera -> showOrHideCamera()
            R.id.fragment_twilio_bt_share_screen -> shareScreen()
            R.id.fragment_twilio_drag_child_container -> {
                onOverlayStateChanged(STATE_EXPANDED)
            }
        }
    }

    /**
     * Reuses any track that already exists and creates the others. The first time through, it
     * attaches the camera track to the thumbnail and marks the thumbnail as showing local video.
     */
    private fun createAudioAndVideoTrack() {
        context?.let {
            localAudioTrack = localAudioTrack ?: LocalAudioTrack.create(it, true)
            localVideoTrack = localVideoTrack ?: LocalVideoTrack.create(
                it,
                true,
                cameraCapturer!!.videoCapturer
            )
        }
        if (thumbnailState == ThumbnailVideoState.NONE) {
            localVideoTrack?.addSink(thumbnailVideoView)
            thumbnailState = ThumbnailVideoState.LOCAL_VIDEO
        }
    }

    /**
     * Enabling saves the current mode and mic mute state, takes audio focus, switches to
     * communication mode and unmutes the mic. Disabling puts back the saved mode, mic mute and
     * speakerphone state, and releases focus.
     */
    private fun configureAudio(enable: Boolean) {
        if (enable == isAudioConfigured) return
        isAudioConfigured = enable
        audioManager?.let {
            if (enable) {
                previousAudioMode = it.mode
                // Request audio focus before switching the audio mode.
                requestAudioFocus()
                // Use MODE_IN_COMMUNICATION as the audio mode during the call.
                it.mode = AudioManager.MODE_IN_COMMUNICATION
                previousMicrophoneMute = it.isMicrophoneMute
                it.isMicrophoneMute = false
            } else {
                it.mode = previousAudioMode
                val request = audioFocusRequest
                // Falls back to the legacy abandon call when no request was stored, as well as
                // below Android O.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && request != null) {
                    it.abandonAudioFocusRequest(request)
                } else {
                    it.abandonAudioFocus(null)
                }
                it.isMicrophoneMute = previousMicrophoneMute
                it.isSpeakerphoneOn = previousSpeakerphoneOn
            }
        }
    }

    /**
     * Asks for transient focus for voice communication on both API paths. On O and later, it
     * accepts delayed gain and ignores later focus changes, and it stores the request for
     * configureAudio to abandon.
     */
    private fun requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val playbackAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
            val focusRequest =
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(playbackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener { }
                    .build()
            audioFocusRequest = focusRequest
            audioManager?.requestAudioFocus(focusRequest)
        } else {
            audioManager?.requestAudioFocus(
                null,
                AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            )
        }
    }

    /**
     * True only when a context exists and both CAMERA and RECORD_AUDIO are granted.
     */
    private fun checkPermission(): Boolean {
        return context != null &&
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission() {
        requestPermissions(
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
            CAMERA_AND_AUDIO_PERMISSION_REQUEST_CODE
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_AND_AUDIO_PERMISSION_REQUEST_CODE) {
            // Yields true only if every entry is granted. An empty result array also folds to
            // true, but setupData rechecks the permissions itself.
            val isGranted = grantResults.fold(true) { acc: Boolean, grantResult: Int ->
                acc and (grantResult == PackageManager.PERMISSION_GRANTED)
            }
            if (isGranted) {
                setupData()
            } else {
                displayError(Error.MISSING_PERMISSIONS)
            }
        }
    }

    /**
     * Returns false only when there is no context; otherwise it returns true at once. The actual
     * success or failure arrives later through roomListener. configureAudio(true) is a no-op if
     * setupData already ran it.
     */
    private fun connect(roomName: String, accessToken: String): Boolean {
        return context?.let {
            configureAudio(true)
            val connectOptions = ConnectOptions.Builder(accessToken)
                .roomName(roomName)
            // Only tracks that exist are offered at connect time. A null track is simply left out
            // of the options.
            localVideoTrack?.let { track ->
                connectOptions.videoTracks(listOf(track))
            }
            localAudioTrack?.let { track ->
                connectOptions.audioTracks(listOf(track))
            }
            // Prefers VP8 video and Opus audio, passes 0 for both EncodingParameters values, and
            // enables automatic subscription. Because of that subscription, remote tracks arrive
            // through onVideoTrackSubscribed without explicit subscribe calls.
            connectOptions.preferVideoCodecs(listOf(Vp8Codec()))
            connectOptions.preferAudioCodecs(listOf(OpusCodec()))
            connectOptions.encodingParameters(EncodingParameters(0, 0))
            connectOptions.enableAutomaticSubscription(true)
            room = Video.connect(it, connectOptions.build(), roomListener)
            true
        } ?: false
    }

    /**
     * Returns true when a room existed and was told to disconnect, and false when there was no
     * room.
     */
    private fun disconnect(): Boolean {
        room?.let {
            it.disconnect()
            return true
        }
        return false
    }

    /**
     * Clears the info text and looks only at the participant's first video and first audio
     * publications. It turns an indicator on when that track is published but disabled, and never
     * turns one off. It then attaches participantListener for later enable, disable and
     * subscription events.
     */
    private fun addRemoteParticipant(remoteParticipant: RemoteParticipant) {
        displayInformation(null)
        val remoteVideoTrackPublication: RemoteVideoTrackPublication? =
            remoteParticipant.remoteVideoTracks.firstOrNull()
        if (remoteVideoTrackPublication != null && !remoteVideoTrackPublication.isTrackEnabled) {
            ivRemoteCameraOff.updateVisibility(true)
            isRemoteParticipantCameraOff = true
        }
        val remoteAudioTrackPublication: RemoteAudioTrackPublication? =
            remoteParticipant.remoteAudioTracks.firstOrNull()
        if (remoteAudioTrackPublication != null && !remoteAudioTrackPublication.isTrackEnabled) {
            ivRemoteMicOff.updateVisibility(true)
            isRemoteParticipantMicOff = true
        }
        remoteParticipant.setListener(participantListener)
    }

    private fun addRemoteParticipantVideo(videoTrack: VideoTrack) {
        // Remote video is drawn unmirrored into the main view.
        videoTrack.addSink(primaryVideoView)
        primaryVideoView.mirror = false
    }

    private fun removeRemoteParticipant() {
    }

    private fun removeRemoteParticipantVideo(videoTrack: VideoTrack) {
        videoTrack.removeSink(primaryVideoView)
    }

    /**
     * Shows a long toast for the error. Both connection errors share one message. Without a
     * context, nothing is shown.
     */
    private fun displayError(error: Error) {
        val messageId =
            when (error) {
                Error.UNABLE_TO_CONNECT -> R.string.error_try_later
                Error.UNABLE_TO_DISCONNECT -> R.string.error_try_later
                Error.MISSING_PERMISSIONS -> R.string.camera_and_mic_required
            }
        context?.let {
            Toast.makeText(
                it,
                messageId,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Toggles the local audio track's enabled state, not the system mic mute. The choice is saved
     * in isMicEnabled so onResume can reapply it. Does nothing while the track is null, for
     * example before permissions are granted.
     */
    private fun mute() {
        localAudioTrack?.let {
            val enable = !it.isEnabled
            it.enable(enable)
            val icon =
                if (enable) R.drawable.ic_microphone else R.drawable.ic_microphone_off
            btMute.setImageResource(icon)
            isMicEnabled = enable
        }
    }

    /**
     * Toggles sharing. On Q and later, the bound service enters the foreground before capture and
     * leaves it when capture stops. The first share asks for consent, and capture then begins in
     * onActivityResult. Later shares reuse the stored capturer.
     */
    private fun shareScreen() {
        if (!isSharingScreen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                screenCapturerService?.startForeground()
            }
            if (!::screenCapturer.isInitialized) {
                requestScreenCapturePermission()
            } else {
                startScreenCapture()
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                screenCapturerService?.endForeground()
            }
            stopScreenCapture()
        }
        // Flipped right away, even when capture will only start after consent.
        isSharingScreen = !isSharingScreen
    }

    /**
     * Takes the camera track off the room without releasing it, so stopScreenCapture can put it
     * back. It then builds a screen track and moves the thumbnail sink to it. The state becomes
     * SCREEN_SHARING even if track creation returned null.
     */
    private fun startScreenCapture() {
        print("Start screen capture !")
        localVideoTrack?.let {
            localParticipant?.unpublishTrack(it)
        }
        val screenVideoTrack = LocalVideoTrack.create(
            requireContext(),
            true,
            screenCapturer
        )
        screenVideoTrack?.let {
            localVideoTrack?.removeSink(thumbnailVideoView)
            it.addSink(thumbnailVideoView)
            localParticipant?.publishTrack(it)
        }
        this.screenVideoTrack = screenVideoTrack
        thumbnailState = ThumbnailVideoState.SCREEN_SHARING
        btShareScreen.setImageResource(R.drawable.ic_stop_screen_sharing)
    }

    /**
     * Unpublishes, detaches and releases the screen track. It then reattaches and republishes the
     * camera track. The state ends as LOCAL_VIDEO when a camera track exists and as NONE
     * otherwise.
     */
    private fun stopScreenCapture() {
        print("Stop screen capture !")
        screenVideoTrack?.let {
            localParticipant?.unpublishTrack(it)
            it.removeSink(thumbnailVideoView)
            it.release()
            thumbnailState = ThumbnailVideoState.NONE
        }
        screenVideoTrack = null
        localVideoTrack?.let { track ->
            track.addSink(thumbnailVideoView)
            localParticipant?.publishTrack(track)
            thumbnailState = ThumbnailVideoState.LOCAL_VIDEO
        }
        btShareScreen.setImageResource(R.drawable.ic_screen_sharing)
    }

    /**
     * Opens the system screen capture consent screen. Its answer comes back in onActivityResult
     * under SHARE_SCREEN_REQUEST_CODE.
     */
    private fun requestScreenCapturePermission() {
        val mediaProjectionManager =
            requireContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        startActivityForResult(
            mediaProjectionManager.createScreenCaptureIntent(),
            SHARE_SCREEN_REQUEST_CODE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // data is null when the user declines consent. No capturer is built then, sharing is
        // ended, and the next share asks again.
        if (requestCode == SHARE_SCREEN_REQUEST_CODE && data != null) {
            // Stored in the lateinit field, so later shares skip the consent screen.
            screenCapturer =
                ScreenCapturer(requireContext(), resultCode, data, null)
            startScreenCapture()
        } else if (requestCode == SHARE_SCREEN_REQUEST_CODE) {
            isSharingScreen = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                screenCapturerService?.endForeground()
            }
        }
    }

    /**
     * Same toggle pattern as mute, applied to the camera track. It keeps isCameraEnabled in step
     * for onResume.
     */
    private fun showOrHideCamera() {
        localVideoTrack?.let {
            val enable = !it.isEnabled
            it.enable(enable)
            val icon =
                if (enable) R.drawable.ic_camera else R.drawable.ic_camera_off
            btCamera.setImageResource(icon)
            isCameraEnabled = enable
        }
    }

    /**
     * Logs at warning level under TAG.
     */
    private fun print(msg: String) {
        Log.w(TAG, msg)
    }

    private fun displayInformation(@StringRes text: Int) {
        // Resolves the string through the text view's resources.
        displayInformation(tvInformation.resources.getString(text))
    }

    /**
     * The text is always stored. The view is visible only when the text is non-empty and the call
     * is expanded, so null or an empty string hides it.
     */
    private fun displayInformation(text: String?) {
        tvInformation.text = text
        val isSucceeded = !text.isNullOrEmpty() && isFullscreen
        tvInformation.updateVisibility(isSucceeded)
    }

    /**
     * Applies the visibility to the view itself and to both MotionLayout scenes, so a transition
     * between start and end keeps it. The view is then raised above its siblings.
     */
    private fun View.updateVisibility(visibility: Boolean) {
        this.setVisibility(visibility)
        dragChildContainer.setConstraintVisibility(
            R.id.scene_video_call_start,
            this.id,
            visibility
        )
        dragChildContainer.setConstraintVisibility(R.id.scene_video_call_end, this.id, visibility)
        this.bringToFront()
    }

    /**
     * EXPANDED asks the parent to restore its size, puts a card background on the root view, runs
     * the transition to its start and drops the tap listener. Any other state minimizes the
     * parent, clears the root background, runs the transition to its end, and gives the card
     * elevation and a tap-to-expand listener. Elevation stays 0 when expanded.
     */
    private fun onOverlayStateChanged(state: Int) {
        val useOverlay = state == STATE_COLLAPSED
        manageViewConstraints(useOverlay)
        var dragChildContainerElevation = 0f
        when (state) {
            STATE_EXPANDED -> {
                (parentFragment as? ModuleContentFragment)?.restoreScreenSize()
                val radius = getDimension(R.dimen.card_corner_radius)
                view?.applyCardBackground(
                    getCompatColor(R.color.light_color),
                    radius,
                    radius,
                    radius,
                    radius,
                    elevation = 0f
                )
                isFullscreen = true
                dragChildContainer.transitionToStart()
                dragChildContainer.setOnClickListener(null)
                dragChildContainer.background = null
            }
            else -> {
                (parentFragment as? ModuleContentFragment)?.minimize()
                view?.background = null
                view?.setBackgroundColor(Color.TRANSPARENT)
                isFullscreen = false
                dragChildContainer.transitionToEnd()
                dragChildContainerElevation = getDimension(R.dimen.card_elevation)
                dragChildContainer.setOnClickListener(this)
                dragChildContainer.applyCardBackground()
            }
        }
        dragChildContainer.elevation = dragChildContainerElevation
        primaryVideoView.invalidate()
    }

    private fun manageViewConstraints(isOverlay: Boolean) {
        // Currently only adjusts the drag child's layout.
        manageDragChildConstraints(isOverlay)
    }

    /**
     * As an overlay, the container wraps its content at the bottom, with a large spacing margin at
     * top, end and bottom. Otherwise it fills the parent with no margins. The layout params must
     * be FrameLayout.LayoutParams, and reassigning them applies the change.
     */
    private fun manageDragChildConstraints(isOverlay: Boolean) {
        val layoutParams = dragChildContainer.layoutParams as FrameLayout.LayoutParams
        val margin: Int
        if (isOverlay) {
            layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.BOTTOM
            margin = getDimensionAsInt(R.dimen.spacing_large)
        } else {
            layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT
            layoutParams.gravity = Gravity.NO_GRAVITY
            margin = 0
        }
        dragChildContainer.setMargin(top = margin, end = margin, bottom = margin)
        dragChildContainer.layoutParams = layoutParams
    }

    /**
     * Receives room events. Only the first remote participant present at connect time is set up
     * here; later arrivals come through onParticipantConnected.
     */
    inner class RoomListenerImpl : Room.Listener {

        override fun onConnected(room: Room) {
            print("onConnected !")
            localParticipant = room.localParticipant
            val remoteParticipant: RemoteParticipant? = room.remoteParticipants.firstOrNull()
            remoteParticipant?.let {
                addRemoteParticipant(it)
            }
        }

        /**
         * Clears the reconnecting message.
         */
        override fun onReconnected(room: Room) {
            displayInformation(null)
            print("onReconnected !")
        }

        /**
         * Shows the reconnecting message, but only while expanded.
         */
        override fun onReconnecting(room: Room, twilioException: TwilioException) {
            displayInformation(R.string.trying_to_reconnect)
            print("onReconnecting !")
        }

        /**
         * Restores the pre-call audio state and shows the connection error toast.
         */
        override fun onConnectFailure(room: Room, twilioException: TwilioException) {
            configureAudio(false)
            displayError(Error.UNABLE_TO_CONNECT)
            print("onConnectFailure ! $twilioException")
        }

        /**
         * Clears the participant so that later publish and unpublish calls do nothing.
         */
        override fun onDisconnected(room: Room, twilioException: TwilioException?) {
            print("onDisconnected !")
            localParticipant = null
        }

        override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {
            addRemoteParticipant(remoteParticipant)
            print("onParticipantConnected ! " + remoteParticipant.identity)
        }

        override fun onRecordingStarted(room: Room) {
            print("onRecordingStarted !")
        }

        override fun onRecordingStopped(room: Room) {
            print("onRecordingStopped !")
        }

        /**
         * Shows the leaving participant's identity followed by the disconnected suffix. It then
         * hides both remote indicators and resets their flags, so the next participant starts with
         * none shown.
         */
        override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {
            removeRemoteParticipant()
            displayInformation(resources.concat(remoteParticipant.identity, suffixId = R.string.is_disconnected))
            ivRemoteMicOff.updateVisibility(false)
            ivRemoteCameraOff.updateVisibility(false)
            isRemoteParticipantCameraOff = false
            isRemoteParticipantMicOff = false
            print("onParticipantDisconnected ! " + remoteParticipant.identity)
        }

    }

    /**
     * Handles audio and video enable or disable events by toggling the remote indicators. Remote
     * video is attached to and detached from the primary view on subscribe and unsubscribe. The
     * other callbacks do nothing.
     */
    inner class ParticipantListenerImpl : RemoteParticipant.Listener {

        override fun onAudioTrackEnabled(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication
        ) {
            print("onAudioTrackEnabled -> " + remoteParticipant.identity)
            ivRemoteMicOff.updateVisibility(false)
            isRemoteParticipantMicOff = false
        }

        override fun onAudioTrackDisabled(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication
        ) {
            print("onAudioTrackDisabled -> " + remoteParticipant.identity)
            ivRemoteMicOff.updateVisibility(true)
            isRemoteParticipantMicOff = true
        }

        override fun onAudioTrackPublished(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication
        ) {

        }

        override fun onAudioTrackSubscribed(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
            remoteAudioTrack: RemoteAudioTrack
        ) {

        }

        override fun onAudioTrackSubscriptionFailed(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
            twilioException: TwilioException
        ) {

        }

        override fun onAudioTrackUnpublished(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication
        ) {

        }

        override fun onAudioTrackUnsubscribed(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
            remoteAudioTrack: RemoteAudioTrack
        ) {

        }

        override fun onDataTrackPublished(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication
        ) {

        }

        override fun onDataTrackSubscribed(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication,
            remoteDataTrack: RemoteDataTrack
        ) {

        }

        override fun onDataTrackSubscriptionFailed(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication,
            twilioException: TwilioException
        ) {

        }

        override fun onDataTrackUnpublished(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication
        ) {

        }

        override fun onDataTrackUnsubscribed(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication,
            remoteDataTrack: RemoteDataTrack
        ) {

        }

        override fun onVideoTrackEnabled(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication
        ) {
            print("onVideoTrackEnabled -> " + remoteParticipant.identity)
            ivRemoteCameraOff.updateVisibility(false)
            isRemoteParticipantCameraOff = false
        }

        override fun onVideoTrackDisabled(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication
        ) {
            print("onVideoTrackDisabled -> " + remoteParticipant.identity)
            ivRemoteCameraOff.updateVisibility(true)
            isRemoteParticipantCameraOff = true
        }

        override fun onVideoTrackPublished(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication
        ) {

        }

        override fun onVideoTrackSubscribed(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
            remoteVideoTrack: RemoteVideoTrack
        ) {
            // Draws the newly subscribed remote video in the primary view.
            addRemoteParticipantVideo(remoteVideoTrack)
            print("onVideoTrackSubscribed ! " + remoteParticipant.identity)
        }

        override fun onVideoTrackSubscriptionFailed(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
            twilioException: TwilioException
        ) {

        }

        override fun onVideoTrackUnpublished(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication
        ) {

        }

        override fun onVideoTrackUnsubscribed(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
            remoteVideoTrack: RemoteVideoTrack
        ) {
            // Stops drawing that track in the primary view.
            removeRemoteParticipantVideo(remoteVideoTrack)
            print("onVideoTrackUnsubscribed ! " + remoteParticipant.identity)
        }

    }

    /**
     * The error kinds that displayError maps to toast messages.
     */
    enum class Error {

        UNABLE_TO_CONNECT,
        UNABLE_TO_DISCONNECT,
        MISSING_PERMISSIONS

    }

    /**
     * Picks the front camera, or else the back one, and wraps it in a Camera2Capturer when Camera2
     * is supported and the API is at least Lollipop. Otherwise it uses the older CameraCapturer.
     * If the device has neither a front nor a back camera, no capturer is built and reading
     * videoCapturer throws.
     */
    class CameraCapturerCompat(context: Context) {

        companion object {

            private const val TAG = "CameraCapturerCompat"

        }

        /**
         * Every Camera2 callback is ignored.
         */
        private val camera2Listener = object : Camera2Capturer.Listener {
            override fun onFirstFrameAvailable() {
            }

            override fun onCameraSwitched(newCameraId: String) {
            }

            override fun onError(camera2CapturerException: Camera2Capturer.Exception) {
            }
        }
        private var frontCameraId: String? = null
        private var backCameraId: String? = null
        private var cameraManager: CameraManager? = null
        private var camera2Capturer: Camera2Capturer? = null
        private var camera1Capturer: CameraCapturer? = null

        /**
         * Returns whichever capturer init built. The camera1 capturer is chosen whenever it
         * exists.
         */
        val videoCapturer: VideoCapturer
            get() = if (usingCamera1()) {
                camera1Capturer!!
            } else {
                camera2Capturer!!
            }

        private fun usingCamera1(): Boolean = camera1Capturer != null

        init {
            val enumerator: Camera2Enumerator = Camera2Enumerator(context)
            // For each facing, the last matching device in the enumerator's order is kept.
            for (deviceName: String in enumerator.deviceNames) {
                if (enumerator.isFrontFacing(deviceName)) {
                    frontCameraId = deviceName
                }
                if (enumerator.isBackFacing(deviceName)) {
                    backCameraId = deviceName
                }
            }
            if (frontCameraId != null || backCameraId != null) {
                val isCameraSupported: Boolean = Camera2Capturer.isSupported(context)
                if (isCameraSupported && isLollipopApiSupported()) {
                    cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                    camera2Capturer = Camera2Capturer(
                        context,
                        frontCameraId ?: backCameraId ?: "",
                        camera2Listener
                    )
                } else {
                    camera1Capturer =
                        CameraCapturer(context, frontCameraId ?: backCameraId ?: "")
                }
            }
        }

        private fun isLollipopApiSupported(): Boolean =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

        private fun isCameraIdSupported(cameraId: String): Boolean {
            val cameraCharacteristics: CameraCharacteristics? = try {
                cameraManager?.getCameraCharacteristics(cameraId)
            } catch (exception: Exception) {
                exception.printStackTrace()
                return false
            }
            val cameraStreamConfigurationMap: StreamConfigurationMap? =
                cameraCharacteristics?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            val isCameraSupported: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    cameraStreamConfigurationMap?.isOutputSupportedFor(ImageFormat.PRIVATE) ?: false
            val rawSensorType: Int = cameraCharacteristics
                ?.get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT)
                ?: -1
            val isDepthSensorType: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    (rawSensorType == CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_MONO ||
                            rawSensorType == CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_NIR)
            return isCameraSupported && !isDepthSensorType
        }

    }

    /**
     * Shows call progress in seconds. elapsedTime increases by one on each chronometer tick, and
     * the text shows elapsed time over duration while the progress bar fills. If the call starts
     * in the future, a scheduler shows a countdown and starts the timer at the begin date. stop
     * ends both the chronometer and the scheduler.
     */
    class Timer(private val chronometer: Chronometer, private val progressBar: ProgressBar) {

        /**
         * Elapsed seconds, advanced by the tick listener only while isRunning.
         */
        private var elapsedTime: Long = 0
        private var isRunning: Boolean = false
        /**
         * Also becomes the progress bar maximum. While stopped, it redraws the text immediately.
         */
        var duration: Long = 0
            set(value) {
                progressBar.max = value.toInt()
                field = value
                if (!isRunning) setChronometerText()
            }
        var timer: VideoCall.Timer? = null
        /**
         * Shows or hides the chronometer and the progress bar together.
         */
        var enabled: Boolean = true
            set(value) {
                val visibility = if (value) View.VISIBLE else View.GONE
                progressBar.visibility = visibility
                chronometer.visibility = visibility
                field = value
            }
        /**
         * Created on first use. It is shut down once the timer is running, and by stop.
         */
        private val scheduler: ScheduledExecutorService by lazy { Executors.newSingleThreadScheduledExecutor() }

        /**
         * The chronometer's built-in text is rewritten by the tick listener. After it passes
         * duration, the timer stops, for example with duration 60: tick 61 makes elapsedTime 61 >
         * 60, the listener is removed, the timer stops, and setChronometerText(60) shows the ended
         * text because 60 >= 60.
         */
        init {
            chronometer.format = ""
            chronometer.setOnChronometerTickListener {
                if (isRunning) {
                    elapsedTime++
                    if (elapsedTime > duration) {
                        chronometer.onChronometerTickListener = null
                        stop()
                        setChronometerText(duration)
                    } else {
                        setChronometerText()
                        updateProgress()
                    }
                }
            }
        }

        /**
         * Does nothing unless a timer with both dates is set. Before the begin date it counts
         * down, and between begin and end it starts with the time already elapsed. After the end
         * it shows the ended text with a full progress bar.
         */
        fun startOrSchedule() {
            val timer = timer
            if (timer != null && timer.dateBegin != null && timer.dateEnd != null) {
                val now: Date = Calendar.getInstance().time
                val dateBegin: Date = Tools.stringToDate(timer.dateBegin)
                val dateEnd: Date = Tools.stringToDate(timer.dateEnd)
                // Example: begin 90 s away gives setChronometerText(90, true), which formatDate
                // renders from 1 minute and 30 seconds as 30 followed by the one-minute text.
                if (dateBegin >= now) {
                    // Counts down until the beginning, then starts the timer.
                    setChronometerText((dateBegin.time - now.time) / 1000, true)
                    // Every second it recomputes the seconds left and posts the countdown text to
                    // the UI thread. The first run after start has set isRunning shuts the
                    // scheduler down.
                    scheduler.scheduleAtFixedRate({
                        if (isRunning) {
                            scheduler.shutdownNow()
                        }
                        val remaining = (dateBegin.time - Calendar.getInstance().time.time) / 1000
                        chronometer.post { if (!isRunning) setChronometerText(remaining, true) }
                    }, 1000L, 1000L, TimeUnit.MILLISECONDS)
                    // Fires once at the begin date and starts the timer on the UI thread. This
                    // needs the chronometer's context to be an Activity.
                    scheduler.schedule(Runnable {
                        (chronometer.context as Activity).runOnUiThread { start() }
                    }, dateBegin.time - now.time, TimeUnit.MILLISECONDS)
                } else if (dateEnd > now) {
                    // Example: a call that began 120 s ago starts with elapsedTime 120, so the
                    // first tick shows 121 seconds elapsed.
                    elapsedTime = (now.time - dateBegin.time) / 1000
                    start(dateBegin.time + dateEnd.time - now.time)
                } else {
                    // The call is already over.
                    setChronometerText(duration)
                    updateProgress(duration)
                }
            }
        }

        // Fades the progress bar towards red over the last quarter of the duration.
        private fun updateProgress(time: Long = elapsedTime) {
            // Progress is capped at duration. Color changes start at three quarters. Example:
            // duration 100 and time 90 give ratio 0.9 and a blend factor of (0.9 − 0.75) / 0.25 =
            // 0.6 toward red.
            if (time <= duration) {
                progressBar.progress = time.toInt()
            }
            val ratio = time.toFloat() / duration
            if (ratio >= 0.75f) {
                progressBar.progressTintList = ColorStateList.valueOf(
                    Tools.blendColors(Color.parseColor("#21AE21"), Color.RED, (ratio - 0.75f) / 0.25f)
                )
            }
        }

        /**
         * The isRunning guard lets only the first caller start it, whether that is the scheduled
         * start or the direct one.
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
         * Safe to call more than once; each call stops the chronometer and shuts the scheduler
         * down.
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
         * When hasStarted is false, it shows the ended text once value reaches duration, and
         * otherwise elapsed and total joined by a slash. With duration 0, any value shows the
         * ended text. When hasStarted is true, it shows formatDate(value) combined with the
         * starts-in text.
         */
        private fun setChronometerText(value: Long = elapsedTime, hasStarted: Boolean = false) {
            if (!hasStarted) {
                if (value >= duration) {
                    chronometer.setText(R.string.appointment_ended)
                } else {
                    chronometer.text = concat("/", Tools.longToDate(value), Tools.longToDate(duration))
                }
            } else {
                chronometer.text =
                    chronometer.concatString(formatDate(value, chronometer.resources), R.string.starts_in)
            }
        }

        /**
         * Allows starting for any duration of 0 or more.
         */
        private fun checkState(): Boolean = duration > -1L

        /**
         * Names only the largest unit, or one hour or one minute plus the next unit. Negative
         * input gets a leading minus. Example: 3725 s splits into 0 days, 1 hour, 2 minutes and 5
         * seconds, so the hours == 1 branch yields 2 with the one-hour-and text.
         */
        private fun formatDate(value: Long, resources: Resources): String {
            var remaining = value
            val sb = StringBuilder()
            if (remaining < 0L) {
                sb.append('-')
                remaining = -remaining
            }
            val seconds = remaining % 60
            val minutes = TimeUnit.SECONDS.toMinutes(remaining) % 60
            val hours = TimeUnit.SECONDS.toHours(remaining) % 24
            val days = TimeUnit.SECONDS.toDays(remaining)
            sb.append(
                when {
                    days == 1L -> resources.concat(days, suffixId = R.string.day)
                    days > 1L -> resources.concat(days, suffixId = R.string.days)
                    hours >= 2L -> resources.concat(hours, suffixId = R.string.hours)
                    hours == 1L -> resources.concat(minutes, R.string.one_hour_and)
                    minutes >= 2L -> resources.concat(minutes, suffixId = R.string.minutes)
                    minutes == 1L -> resources.concat(seconds, R.string.one_minute_and)
                    seconds > 1L -> resources.concat(seconds, suffixId = R.string.seconds)
                    else -> resources.concat(seconds, suffixId = R.string.second)
                }
            )
            return sb.toString()
        }

    }

    /**
     * What thumbnailVideoView currently shows: nothing, the camera track, or the screen track.
     */
    enum class ThumbnailVideoState {

        NONE,
        LOCAL_VIDEO,
        SCREEN_SHARING

    }

}
