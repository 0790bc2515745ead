/*
 * Exposes the strings that SearchEngine compares queries against for each item.
 */
package imagina.imaginaconnect.ressources.search

interface Searchable {
    val searchableFields: List<String>
}
