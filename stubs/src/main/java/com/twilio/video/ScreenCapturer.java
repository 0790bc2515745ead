// Stand-in for the Twilio Video class ScreenCapturer: built from the screen-capture consent result; captures nothing.
package com.twilio.video;

import android.content.Context;
import android.content.Intent;

public class ScreenCapturer implements VideoCapturer {

    public interface Listener {
        void onScreenCaptureError(String errorDescription);

        void onFirstFrameAvailable();
    }

    public ScreenCapturer(Context context, int screenCaptureIntentResult, Intent screenCaptureIntent, Listener listener) {
    }
}
