// Stand-in for the Twilio Video class CameraCapturer (the Camera1 capturer): names the camera it would read.
package com.twilio.video;

import android.content.Context;

public class CameraCapturer implements VideoCapturer {

    public enum CameraSource { FRONT_CAMERA, BACK_CAMERA }

    private CameraSource cameraSource;

    public CameraCapturer(Context context, String cameraId) {
    }

    public CameraCapturer(Context context, CameraSource cameraSource) {
        this.cameraSource = cameraSource;
    }

    /** Camera1 sources are not probed here; the app then falls back to the back camera. */
    public static boolean isSourceAvailable(CameraSource source) {
        return false;
    }

    public CameraSource getCameraSource() {
        return cameraSource;
    }

    public void switchCamera() {
        cameraSource = cameraSource == CameraSource.FRONT_CAMERA ? CameraSource.BACK_CAMERA : CameraSource.FRONT_CAMERA;
    }
}
