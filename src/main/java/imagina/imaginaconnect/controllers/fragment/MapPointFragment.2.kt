package imagina.imaginaconnect.controllers.fragment

import com.mapbox.geojson.Feature

/**
 * Null when there are no properties, the key is missing, or the value is JSON null.
 */
internal fun Feature.getStringPropertyOrNull(key: String): String? = properties()?.get(key)?.let { element ->
    if(element.isJsonNull) null else element.asString
}
