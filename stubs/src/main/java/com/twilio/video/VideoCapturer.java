// Stand-in for the Twilio Video interface VideoCapturer.
package com.twilio.video;

public interface VideoCapturer {
}
