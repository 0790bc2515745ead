/*
 * Process-wide holder of a single LocalizationRepository, filled from a translation JSON that is
 * downloaded and cached in one file under cacheDir. load answers immediately when the repository
 * already has the requested language. Otherwise it may first report the cached file, when shared
 * preferences name that language as stored, and then it always downloads on a single background
 * thread. A successful download is reported on the UI thread and then written to the cache. A
 * failed one reports an empty JSON object instead. The same repository instance is updated in
 * place, so holders keep a valid reference across language changes.
 */
package imagina.imaginaconnect.ressources.localization

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import imagina.imaginaconnect.controllers.fragment.setting.DeveloperSettingManager
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.DataInputStream
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.net.URL
import java.util.concurrent.Executors
import org.json.JSONObject

object LocalizationLoader {

    private const val TAG = "LocalizationLoader"

    private const val LOCALIZATION_FILE_NAME = "localization.json"

    private const val STORED_LOCALIZATION_KEY = "stored_localization_language_key"

    /**
     * Set by load before the URL is built, since buildTranslationUrl reads this field rather than
     * a parameter.
     */
    private var languageKey: String? = null

    private var repository: LocalizationRepository? = null

    /**
     * A single thread runs downloads one at a time, in submission order.
     */
    private val executor by lazy { Executors.newSingleThreadExecutor() }

    /**
     * Callbacks go to whichever listener is set when they run, not necessarily the one that
     * started the load.
     */
    var onLocalizationReadyListener: OnLocalizationRepositoryReadyListener? = null

    fun load(context: Context, languageKey: String) {

        // Same language already held: the listener is called synchronously and no download starts.
        if (repository?.languageKey == languageKey) {
            repository?.run { onLocalizationReadyListener?.onLocalizationRepositoryReady(this) }
            return
        }

        this.languageKey = languageKey

        val file = File(context.cacheDir, LOCALIZATION_FILE_NAME)

        // If the cached object has a "result" object, that inner object holds the values;
        // otherwise the whole object does. An unreadable file gives null and skips this report
        // silently.
        if (isLocallyPresent(file) && isDesiredLanguage(context, languageKey)) {
            getJSONObjectFromFile(file)?.run {
                onLocalizationReadyListener?.apply {
                    onLocalizationRepositoryReady(getOrCreateRepository(context, optJSONObject("result") ?: this@run, languageKey))
                }
            }
        }

        // Runs even when the cache was just reported, so the listener can be called a second time.
        fetchLocalizationJSON(context, buildTranslationUrl(context), file, languageKey)

    }

    private fun buildTranslationUrl(context: Context) : String {
        val storageBucket = if (isDevelopmentMode(context)) "dev" else "prod"
        // Example: language "fr" with development mode off gives the developer mode's storageUrl
        // followed by "sample-prod-storage/sample/languages/translation_fr.json".
        return "${DeveloperSettingManager.getDeveloperMode(context).storageUrl}sample-$storageBucket-storage/sample/languages/translation_${languageKey}.json"
    }

    private fun isDevelopmentMode(context: Context): Boolean =
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .getBoolean("developmentModeEnabled", false)

    private fun isLocallyPresent(file: File): Boolean = file.exists()

    private fun isDesiredLanguage(context: Context, languageKey: String): Boolean {
        val locallySavedLanguageKey = context
            .getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .getString(STORED_LOCALIZATION_KEY, "")
        return locallySavedLanguageKey == languageKey
    }

    /**
     * Lines are joined without separators. Any failure, including a parse error, is logged and
     * returns null.
     */
    private fun getJSONObjectFromFile(file: File): JSONObject? {
        return try {
            val fileAsText = StringBuilder()
            val reader = BufferedReader(FileReader(file))
            try {
                var line = reader.readLine()
                while (line != null) {
                    fileAsText.append(line)
                    line = reader.readLine()
                }
            } finally {
                reader.close()
            }
            JSONObject(fileAsText.toString())
        } catch (e: Exception) {
            Log.w(TAG, "Failed to get json object from file ! $e")
            null
        }
    }

    private fun fetchLocalizationJSON(context: Context, url: String, localizationFile: File, languageKey: String) {
        executor.submit {
            try {
                val stream = DataInputStream(URL(url).openStream())
                val json = StringBuilder()
                val reader = stream.bufferedReader()
                try {
                    var line = reader.readLine()
                    while (line != null) {
                        json.append(line)
                        line = reader.readLine()
                    }
                } finally {
                    stream.close()
                    reader.close()
                }
                val jsonObject = JSONObject(json.toString())
                // When the context is not an Activity, nothing is reported, although the file is
                // still written.
                val activity = context as? Activity
                activity?.runOnUiThread {
                    try {
                        onLocalizationReadyListener?.onLocalizationRepositoryReady(getOrCreateRepository(context, jsonObject, languageKey))
                    } catch (e: Exception) {
                        onDownloadFailure(context, "Failed to create the JSONObject ! $e", languageKey)
                    }
                }
                // runOnUiThread only queues the callback from this thread, so the cache write may
                // finish before the listener runs.
                writeJSONFile(localizationFile, jsonObject)
            } catch (e: Exception) {
                // Network, read and parse errors are posted to the main looper whatever the
                // context type is.
                Handler(Looper.getMainLooper()).post {
                    onDownloadFailure(context, "An error occurred when fetching the JSON ! $e", languageKey)
                }
            }
        }
    }

    private fun onDownloadFailure(context: Context, msg: String, languageKey: String) {
        Log.w(TAG, msg)
        // The stored key is about to change; the cached file does not hold this language.
        if (repository?.languageKey != languageKey) File(context.cacheDir, LOCALIZATION_FILE_NAME).delete()
        // An empty object leaves the current values in place when the repository already has this
        // language. For a new language it replaces them, so every getString falls back to the
        // standard strings.
        onLocalizationReadyListener?.onLocalizationRepositoryReady(
            getOrCreateRepository(context, JSONObject(), languageKey)
        )
    }

    /**
     * When the repository already has this language, jsonObject is ignored and the existing values
     * are returned. On the very first call, updateRepository only stores the key, and the
     * repository is then created from jsonObject.
     */
    private fun getOrCreateRepository(context: Context, jsonObject: JSONObject, languageKey: String) : LocalizationRepository {
        if (repository?.languageKey != languageKey) updateRepository(context, jsonObject, languageKey)
        return repository ?: createRepository(jsonObject, languageKey).also { repository = it }
    }

    private fun createRepository(jsonObject: JSONObject, languageKey: String) : LocalizationRepository =
        LocalizationRepositoryImpl(jsonObject, languageKey)

    /**
     * Writes the key to preferences even when there is no repository yet to update.
     */
    private fun updateRepository(context: Context, jsonObject: JSONObject, languageKey: String) {
        (repository as? LocalizationRepositoryImpl)?.updateValues(jsonObject, languageKey)
        writeLanguageKey(context, languageKey)
    }

    private fun writeLanguageKey(context: Context, languageKey: String) {
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
            .putString(STORED_LOCALIZATION_KEY, languageKey).apply()
    }

    private fun writeJSONFileAsync(file: File, jsonObject: JSONObject) {
        executor.submit { writeJSONFile(file, jsonObject) }
    }

    /**
     * The old file is deleted first, so a failed write leaves no cache. Only IOException is caught
     * here.
     */
    private fun writeJSONFile(file: File, jsonObject: JSONObject) {
        if (isLocallyPresent(file)) file.delete()
        try {
            val writer = BufferedWriter(FileWriter(file))
            try {
                writer.write(jsonObject.toString())
            } finally {
                writer.close()
            }
        } catch (e: IOException) {
            Log.w(TAG, "Failed to write json file on cache !")
        }
    }

    /**
     * Called synchronously from load, or on the UI thread after a download or failure.
     */
    interface OnLocalizationRepositoryReadyListener {
        fun onLocalizationRepositoryReady(localizationRepository: LocalizationRepository)
    }

}
