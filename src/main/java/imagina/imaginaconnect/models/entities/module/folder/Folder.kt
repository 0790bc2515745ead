/*
 * Builds a Folder from a JSON object by turning each entry of the "modules" array into a Module.
 * It hands the "search" and "configurations" sub-objects to their own factories.
 */
package imagina.imaginaconnect.models.entities.module.folder

import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import imagina.imaginaconnect.ressources.search.SearchEntity
import org.json.JSONObject

data class Folder(
    val modules: List<Module>,
    val search: SearchEntity,
    val configurations: FolderConfigurations
) {

    companion object {

        fun create(jsonObject: JSONObject): Folder {
            val modules = mutableListOf<Module>()
            // Without a "modules" array the folder gets an empty module list. Each element must be
            // a JSON object, or getJSONObject throws.
            jsonObject.optJSONArray("modules")?.let { modulesJson ->
                modulesJson.indices().forEach { i ->
                    modules.add(Module(modulesJson.getJSONObject(i)))
                }
            }

            return Folder(
                modules = modules,
                search = SearchEntity.createFromJson(jsonObject.getJSONObjectOrEmpty("search")),
                configurations = FolderConfigurations.create(
                    jsonObject.getJSONObjectOrEmpty("configurations")
                )
            )
        }
    }
}
