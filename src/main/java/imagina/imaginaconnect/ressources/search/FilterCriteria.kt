package imagina.imaginaconnect.ressources.search

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONException
import org.json.JSONObject

/**
 * @property id Id of the criteria
 * @property title Title of the criteria
 * @property criteriaParts Criteria of the filter criteria
 * @property propositions Propositions of the filter criteria (flatten list of all propositions in all criteria)
 */
data class FilterCriteria(
    val id: Long,
    val title: String,
    val criteriaParts: MutableList<CriteriaPart>,
    val propositions: MutableList<Filter>,
) : Parcelable, AdvancedSearchAdapter.AdvancedSearchItem {

    // Criteria are identified by their id only
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as FilterCriteria
        return id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun describeContents(): Int = 0

    /**
     * Each list is written with its size first so CREATOR knows how many entries to read. The
     * order must stay id, title, parts, propositions.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(title)
        dest.writeInt(criteriaParts.size)
        criteriaParts.forEach {
            it.writeToParcel(dest, flags)
        }
        dest.writeInt(propositions.size)
        propositions.forEach {
            it.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FilterCriteria> {
            // MutableList builds entries in index order, so each element is read from the parcel
            // in the order it was written.
            override fun createFromParcel(parcel: Parcel): FilterCriteria =
                FilterCriteria(
                    id = parcel.readLong(),
                    title = parcel.readString()!!,
                    criteriaParts = MutableList(parcel.readInt()) {
                        CriteriaPart.CREATOR.createFromParcel(parcel)
                    },
                    propositions = MutableList(parcel.readInt()) {
                        Filter.CREATOR.createFromParcel(parcel)
                    },
                ).apply {
                    // The flat list references the same proposition instances as the parts, and
                    // each part gets back its parent, which the parcel does not carry.
                    propositions.clear()
                    criteriaParts.forEach {
                        it.parentCriteria = this
                        propositions.addAll(it.propositions)
                    }
                }

            override fun newArray(size: Int): Array<FilterCriteria?> = arrayOfNulls(size)
        }

        @Volatile
        private var currentId: Long =  0
        /**
         * Ids start at 0 and are handed out in sequence within the process. The lock keeps
         * concurrent parses from getting the same id. Since equality uses the id only, parsing the
         * same JSON twice gives two criteria that are not equal.
         */
        private fun generateId(): Long = synchronized(this) { currentId++ }

        @JvmStatic
        @Throws(JSONException::class)
        fun createFromJson(jsonObject: JSONObject): FilterCriteria {
            val title = jsonObject.optString("title")
            val propositions = mutableListOf<Filter>()
            val criteria = mutableListOf<CriteriaPart>()
            // The criteria is built before its parts so each part can be given its parent. The
            // lists are filled afterwards, and the object sees the new entries because it holds
            // the same list instances.
            val filterCriteria = FilterCriteria(
                id = generateId(),
                title = title,
                criteriaParts = criteria,
                propositions = propositions
            )

            // check if criterias has been given
            val criteriasObject = jsonObject.optJSONArray("parts")
            // Without a "parts" array the criteria has no parts and no propositions.
            criteriasObject?.let {
                // parsing criteria parts
                for (indexCriteria in 0 until it.length()) {
                    // getJSONObject throws JSONException when an entry is not an object, which is
                    // why this method declares it.
                    val criteriaPart =  CriteriaPart.createFromJson(it.getJSONObject(indexCriteria), filterCriteria)
                    criteria.add(criteriaPart)
                    // fills propositions
                    propositions.addAll(criteriaPart.propositions)
                }
            }
            return filterCriteria
        }

        /**
         * Equality uses the id only, so this empty criteria equals any criteria that has the same
         * id.
         */
        fun createFilterCriteria(id: Long): FilterCriteria = FilterCriteria(
            id = id,
            title = "",
            criteriaParts = mutableListOf(),
            propositions = mutableListOf()
        )
    }

    override val type: Int get() = 1
}
