// Stand-in for the Twilio Video class LocalVideoTrack: a track fed by a capturer; no frames are captured here.
package com.twilio.video;

import android.content.Context;

public class LocalVideoTrack extends VideoTrack {

    private LocalVideoTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer capturer) {
        return capturer == null ? null : new LocalVideoTrack(enabled);
    }

    public void enable(boolean enable) {
        enabled = enable;
    }

    public void release() {
        sinks.clear();
        enabled = false;
    }
}
