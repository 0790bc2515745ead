/*
 * Declares a paging load entry point and a helper that flattens advanced search criteria into one
 * string of proposition ids.
 */
package imagina.imaginaconnect.ressources.utils.infinitescroll

import imagina.imaginaconnect.ressources.search.FilterCriteria

interface InfiniteScrollHolder {
    fun loadMoreContent(
        filterId: String? = null,
        search: String? = null,
        advancedSearchIds: List<FilterCriteria>? = null
    )

    companion object {
        @JvmStatic
        fun formatAdvancedSearchCriteriaList(criteriaList: List<FilterCriteria>?): String? {
            // A null list gives null, criteria with no propositions give an empty string, and
            // propositions with ids 3 and 7 give "3,7".
            if (criteriaList == null) return null
            var formatted = ""
            criteriaList.forEach { criteria ->
                criteria.propositions.forEach { proposition ->
                    formatted += "${proposition.id},"
                }
            }

            return if (formatted.isEmpty()) {
                formatted
            } else {
                formatted.removeSuffix(",")
            }
        }
    }
}
