/*
 * Holds a location entry that can be built from arguments, from a JSON object or from a Parcel,
 * and can be written back to a Parcel. Each constructor ends by adding the normalized name to a
 * searchable field list, which getSearchableFields returns to the search code. The id is kept as a
 * string.
 */
package imagina.imaginaconnect.models.entities;

import android.os.Parcel;
import android.os.Parcelable;

import imagina.imaginaconnect.ressources.search.SearchEngine;
import imagina.imaginaconnect.ressources.search.Searchable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationItem implements Searchable, Parcelable {

    private List<String> searchableFields = new ArrayList<>();

    public String id;
    public String name;
    public String image;
    public String followed;

    /**
     * Reads id, name, image and followed in the same order writeToParcel writes them; the two must
     * stay in step.
     */
    protected LocationItem(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.followed = in.readString();
        initSearchableFields();
    }

    public LocationItem(String id, String name, String image, String followed) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.followed = followed;
        initSearchableFields();
    }

    /**
     * The JSON keys location_id, title and photo fill id, name and image; getString turns a
     * numeric location_id into its text. A missing key throws and skips initSearchableFields, so
     * the search list stays empty.
     */
    public LocationItem(JSONObject object) {
        try {
            this.id = object.getString("location_id");
            this.name = object.getString("title");
            this.image = object.getString("photo");
            this.followed = object.getString("followed");
            initSearchableFields();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.followed);
    }

    public static final Parcelable.Creator<LocationItem> CREATOR = new Parcelable.Creator<LocationItem>() {
        @Override
        public LocationItem createFromParcel(Parcel in) {
            return new LocationItem(in);
        }

        @Override
        public LocationItem[] newArray(int size) {
            return new LocationItem[size];
        }
    };

    /**
     * Appends the normalized name; each constructor calls this once, giving one entry.
     */
    private void initSearchableFields() {
        searchableFields.add(SearchEngine.normalize(name));
    }

    @Override
    public List<String> getSearchableFields() {
        // Returns the live list rather than a copy, so changes made by callers affect later
        // searches.
        return searchableFields;
    }
}
