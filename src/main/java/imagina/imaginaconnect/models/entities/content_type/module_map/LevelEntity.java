package imagina.imaginaconnect.models.entities.content_type.module_map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that represents a Level entity inside of a map
 */
public class LevelEntity {

    /** Level's id */
    private int id;
    /** Level's title */
    private String title;
    /** Level's value */
    private String value;
    /** If the level is selected */
    private boolean isSelected;
    /** If the level is empty */
    private boolean isEmpty = false;

    /**
     * Constructor
     * @param object json object containing all data about the level
     * @throws JSONException throws JSONException if parsing fails
     */
    public LevelEntity(JSONObject object) throws JSONException {
        // Missing or null keys leave the defaults: id 0, null title and value, not selected.
        if (!object.isNull("id")) {
            this.id = object.getInt("id");
        }
        if (!object.isNull("title")) {
            this.title = object.getString("title");
        }
        if (!object.isNull("value")) {
            this.value = object.getString("value");
        }
        if (!object.isNull("is_selected")) {
            // Only the value 1 marks the level as selected.
            this.isSelected = object.getInt("is_selected") == 1;
        }
    }


    /**
     * Create a default Level Entity
     *
     * @return default entity with id 0
     */
    public static LevelEntity createDefaultEntity() {
        // Only the id is set; title and value stay null.
        LevelEntity levelEntity = new LevelEntity();
        levelEntity.id = 0;
        return levelEntity;
    }

    /**
     * Create a Level Entity with position
     *
     * @param id level's id
     * @return entity built from the given id
     */
    public static LevelEntity createCenterPositionEntity(int id) {
        LevelEntity levelEntity = new LevelEntity();
        levelEntity.id = id;
        // For id 3 this gives title "Level entity - 3" and value "3".
        levelEntity.title = "Level entity - " + id;
        levelEntity.value = id + "";
        levelEntity.isSelected = false;
        return levelEntity;
    }

    /**
     * Constructor, create empty level
     */
    public LevelEntity() {
        // nothing to do here
    }

    @Override
    public boolean equals(Object obj) {
        // Levels are equal by id alone, so a default entity equals any parsed level with id 0.
        return obj instanceof LevelEntity && ((LevelEntity) obj).getId() == id;
    }

    /**
     * Gets level's id
     * @return level's id
     */
    public int getId() {
        return id;
    }

    /**
     * Gets level's title
     * @return level's title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets level's value
     * @return level's value
     */
    public String getValue() {
        return value;
    }

    /**
     * Gets if level is selected
     * @return true if level is selected | false otherwise
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Gets if level is empty
     * @return true if level is empty | false otherwise
     */
    public boolean isEmpty() {
        // Stays false until MapEntity works out whether any element uses this level.
        return isEmpty;
    }

    /**
     * Sets whether level is empty
     * @param empty true if level is empty
     */
    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }
}
