/*
 * Entry screen that decides where the app goes after launch. onCreate prepares preferences, the
 * web-service base URL and the user id, passes any intent URI to DeepLinkHandler, and installs a
 * splash screen held on screen by shouldDismissSplashScreen. Once localization has loaded, or the
 * deep-link handler reports back, onButtonPopupButtonClicked routes the user. A connected user
 * goes to MainActivity, or a broadcast is sent if it is already running, and this activity
 * finishes. Otherwise a launching fragment is shown, or an anonymous login is tried first for some
 * deep-link types. isDeepLinkHandled stops the localization callback from routing a second time
 * when the handler has taken over.
 */
package imagina.imaginaconnect.controllers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.Fragment
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.fragment.NewLaunchingFragment
import imagina.imaginaconnect.controllers.fragment.setting.DeveloperSettingManager
import imagina.imaginaconnect.manager.deeplink.DeepLinkData
import imagina.imaginaconnect.manager.deeplink.DeepLinkHandler
import imagina.imaginaconnect.manager.deeplink.DeepLinkResult
import imagina.imaginaconnect.manager.preferences.PreferencesManager
import imagina.imaginaconnect.manager.preferences.PreferencesManagerHolder
import imagina.imaginaconnect.manager.preferences.PreferencesManagerImpl
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.localization.LocalizationActivity
import imagina.imaginaconnect.services.NotificationHelper
import java.io.IOException
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LaunchingActivity : LocalizationActivity(R.layout.activity_launching), PreferencesManagerHolder {

    companion object {
        /**
         * Intent extra key for a parcelable DeepLinkData. It is read in
         * onLocalizationRepositoryLoaded and written whenever MainActivity is started with a deep
         * link.
         */
        const val DEEP_LINK_DATA_EXTRA = "deep_link_data"

        /**
         * Request code compared in onActivityResult, where a result for it is only logged.
         */
        private const val UPDATE_APP = 123
    }

    /**********************************
     * PROPERTIES
     **********************************/

    private val deepLinkHandler = DeepLinkHandler(this::onDeepLinkHandlerResult)

    /**
     * Null until onCreate, so getPreferencesManager throws if it is called before that.
     */
    private var preferencesManager: PreferencesManager? = null
    /**
     * True when DeepLinkHandler accepted the launch intent's URI. In that case
     * onLocalizationRepositoryLoaded and the update result leave routing to
     * onDeepLinkHandlerResult. onNewIntent does not change it.
     */
    private var isDeepLinkHandled = false

    /**
     * Set in onCreate when a saved state exists and cleared in onRestoreInstanceState. While it is
     * set, an unconnected user gets no new launching fragment, because the fragment manager
     * restores the existing one.
     */
    private var isRestoring = false

    /**
     * Read by the splash screen's keep-on-screen condition; the splash stays while this is false.
     */
    private var shouldDismissSplashScreen = false

    /**********************************
     * METHODS
     **********************************/

    // *** *** Overridden methods *** ***

    override fun onCreate(savedInstanceState: Bundle?) {
        // Preferences
        preferencesManager = PreferencesManagerImpl.instantiate(this)

        val sharedPreferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE)

        // Developer mode
        SynchronizationWebServices.changeBaseURL(
            DeveloperSettingManager.getDeveloperMode(this)
        )

        if (intent != null) {
            // handle returns whether it took charge of the URI; its outcome is delivered through
            // onDeepLinkHandlerResult.
            isDeepLinkHandled = deepLinkHandler.handle(intent.data, this)
        }

        // User
        val userIdString = sharedPreferences.getString("userId", "0")
        // The stored id is a decimal string written by resultGetAnonymousAuthentication, so "42"
        // becomes 42. With nothing stored, the default gives 0. A non-numeric value would throw
        // NumberFormatException.
        SynchronizationWebServices.userId = userIdString!!.toInt()

        // Splash screen animation
        installSplashScreen().setKeepOnScreenCondition {
            // The condition is re-checked before drawing, so setting shouldDismissSplashScreen
            // elsewhere is enough to release the splash.
            !shouldDismissSplashScreen
        }

        // Layout
        super.onCreate(savedInstanceState)

        // A non-null bundle means the activity is being recreated; see isRestoring.
        if (savedInstanceState != null) {
            isRestoring = true
        }
    }

    /**
     * Called when localization data is ready. It releases the splash. Unless DeepLinkHandler
     * already took over, it either replays a DeepLinkData passed in the intent or runs
     * checkUpdate.
     */
    override fun onLocalizationRepositoryLoaded() {
        shouldDismissSplashScreen = true

        if (!isDeepLinkHandled) {
            if (intent != null && intent.hasExtra(DEEP_LINK_DATA_EXTRA)) {
                // An extra passed in by another screen is treated exactly like a successful
                // handler result, so it gets the same routing.
                val deepLinkData: DeepLinkData = intent.getParcelableExtra(DEEP_LINK_DATA_EXTRA)!!
                onDeepLinkHandlerResult(DeepLinkResult.Success(deepLinkData))
            } else {
                // Check update and display content
                checkUpdate(this, object : OnAppUpdateListener {
                    override fun onAppUpdate(state: Int) {
                        // Any state other than SUCCESS continues to routing at once, with no deep
                        // link. For SUCCESS nothing happens here; onActivityResult is the other
                        // place that routes, on APP_UPDATE_REQUEST_CODE.
                        if (state != OnAppUpdateListener.SUCCESS) {
                            this@LaunchingActivity.onButtonPopupButtonClicked(null)
                        }
                    }
                })
            }
        }
    }

    override fun onDestroy() {
        dismissUpdateDialog()
        super.onDestroy()
    }

    /**
     * Routes the user once the launch decision is ready. deepLinkData is null when there is no
     * deep link or when the handler failed.
     */
    private fun onButtonPopupButtonClicked(deepLinkData: DeepLinkData?) {
        val sharedPreferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE)
        val isConnected = sharedPreferences.getBoolean("isConnected", false)
        if (isConnected) {
            // Check if activity is launched by notification
            var isNotification = false
            val extras = intent.extras
            if (extras != null) {
                // A launch counts as coming from a notification when notif_push equals "click" or
                // when INTENT_EXTRA_NOTIFICATION is present.
                if ((extras.containsKey("notif_push") && extras.getString("notif_push", "") == "click")
                    || extras.containsKey("INTENT_EXTRA_NOTIFICATION")) {
                    isNotification = true
                }
            }
            // When MainActivity is already running, the notification extras are broadcast to it
            // instead of starting a second instance. deepLinkData is not forwarded on this path.
            if (MainActivity.isLaunched() && isNotification) {
                // MainActivity is already running, send notification intent
                val intent = Intent("ON_NOTIFICATION_RECEIVED")
                intent.putExtras(this.intent)
                // Limits delivery to receivers in this app's own package.
                intent.setPackage(packageName)
                sendBroadcast(intent)
            } else {
                // Launch MainActivity
                val intent = Intent(this, MainActivity::class.java)
                if (isNotification) {
                    intent.action = "ON_NOTIFICATION_RECEIVED"
                    intent.putExtras(this.intent)
                }
                if (deepLinkData != null) {
                    intent.putExtra(DEEP_LINK_DATA_EXTRA, deepLinkData)
                }
                startActivity(intent)
            }
            // Both connected paths close the launcher, so back navigation does not return to it.
            finish()
        } else if (!isRestoring) {
            // Wait here until launching fragment has been loaded
            // Registered before the fragment is added so its ON_LOAD_RESULT is not missed. The
            // splash is released only when RESULT is true.
            supportFragmentManager.setFragmentResultListener("ON_LOAD_RESULT", this) { _, bundle ->
                if (bundle.containsKey("RESULT") && bundle.getBoolean("RESULT")) {
                    shouldDismissSplashScreen = true
                }
            }

            // Deep links of type location, module or module_content first request an anonymous
            // login with the device token. Every other case, including no deep link, goes straight
            // to the launching fragment.
            if (deepLinkData != null && deepLinkData.itemType in arrayOf("location", "module", "module_content")) {
                SynchronizationWebServices.getAnonymousAuthentification(NotificationHelper.getDeviceToken(this), object: Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        try {
                            // With a null body, nothing further happens.
                            if (response.body() != null) {
                                resultGetAnonymousAuthentication(response.body()!!.string(), deepLinkData)
                            }
                        } catch (e: IOException) {
                            // string() can throw IOException while reading the body; the exception
                            // is only printed.
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        // The network callback can arrive after the activity is destroyed, and in
                        // that case the transaction is skipped. commitAllowingStateLoss also
                        // tolerates a commit made after state has been saved.
                        if (!isDestroyed) {
                            supportFragmentManager
                                .beginTransaction()
                                .replace(R.id.launching_frame, NewLaunchingFragment.create(deepLinkData))
                                .commitAllowingStateLoss()
                        }
                    }
                })
            } else {
                val launchingFragment: Fragment = NewLaunchingFragment.create(deepLinkData)
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.launching_frame, launchingFragment)
                    .commitAllowingStateLoss()
            }
        }
    }

    /**********************************
     * EVENTS METHODS
     **********************************/

    /**
     * When an anonymous authentification ask returned data.
     *
     * @param response : response's informations.
     */
    private fun resultGetAnonymousAuthentication(response: String, deepLinkData: DeepLinkData?) {
        // Any JSONException, such as a missing result field, is swallowed, and the user stays on
        // the launching screen.
        try {
            val authentification = "Anonymous: $response"
            println(authentification)

            val jsonObject = JSONObject(response)
            // isNull covers both an absent success key and a JSON null one. Only success == 1
            // stores the profile. For example, {"success":1,"result":{"id":"42",...}} saves userId
            // "42", which the next onCreate parses to 42.
            if (!jsonObject.isNull("success") && jsonObject.getInt("success") == 1) {
                val result = jsonObject.getJSONObject("result")

                val sharedPreferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                editor.putString("userId", result.getString("id"))
                editor.putString("copyPhoto", result.getString("copy_photo"))
                editor.putString("userAvatar", result.getString("user_avatar"))
                editor.putString("userTitle", result.getString("display_name"))
                // Marking the user as connected makes later launches take the MainActivity path in
                // onButtonPopupButtonClicked.
                editor.putBoolean("isAnonymous", true)
                editor.putBoolean("isConnected", true)
                editor.apply()

                val intent = Intent(this, MainActivity::class.java)
                if (deepLinkData != null) {
                    intent.putExtra(DEEP_LINK_DATA_EXTRA, deepLinkData)
                }
                startActivity(intent)
                finish()
            }
        } catch (ignored: JSONException) { }
    }

    /**
     * When an activity returns a result.
     *
     * @param requestCode : the request's code.
     * @param resultCode : the result's code.
     * @param data : the result's data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // UPDATE_APP results are only printed. APP_UPDATE_REQUEST_CODE resumes routing without a
        // deep link, unless DeepLinkHandler took over.
        if (requestCode == UPDATE_APP) {
            println("result code: $resultCode")
        } else if (requestCode == APP_UPDATE_REQUEST_CODE && !isDeepLinkHandled) {
            onButtonPopupButtonClicked(null)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // onRestoreInstanceState runs after onStart, so isRestoring is true only between onCreate
        // and this point.
        isRestoring = false
    }

    override fun getPreferencesManager(): PreferencesManager {
        return preferencesManager!!
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The handler's return value is ignored here, so isDeepLinkHandled keeps its value;
        // routing happens through onDeepLinkHandlerResult.
        deepLinkHandler.handle(intent.data, this)
    }

    private fun onDeepLinkHandlerResult(result: DeepLinkResult) {
        // Releases the splash before routing, whatever the outcome. A failure routes as if no deep
        // link had arrived.
        shouldDismissSplashScreen = true
        if (result is DeepLinkResult.Success) {
            Log.e("Alex", "reussite")
            onButtonPopupButtonClicked(result.data)
        } else {
            Log.e("Alex", "defaite")
            onButtonPopupButtonClicked(null)
        }
    }

}
