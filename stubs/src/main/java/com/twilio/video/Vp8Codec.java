// Stand-in for the Twilio Video class Vp8Codec.
package com.twilio.video;

public class Vp8Codec extends VideoCodec {
}
