package imagina.imaginaconnect.ressources.localization

import android.content.res.Resources
import androidx.annotation.ArrayRes

/**
 * Looks up each string by its entry name (R.string.title becomes "title") in the repository first,
 * then in the packaged resources.
 */
internal class LocalizationResources(base: Resources, repository: LocalizationRepository?) : Resources(base.assets, base.displayMetrics, base.configuration) {

    private var repository: LocalizationRepository? = repository

    fun updateRepository(repository: LocalizationRepository){
        this.repository = repository
    }

    override fun getText(id: Int): CharSequence {
        return repository?.getString(getResourceEntryName(id)) ?: super.getText(id)
    }

    /**
     * Routed through getText so it also picks up repository values. toString drops any styling
     * from packaged styled text.
     */
    override fun getString(id: Int): String = getText(id).toString()

    /**
     * Overridden as well so callers of this overload also get repository values.
     */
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
