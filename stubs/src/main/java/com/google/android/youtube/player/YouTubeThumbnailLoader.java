// Stand-in for the YouTube Android Player API interface YouTubeThumbnailLoader: sets which video's thumbnail shows.
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader {
    void setVideo(String videoId);
}
