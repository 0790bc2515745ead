/*
 * Records a voice clip from the microphone into the app cache directory as an MPEG-4/AAC file,
 * lets the user play, pause and resume it, and returns its path, name and shown duration to the
 * caller. A single state field gates the record and play handlers: each handler moves to
 * PROCESSING first and sets the next state last, and clicks in any other state fall into an empty
 * branch. The recorder and player are created on demand and then released and set to null, so a
 * null reference means that nothing is active. Views are wired only once the localization
 * repository has loaded, and onPause stops everything and returns to IDLE.
 */
package imagina.imaginaconnect.controllers

import android.app.Activity
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.databinding.DataBindingUtil
import imagina.imaginaconnect.R
import imagina.imaginaconnect.databinding.ActivityAudioRecorderBinding
import imagina.imaginaconnect.isRecordAudioPermissionEnabled
import imagina.imaginaconnect.requestRecordAudioPermission
import imagina.imaginaconnect.ressources.localization.LocalizationActivity
import kotlinx.parcelize.Parcelize
import java.io.File
import java.io.IOException

class AudioRecorderActivity : LocalizationActivity(R.layout.activity_audio_recorder), View.OnClickListener,
    MediaPlayer.OnCompletionListener {

    @Parcelize
    data class AudioFile(val fileName: String? = DEFAULT_FILE_NAME, val filePath: String? = null, val isLocal: Boolean = true) : Parcelable {
        /**
         * Equality compares all three properties, so entries that differ only in isLocal are not
         * equal.
         */
        override fun equals(other: Any?): Boolean {
            return other is AudioFile && fileName == other.fileName && filePath == other.filePath && isLocal == other.isLocal
        }
    }

    private enum class State {IDLE, RECORDING, PLAYING, PROCESSING}

    private var currentState: State = State.IDLE
    private var mediaRecorder: MediaRecorder? = null
    /**
     * Timestamped by default, for example "audio_1700000000000.m4a". If the intent carries any
     * extras, onCreate replaces it even when the name key is absent, and then falls back to the
     * bare prefix "audio_" with no extension.
     */
    private var fileName: String = generateUniqueName()
    private var audioFile: AudioFile = AudioFile()
    /**
     * Set once a recording has started successfully. It decides whether Play is re-enabled on
     * pause, whether Back deletes the file and whether Save returns a result.
     */
    private var isAudioRecorded: Boolean = false
    private var mediaPlayer: MediaPlayer? = null
    private lateinit var binding: ActivityAudioRecorderBinding

    companion object {
        const val FILE_NAME_ARG = "file_name"
        const val AUDIO_FILE_ARG = "audio_file"
        private const val DEFAULT_FILE_NAME = "audio_"
        private const val FILE_EXTENSION = ".m4a"
        private fun generateUniqueName(): String {
            // Unique only to the millisecond.
            return DEFAULT_FILE_NAME + System.currentTimeMillis() + FILE_EXTENSION
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = intent.extras
        if (bundle != null) {
            fileName = bundle.getString(FILE_NAME_ARG, DEFAULT_FILE_NAME)
            if (bundle.containsKey(AUDIO_FILE_ARG)) {
                // A null parcelable stored under the key falls back to a default entry.
                audioFile = bundle.getParcelable(AUDIO_FILE_ARG) ?: AudioFile()
            }
        }
    }

    override fun onLocalizationRepositoryLoaded() {
        // The layout is inflated here rather than in onCreate, so the binding and its views exist
        // only after localization has loaded.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_audio_recorder)

        // Play stays disabled until a recording has been started in this session.
        binding.activityAudioRecorderButtonPlay.isEnabled = false

        binding.activityAudioRecorderButtonPlay.setOnClickListener(this)
        binding.activityAudioRecorderButtonBack.setOnClickListener(this)
        binding.activityAudioRecorderButtonRecord.setOnClickListener(this)
        binding.activityAudioRecorderButtonSave.setOnClickListener(this)
    }

    override fun onPause() {
        super.onPause()

        binding.activityAudioRecorderTextDuration.stop()

        // Releasing the player here means the next Play starts a fresh player, and the play
        // handler then resets the duration display.
        stopRecording()
        stop()

        // Play becomes available only if something was recorded.
        binding.activityAudioRecorderButtonPlay.isEnabled = isAudioRecorded
        binding.activityAudioRecorderButtonPlay.setImageResource(R.drawable.ic_button_play)
        binding.activityAudioRecorderButtonRecord.setImageResource(R.drawable.ic_button_record)

        currentState = State.IDLE
    }

    override fun onClick(view: View?) {
        // A null view or an unknown id matches no branch and is ignored.
        when (view?.id) {
            binding.activityAudioRecorderButtonPlay.id  -> onButtonPlayClicked()
            binding.activityAudioRecorderButtonRecord.id -> onButtonRecordClicked()
            binding.activityAudioRecorderButtonBack.id -> onButtonBackClicked()
            binding.activityAudioRecorderButtonSave.id -> onButtonSaveClicked()
        }
    }

    override fun onCompletion(player: MediaPlayer?) {
        currentState = State.PROCESSING

        // Releasing the player on completion makes the next Play click replay from the start, with
        // a reset duration.
        stop()

        binding.activityAudioRecorderTextDuration.stop()
        binding.activityAudioRecorderButtonPlay.setImageResource(imagina.imaginaconnect.R.drawable.exo_controls_play)

        currentState = State.IDLE
    }

    private fun onButtonPlayClicked() {
        when (currentState) {
            State.IDLE -> {
                currentState = State.PROCESSING

                // A player that still exists was only paused, so the duration display continues
                // instead of resetting.
                val isResuming = mediaPlayer != null
                play(getFilePath())

                if (!isResuming) {
                    binding.activityAudioRecorderTextDuration.reset()
                }
                binding.activityAudioRecorderTextDuration.start()
                binding.activityAudioRecorderButtonPlay.setImageResource(R.drawable.ic_button_stop)

                currentState = State.PLAYING
            }
            State.PLAYING -> {
                currentState = State.PROCESSING

                // pause keeps the player alive, so the next click resumes from the same position.
                pause()

                binding.activityAudioRecorderTextDuration.stop()
                binding.activityAudioRecorderButtonPlay.setImageResource(R.drawable.ic_button_play)

                currentState = State.IDLE
            }
            else -> {
                // Do nothing.
            }
        }
    }

    private fun onButtonRecordClicked() {
        // Without permission the click only requests it, and the user must tap Record again once
        // it is granted.
        val isPermissionEnabled = isRecordAudioPermissionEnabled(this)
        if (isPermissionEnabled) {
            when (currentState) {
                State.IDLE -> {
                    currentState = State.PROCESSING

                    // Any playback is released first, because the new recording writes to the same
                    // cache path.
                    stop()
                    startRecording()
                    // startRecording leaves the recorder null when prepare fails, so the state
                    // returns to IDLE with no UI change.
                    if (mediaRecorder == null) {
                        currentState = State.IDLE
                        return
                    }

                    isAudioRecorded = true

                    binding.activityAudioRecorderTextDuration.reset()
                    binding.activityAudioRecorderTextDuration.start()
                    binding.activityAudioRecorderButtonRecord.setImageResource(R.drawable.ic_button_stop_recording)

                    currentState = State.RECORDING
                }
                State.RECORDING -> {
                    currentState = State.PROCESSING

                    stopRecording()

                    binding.activityAudioRecorderTextDuration.stop()
                    binding.activityAudioRecorderButtonPlay.isEnabled = true
                    binding.activityAudioRecorderButtonRecord.setImageResource(R.drawable.ic_button_record)

                    currentState = State.IDLE
                }
                else -> {
                    // Do nothing.
                }
            }
        } else {
            requestRecordAudioPermission(this)
        }
    }

    private fun onButtonBackClicked() {
        // Back discards the clip and finishes without setting a result, so the caller gets the
        // default canceled result.
        if (isAudioRecorded) {
            stopRecording()
            deleteRecording()
        }

        finish()
    }

    private fun onButtonSaveClicked() {
        if (isAudioRecorded) {
            // The duration is read before stopping so that it matches the text the user saw.
            val duration = binding.activityAudioRecorderTextDuration.text

            // Stopping finalizes the file before its path is handed back.
            stopRecording()

            val data = Intent()
            // The keys are literals rather than companion constants, and the caller must read
            // "record_path", "record_name" and "record_duration".
            data.putExtra("record_path", getFilePath())
            data.putExtra("record_name", fileName)
            data.putExtra("record_duration", duration)

            setResult(Activity.RESULT_OK, data)
        }

        finish()
    }

    private fun getFilePath(): String {
        // For example, "<cacheDir>/audio_1700000000000.m4a".
        return "${cacheDir.absolutePath}/$fileName"
    }

    private fun startRecording() {
        // MediaRecorder needs the source set before the output format, and the encoder after it,
        // all before prepare.
        mediaRecorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setOutputFile(getFilePath())
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        }

        // Only IOException is caught, and the recorder is then released and nulled so that callers
        // see the failure as a null recorder.
        try {
            mediaRecorder?.prepare()
            mediaRecorder?.start()
        } catch (error: IOException) {
            error.printStackTrace()
            mediaRecorder?.release()
            mediaRecorder = null
        }
    }

    private fun stopRecording() {
        // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
        // example when stop follows start at once. The recorder is released either way, and the
        // call does nothing when no recorder exists.
        try {
            mediaRecorder?.stop()
        } catch (error: RuntimeException) {
            error.printStackTrace()
        }
        mediaRecorder?.release()
        mediaRecorder = null
    }

    private fun deleteRecording() {
        val filePath = getFilePath()
        // The boolean result of delete is ignored.
        File(filePath).delete()
    }

    private fun prepareMediaPlayer(uri: String) {
        // prepare runs synchronously, and the completion listener routes to onCompletion on this
        // activity.
        mediaPlayer = MediaPlayer().apply {
            setAudioAttributes(AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .build())
            setDataSource(uri)
            setOnCompletionListener(this@AudioRecorderActivity)
            prepare()
        }
    }

    private fun play(uri: String) {
        // A new player is built only when none exists. Otherwise the paused one resumes, and uri
        // is not used.
        if (mediaPlayer == null) {
            prepareMediaPlayer(uri)
        }

        mediaPlayer?.start()
    }

    private fun pause() {
        mediaPlayer?.pause()
    }

    private fun stop() {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        // The null reference is what tells play and the play handler that the next start is fresh.
        mediaPlayer = null
    }
}
