package imagina.imaginaconnect.ressources.localization

/**
 * Source of downloaded strings, keyed by resource entry name.
 */
interface LocalizationRepository {

    /**
     * The loader compares this with the requested language to decide whether to reload.
     */
    var languageKey: String

    /**
     * Used to get a string based on key. Keys are the resource entry names as used inside a string.xml,
     * not the individual IDs identifying the strings on the android platform.
     *
     * @param key an exact key as used in string.xml (own made and not the android platform IDs)
     * @return the desired string or null if not found */
    fun getString(key: String): String? = null

}
