// Stand-in for the ytpa class YouTubePlayerActivity: with no video service here, the screen shows the id of the video
// it was asked to play (extra "video_id") and plays nothing.
package com.thefinestartist.ytpa;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class YouTubePlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView screen = new TextView(this);
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        screen.setText(getIntent().getStringExtra("video_id"));
        setContentView(screen);
    }
}
