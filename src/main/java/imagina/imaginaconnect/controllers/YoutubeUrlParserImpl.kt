package imagina.imaginaconnect.controllers

/**
 * Takes the 11-character id out of youtube.com (watch, embed, /v/, /e/) and youtu.be links; any
 * other text is returned as it is, taken as an id already.
 */
class YoutubeUrlParserImpl : YoutubeUrlParser {

    private val videoIdRegex =
        Regex("(?:youtube(?:-nocookie)?\\.com/(?:[^/\\n\\s]+/\\S+/|(?:v|e(?:mbed)?)/|\\S*?[?&]v=)|youtu\\.be/)([a-zA-Z0-9_-]{11})")

    override fun extractVideoId(url: String): String =
        videoIdRegex.find(url)?.groupValues?.get(1) ?: url
}
