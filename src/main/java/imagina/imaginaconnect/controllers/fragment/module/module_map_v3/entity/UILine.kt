package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity

import com.mapbox.geojson.FeatureCollection

import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.PointManager
import imagina.imaginaconnect.models.entities.module.map.Line

/**
 * Line UI
 *
 * @property line Line
 */
class UILine constructor(val line: Line, val featureCollection: FeatureCollection, state : PointManager.State) : UIMapElement<Line>(line, state)
