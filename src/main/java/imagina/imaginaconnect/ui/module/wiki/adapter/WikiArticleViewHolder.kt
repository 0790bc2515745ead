/*
 * Renders one WikiArticle as an HTML page inside a WebView. The holder builds markup with an
 * optional floating thumbnail and the parsed article content, then loads it. A JavaScript bridge
 * routes taps on the image back out as WikiArticleImageClickAction.
 */
package imagina.imaginaconnect.ui.module.wiki.adapter

import android.text.TextUtils
import android.view.View
import android.webkit.WebView

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.wiki.WikiArticle
import imagina.imaginaconnect.models.entities.module.wiki.WikiArticleImagePosition
import imagina.imaginaconnect.ui.common.Utils

class WikiArticleViewHolder(
    view: View,
    private val onActionPerformed: (WikiAction) -> Unit
) : RecyclerView.ViewHolder(view) {

    private val webView = view.findViewById<WebView>(R.id.item_wiki_article_content)

    init {
        // JavaScript must be on for the page's inline script to attach the click listener and call
        // imageListener.
        webView.settings.javaScriptEnabled = true
    }

    fun bind(article: WikiArticle) {
        // The interface is registered again on each bind so its callback captures the article
        // currently shown. It is added before the load because WebView exposes a new interface
        // only to pages loaded afterwards. The name "imageListener" must match the object the
        // script calls.
        webView.addJavascriptInterface(WikiImageListenerJavascriptInterface {
            onActionPerformed(WikiAction.WikiArticleImageClickAction(article))
        }, "imageListener")

        webView.loadDataWithBaseURL(
            null,
            loadWebViewContent(article),
            "text/html",
            "UTF-8",
            null
        )
    }

    private fun loadWebViewContent(article: WikiArticle): String {
        // This maps the enum to a CSS float value. RIGHT yields float right, 5px left and bottom
        // padding, and display block. NOT_DEFINED yields display none, so the image is hidden and
        // has no padding.
        val imagePosition = when (article.imagePosition) {
            WikiArticleImagePosition.NOT_DEFINED -> "none"
            WikiArticleImagePosition.RIGHT -> "right"
            WikiArticleImagePosition.LEFT -> "left"
        }

        val htmlContent = """
            <html>
                <meta charset="UTF-8">
                <style>
                    p {
                        margin-top: 0px;
                        margin-bottom: 0px;
                    }
                </style>
                <body style="margin: 0; padding: 0px; background-color: white;">
                   <div id="container" style="font-size: 13px;">                       
                        <div id="image" style="float: $imagePosition; padding-bottom: ${if (imagePosition == "none") 0 else 5}px; padding-left: ${if (imagePosition == "right") 5 else 0}px; padding-right: ${if (imagePosition == "left") 5 else 0}px; width: 100px; height: 100px; display: ${if (imagePosition == "none") "none" else "block"}">                           
                            <img src="${TextUtils.htmlEncode(article.thumbnail.toString())}" style="width: 100%; height: 100%; border-radius: 16px;">                       
                        </div>
                        ${Utils.parse(article.content)}                   
                   </div>                    
                   <script type="text/javascript">
                       document.getElementById('image').addEventListener('click', function(event) { 
                            imageListener.onImageClick();
                        });                    
                   </script>
                </body>
            </html>
            """

        return htmlContent
    }
}
