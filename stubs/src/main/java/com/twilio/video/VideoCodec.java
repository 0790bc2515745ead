// Stand-in for the Twilio Video class VideoCodec.
package com.twilio.video;

public abstract class VideoCodec {
}
