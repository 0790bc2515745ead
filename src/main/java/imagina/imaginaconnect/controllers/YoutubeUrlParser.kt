/*
 * Interface for extracting a video id from a URL; getInstance returns a new YoutubeUrlParserImpl
 * on every call.
 */
package imagina.imaginaconnect.controllers

interface YoutubeUrlParser {
    fun extractVideoId(url: String): String

    companion object {
        fun getInstance(): YoutubeUrlParser {
            return YoutubeUrlParserImpl()
        }
    }
}
