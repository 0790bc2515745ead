/*
 * Converts plain text to HTML with clickable tel:, mailto: and web links, and wraps it in a
 * minimal page for a WebView. parse runs three regex passes in a fixed order: phones, emails,
 * URLs. Each pass sees the anchors inserted by the passes before it.
 */
package imagina.imaginaconnect.ui.common

import android.util.Log
import android.util.Patterns

class Utils {
    companion object {

        fun parse(text: String): String {


            // The optional href="tel: prefix and </a> suffix let a number that is already linked
            // match as a whole, so it comes back unchanged.
            var result = text.replace(
                ("(href=\"tel:)?" + Patterns.PHONE.toRegex() + "(</a>)?").toRegex(),
                { matchResult ->
                    var found = matchResult.value
                    // Leave numbers already inside a link, or too short to be a phone number
                    if (found.contains("</a>") || found.contains("href") ||
                        matchResult.value.filter { Character.isDigit(it) }.length < 9
                    ) {
                        found
                    } else {
                        // For example, "0612345678" has 10 digits, which is at least 9, so it is
                        // wrapped; "12345" has only 5 and stays plain.
                        found = "<a href=\"tel:" + found + "\"" + " style=\"color: blue;\">" +
                                found + "</a>"
                        found
                    }

                }
            )

            result = result.replace(
                ("(href=\"mailto:)?" + Patterns.EMAIL_ADDRESS.toRegex() + "(</a>)?").toRegex(),
                { matchResult ->
                    val found = matchResult.value
                    // Emails get only the existing-link check; there is no length threshold.
                    if (found.contains("</a>") || found.contains("href")) {

                        found
                    } else {
                        "<a href=\"mailto:" + found + "\"" + " style=\"color: blue;\">" +
                                found + "</a>"

                    }


                }
            )

            // The URL must have a non-quote character on each side, so URLs inside href="…" are
            // skipped. A URL at the very start or end of the text has no such character and stays
            // plain.
            result = result.replace(
                ("[^\"](https|http)://" + Patterns.WEB_URL.toRegex() + "[^\"]").toRegex(),
                {
                    var found = it.value
                    var lastChar = it.value[it.value.length - 1]
                    // Both boundary characters are stripped from the link text, and only the
                    // trailing one is put back after the anchor.
                    found = found.drop(1)
                    found = found.dropLast(1)

                    Log.w("WikiParser", "value=" + found)
                    found =
                        " <a href=\"" + found + "\"" + " style=\"color: blue;\">" + found + " </a>" + lastChar
                    found
                }
            )

            return result

          }


        /**
         * The content goes through parse, and textColor is inserted straight into the body's CSS
         * color.
         */
        fun loadSimpleWebViewContent(content: String, textColor: String = "black"): String {
            return """
                <html>
                    <meta charset="UTF-8">
                    <style>
                        p {
                            margin-top: 0px;
                            margin-bottom: 0px;
                        }
                    </style>
                    <body style="margin: 0; padding: 0px; background-color: white; color:${textColor};">
                       <div id="container" style="font-size: 13px;">                       
                            ${parse(content)}                   
                       </div>                    
                    </body>
                </html>
                """
        }
    }
}
