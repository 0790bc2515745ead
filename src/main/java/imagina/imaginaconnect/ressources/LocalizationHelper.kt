package imagina.imaginaconnect.ressources

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import androidx.appcompat.app.AlertDialog
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.localization.LocalizationLoader
import imagina.imaginaconnect.ressources.localization.LocalizationRepository
import java.util.Locale

/*
    It shows a dialog and asks the user to restart the app.
 */
fun displayDefaultDeviceLanguageDialog(activity: Activity, message: String, onPositive: () -> Unit) {
    AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
        .setTitle(R.string.update)
        .setMessage(message)
        .setPositiveButton(R.string.to_restart) { _, _ ->
            onPositive.invoke()
        }
        .show()
}

private const val SHARED_PREFERENCES_NAME = "Preferences"
private const val SELECTED_LANGUAGE_KEY = "selected_language"
private const val DEFAULT_DEVICE_LANGUAGE_KEY = "default_device_language"

/**
 * Captured once on first use of this file, before setLocale changes the default, so it keeps the
 * device language.
 */
private val defaultDeviceLanguage: Locale = Locale.getDefault()

fun getDefaultDeviceLanguage(): Locale {
    return defaultDeviceLanguage
}

/*
    It checks if the default device language has changed.
 */
fun hasDefaultDeviceLanguageChanged(context: Context): Boolean {
    // Also true when nothing has been persisted yet, since null never equals a language code.
    return defaultDeviceLanguage.language != getPersistedDefaultDeviceLanguage(context)
}

private fun getPersistedDefaultDeviceLanguage(context: Context): String? {
    return getSharedPreferences(context).getString(DEFAULT_DEVICE_LANGUAGE_KEY, null)
}

fun persistDefaultDeviceLanguage(context: Context) {
    getSharedPreferences(context).edit().putString(
        DEFAULT_DEVICE_LANGUAGE_KEY, defaultDeviceLanguage.language
    ).apply()
}

fun getLocale(context: Context): Locale {
    val language = getPersistedLanguage(context)
    // Only the language code is stored, so the country part of the locale is always lost.
    return Locale(language)
}

fun getLocaleOrDefault(context: Context?): Locale {
    return context?.let {
        getLocale(it)
    } ?: Locale.getDefault()
}

/**
 * Lets Java callers omit defaultLanguage; the default is read from preferences on each call.
 */
@JvmOverloads
fun onAttachLanguage(
    context: Context, defaultLanguage: Locale = Locale(getPersistedLanguage(context))
): Context {
    return setLocale(context, defaultLanguage)
}

private var isLanguageDialogDisplayed = false

/*
    It shows a dialog and asks the user to restart the app.
 */
fun displayLanguageDetectedDialog(activity: Activity, newLanguage: Locale) {
    // Prevents stacking several dialogs; the flag is cleared on dismiss, including after the
    // restart button.
    if (!isLanguageDialogDisplayed) {
        isLanguageDialogDisplayed = true

        AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
            .setTitle(R.string.language_change_detected)
            .setMessage(R.string.language_change_detected_explanation)
            .setPositiveButton(R.string.to_restart) { _, _ ->
                setLocaleAndRecreate(activity, newLanguage)
            }.setOnDismissListener {
                isLanguageDialogDisplayed = false
            }.show()
    }
}

/*
    It shows the dialog that informs the user that there has been a language change.
 */
fun displayLanguageDetectedDialog(activity: Activity, newLanguage: String) {
    displayLanguageDetectedDialog(activity, Locale(newLanguage))
}

/*
    It saves the language preferred by the user.
 */
fun setLocale(context: Context, locale: Locale): Context {
    val newContext: Context
    // Persisted before applying, so the choice survives the recreate that usually follows.
    persistLanguage(context, locale)

    // After this, getDeviceLanguage and getLocaleOrDefault return the chosen locale rather than
    // the device one.
    Locale.setDefault(locale)
    val configuration = context.resources.configuration
    configuration.setLocale(locale)
    newContext = context.createConfigurationContext(configuration)

    return newContext
}

/*
    It gets the current language preferred by the user or null.
 */
fun getCurrentLanguage(context: Context): Locale? {
    return getSharedPreferences(context).getString(SELECTED_LANGUAGE_KEY, null)?.let {
        Locale(it)
    }
}

/*
    It gets the current language preferred by the user or the device language.
 */
fun getCurrentLanguageOrDefault(context: Context): Locale {
    return getCurrentLanguage(context) ?: getDeviceLanguage()
}

/*
    It gets the device language.
 */
fun getDeviceLanguage(): Locale {
    // Reflects any locale set through setLocale, not necessarily the device setting.
    return Locale.getDefault()
}

/*
    It checks if the current preferred language is the same as the one read as parameter.
 */
fun isCurrentLanguage(context: Context, language: Locale?): Boolean {
    val currentLanguage = getCurrentLanguage(context)
    // A null language never matches, even when no language has been saved.
    return language != null && currentLanguage == language
}

/*
    It checks if the current preferred language is the same as the one read as parameter.
 */
fun isCurrentLanguage(context: Context, language: String?): Boolean {
    val locale = language?.let {
        Locale(it)
    }

    return isCurrentLanguage(context, locale)
}

/*
    It saves the current preferred language, reloads the translations and restarts the activity.
 */
fun setLocaleAndRecreate(activity: Activity?, locale: Locale) {
    activity?.let {
        setLocale(activity, locale)

        // Recreate the activity once the translations are loaded
        LocalizationLoader.onLocalizationReadyListener = (object :
            LocalizationLoader.OnLocalizationRepositoryReadyListener {
            override fun onLocalizationRepositoryReady(localizationRepository: LocalizationRepository) {
                activity.recreate()
            }
        })

        LocalizationLoader.load(activity, locale.language)
    }
}

/*
    It gets the preferred language or the default device language if there's nothing saved in preferences.
 */
private fun getPersistedLanguage(
    context: Context, defaultLanguage: String = Locale.getDefault().language
): String {
    return getSharedPreferences(context).getString(SELECTED_LANGUAGE_KEY, defaultLanguage)
        ?: defaultLanguage
}

/*
    It saves the locale.
 */
private fun persistLanguage(context: Context, language: Locale) {
    // apply writes asynchronously; only the language code is kept.
    getSharedPreferences(context).edit().putString(SELECTED_LANGUAGE_KEY, language.language)
        .apply()
}

private fun getSharedPreferences(context: Context): SharedPreferences {
    return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
}
