// Stand-in for the Twilio Video class AudioCodec.
package com.twilio.video;

public abstract class AudioCodec {
}
