// Stand-in for the iconics library interface IIcon: an icon given as line segments in a unit square
// (x1, y1, x2, y2, ...), since no icon font ships here.
package com.mikepenz.iconics.typeface;

public interface IIcon {
    float[] getSegments();
}
