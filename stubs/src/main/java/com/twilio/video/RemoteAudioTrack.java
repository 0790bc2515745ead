// Stand-in for the Twilio Video class RemoteAudioTrack.
package com.twilio.video;

public interface RemoteAudioTrack {
}
