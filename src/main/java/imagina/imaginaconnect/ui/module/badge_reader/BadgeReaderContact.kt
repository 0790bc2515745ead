/*
 * Carries a badge reader contact as a list of parts, built from a contact JSON object or restored
 * from a Parcel. The parcel form is the part count followed by each part in order. Because of
 * this, the reader must consume the values in the same sequence as writeToParcel.
 */
package imagina.imaginaconnect.ui.module.badge_reader

import android.os.Parcel
import android.os.Parcelable

import imagina.imaginaconnect.models.entities.module.badge_reader.BadgeReader
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices

import org.json.JSONObject

data class BadgeReaderContact(val parts: List<BadgeReader.Part>) : Parcelable {
	override fun describeContents(): Int = 0

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(parts.size)
		for (part in parts) parcel.writeParcelable(part, flags)
	}

	class Creator : Parcelable.Creator<BadgeReaderContact> {
		@Suppress("UNCHECKED_CAST")
		override fun createFromParcel(parcel: Parcel): BadgeReaderContact {
			val parts = mutableListOf<BadgeReader.Part?>()
			for (i in 0 until parcel.readInt()) {
				parts.add(parcel.readParcelable<BadgeReader.Part>(BadgeReaderContact::class.java.classLoader))
			}
			// The list is cast to non-null parts without checking each entry.
			return BadgeReaderContact(parts as List<BadgeReader.Part>)
		}

		override fun newArray(size: Int): Array<BadgeReaderContact?> = arrayOfNulls(size)
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<BadgeReaderContact> = Creator()

		/**
		 * Factory for [BadgeReaderContact]
		 *
		 * @param jsonObject contact JSONObject model
		 * @return [BadgeReaderContact]'s instance
		 */
		fun create(jsonObject: JSONObject): BadgeReaderContact {
			val parts = mutableListOf<BadgeReader.Part>()
			jsonObject.optJSONArray("parts")?.let { partsJSON ->
				for (i in partsJSON.indices()) {
					parts.add(BadgeReader.Part(partsJSON.getJSONObjectOrEmpty(i)))
				}
			}
			return BadgeReaderContact(parts)
		}
	}
}
