package imagina.imaginaconnect.controllers.fragment.setting

/**
 * The back end the app talks to. LOCAL is a server on this machine; its address can be changed
 * with the system property [LOCAL_URL_PROPERTY].
 */
enum class DeveloperMode(
    private val defaultBaseUrl: String,
    val topLevelDomain: String,
    val authUser: String = "",
    val authPassword: String = ""
) {
    PRODUCTION("https://api.example.invalid/", "com"),
    PREPRODUCTION("https://api.preprod.example.invalid/", "preprod"),
    DEVELOPMENT("https://api.dev.example.invalid/", "dev"),
    LOCAL("http://127.0.0.1:8080/", "local");

    val baseUrl: String
        get() = if (this == LOCAL) System.getProperty(LOCAL_URL_PROPERTY) ?: defaultBaseUrl else defaultBaseUrl

    /**
     * Where the translation files are stored.
     */
    val storageUrl: String
        get() = if (this == LOCAL) baseUrl else "https://storage.googleapis.com/"

    companion object {
        const val LOCAL_URL_PROPERTY = "imaginaconnect.local.url"
    }
}
