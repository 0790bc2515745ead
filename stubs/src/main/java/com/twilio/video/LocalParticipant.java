// Stand-in for the Twilio Video class LocalParticipant: the tracks this side publishes.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class LocalParticipant {

    private final List<LocalVideoTrack> videoTracks;
    private final List<LocalAudioTrack> audioTracks;

    LocalParticipant(List<LocalVideoTrack> videoTracks, List<LocalAudioTrack> audioTracks) {
        this.videoTracks = new ArrayList<>(videoTracks);
        this.audioTracks = new ArrayList<>(audioTracks);
    }

    /**
     * Only this local list changes here; the library also shares the track with the room's other
     * participants.
     */
    public boolean publishTrack(LocalVideoTrack track) {
        return !videoTracks.contains(track) && videoTracks.add(track);
    }

    public boolean publishTrack(LocalAudioTrack track) {
        return !audioTracks.contains(track) && audioTracks.add(track);
    }

    public boolean unpublishTrack(LocalVideoTrack track) {
        return videoTracks.remove(track);
    }

    public boolean unpublishTrack(LocalAudioTrack track) {
        return audioTracks.remove(track);
    }
}
