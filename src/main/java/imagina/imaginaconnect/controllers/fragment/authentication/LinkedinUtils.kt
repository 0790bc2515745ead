/*
 * Defines the integer states passed to LinkedInResultReceiver, and a Fragment extension that maps
 * LinkedinLoginManager results onto those states. It also holds an authentication routine that
 * sends a token to the web service and saves the returned profile to SharedPreferences, reporting
 * through a (state, id) callback. Finally it builds the progress and error dialogs used by
 * LinkedInDialogHelper.
 */
package imagina.imaginaconnect.controllers.fragment.authentication

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import imagina.imaginaconnect.R
import imagina.imaginaconnect.manager.login.LinkedinLoginManager
import imagina.imaginaconnect.manager.login.entities.LoginResult
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.services.NotificationHelper

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * State codes are the first argument of onResultReceived. NO_ID fills the user id whenever none is
 * known.
 */
const val STATE_SUCCESS = 0
const val STATE_LINKEDIN_ERROR = 1
const val STATE_IMAGINA_ERROR = 2
const val STATE_NETWORK_ERROR = 3
const val STATE_LOADING = 4
const val STATE_CANCEL = 5
const val NO_ID = -1

private const val LINKEDIN_REQUEST_CODE = 1234567

// region fragment extension
fun <T> T.connectWithLinkedin(linkedinLoginManager: LinkedinLoginManager) where T : Fragment, T : LinkedInResultReceiver {
	linkedinLoginManager.logInWithLinkedin {
		// Each LoginResult delivered becomes one receiver call. Only Success carries an id,
		// converted with toInt().
		when (it) {
			is LoginResult.Success -> onResultReceived(STATE_SUCCESS, it.data.userId.toInt())
			is LoginResult.Loading -> onResultReceived(STATE_LOADING, NO_ID)
			is LoginResult.Error -> onResultReceived(STATE_LINKEDIN_ERROR, NO_ID)
		}
	}
}
// endregion

// region Authentication
private fun sendLinkedinAuthentication(context: Context, accessToken: String, callback: (Int, Int?) -> Unit) {
	// Reports loading before the request starts so the caller can show progress right away.
	callback(STATE_LOADING, NO_ID)

	SynchronizationWebServices.getLinkedinAuthentification(NotificationHelper.getDeviceToken(context), accessToken, object : retrofit2.Callback<okhttp3.ResponseBody> {
		override fun onResponse(call: Call<okhttp3.ResponseBody>, response: retrofit2.Response<okhttp3.ResponseBody>) {
			try {
				// Retrofit returns a null body for unsuccessful responses. That case, like
				// unreadable or malformed JSON, is reported as a server-side error.
				response.body()?.let {
					resultGetLinkedinAuthentication(context, JSONObject(it.string()), callback)
				} ?: onAuthenticationError(STATE_IMAGINA_ERROR, callback)
			} catch (ex: JSONException) {
				onAuthenticationError(STATE_IMAGINA_ERROR, callback)
			} catch (ex: IOException) {
				onAuthenticationError(STATE_IMAGINA_ERROR, callback)
			}

		}

		override fun onFailure(call: Call<okhttp3.ResponseBody>, t: Throwable) {
			// Transport failures are kept apart from server errors so the caller can tell them
			// apart.
			onAuthenticationError(STATE_NETWORK_ERROR, callback)
		}
	})
}

private fun resultGetLinkedinAuthentication(context: Context, result: JSONObject, callback: (Int, Int?) -> Unit) {
	// Only success == 1 counts. optInt yields 0 when the key is missing, which falls to the error
	// branch.
	if (result.optInt("success") == 1) {
		result.optJSONObject("result")?.let {
			val sharedPreferencesEditor = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()

			// Copies each JSON field to its preference key. A missing or null field leaves any
			// earlier stored value in place.
			addStringPreference(it, sharedPreferencesEditor, "id", "userId")
			addStringPreference(it, sharedPreferencesEditor, "copy_photo", "copyPhoto")
			addStringPreference(it, sharedPreferencesEditor, "user_avatar", "userAvatar")
			addStringPreference(it, sharedPreferencesEditor, "display_name", "userTitle")
			addStringPreference(it, sharedPreferencesEditor, "user_email", "userEmail")
			addStringPreference(it, sharedPreferencesEditor, "user_login", "userLogin")

			// These flags are written in the same editor, so the single apply() saves them
			// together with the profile fields.
			sharedPreferencesEditor.putBoolean("isConnected", true)
			sharedPreferencesEditor.putBoolean("isAnonymous", false)

			sharedPreferencesEditor.apply()
			// The id is read again as an int. If absent, the success state is still sent, with
			// NO_ID (-1).
			callback(STATE_SUCCESS, it.optInt("id", NO_ID))
		} ?: onAuthenticationError(STATE_IMAGINA_ERROR, callback)
	} else {
		onAuthenticationError(STATE_IMAGINA_ERROR, callback)
	}
}

private fun addStringPreference(jsonObject: JSONObject, editor: SharedPreferences.Editor, jsonKey: String, prefKey: String) {
	// isNull is true for both a missing key and a JSON null, which keeps getString from throwing.
	if (!jsonObject.isNull(jsonKey)) {
		editor.putString(prefKey, jsonObject.getString(jsonKey))
	}
}

private fun onAuthenticationError(errorCode: Int, callback: (Int, Int?) -> Unit) {
	callback(errorCode, NO_ID)
}
// endregion

// region Utils
fun getLinkedinProgressDialog(context: Context): ProgressDialog {
	// Not cancelable by back press or outside touch, so only an explicit dismiss() closes it.
	return ProgressDialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert).apply {
		setTitle(R.string.loading_in_progress)
		setMessage(context.getString(R.string.connection_in_progress))
		setCancelable(false)
		setCanceledOnTouchOutside(false)
	}
}

fun createLinkedinErrorDialog(context: Context): AlertDialog {
	return AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
		.setTitle(R.string.error)
		.setMessage(R.string.error_try_later)
		.setPositiveButton(R.string.ok) { _, _ -> }
		.create()
}
// endregion

fun connectWithLinkedin(fragment: Fragment) {
}

fun <T> T.onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) where T : Fragment, T : LinkedInResultReceiver {
}
