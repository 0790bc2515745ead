/*
 * Describes one selectable search filter: a display value, its normalized searchValue, an optional
 * icon and two selection flags. Filters are built through the companion factories from code,
 * string resources or JSON, and are passed between components as a Parcelable whose read order
 * mirrors writeToParcel.
 */
package imagina.imaginaconnect.ressources.search

import android.content.res.Resources
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import imagina.imaginaconnect.R
import org.json.JSONObject

data class Filter (
    val id: Long,
    val searchValue: String,
    val value: String,
    val icon:String?,
    var isSelected: Boolean,
    var isAdvancedSearchSelected:Boolean
) : Parcelable{
    companion object{
        /**
         * Reserved ids: ALL_ID marks the "all" filter, MY_FAVORITES_ID the favorites filter, and
         * NO_ID any filter created without an id.
         */
        const val ALL_ID = 0L
        const val MY_FAVORITES_ID = -1L
        const val NO_ID = Long.MIN_VALUE

        @JvmStatic
        fun createFilter(value: String): Filter = createFilter(value = value, id = NO_ID, icon = null)
        @JvmStatic
        fun createFilter(id : Long, value: String): Filter = createFilter(value = value, id = id, icon = null)
        @JvmStatic
        fun createFilter(id : Long, value: String, icon: String?): Filter = createFilter(value = value, id = id, icon = icon, isSelected = false)


        @JvmStatic
        fun createMyFavoritesFilter(resources: Resources): Filter = createMyFavoritesFilter(resources, R.string.my_favorites)
        @JvmStatic
        fun createMyFavoritesFilter(resources: Resources, @StringRes value: Int): Filter = createFilter(id = MY_FAVORITES_ID, value = resources.getString(value))

        /**
         * Every other factory ends here, so searchValue is always SearchEngine.normalize(value)
         * and isAdvancedSearchSelected always starts false.
         */
        @JvmStatic
        fun createFilter(id: Long = NO_ID, value: String, icon: String? = null, isSelected: Boolean = false) =
            Filter(id = id, searchValue = SearchEngine.normalize(value), value = value, icon = icon, isSelected = isSelected, isAdvancedSearchSelected = false)

        @JvmField
        val CREATOR = object : Parcelable.Creator<Filter> {
            // Fields are read in the exact order writeToParcel writes them. searchValue and value
            // must be non-null or the !! throws, while icon may be null.
            override fun createFromParcel(parcel: Parcel): Filter = Filter(
                id = parcel.readLong(),
                searchValue = parcel.readString()!!,
                value = parcel.readString()!!,
                icon = parcel.readString(),
                isSelected = parcel.readInt() != 0,
                isAdvancedSearchSelected = parcel.readInt() != 0,
            )

            override fun newArray(size: Int): Array<Filter?> = arrayOfNulls(size)
        }

        /**
         * A missing "id" gives NO_ID and a missing "value" gives an empty string. Only
         * "is_selected": 1 selects the filter; 0, 2 or an absent key leave it unselected.
         */
        @JvmStatic
        fun createFromJson(jsonObject: JSONObject): Filter = createFilter(
            id = jsonObject.optLong("id", NO_ID),
            value = jsonObject.optString("value"),
            icon = getString(jsonObject, "icon"),
            isSelected = jsonObject.optInt("is_selected") == 1
        )

        /**
         * Absent keys and empty strings both become null.
         */
        private fun getString(jsonObject: JSONObject, key : String): String? = jsonObject.optString(key).let { if(it.isEmpty()) null else it }
    }

    override fun describeContents(): Int = 0

    /**
     * Booleans are written as 1 or 0 ints, matching the != 0 checks in CREATOR.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(searchValue)
        parcel.writeString(value)
        parcel.writeString(icon)
        parcel.writeInt(if(isSelected) 1 else 0)
        parcel.writeInt(if(isAdvancedSearchSelected) 1 else 0)
    }
}
