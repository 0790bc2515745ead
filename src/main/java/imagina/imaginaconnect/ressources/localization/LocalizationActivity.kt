/*
 * Base activity that layers localized resources over the standard ones. attachBaseContext wraps
 * the incoming context before onCreate runs. onCreate builds LocalizationResources, hands them to
 * that wrapper, optionally inflates the layout, and then asks LocalizationLoader for the current
 * language. Each repository the loader reports is pushed into both holders, but subclasses are
 * told only once, through onLocalizationRepositoryLoaded.
 */
package imagina.imaginaconnect.ressources.localization

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import androidx.annotation.ArrayRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import imagina.imaginaconnect.ressources.getCurrentLanguageOrDefault
import imagina.imaginaconnect.ressources.onAttachLanguage
import imagina.imaginaconnect.ressources.onAttachTimeZone
import io.github.inflationx.viewpump.ViewPumpContextWrapper

abstract class LocalizationActivity @JvmOverloads constructor(
    @param:LayoutRes private val layoutRes: Int,
    private val setContentViewOnCreate: Boolean = true,
) : AppCompatActivity(), LocalizationLoader.OnLocalizationRepositoryReadyListener {

    /**
     * Read on every getResources call, so changing it affects only later lookups.
     */
    var useLocalizationResources: Boolean = true

    /**
     * The loader can report more than once for a single load (cache, then download or failure), so
     * this limits the subclass hook to the first report.
     */
    private var alreadyLoaded = false

    private var repository: LocalizationRepository? = null

    private var localizationResources: LocalizationResources? = null

    private var localizationContextWrapper: LocalizationContextWrapper? = null

    /**
     * Returns the [LocalizationResources] when [useLocalizationResources] is true and they exist,
     * otherwise the standard resources.
     */
    override fun getResources(): Resources =
        if (useLocalizationResources) localizationResources ?: super.getResources()
        else super.getResources()

    /**
     * Returns the standard resources, without any localization,
     * even if [useLocalizationResources] is true.
     */
    fun getNonLocalizedResources(): Resources = super.getResources()

    /**
     * Returns the localized string of each given resource id. Before the localized resources
     * exist, the standard string array of the first id is returned instead.
     *
     * @param id the resource ids
     * @return an array of [String]
     */
    fun getStringArray(@ArrayRes vararg id: Int): Array<String> {
        // With no ids, the localized path returns an empty array, but the fallback throws because
        // first() has nothing to return.
        return localizationResources?.getStringArray(*id) ?: super.getResources().getStringArray(id.first())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Save resources
        localizationResources = LocalizationResources(super.getResources(), repository).also {
            it.updateConfiguration(super.getResources().configuration, super.getResources().displayMetrics)
            // The wrapper already exists here because attachBaseContext runs before onCreate.
            // Sharing one instance lets later repository updates reach both holders.
            localizationContextWrapper?.localizationResources = it
        }

        // The layout is inflated before load is called and before any repository is attached, so
        // text read now comes from the standard strings.
        if (setContentViewOnCreate) setContentView(layoutRes)
        // The loader holds a single listener, so this replaces any earlier activity's
        // registration.
        LocalizationLoader.onLocalizationReadyListener = this
        // May call back before returning, when the language is already loaded or cached, and may
        // call back again later on the UI thread after the download.
        LocalizationLoader.load(this, getCurrentLanguageOrDefault(this).language)
    }

    override fun onLocalizationRepositoryReady(localizationRepository : LocalizationRepository){
        repository = localizationRepository
        localizationResources?.updateRepository(localizationRepository)
        localizationContextWrapper?.updateRepository(localizationRepository)
        if (!alreadyLoaded){
            alreadyLoaded = true
            onLocalizationRepositoryLoaded()
        }
    }

    protected abstract fun onLocalizationRepositoryLoaded()

    override fun attachBaseContext(newBase: Context) {
        if (localizationContextWrapper == null) {
            localizationContextWrapper = LocalizationContextWrapper(newBase, repository)
        }
        // ViewPump is the outermost wrapper, so layout inflation in this activity passes through
        // its interceptors.
        super.attachBaseContext(
            ViewPumpContextWrapper.wrap(
                onAttachTimeZone(onAttachLanguage(localizationContextWrapper!!))
            )
        )
    }

}
