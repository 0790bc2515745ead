// Stand-in for the Twilio Video class Room: an empty room holding the local participant and the tracks it publishes.
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class Room {

    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException twilioException);

        void onReconnecting(Room room, TwilioException twilioException);

        void onReconnected(Room room);

        void onDisconnected(Room room, TwilioException twilioException);

        void onParticipantConnected(Room room, RemoteParticipant remoteParticipant);

        void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant);

        void onRecordingStarted(Room room);

        void onRecordingStopped(Room room);
    }

    private final Listener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocalParticipant localParticipant;

    private Room(Listener listener) {
        this.listener = listener;
    }

    static Room connect(ConnectOptions options, Listener listener) {
        Room room = new Room(listener);
        room.main.post(() -> {
            room.localParticipant = new LocalParticipant(options.videoTracks, options.audioTracks);
            listener.onConnected(room);
        });
        return room;
    }

    public LocalParticipant getLocalParticipant() {
        return localParticipant;
    }

    public List<RemoteParticipant> getRemoteParticipants() {
        return Collections.emptyList();
    }

    public void disconnect() {
        main.post(() -> {
            if (localParticipant == null) return;
            localParticipant = null;
            listener.onDisconnected(this, null);
        });
    }
}
