// Stand-in for the ionicons typeface class Ionicons: the two icons the app draws, as line segments.
package com.mikepenz.ionicons_typeface_library;

import com.mikepenz.iconics.typeface.IIcon;

public class Ionicons {

    public enum Icon implements IIcon {
        ion_ios_checkmark_outline(0.2f, 0.55f, 0.42f, 0.76f, 0.42f, 0.76f, 0.82f, 0.28f),
        ion_ios_close_outline(0.25f, 0.25f, 0.75f, 0.75f, 0.75f, 0.25f, 0.25f, 0.75f);

        private final float[] segments;

        Icon(float... segments) {
            this.segments = segments;
        }

        @Override
        public float[] getSegments() {
            return segments.clone();
        }
    }
}
