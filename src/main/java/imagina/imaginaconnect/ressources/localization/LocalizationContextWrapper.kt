/*
 * Base context for LocalizationActivity: getResources returns localizationResources once the
 * activity assigns them, and returns the wrapped context's resources until then. updateRepository
 * keeps its repository in step with the activity's.
 */
package imagina.imaginaconnect.ressources.localization

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources

internal class LocalizationContextWrapper(
    base: Context,
    repository: LocalizationRepository?
) : ContextWrapper(base) {

    private var repository: LocalizationRepository? = repository

    var localizationResources: LocalizationResources? = null

    override fun getResources(): Resources {
        return localizationResources ?: super.getResources()
    }

    fun updateRepository(repository: LocalizationRepository){
        this.repository = repository
    }

}
