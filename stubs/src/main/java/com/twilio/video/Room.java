// Stand-in for the Twilio Video class Room: an empty room, named as asked, holding the local participant and the tracks
// it publishes; its state tells whether it is connected.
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

    public enum State {
        CONNECTING, CONNECTED, RECONNECTING, DISCONNECTED
    }

    private final Listener listener;
    private final String name;
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocalParticipant localParticipant;
    private State state = State.CONNECTING;

    private Room(String name, Listener listener) {
        this.name = name;
        this.listener = listener;
    }

    /**
     * Connecting always succeeds on a later main-thread turn, so onConnectFailure, onReconnecting
     * and onReconnected are never called here, unlike Twilio, which reports a failed connection
     * through onConnectFailure.
     */
    static Room connect(ConnectOptions options, Listener listener) {
        Room room = new Room(options.roomName, listener);
        room.main.post(() -> {
            room.localParticipant = new LocalParticipant(options.videoTracks, options.audioTracks);
            room.state = State.CONNECTED;
            listener.onConnected(room);
        });
        return room;
    }

    public String getName() {
        return name;
    }

    public State getState() {
        return state;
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
            state = State.DISCONNECTED;
            listener.onDisconnected(this, null);
        });
    }
}
