/*
 * Parses a badge-reader JSON response into contacts and export links. It also defines Part and
 * Field items that describe a form whose parts and fields can be hidden and passed between Android
 * components as Parcelables. The top-level constructor walks the "contacts" and "export" arrays in
 * order and builds one Contact or Export per element. Contact also prepares normalized strings for
 * SearchEngine through the Searchable interface. Part builds its Field list from JSON and derives
 * its own hidden flag from its fields, and both classes write and read their Parcel data in a
 * fixed matching order.
 */
package imagina.imaginaconnect.models.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import imagina.imaginaconnect.ressources.search.SearchEngine;
import imagina.imaginaconnect.ressources.search.Searchable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeReader {
	public final List<Contact> contacts = new ArrayList<>();
	public final List<Export> exports = new ArrayList<>();

	/**
	 * Any JSONException stops parsing at that point and is only printed: entries added before it
	 * stay and later ones are skipped, so the lists may be partial but are never null.
	 */
	public BadgeReader(JSONObject data) {

		try {
			// isNull is true for a missing key as well as for an explicit null, so either case
			// leaves contacts empty.
			if (!data.isNull("contacts")) {
				JSONArray contactsJa = data.getJSONArray("contacts");

				for (int i = 0; i < contactsJa.length(); i++) {
					Contact contact = new Contact(contactsJa.getJSONObject(i));
					contacts.add(contact);
				}
			}

			// Exports come from the singular key "export"; a missing key or a non-array value
			// gives null here, and no exports are added.
			JSONArray exportsJa = data.optJSONArray("export");
			if (exportsJa != null)
				for (int i = 0; i < exportsJa.length(); i++) {
					Export export = new Export(exportsJa.getJSONObject(i));
					exports.add(export);
				}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static class Export implements Serializable {
		private String title;
		private String link;

		/**
		 * Keys that are missing or null leave title and link null.
		 */
		Export(JSONObject json) throws JSONException {
			if (!json.isNull("title")) {
				this.title = json.getString("title");
			}

			if (!json.isNull("link")) {
				this.link = json.getString("link");
			}
		}

		public String getTitle() {
			return title;
		}

		public String getLink() {
			return link;
		}
	}

	public static class Field extends Item implements Parcelable {
		private String label;
		private String value;
		private String id;
		private String fieldType;

		/**
		 * Parses one field; keys that are missing or null leave label, value and id null.
		 */
		public Field(JSONObject fieldObj) throws JSONException {
			super(TYPE_FIELD);

			if (!fieldObj.isNull("id")) {
				this.id = fieldObj.getString("id");
			}

			if (!fieldObj.isNull("label")) {
				this.label = fieldObj.getString("label");
			}

			if (!fieldObj.isNull("value")) {
				this.value = fieldObj.getString("value");
			}

			// The hidden flag keeps its default of true when is_hidden is absent; otherwise only 1
			// means hidden, so 0 and 2 both give visible.
			if (!fieldObj.isNull("is_hidden")) {
				int isHiddenInt = fieldObj.getInt("is_hidden");
				this.isHidden = (isHiddenInt == 1);
			}

			// optString yields an empty string rather than null when type is missing.
			this.fieldType = fieldObj.optString("type");
		}

		/**
		 * Must read in exactly the order writeToParcel writes: label, value, hidden byte,
		 * fieldType, then id. Change both together.
		 */
		protected Field(Parcel in) {
			super(TYPE_FIELD);
			label = in.readString();
			value = in.readString();
			isHidden = in.readByte() != 0;
			fieldType = in.readString();
			id = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(@NonNull Parcel dest, int flags) {
			dest.writeString(label);
			dest.writeString(value);
			dest.writeByte((byte) (isHidden ? 1 : 0));
			dest.writeString(fieldType);
			dest.writeString(id);
		}

		/**
		 * Used by Parcel readers and by Part's createTypedArrayList to rebuild fields.
		 */
		public static final Creator<Field> CREATOR = new Creator<Field>() {
			@Override
			public Field createFromParcel(Parcel in) {
				return new Field(in);
			}

			@Override
			public Field[] newArray(int size) {
				return new Field[size];
			}
		};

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
		 * The only setter, which lets callers replace the value after parsing.
		 */
		public void setValue(String value) {
			this.value = value;
		}

		public String getFieldType() {
			return fieldType;
		}
	}

	/**
	 * Common base for form rows: the type is fixed at construction (Part passes TYPE_PART and
	 * Field passes TYPE_FIELD) so callers can tell them apart.
	 */
	public abstract static class Item implements Parcelable {
		public static final int TYPE_PART = 1;
		public static final int TYPE_FIELD = 2;
		private final int type;
		/**
		 * Starts true; Field overwrites it from is_hidden, and Part narrows it from its fields.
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

	public static class Part extends Item implements Parcelable {

		private String title;
		private List<Field> fields = new ArrayList<>();

		/**
		 * A part with no fields, or with a missing fields key, keeps the default hidden flag of
		 * true.
		 */
		public Part(JSONObject json) throws JSONException {
			super(TYPE_PART);
			if (!json.isNull("title")) {
				this.title = json.getString("title");
			}

			if (!json.isNull("fields")) {
				JSONArray fieldsJa = json.getJSONArray("fields");
				for (int i = 0; i < fieldsJa.length(); i++) {
					// Each field is ANDed into isHidden below; for example, fields whose hidden
					// flags are true and then false give true and then false, and once the flag is
					// false it stays false.
					Field field = new Field(fieldsJa.getJSONObject(i));

					// If all fields of a part are hidden, then, the part must be hidden too
					isHidden = isHidden && field.isHidden();
					fields.add(field);
				}
			}
		}

		/**
		 * Reads in the order writeToParcel writes: title, the typed Field list, then hidden byte.
		 */
		protected Part(Parcel in) {
			super(TYPE_PART);
			title = in.readString();
			// Field.CREATOR reads each element, so a change to Field's parcel order changes this
			// stream too.
			fields = in.createTypedArrayList(Field.CREATOR);
			// The stored flag is restored as it was written, not recomputed from the fields.
			isHidden = in.readByte() != 0;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(@NonNull Parcel dest, int flags) {
			dest.writeString(title);
			// Writes a count followed by each Field through its own writeToParcel, which is what
			// createTypedArrayList reads back.
			dest.writeTypedList(fields);
			dest.writeByte((byte) (isHidden ? 1 : 0));
		}

		public static final Creator<Part> CREATOR = new Creator<Part>() {
			@Override
			public Part createFromParcel(Parcel in) {
				return new Part(in);
			}

			@Override
			public Part[] newArray(int size) {
				return new Part[size];
			}
		};

		public String getTitle() {
			return title;
		}

		public List<Field> getFields() {
			return fields;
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
		 * Keys that are missing or null leave id at 0 and the strings null; the search list is
		 * built only after all fields are read.
		 */
		public Contact(JSONObject json) throws JSONException {

			if (!json.isNull("id")) {
				this.id = json.getInt("id");
			}

			if (!json.isNull("title")) {
				this.title = json.getString("title");
			}

			if (!json.isNull("image")) {
				this.image = json.getString("image");
			}

			if (!json.isNull("organization")) {
				this.organization = json.getString("organization");
			}

			if (!json.isNull("position")) {
				this.position = json.getString("position");
			}

			registerSearchableFields();
		}

		/**
		 * Adds three entries in a fixed order (title, organization, position), each passed through
		 * SearchEngine.normalize whatever its value, so the list holds three items.
		 */
		private void registerSearchableFields() {
			searchableFields.add(SearchEngine.normalize(title));
			searchableFields.add(SearchEngine.normalize(organization));
			searchableFields.add(SearchEngine.normalize(position));
		}

		@Override
		public List<String> getSearchableFields() {
			// Returns the live list itself, not a copy.
			return searchableFields;
		}
	}
}
