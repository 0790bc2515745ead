/*
 * Kinds of favorite target, each mapped to the lowercase string passed to the web service.
 */
package imagina.imaginaconnect.ressources.favorite

enum class FavoriteType {
    MODULE,MODULE_CONTENT;


    val value:kotlin.String
        get() {
            return when (this) {
                MODULE -> "module"
                MODULE_CONTENT -> "module_content"
            }
        }
}
