// Stand-in for the YouTube Android Player API enum YouTubeInitializationResult.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
