/*
 * Holds picker settings; the default has an empty extension list and an English chooser title.
 */
package imagina.imaginaconnect.manager.picker.file

data class FilePickerOptions(
    val extensions: List<String>,
    val chooserTitle: String
) {
    companion object {
        val default = FilePickerOptions(
            listOf(),
            "Choose a file"
        )
    }
}
