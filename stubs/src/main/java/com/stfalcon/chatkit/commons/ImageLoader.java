// Stand-in for the chatkit interface ImageLoader: the app loads avatars and pictures into the list's image views.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
