// Stand-in for the Twilio Video class Video. No video service is reachable here: connect joins an empty room (only
// the local participant), reported to the listener on the main thread.
package com.twilio.video;

import android.content.Context;

public abstract class Video {

    private Video() {
    }

    public static Room connect(Context context, ConnectOptions options, Room.Listener listener) {
        return Room.connect(options, listener);
    }
}
