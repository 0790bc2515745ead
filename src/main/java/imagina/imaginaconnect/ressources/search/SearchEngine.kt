/*
 * Filters and searches lists of Searchable items by comparing a query with each item's
 * searchableFields. Queries pass through normalize, which strips accents and lowercases, but the
 * fields are compared as given, so they must already be stored in the same form to match. The
 * incremental search keeps the last query length between calls, so one engine should serve one
 * stream of queries. Advanced searches need every criterion to hit at least one field, and
 * executeAsync runs any search on a single background thread.
 */
package imagina.imaginaconnect.ressources.search

import android.util.Log
import imagina.imaginaconnect.ressources.favorite.FavoriteItem
import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.Future

class SearchEngine {
    /**
     * Query length from the previous incremental search call; the next query is compared with it
     * to choose between narrowing the current list and starting over from all items.
     */
    private var previousSearchItemLength: Int = 0
    /**
     * Last submitted async task, kept so that a newer request can cancel it.
     */
    private var currentTask: Future<*>? = null
    /**
     * One worker thread, so submitted searches run one after another in submission order.
     */
    private val executors = Executors.newSingleThreadExecutor()

    /**
     * Strictly searches the items with the filter's value, keeps the followed items for the "my favorites" filter,
     * or keeps all of them when the filter has no id
     * @return either all the items or a strict search result
     */
    fun <T : Searchable> filter(allItems: List<T>, filter: Filter): List<T> {
        // The favorites filter keeps only FavoriteItem instances whose favorite is flagged true;
        // items of other types are dropped.
        return if (filter.id == Filter.MY_FAVORITES_ID) {
            allItems.filter { (it as? FavoriteItem)?.getFavorite()?.isFavorite == true }
        } else if (filter.id != Filter.ALL_ID) {
            // Any other id that is not the "all" id turns the filter value into an exact, case-
            // and accent-insensitive match against one of the fields.
            search(allItems, filter.value, true)
        } else {
            allItems
        }
    }

    /**
     * Returns matching items in input order, each at most once, because the inner loop breaks on
     * the first matching field. In contains mode an empty query matches every item, since every
     * string contains the empty string.
     */
    fun <T : Searchable> search(items: List<T>, data: String, strictMatch: Boolean = false): List<T> {
        val result = ArrayList<T>()
        val normalizedData = normalize(data)

        for (item in items) {
            item ?: continue

            for (searchField in item.searchableFields) {
                if (strictMatch) {
                    if (searchField == normalizedData) {
                        result.add(item)
                        break
                    }
                } else {
                    if (searchField.contains(normalizedData)) {
                        result.add(item)
                        break
                    }
                }
            }
        }

        return result
    }

    /**
     * Helps optimize search usually :
     *   - Letter added : search within the previous results if they exists
     *   - Letter removed : search again within all items
     */
    fun <T : Searchable> search(currentItems: List<T>, data: String, allItems: List<T>): List<T> {
        val result: List<T>

        // An empty query returns a fresh copy of allItems, so callers can modify the result
        // without touching the source list.
        if (data.isEmpty()) {
            result = ArrayList(allItems.size)
            for (i in allItems.indices) {
                (result as ArrayList<T>).add(allItems[i])
            }
        } else if (previousSearchItemLength > data.length) {
            // The query is shorter than last time, e.g. "abc" then "ab", so earlier results may
            // lack valid matches and all items are searched. Only length is compared, so "abd"
            // after "abc" still searches within currentItems.
            result = search(allItems, data, false) // Letter removed, search all items again
        } else {
            // The query is the same length or longer, e.g. "ab" then "abc", so any match must
            // already be among currentItems, which the caller passes as the previous result.
            result = search(currentItems, data, false)
        }

        // Updated on every path, including the empty query, so the next call compares against this
        // one.
        previousSearchItemLength = data.length
        return result
    }

    /**
     * A more intensive search: keeps the items for which every criteria has a proposition
     * contained in one of their fields
     */
    fun <T : Searchable> advancedSearch(filters: List<FilterCriteria>, items: List<T>): List<T> {
        val result = ArrayList<T>()
        val start = System.currentTimeMillis()

        // In these labelled loops, a hit on any proposition jumps to the next criterion, and
        // falling through the field loop means the criterion had no hit, so the item is skipped.
        // Example: criteria [[red, blue], [big]] keep an item with fields [dark blue, big box] but
        // not one with only [blue]. An empty criteria list keeps every item.
        itemsLoop@ for (item in items) {
            filterCriteriaLoop@ for (filterCriteria in filters) {
                for (itemField in item.searchableFields) {
                    for (filter in filterCriteria.propositions) {

                        if (itemField.contains(filter.searchValue)) {
                            continue@filterCriteriaLoop
                        }
                    }
                }
                continue@itemsLoop
            }

            result.add(item)
        }

        // Elapsed time is logged at warning level after every call.
        Log.w("SearchEngine", "Search done in ${System.currentTimeMillis() - start}ms for ${items.size} items.")
        return result
    }

    fun <T : Searchable> advancedSearch(filters: List<FilterCriteria>, items: List<T>, data: String): List<T> {
        // The criteria narrow the list first, then the free-text query is applied in contains mode
        // to the remaining items.
        val itemsMatchedByAdvancedSearch = advancedSearch(filters, items)
        return search(itemsMatchedByAdvancedSearch, data, false)
    }

    fun <T : Searchable> advancedSearch(filters: List<FilterCriteria>, item: T): Boolean {
        // Single-item form of the rule above: true when each criterion has at least one field
        // containing one of its propositions, and true for an empty criteria list.
        return filters.all { filterCriteria ->
            val searchableFieldsMatchingCriteriaCount = item.searchableFields.count { itemField ->
                filterCriteria.propositions
                    .map { filter -> itemField.contains(filter.searchValue) }
                    .any { it }
            }

            searchableFieldsMatchingCriteriaCount > 0 // Coherent search between filters
        }
    }

    fun <T : Searchable> advancedSearch(filters: List<FilterCriteria>, item: T, data: String): Boolean {
        // Short-circuits, so the text query is checked only if the criteria pass.
        return advancedSearch(filters, item) && search(item, data)
    }

    fun <T : Searchable> search(item: T, data: String): Boolean {
        val normalizedData = normalize(data)

        item.searchableFields.forEach {
            if (it.contains(normalizedData))
                return true
        }

        return false
    }

    fun <T> executeAsync(search: () -> T, callback: OnTaskFinishedListener<T>) {
        // A task that is still pending or running is cancelled, with interruption, before the new
        // one is queued; a cancelled task that has not started never runs.
        if (currentTask != null && !currentTask!!.isDone) {
            currentTask!!.cancel(true)
        }

        currentTask = executors.submit {
            val result = search()
            // The callback runs on the executor's worker thread, not the caller's, so the listener
            // must post any UI work back itself.
            callback.onTaskFinished(result)
        }
    }

    fun interface OnTaskFinishedListener<T> {
        fun onTaskFinished(result: T)
    }

    companion object {
        @JvmStatic
        fun normalize(string: String): String {
            return normalize(string, true)
        }

        @JvmStatic
        fun normalize(string: String, normalizeCase: Boolean): String {
            // NFKD splits accented letters into a base letter plus a combining mark, then the
            // regex drops all non-ASCII, e.g. "Élève" becomes "Eleve". Characters with no ASCII
            // decomposition are removed entirely.
            val normalized = Normalizer.normalize(string, Normalizer.Form.NFKD)
                .replace("[^\\p{ASCII}]".toRegex(), "")
            // Lowercasing uses the root locale and runs after the ASCII strip, so the result
            // stays ASCII.
            return if (normalizeCase) normalized.lowercase(Locale.ROOT) else normalized
        }

        @JvmStatic
        fun normalize(list: List<String>): List<String> {
            return normalize(list, true)
        }

        @JvmStatic
        fun normalize(list: List<String>, normalizeCase: Boolean): List<String> {
            // Builds a new list in the same order and leaves the input list unchanged.
            val newList = ArrayList<String>()
            for (item in list) {
                newList.add(normalize(item, normalizeCase))
            }
            return newList
        }

        /**
         * Gives the same result as the instance search(item, data) but needs no engine instance.
         */
        fun <T : Searchable> match(item: T, input: String): Boolean {
            val normalizedInput = normalize(input)
            var matches = false
            for (searchableField in item.searchableFields) {
                if (searchableField.contains(normalizedInput)) {
                    matches = true
                    break
                }
            }
            return matches
        }
    }
}
