// Stand-in for the Twilio Video class RemoteDataTrack.
package com.twilio.video;

public interface RemoteDataTrack {
}
