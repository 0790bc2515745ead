/*
 * Parses a note JSON object into optional text plus lists of pictures and audio records, each list
 * built element by element from its JSON array. Pictures and records also have constructors for
 * items created on the device, which pass -1 as id instead of an id read from JSON.
 */
package imagina.imaginaconnect.models.entities.module.notes

import android.graphics.Bitmap
import android.util.Log

import imagina.imaginaconnect.controllers.adapter.content_type.AddItemAdapter

import org.json.JSONObject

class Notes(jsonObject: JSONObject) {

    /**
     * isNull is true both when "text" is absent and when it holds JSON null, so either case leaves
     * text null rather than the string "null".
     */
    var text: String? = if (jsonObject.isNull("text")) null else jsonObject.getString("text")
    /**
     * A missing or non-array "photos" value yields an empty list; each element must be an object,
     * or getJSONObject throws.
     */
    val pictures: List<Picture> = jsonObject.optJSONArray("photos")?.let { picturesArray -> List(picturesArray.length()) { Picture(picturesArray.getJSONObject(it)) } } ?: listOf()
    val records: List<Record> = jsonObject.optJSONArray("recordings")?.let { recordsArray -> List(recordsArray.length()) { Record(recordsArray.getJSONObject(it)) } } ?: listOf()

    class Picture : AddItemAdapter.Item {

        val thumbnail: String?
        val original: String?

        constructor(jsonObject: JSONObject) : super(jsonObject.optInt("id"), 1, null, jsonObject.optString("thumbnail")) {
            // optString returns "" for a missing key, so JSON-built pictures get an empty string
            // here, never null; only the Bitmap constructor leaves these null.
            this.thumbnail = jsonObject.optString("thumbnail")
            this.original = jsonObject.optString("originale")
        }

        constructor(bitmap: Bitmap) : super(-1, 1, bitmap) {
            this.thumbnail = null
            this.original = null
        }

    }

    class Record : AddItemAdapter.Item  {

        val title: String?
        val link: String
        val isLocalRecord: Boolean
        val localFileName:String?
        var duration: String?

        constructor(jsonObject: JSONObject) : super(jsonObject.optInt("id"), 2) {
            this.title = jsonObject.optString("title")
            this.link = jsonObject.optString("link")
            this.duration = jsonObject.optString("duration")
            Log.w("AudioRecord", "duration=$duration")
            this.isLocalRecord = false
            this.localFileName = null
        }

        /**
         * Builds a record from a file on the device: link holds the file path, and isLocalRecord
         * marks it apart from JSON-built records.
         */
        constructor(path: String, fileName: String, duration: String) : super(-1, 2) {
            this.title = null
            this.link = path
            this.isLocalRecord = true
            this.localFileName = fileName
            this.duration = duration
        }
    }

}
