// Stand-in for the Mapbox Maps SDK camera animation plugin: MapAnimationOptions and the easeTo / flyTo extensions.
// The stand-in has no frames to animate, so the camera takes its new place at once.
package com.mapbox.maps.plugin.animation

import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap

class MapAnimationOptions private constructor(val duration: Long?) {
    class Builder {
        private var duration: Long? = null
        fun duration(duration: Long) = apply { this.duration = duration }
        fun build() = MapAnimationOptions(duration)
    }
}

fun MapboxMap.easeTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null) = setCamera(cameraOptions)

fun MapboxMap.flyTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null) = setCamera(cameraOptions)
