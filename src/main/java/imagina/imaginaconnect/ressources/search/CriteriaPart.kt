package imagina.imaginaconnect.ressources.search

import android.os.Parcel
import android.os.Parcelable
import imagina.imaginaconnect.ressources.getStringOrNull
import org.json.JSONException
import org.json.JSONObject

/**
 * Represents a part of a criteria that can be selected
 * by the user.
 *
 * @property parentCriteria The parent criteria this part is included in.
 * @property propositions The list of propositions the user can choose from.
 * @param title The title of this part of criteria.
 */
class CriteriaPart(val id: Long, val title: String?, val propositions: List<Filter>): Parcelable, AdvancedSearchAdapter.AdvancedSearchItem {
    /**
     * This is the row type reported to AdvancedSearchAdapter for criteria parts.
     */
    override val type: Int
        get() = 0

    /**
     * The criteria this part of criteria is included in.
     */
    lateinit var parentCriteria: FilterCriteria

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is id, title, count, then each Filter. createFromParcel must read in exactly
     * this order. parentCriteria is not written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeInt(propositions.size)
        propositions.forEach { it.writeToParcel(parcel, flags) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CriteriaPart> {
            // The result has no parentCriteria set, so reading that lateinit property on an
            // unparcelled part throws until it is assigned again.
            override fun createFromParcel(parcel: Parcel): CriteriaPart {
                val id = parcel.readLong()
                val title = parcel.readString()
                val size = parcel.readInt()
                val propositions = ArrayList<Filter>(size)
                // Each Filter is read back through its own CREATOR, consuming the parcel in the
                // order writeToParcel wrote it.
                for (i in 0 until size) propositions.add(Filter.CREATOR.createFromParcel(parcel))
                return CriteriaPart(id, title, propositions)
            }

            override fun newArray(size: Int) = arrayOfNulls<CriteriaPart>(size)
        }

        /**
         * Counter used to generate the ids of the criteria parts.
         */
        private var currentId: Long = 0

        /**
         * Generates a unique id for every criteria part object.
         */
        @Synchronized
        private fun generateId() = currentId++

        /**
         * Creates an object of [CriteriaPart] from a JSON return value of the API.
         *
         * @param jsonObject The JSON containing the information to build this object.
         * @param parentCriteria The criteria that this proposition is included in.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun createFromJson(jsonObject: JSONObject, parentCriteria: FilterCriteria): CriteriaPart {
            val propositions = mutableListOf<Filter>()

            // Append all propositions to the list
            jsonObject.optJSONArray("propositions")?.also { propositionsJson ->
                for (i in 0 until propositionsJson.length()) {
                    // getJSONObject throws JSONException if an element is not an object, and that
                    // aborts building the whole part.
                    val propositionJson = propositionsJson.getJSONObject(i)
                    propositions.add(Filter.createFromJson(propositionJson))
                }
            }
            // generateId is synchronized, so concurrent parsing never hands out the same id twice.
            // Ids count 0, 1, 2… from the start of the process, so they are unique only within one
            // run. The title may be null.
            return CriteriaPart(generateId(), jsonObject.getStringOrNull("title"), propositions).also {
                it.parentCriteria = parentCriteria
            }
        }
    }
}
