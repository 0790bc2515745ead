package imagina.imaginaconnect.models.entities.content_type.module_map;

import imagina.imaginaconnect.models.entities.RegionBeacons;
import imagina.imaginaconnect.ressources.search.SearchEntity;
import imagina.imaginaconnect.ressources.utils.beacon_detection.SortType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that represents Map entity
 */
public class MapEntity {

    /** list of all disabled elements from the map. Elements can be a {@link MarkerEntity}, a {@link PolygonEntity} */
    private final List<AbstractMapElementEntity> disabledElements = new ArrayList<>();
    /** List of all elements from the map. Elements can be a {@link MarkerEntity}/{@link LineEntity}/{@link PolygonEntity} */
    private final List<AbstractMapElementEntity> allElements = new ArrayList<>();
    /** data used for the search */
    private SearchEntity searchEntity = SearchEntity.createEmptySearchEntity();
    /** List of all markers from the map */
    private final List<MarkerEntity> markers = new ArrayList<>();
    /** List of all Levels from the map */
    private final List<LevelEntity> levels = new ArrayList<>();
    /** List of all polygons from the map */
    private final List<PolygonEntity> polygons = new ArrayList<>();
    /** List of all lines from the map */
    private final List<LineEntity> lines = new ArrayList<>();
    /** configuration object from the map */
    private Configurations configurations;


    /**
     * Constructor
     * @param mapEntity json object containing all data about the map
     */
    public MapEntity(JSONObject mapEntity) {

        // Unwraps "result" and then "contents" when present, so wrapped and bare payloads are both
        // accepted. A JSONException stops parsing: lists not yet read stay empty, disabled
        // elements are not split out, allElements stays empty and levels are not flagged.
        try {
            if (!mapEntity.isNull("result")) {
                mapEntity = mapEntity.getJSONObject("result");
            }

            if (!mapEntity.isNull("contents")) {
                mapEntity = mapEntity.getJSONObject("contents");
            }

            if (!mapEntity.isNull("search")) {
                this.searchEntity = SearchEntity.createFromJson(mapEntity.getJSONObject("search"));
            }

            //validate points
            if (!mapEntity.isNull("points")) {

                //Get points object
                JSONObject pointObject = mapEntity.getJSONObject("points");
                //validate markers
                if (!pointObject.isNull("markers")) {

                    //get markers
                    for (int x = 0; x < pointObject.getJSONArray("markers").length(); x++) {
                        // A marker that fails to parse aborts all remaining parsing, not just that
                        // marker.
                        this.markers.add(new MarkerEntity(pointObject.getJSONArray("markers").getJSONObject(x)));
                    }
                }

                //validate polygons
                if (!pointObject.isNull("polygons")) {

                    //get polygons
                    for (int x = 0; x < pointObject.getJSONArray("polygons").length(); x++) {
                        this.polygons.add(new PolygonEntity(pointObject.getJSONArray("polygons").getJSONObject(x)));
                    }
                }
            }

            //get levels
            if (!mapEntity.isNull("levels")) {
                JSONArray levels = mapEntity.getJSONArray("levels");

                for (int x = 0; x < levels.length(); x++) {
                    this.levels.add(new LevelEntity(levels.getJSONObject(x)));
                }
            }

            //get configurations
            if (!mapEntity.isNull("configurations")) {
                // Left null when the key is missing, so getConfigurations can return null.
                this.configurations = new Configurations(mapEntity.getJSONObject("configurations"));
            }

            //get lines
            if (!mapEntity.isNull("lines")) {
                JSONArray lines = mapEntity.getJSONArray("lines");

                for (int x = 0; x < lines.length(); x++) {
                    // Lines are never moved to the disabled list, whatever their disabled flag.
                    this.lines.add(new LineEntity(lines.getJSONObject(x)));
                }
            }

            // Must run before allElements is filled so disabled markers and polygons are kept out
            // of it and out of the level checks.
            initializeDisabledElementsList();

            // Add ALL elements
            allElements.addAll(markers);
            // Order in allElements is markers, then polygons, then lines.
            allElements.addAll(polygons);
            allElements.addAll(lines);

            //Checks which levels have elements linked to them
            for (LevelEntity level : levels) {
                // Runs after allElements is complete. Disabled elements do not count, so a level
                // holding only disabled elements is marked empty.
                level.setEmpty(levelIsEmpty(level.getId()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Gets list of all disabled elements
     * @return list of disabled elements
     */
    public List<AbstractMapElementEntity> getDisabledElements() {
        return disabledElements;
    }

    /**
     * Gets list of all elements
     * @return list of all elements
     */
    public List<AbstractMapElementEntity> getAllElements() {
        return allElements;
    }

    /**
     * Gets search information
     * @return search info
     */
    public SearchEntity getSearchEntity() {
        return searchEntity;
    }

    /**
     * Gets list of markers
     * @return list of markers
     */
    public List<MarkerEntity> getMarkers() {
        return markers;
    }

    /**
     * Gets list of levels
     * @return list of levels
     */
    public List<LevelEntity> getLevels() {
        return levels;
    }

    /**
     * Gets list of polygons
     * @return list of polygons
     */
    public List<PolygonEntity> getPolygons() {
        return polygons;
    }

    /**
     * Gets list of line
     * @return list of line
     */
    public List<LineEntity> getLines() {
        return lines;
    }

    /**
     * Gets map's configuration
     * @return map's configuration
     */
    public Configurations getConfigurations() {
        return configurations;
    }

    /**
     * Initialize disabled elements list so it will contains all disabled {@link MarkerEntity} and all disabled {@link PolygonEntity}
     */
    private void initializeDisabledElementsList() {
        // list of disabled markers
        final List<MarkerEntity> disabledMarkersToRemove = new ArrayList<>();
        for (MarkerEntity marker : markers) {
            if (marker.isDisabled()) {
                disabledMarkersToRemove.add(marker);
            }
        }

        // list of disabled Polygons
        final List<PolygonEntity> disabledPolygonsToRemove = new ArrayList<>();
        for (PolygonEntity polygon : polygons) {
            if (polygon.isDisabled()) {
                disabledPolygonsToRemove.add(polygon);
            }
        }

        // remove disabled markers and polygons from main lists
        markers.removeAll(disabledMarkersToRemove);
        // removeAll matches through equals, which compares ids only, so every marker or polygon
        // sharing an id with a disabled one also leaves its list.
        polygons.removeAll(disabledPolygonsToRemove);
        // add disabled markers and polygons to disabled elements
        disabledElements.addAll(disabledMarkersToRemove);
        disabledElements.addAll(disabledPolygonsToRemove);
    }

    /**
     * This method returns true if the level has no element linked to it
     * @param levelId level id to check
     * @return true if level has no element linked to it
     */
    private boolean levelIsEmpty(int levelId) {
        // With no elements, every level is empty. Elements with no level key have level 0 and so
        // fill level id 0.
        for (AbstractMapElementEntity mapElement : allElements) {
            if (mapElement.getLevelId() == levelId) {
                return false;
            }
        }
        return true;
    }


    /**
     * Class that represents Configuration of the map entity
     */
    public static class Configurations {

        /** If Beacon Ranging is enabled for the map */
        private boolean beaconDetection = false;
        /** Count Beacons saved */
        private int countBeaconsSaved = 0;
        /** Count Beacons minimum */
        private int countBeaconsMinimum = 0;
        /** list of beaconsRegions */
        private final List<RegionBeacons> regions = new ArrayList<>();
        /** SortType applied to beaconRegion for the Map */
        private final SortType sortType = SortType.BEACON;
        /** If user's current position is displayed in map. */
        private boolean displayCurrentPosition;
        /** hexadecimal color of the elements that are disabled but displayed anyway. */
        private String disabledSearchColor;
        /** If the labels are always displayed */
        private boolean alwaysDisplayLabel = true;
        /** If the map has a legend */
        private boolean hasLegend = false;
        /** If the map has a course */
        private final boolean isCourse = true;

        /**
         * Constructor
         * @param configurationObject json object containing all data about the configuration of a map
         */
        Configurations(JSONObject configurationObject) {

            // A JSONException stops reading; later fields keep their starting values.
            try {
                // Get displayCurrentPosition
                if (!configurationObject.isNull("display_current_position")) {
                    // Read as text and parsed, so "1" and 1 both work. Text that is not an integer
                    // throws NumberFormatException, which this catch does not handle, so it leaves
                    // the MapEntity constructor.
                    this.displayCurrentPosition = Integer.parseInt(configurationObject.getString("display_current_position")) == 1;
                }
                //Get beacon detection
                if (!configurationObject.isNull("beacon_detection")) {
                    this.beaconDetection = configurationObject.getInt("beacon_detection") == 1;
                }

                //Get count beacons saved
                if (!configurationObject.isNull("android_count_beacons_saved")) {
                    this.countBeaconsSaved = configurationObject.getInt("android_count_beacons_saved");
                }

                //Get count beacons minimum
                if (!configurationObject.isNull("android_count_beacons_minimum")) {
                    this.countBeaconsMinimum = configurationObject.getInt("android_count_beacons_minimum");
                }

                //Get region uuid's
                if (!configurationObject.isNull("uuid")) {
                    JSONArray regionsArray = configurationObject.getJSONArray("uuid");

                    for (int x = 0; x < regionsArray.length(); x++) {
                        // Each entry must be an object; otherwise the JSONException ends
                        // configuration parsing here.
                        this.regions.add(new RegionBeacons(regionsArray.getJSONObject(x)));
                    }
                }

                // color of disabled elements shown in search
                this.disabledSearchColor = configurationObject.optString("disable_point_search_color");

                // always display labels
                this.alwaysDisplayLabel = configurationObject.optInt("has_always_display_label") == 1;

                // has legend
                this.hasLegend = configurationObject.optInt("has_legend") == 1;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Gets hexadecimal color of the elements that are disabled but displayed anyway.
         * @return hexadecimal color of the elements that are disabled
         */
        public String getDisabledSearchColor() {
            // An empty string, not null, when "disable_point_search_color" is missing.
            return disabledSearchColor;
        }

        /**
         * Gets whether labels are always displayed or not
         * @return true if labels are always displayed  | false otherwise
         */
        public boolean isAlwaysDisplayLabel() {
            // Although the field starts true, it becomes false when "has_always_display_label" is
            // missing, because optInt gives 0. It stays true only if parsing stopped earlier.
            return alwaysDisplayLabel;
        }

        /**
         * Gets if user's current position is displayed in map
         * @return true if user's current position is displayed in map | false otherwise
         */
        public boolean isDisplayCurrentPosition() {
            return displayCurrentPosition;
        }

        /**
         * Gets whether this map has beacon detection enabled or not
         * @return true if map has beacon detection enabled  | false otherwise
         */
        public boolean isBeaconDetection() {
            return beaconDetection;
        }

        /**
         * Gets the number of beacons that should be saved
         * @return beacons saved count
         */
        public int getCountBeaconsSaved() {
            // 0 when "android_count_beacons_saved" is missing.
            return countBeaconsSaved;
        }

        /**
         * Gets the minimum number of beacons that should be saved
         * @return beacons minimum count
         */
        public int getCountBeaconsMinimum() {
            return countBeaconsMinimum;
        }

        /**
         * Gets list of RegionBeacons
         * @return list of RegionBeacons
         */
        public List<RegionBeacons> getRegions() {
            return regions;
        }

        /**
         * Gets SortType applied to beaconRegion for the Map
         * @return sort type
         */
        public SortType getSortType() {
            // Always BEACON; not read from JSON.
            return sortType;
        }

        /**
         * Gets if the map has a legend
         * @return true if the map has a legend  | false otherwise
         */
        public boolean hasLegend() {
            return hasLegend;
        }


        /**
         * Gets if the map has a course
         * @return true if the map has a course  | false otherwise
         */
        public boolean isCourse() {
            // Always true; not read from JSON.
            return isCourse;
        }
    }
}
