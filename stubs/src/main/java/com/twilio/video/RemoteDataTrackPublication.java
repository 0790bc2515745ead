// Stand-in for the Twilio Video class RemoteDataTrackPublication.
package com.twilio.video;

public interface RemoteDataTrackPublication {
}
