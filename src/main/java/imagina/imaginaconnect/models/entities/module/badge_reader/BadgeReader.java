/*
 * Parses a badge reader JSON payload into contacts and export links, and defines the Part and
 * Field tree used for parcelable form data. The BadgeReader constructor walks the contacts and
 * export arrays and builds one Contact or Export per entry. Each Contact normalizes its title,
 * organization and position into a search list once, when it is built. Part and Field share the
 * Item base, which carries a type code and a hidden flag that starts true. A Part stays hidden
 * only while every Field parsed into it is hidden, and both classes write and read themselves
 * through Parcel in a fixed field order.
 */
package imagina.imaginaconnect.models.entities.module.badge_reader;

import android.os.Parcel;
import android.os.Parcelable;

import imagina.imaginaconnect.ressources.search.SearchEngine;
import imagina.imaginaconnect.ressources.search.Searchable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeReader {

    /**
     * Both lists are final and filled only by the constructor; callers receive the lists
     * themselves, not copies.
     */
    public final List<Contact> contacts = new ArrayList<>();
    public final List<Export> exports = new ArrayList<>();

    public BadgeReader(JSONObject object) {

        // Any JSONException is printed and stops parsing at the failing entry, so the lists keep
        // the entries added before it. A missing or null contacts key leaves contacts empty.
        try {
            if (!object.isNull("contacts")) {
                JSONArray array = object.getJSONArray("contacts");
                for (int i = 0; i < array.length(); i++) {
                    contacts.add(new Contact(array.getJSONObject(i)));
                }
            }

            // Unlike contacts, export is read with optJSONArray, so an absent key and a value that
            // is not an array both leave exports empty instead of throwing.
            JSONArray array = object.optJSONArray("export");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    exports.add(new Export(array.getJSONObject(i)));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static class Export implements Serializable {

        private String title;
        private String link;

        /**
         * A missing or null title or link stays null. A JSONException thrown here propagates to
         * the BadgeReader constructor, which then stops reading further exports.
         */
        Export(JSONObject object) throws JSONException {
            if (!object.isNull("title")) {
                this.title = object.getString("title");
            }

            if (!object.isNull("link")) {
                this.link = object.getString("link");
            }
        }

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }
    }

    public static class Contact implements Searchable, Serializable {

        public int id;
        public String title;
        public String image;
        public String organization;
        public String position;

        private final List<String> searchableFields = new ArrayList<>();

        /**
         * Every key is optional: a missing or null key leaves id at 0 and the strings null. The
         * search list is filled last so that it sees the parsed values.
         */
        public Contact(JSONObject contact) throws JSONException {
            if (!contact.isNull("id")) {
                this.id = contact.getInt("id");
            }

            if (!contact.isNull("title")) {
                this.title = contact.getString("title");
            }

            if (!contact.isNull("image")) {
                this.image = contact.getString("image");
            }

            if (!contact.isNull("organization")) {
                this.organization = contact.getString("organization");
            }

            if (!contact.isNull("position")) {
                this.position = contact.getString("position");
            }

            registerSearchableFields();
        }

        /**
         * Adds three normalized entries in the order title, organization, position. The list is
         * built only once, so later assignments to the public fields do not change what search
         * matches.
         */
        private void registerSearchableFields() {
            searchableFields.add(SearchEngine.normalize(title));
            searchableFields.add(SearchEngine.normalize(organization));
            searchableFields.add(SearchEngine.normalize(position));
        }

        @Override
        public List<String> getSearchableFields() {
            // Returns the internal list itself, not a copy.
            return searchableFields;
        }
    }

    public static class Part extends Item implements Parcelable {

        private String title;
        private List<Field> fields = new ArrayList<>();

        /**
         * Read order must match writeToParcel: title, then fields, then hidden byte.
         */
        protected Part(Parcel in) {
            super(TYPE_PART);
            title = in.readString();
            // Replaces the initial empty list with the list rebuilt through Field.CREATOR.
            fields = in.createTypedArrayList(Field.CREATOR);
            isHidden = in.readByte() != 0;
        }

        public Part(JSONObject part) throws JSONException {
            super(TYPE_PART);
            if (!part.isNull("title")) {
                this.title = part.getString("title");
            }

            if (!part.isNull("fields")) {
                JSONArray fields = part.getJSONArray("fields");
                for (int i = 0; i < fields.length(); i++) {
                    Field field = new Field(fields.getJSONObject(i));
                    // isHidden starts true from Item, so the AND keeps it true only while every
                    // field is hidden. For example, fields that are hidden, visible and hidden
                    // give false. A Part with no fields stays hidden.
                    isHidden = isHidden && field.isHidden();
                    this.fields.add(field);
                }
            }
        }

        public String getTitle() {
            return title;
        }

        public List<Field> getFields() {
            return fields;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeTypedList(fields);
            // The boolean goes out as one byte, 1 for hidden and 0 otherwise; the Parcel
            // constructor treats any nonzero byte as true.
            dest.writeByte((byte) (isHidden ? 1 : 0));
        }

        public static final Parcelable.Creator<Part> CREATOR = new Parcelable.Creator<Part>() {

            public Part createFromParcel(Parcel in) {
                return new Part(in);
            }

            public Part[] newArray(int size) {
                return new Part[size];
            }
        };
    }

    public static class Field extends Item implements Parcelable {

        private String id;
        private String label;
        private String value;
        private String fieldType;

        public Field(JSONObject field) throws JSONException {
            super(TYPE_FIELD);
            if (!field.isNull("id")) {
                this.id = field.getString("id");
            }

            if (!field.isNull("label")) {
                this.label = field.getString("label");
            }

            if (!field.isNull("value")) {
                this.value = field.getString("value");
            }

            // Only is_hidden equal to 1 marks the field hidden, and 0 or any other number shows
            // it. A missing or null key keeps the Item default, which is hidden.
            if (!field.isNull("is_hidden")) {
                this.isHidden = field.getInt("is_hidden") == 1;
            }

            // optString gives an empty string when type is absent, so fieldType is not null in
            // that case, unlike the other strings.
            this.fieldType = field.optString("type");
        }

        /**
         * Read order must mirror writeToParcel: id, label, value, hidden byte, fieldType.
         */
        protected Field(Parcel in) {
            super(TYPE_FIELD);
            id = in.readString();
            label = in.readString();
            value = in.readString();
            isHidden = in.readByte() != 0;
            fieldType = in.readString();
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public String getId() {
            return id;
        }

        /**
         * Changes the value after parsing; writeToParcel sends whatever value is current.
         */
        public void setValue(String value) {
            this.value = value;
        }

        public String getFieldType() {
            return fieldType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(label);
            dest.writeString(value);
            dest.writeByte((byte) (isHidden ? 1 : 0));
            dest.writeString(fieldType);
        }

        public static final Parcelable.Creator<Field> CREATOR = new Parcelable.Creator<Field>() {

            public Field createFromParcel(Parcel in) {
                return new Field(in);
            }

            public Field[] newArray(int size) {
                return new Field[size];
            }
        };

    }

    /**
     * Common base for Part and Field. The subclass constructor fixes type (TYPE_PART 1 or
     * TYPE_FIELD 2), so callers can tell items apart with getType. The type is not written to the
     * Parcel, because each subclass constructor supplies it again.
     */
    public static abstract class Item implements Parcelable {

        public static final int TYPE_PART = 1;
        public static final int TYPE_FIELD = 2;

        private final int type;
        /**
         * Defaults to true, which matters in two places: Field keeps this value when is_hidden is
         * absent, and Part uses it as the starting value of its AND.
         */
        protected boolean isHidden = true;

        public Item(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public boolean isHidden() {
            return isHidden;
        }
    }
}
