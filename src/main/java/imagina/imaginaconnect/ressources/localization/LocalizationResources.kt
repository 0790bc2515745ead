/*
 * Resources subclass that answers text lookups from a LocalizationRepository keyed by each
 * resource's entry name. It falls back to the base resources when there is no repository or no
 * entry, and it shares the base's assets, metrics and configuration. Helper functions below join a
 * value with an optional prefix and suffix, given either as strings or as string resource ids.
 */
package imagina.imaginaconnect.ressources.localization

import android.content.res.Resources
import android.view.View
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

internal class LocalizationResources(base: Resources, repository: LocalizationRepository?) : Resources(base.assets, base.displayMetrics, base.configuration) {

    private var repository: LocalizationRepository? = repository

    fun updateRepository(repository: LocalizationRepository){
        this.repository = repository
    }

    override fun getText(id: Int): CharSequence {
        // Example: an id whose entry name is "welcome" is looked up as
        // repository.getString("welcome").
        return repository?.getString(getResourceEntryName(id)) ?: super.getText(id)
    }

    /**
     * Routed through getText, so plain getString calls are localized too.
     */
    override fun getString(id: Int): String = getText(id).toString()

    override fun getText(id: Int, def: CharSequence?): CharSequence {
        return repository?.getString(getResourceEntryName(id)) ?: super.getText(id, def)
    }

    /**
     * Returns the localized string of each given resource id.
     *
     * @param id the resource ids
     * @return an array of [String]
     */
    fun getStringArray(@ArrayRes vararg id: Int): Array<String> = id.map { getString(it) }.toTypedArray()


}

typealias Concrete = String?

fun <T> concat(value: T, prefix: Concrete = null, suffix: Concrete = null, separator: String = " "): String
{
    val builder = StringBuilder()
    if (!prefix.isNullOrEmpty()) builder.append("$prefix$separator")
    builder.append(value)
    if (!suffix.isNullOrEmpty()) builder.append("$separator$suffix")
    return builder.toString()
}

// The separator is appended after every item, including the last one.
@JvmOverloads
fun concatString(vararg value: Concrete, separator: String = " "): String
{
    val builder = StringBuilder()
    // A null item is appended as "null". Example: concatString("a", null) gives "a null ".
    for (item in value) builder.append("$item$separator")
    return builder.toString()
}

/**
 * Sentinel meaning "no prefix or suffix resource".
 */
const val NO_ID = -1

@JvmOverloads
fun <T> Resources.concat(value: T, @StringRes prefixId: Int = NO_ID, @StringRes suffixId: Int = NO_ID, separator: String = " ") =
    concat(value, if (prefixId != NO_ID) this.getString(prefixId) else null, if (suffixId != NO_ID) this.getString(suffixId) else null, separator)

fun <T> View.concatString(value: T, @StringRes prefixId: Int = NO_ID, @StringRes suffixId: Int = NO_ID, separator: String = " ") =
    resources.concat(value, prefixId, suffixId, separator)

/**
 * Uses the batch lookup when the fragment's resources are localized; otherwise each id is resolved
 * with getString on the standard resources.
 */
fun Fragment.getStringArray(@StringRes vararg id: Int) = (this.resources as? LocalizationResources)?.getStringArray(*id)
    ?: id.map{this.resources.getString(it)}.toTypedArray()
