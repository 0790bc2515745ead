/*
 * Configures a symbol layer to draw the icon stored in the map style under the id "marker-image".
 */
package imagina.imaginaconnect.ui.module.reporting

import com.mapbox.maps.extension.style.layers.generated.SymbolLayerDsl

internal object ReportingMarkerLayer : (SymbolLayerDsl) -> Unit{
    override fun invoke(symbolLayer: SymbolLayerDsl) {
        symbolLayer.iconImage(MARKER_IMAGE_CALLBACK)
    }

    const val MARKER_IMAGE_CALLBACK = "marker-image"
}
