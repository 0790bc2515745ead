// Stand-in for the Twilio Video class RemoteAudioTrackPublication.
package com.twilio.video;

public interface RemoteAudioTrackPublication {
    boolean isTrackEnabled();
}
