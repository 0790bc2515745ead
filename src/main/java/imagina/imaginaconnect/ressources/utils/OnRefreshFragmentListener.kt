/*
 * Callback through which a refreshing screen receives its new data of type T.
 */
package imagina.imaginaconnect.ressources.utils

interface OnRefreshFragmentListener<T> {
    fun onRefresh(data: T)
}
