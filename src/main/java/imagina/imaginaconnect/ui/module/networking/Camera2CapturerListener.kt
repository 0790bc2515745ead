/*
 * Receives callbacks from the Twilio Camera2Capturer and only writes them to the Android log under
 * one shared tag: the first-frame and camera-switch events at info level, and errors at error
 * level, with no recovery.
 */
package imagina.imaginaconnect.ui.module.networking

import android.util.Log
import com.twilio.video.Camera2Capturer

class Camera2CapturerListener : Camera2Capturer.Listener {

    override fun onFirstFrameAvailable() {
        Log.i("CameraCapturerCompat", "onFirstFrameAvailable")
    }

    override fun onCameraSwitched(newCameraId: String) {
        Log.i("CameraCapturerCompat", "onCameraSwitched: newCameraId = $newCameraId")
    }

    override fun onError(camera2CapturerException: Camera2Capturer.Exception) {
        Log.e("CameraCapturerCompat", camera2CapturerException.toString())
    }
}
