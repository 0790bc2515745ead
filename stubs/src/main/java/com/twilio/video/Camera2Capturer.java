// Stand-in for the Twilio Video class Camera2Capturer: names the Camera2 camera it would read; switching reports the
// new camera to the listener.
package com.twilio.video;

import android.content.Context;

public class Camera2Capturer implements VideoCapturer {

    public interface Listener {
        void onFirstFrameAvailable();

        void onCameraSwitched(String newCameraId);

        void onError(Camera2Capturer.Exception camera2CapturerException);
    }

    public static class Exception extends java.lang.Exception {

        public Exception(String message) {
            super(message);
        }
    }

    private final Listener listener;
    private String cameraId;

    public Camera2Capturer(Context context, String cameraId, Listener listener) {
        this.cameraId = cameraId;
        this.listener = listener;
    }

    public static boolean isSupported(Context context) {
        return true;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void switchCamera(String newCameraId) {
        cameraId = newCameraId;
        listener.onCameraSwitched(newCameraId);
    }
}
