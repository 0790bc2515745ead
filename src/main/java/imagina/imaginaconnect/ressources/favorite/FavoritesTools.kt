/*
 * Sends favorite changes to the server and inspects favorite state. The list and single-item
 * sendFavorite overloads turn items into an id string and delegate to the string overload, which
 * calls the web service and reports SUCCESS or ERROR through an optional callback. The other
 * helpers filter or test collections by each item's isFavorite flag, and one picks the star icon.
 */
package imagina.imaginaconnect.ressources.favorite

import android.content.Context

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@JvmOverloads
fun sendFavorite(context: Context, type: FavoriteType, ids: String, isFavorite: Boolean, callback: ((Int) -> Unit)? = null) {
    SynchronizationWebServices.sendModuleContentFavorite(context, type.value, ids, isFavorite, object : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // Only a successful response with a body whose JSON has success equal to 1 yields
            // SUCCESS. Every other path yields ERROR, including a body that is not valid JSON and
            // a network failure.
            if (response.isSuccessful && response.body() != null) {
                try {
                    val responseString = response.body()!!.string()
                    val jsonResponse = JSONObject(responseString)

                    if (jsonResponse.optInt("success") == 1) {
                        callback?.invoke(SUCCESS)
                    } else {
                        callback?.invoke(ERROR)
                    }
                } catch (exception: Exception) {
                    callback?.invoke(ERROR)
                }
            } else {
                callback?.invoke(ERROR)
            }
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            callback?.invoke(ERROR)
        }
    })
}

@JvmOverloads
fun sendFavorite(context: Context, type: FavoriteType, items: List<FavoriteItem>, isFavorite: Boolean, callback: ((Int) -> Unit)? = null) {
    sendFavorite(context, type, formatItems(items), isFavorite, callback)
}

@JvmOverloads
fun sendFavorite(context: Context, type: FavoriteType, item: FavoriteItem, isFavorite: Boolean, callback: ((Int) -> Unit)? = null) {
    sendFavorite(context, type, formatItem(item), isFavorite, callback)
}

fun formatItem(item: FavoriteItem): String {
    return item.getFavorite().favoriteId.toString()
}

/**
 * Adds a comma after each id, then drops the last character: ids 3 and 7 give "3,7," and then
 * "3,7". An empty list gives an empty string.
 */
fun formatItems(favoriteItems: List<FavoriteItem>): String {
    val stringBuilder = StringBuilder()
    for (favoriteItem in favoriteItems) {
        stringBuilder.append(favoriteItem.getFavorite().favoriteId)
        stringBuilder.append(',')
    }
    if (stringBuilder.isNotEmpty()) {
        stringBuilder.deleteCharAt(stringBuilder.length - 1)
    }

    return stringBuilder.toString()
}

/**
 * Keeps the items in their iteration order.
 */
fun <T : FavoriteItem> searchFavorites(items: Collection<T>): List<T> {
    return items.filter { it.getFavorite().isFavorite }
}

fun hasFollowedItems(items: Collection<FavoriteItem>): Boolean {
    return items.any { it.getFavorite().isFavorite }
}

/**
 * Returns the icon to apply depending on the given state.
 * If state is set to true, return the selected version, otherwise it will return the unselected version.
 * @param state State of the icon, true for selected, false otherwise
 * @return Drawable resource id matching the given state
 */
fun getFavoriteDrawableFromState(state: Boolean): Int {
    return if (state) R.drawable.ic_star_selected else R.drawable.ic_star
}


/**
 * Result codes handed to the sendFavorite callback.
 */
const val ERROR = 1
const val SUCCESS = 0
