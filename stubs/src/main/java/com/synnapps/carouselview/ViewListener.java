// Stand-in for the carouselview library interface ViewListener: builds the view of one carousel page.
package com.synnapps.carouselview;

import android.view.View;

public interface ViewListener {
    View setViewForPosition(int position);
}
