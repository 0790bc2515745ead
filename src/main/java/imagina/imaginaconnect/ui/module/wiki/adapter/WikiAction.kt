/*
 * Describes the clicks the wiki list reports to its owner: tapping an information row's content
 * text, or an article's image, each carrying the clicked entity.
 */
package imagina.imaginaconnect.ui.module.wiki.adapter

import imagina.imaginaconnect.models.entities.module.wiki.WikiArticle
import imagina.imaginaconnect.models.entities.module.wiki.WikiInformation

sealed class WikiAction {

    data class WikiInformationClickAction(
        val information: WikiInformation
    ) : WikiAction()

    data class WikiArticleImageClickAction(
        val article: WikiArticle
    ) : WikiAction()
}
