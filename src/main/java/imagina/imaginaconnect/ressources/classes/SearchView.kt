package imagina.imaginaconnect.ressources.classes

/**
 * Holds the contract of items that a text search matches against.
 */
class SearchView {

    interface Searchable {
        /**
         * The texts a query is matched against.
         */
        val strings: List<String>
    }
}
