/*
 * Parses a note's text, photos and audio recordings from JSON. Pictures and records extend
 * AddItemAdapter.Item with type codes 1 and 2, and each can be built from JSON or from local data.
 */
package imagina.imaginaconnect.models.entities.content_type

import android.graphics.Bitmap
import android.util.Log
import imagina.imaginaconnect.controllers.adapter.content_type.AddItemAdapter
import org.json.JSONObject

class Notes(jsonObject: JSONObject) {
    // Item type 1: photo
    class Picture : AddItemAdapter.Item {
        val thumbnail : String?
        val original :  String?
        constructor(jsonObject: JSONObject) : super(jsonObject.optInt("id"), 1, null, jsonObject.optString("thumbnail")) {
            thumbnail = jsonObject.optString("thumbnail")
            original  = jsonObject.optString("originale")
        }

        /**
         * A local picture has id -1 and carries the bitmap but no URLs.
         */
        constructor(bitmap :  Bitmap): super(-1, 1, bitmap){
            thumbnail = null; original =  null;
        }


    }
    // Item type 2: audio recording
    class Record : AddItemAdapter.Item {
        val title: String?
        val link : String
        val isLocalRecord : Boolean
        val localFileName :  String?
        var duration : String?
        constructor(jsonObject: JSONObject) : super(jsonObject.optInt("id"), 2) {
            title = jsonObject.optString("title")
            link  = jsonObject.optString("link")
            duration = jsonObject.optString("duration")
            Log.w("AudioRecord", "duration=" + duration)
            // Records parsed from JSON are never local, so localFileName stays null.
            isLocalRecord =  false; localFileName = null
        }

        /**
         * A local recording has id -1 and keeps its file path in link.
         */
        constructor(path : String, fileName : String, duration: String): super(-1, 2){
            title = null; link =  path; isLocalRecord =  true; localFileName = fileName; this.duration = duration;
        }

    }

     var text     : String?
    val pictures : List<Picture>
    val records  : List<Record>

    init{
        // A JSON null or a missing key gives a null text, not the string "null".
        text = if (jsonObject.isNull("text")) null else jsonObject.getString("text")
        // A missing array gives an empty list; getJSONObject throws on an element that is not an
        // object.
        pictures = jsonObject.optJSONArray("photos")?.let { picturesArray ->
            (0 until picturesArray.length()).map {
               Picture(picturesArray.getJSONObject(it))
            }
        }?: emptyList()

        records = jsonObject.optJSONArray("recordings")?.let { recordsArray ->
            (0 until recordsArray.length()).map {
                Record(recordsArray.getJSONObject(it))
            }
        }?: emptyList()

    }
}
