/*
 * Lets a host expose its registered launcher to the startGalleryPicker extension helpers.
 */
package imagina.imaginaconnect.manager.picker.image

import androidx.activity.result.ActivityResultLauncher

interface GalleryPickerProvider {
    val galleryLauncher: ActivityResultLauncher<String>
}
