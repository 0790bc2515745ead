// Stand-in for the Twilio Video class VideoTrack: the views it is shown in, and whether it is enabled.
package com.twilio.video;

import java.util.LinkedHashSet;
import java.util.Set;

public class VideoTrack {

    final Set<VideoView> sinks = new LinkedHashSet<>();
    boolean enabled = true;

    public void addSink(VideoView sink) {
        sinks.add(sink);
    }

    public void removeSink(VideoView sink) {
        sinks.remove(sink);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
