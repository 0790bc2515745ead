// Stand-in for the Mapbox Common class TileStore. No tile service is reachable, so a tile region download fails at
// once with an error, and there is never a region to remove.
package com.mapbox.common;

import com.mapbox.bindgen.Expected;
import com.mapbox.bindgen.Value;

public class TileStore {

    public interface TileRegionLoadProgressCallback {
        void run(TileRegionLoadProgress progress);
    }

    public interface TileRegionCallback {
        void run(Expected<TileRegionError, TileRegion> region);
    }

    private TileStore() {
    }

    public static TileStore create() {
        return new TileStore();
    }

    public void setOption(String key, TileDataDomain domain, Value value) {
    }

    public void loadTileRegion(String id, TileRegionLoadOptions options, TileRegionLoadProgressCallback onProgress, TileRegionCallback onFinished) {
        onProgress.run(new TileRegionLoadProgress(0, 0));
        onFinished.run(Expected.ofError(new TileRegionError("Tile region " + id + ": no tile service is reachable")));
    }

    public void removeTileRegion(String id) {
    }
}
