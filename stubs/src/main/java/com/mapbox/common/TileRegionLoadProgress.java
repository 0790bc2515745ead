// Stand-in for the Mapbox Common class TileRegionLoadProgress.
package com.mapbox.common;

public class TileRegionLoadProgress {

    private final long completedResourceCount, requiredResourceCount;

    TileRegionLoadProgress(long completedResourceCount, long requiredResourceCount) {
        this.completedResourceCount = completedResourceCount;
        this.requiredResourceCount = requiredResourceCount;
    }

    public long getCompletedResourceCount() { return completedResourceCount; }
    public long getRequiredResourceCount() { return requiredResourceCount; }
}
