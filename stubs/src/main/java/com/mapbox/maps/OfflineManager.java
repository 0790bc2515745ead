// Stand-in for the Mapbox Maps SDK class OfflineManager. No map service is reachable, so no style pack is ever
// downloaded: the list of style packs is empty and metadata lookups fail.
package com.mapbox.maps;

import com.mapbox.bindgen.Expected;
import com.mapbox.bindgen.Value;

import java.util.Collections;
import java.util.List;

public class OfflineManager {

    public interface StylePacksCallback {
        void run(Expected<StylePackError, List<StylePack>> stylePacks);
    }

    public interface StylePackMetadataCallback {
        void run(Expected<StylePackError, Value> metadata);
    }

    public OfflineManager(ResourceOptions resourceOptions) {
    }

    public TilesetDescriptor createTilesetDescriptor(TilesetDescriptorOptions options) {
        return new TilesetDescriptor();
    }

    public void getAllStylePacks(StylePacksCallback callback) {
        callback.run(Expected.ofValue(Collections.emptyList()));
    }

    public void getStylePackMetadata(String styleURI, StylePackMetadataCallback callback) {
        callback.run(Expected.ofError(new StylePackError("No style pack " + styleURI)));
    }

    public void removeStylePack(String styleURI) {
    }
}
