// Stand-in for the Twilio Video class RemoteVideoTrackPublication.
package com.twilio.video;

public interface RemoteVideoTrackPublication {
    boolean isTrackEnabled();
}
