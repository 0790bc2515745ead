// Stand-in for the Twilio Video class LocalAudioTrack: the microphone track; no sound is recorded here.
package com.twilio.video;

import android.content.Context;

public class LocalAudioTrack {

    private boolean enabled;

    private LocalAudioTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public static LocalAudioTrack create(Context context, boolean enabled) {
        return new LocalAudioTrack(enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void enable(boolean enable) {
        enabled = enable;
    }

    public void release() {
        enabled = false;
    }
}
