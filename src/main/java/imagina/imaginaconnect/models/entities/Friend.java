/*
 * Holds a friend entry that can be built from arguments, from a JSON object or from a Parcel, and
 * can be written back to a Parcel. Each constructor ends by adding the normalized name to a
 * searchable field list, which getSearchableFields returns to the search code.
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

public class Friend implements Searchable, Parcelable {

    private List<String> searchableFields = new ArrayList<>();

    public int id;
    public String name;
    public String photo;
    public String followed;

    public Friend(int id, String name, String photo, String followed) {
        this.id = id;
        this.name = name;
        this.photo = photo;
        this.followed = followed;
        registerSearchableFields();
    }

    /**
     * Reads id, name, photo and followed in the same order writeToParcel writes them; changing one
     * order without the other shifts values into the wrong fields.
     */
    protected Friend(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.photo = in.readString();
        this.followed = in.readString();
        registerSearchableFields();
    }

    /**
     * The JSON keys title and image fill name and photo. A missing key throws and skips
     * registerSearchableFields, so the search list stays empty.
     */
    public Friend(JSONObject object) {
        try {
            this.id = object.getInt("id");
            this.name = object.getString("title");
            this.photo = object.getString("image");
            this.followed = object.getString("followed");
            registerSearchableFields();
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
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.photo);
        dest.writeString(this.followed);
    }

    public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel in) {
            return new Friend(in);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };

    /**
     * Appends on each call; each constructor calls it once, so the list holds a single entry.
     */
    private void registerSearchableFields() {
        searchableFields.add(SearchEngine.normalize(name));
    }

    @Override
    public List<String> getSearchableFields() {
        // Returns the live list, so changes made by callers affect later searches.
        return searchableFields;
    }
}
