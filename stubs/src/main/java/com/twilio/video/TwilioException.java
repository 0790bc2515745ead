// Stand-in for the Twilio Video class TwilioException.
package com.twilio.video;

public class TwilioException extends Exception {

    public TwilioException(String message) {
        super(message);
    }
}
