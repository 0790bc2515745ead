/*
 * Maps the "display_filters" JSON value to a Boolean.
 */
package imagina.imaginaconnect.models.entities.module.folder

import org.json.JSONObject

data class FolderConfigurations(val displayFilters: Boolean) {

    companion object {

        fun create(jsonObject: JSONObject): FolderConfigurations {
            // A missing key defaults to 1, so filters show; any other number, such as 0, gives
            // false.
            return FolderConfigurations(displayFilters = jsonObject.optInt("display_filters", 1) == 1)
        }
    }
}
