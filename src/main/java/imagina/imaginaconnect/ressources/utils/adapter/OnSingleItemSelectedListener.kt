/*
 * Debounces item selection: onItemSelected passes a call on to onItemClicked only if more than
 * threshold milliseconds have passed since the last call it passed on. create wraps a lambda in
 * such a listener.
 */
package imagina.imaginaconnect.ressources.utils.adapter

abstract class OnSingleItemSelectedListener<T>(private val threshold: Long = 500L) : OnItemSelectedListener<T> {

    private var lastTimeClicked: Long = 0

    final override fun onItemSelected(item: T, position: Int, type: Int) {
        // With threshold 500 and a call accepted at 1000 ms, a call at 1400 is dropped and one at
        // 1501 passes; dropped calls leave the timestamp unchanged.
        if (lastTimeClicked + threshold < System.currentTimeMillis()) {
            lastTimeClicked = System.currentTimeMillis()
            this.onItemClicked(item, position, type)
        }
    }

    protected abstract fun onItemClicked(item: T, position: Int, type: Int)

    companion object {

        @JvmStatic
        @JvmOverloads
        fun <T> create(threshold: Long = 500L, callback: (T, Int, Int) -> Unit): OnSingleItemSelectedListener<T> {
            return object : OnSingleItemSelectedListener<T>(threshold) {
                override fun onItemClicked(item: T, position: Int, type: Int) {
                    callback(item, position, type)
                }
            }
        }

    }
}
