/*
 * Lists where an article image sits. create matches only the exact lowercase strings, so "Left" or
 * an empty value gives NOT_DEFINED.
 */
package imagina.imaginaconnect.models.entities.module.wiki

enum class WikiArticleImagePosition {

    NOT_DEFINED,
    LEFT,
    RIGHT;

    companion object {
        fun create (value: String): WikiArticleImagePosition {
            return when {
                value == "left" -> LEFT
                value == "right" -> RIGHT
                else -> NOT_DEFINED
            }
        }
    }

}
