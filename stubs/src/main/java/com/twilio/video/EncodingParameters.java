// Stand-in for the Twilio Video class EncodingParameters: bitrate caps (0 for none).
package com.twilio.video;

public class EncodingParameters {

    public final int maxAudioBitrate;
    public final int maxVideoBitrate;

    public EncodingParameters(int maxAudioBitrate, int maxVideoBitrate) {
        this.maxAudioBitrate = maxAudioBitrate;
        this.maxVideoBitrate = maxVideoBitrate;
    }
}
