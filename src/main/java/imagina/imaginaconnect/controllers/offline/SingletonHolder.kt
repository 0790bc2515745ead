/*
 * Creates one T lazily from the first argument given, and ignores arguments passed later.
 */
package imagina.imaginaconnect.controllers.offline

open class SingletonHolder<out T, in A>(private var creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    /**
     * This is a double-checked lock: the second check inside synchronized makes creator run at
     * most once.
     */
    fun getInstance(arg: A): T = instance ?: synchronized(this) {
        instance ?: creator(arg).also { instance = it }
    }
}
