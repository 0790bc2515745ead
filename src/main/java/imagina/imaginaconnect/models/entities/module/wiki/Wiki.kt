/*
 * Builds a Wiki from a JSON object by reading three optional arrays and turning each element into
 * an information entry, an article or a linked Module. A key that is missing or not an array
 * leaves that list empty rather than failing.
 */
package imagina.imaginaconnect.models.entities.module.wiki

import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices

import org.json.JSONObject

data class Wiki (
    val informations: List<WikiInformation>,
    val articles: List<WikiArticle>,
    val linkedModules: List<Module>
) {

    companion object {

        fun create (jsonObject: JSONObject): Wiki {
            val informations = ArrayList<WikiInformation>()
            val articles = ArrayList<WikiArticle>()
            val linkedModules = ArrayList<Module>()

            val informationsArray = jsonObject.optJSONArray("informations")
            if (informationsArray != null) {
                // Elements are kept in array order, and each one passes through
                // getJSONObjectOrEmpty before parsing.
                informationsArray.indices().forEach {
                    informations.add(WikiInformation.create(informationsArray.getJSONObjectOrEmpty(it)))
                }
            }

            // Articles are read from the "parts" key, not "articles".
            val articlesArray = jsonObject.optJSONArray("parts")
            if (articlesArray != null) {
                articlesArray.indices().forEach {
                    articles.add(WikiArticle.create(articlesArray.getJSONObjectOrEmpty(it)))
                }
            }

            val linkedModulesArray = jsonObject.optJSONArray("linked_modules")
            if (linkedModulesArray != null) {
                linkedModulesArray.indices().forEach {
                    // Linked modules use the Module constructor directly instead of a create
                    // factory.
                    linkedModules.add(Module(linkedModulesArray.getJSONObjectOrEmpty(it)))
                }
            }

            return Wiki(informations, articles, linkedModules)
        }

    }

}
