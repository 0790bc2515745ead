// Stand-in for the Twilio Video class RemoteVideoTrack.
package com.twilio.video;

public class RemoteVideoTrack extends VideoTrack {
}
