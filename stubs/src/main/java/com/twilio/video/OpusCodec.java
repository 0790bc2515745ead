// Stand-in for the Twilio Video class OpusCodec.
package com.twilio.video;

public class OpusCodec extends AudioCodec {
}
