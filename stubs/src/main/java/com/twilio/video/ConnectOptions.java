// Stand-in for the Twilio Video class ConnectOptions: the token, room name and the local tracks to publish.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class ConnectOptions {

    final String roomName;
    final List<LocalVideoTrack> videoTracks;
    final List<LocalAudioTrack> audioTracks;

    private ConnectOptions(Builder builder) {
        roomName = builder.roomName;
        videoTracks = builder.videoTracks;
        audioTracks = builder.audioTracks;
    }

    public static class Builder {

        private final String accessToken;
        private String roomName;
        private List<LocalVideoTrack> videoTracks = new ArrayList<>();
        private List<LocalAudioTrack> audioTracks = new ArrayList<>();

        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        public Builder roomName(String roomName) {
            this.roomName = roomName;
            return this;
        }

        public Builder videoTracks(List<LocalVideoTrack> tracks) {
            videoTracks = new ArrayList<>(tracks);
            return this;
        }

        public Builder audioTracks(List<LocalAudioTrack> tracks) {
            audioTracks = new ArrayList<>(tracks);
            return this;
        }

        /**
         * Codec preferences, encoding limits and the subscription flag are all dropped in this
         * stub; the Twilio SDK applies them when it connects.
         */
        public Builder preferVideoCodecs(List<? extends VideoCodec> codecs) {
            return this;
        }

        public Builder preferAudioCodecs(List<? extends AudioCodec> codecs) {
            return this;
        }

        public Builder encodingParameters(EncodingParameters parameters) {
            return this;
        }

        public Builder enableAutomaticSubscription(boolean enable) {
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
