package imagina.imaginaconnect.models.entities.content_type.module_map;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that represents a Line entity inside of a map
 */
public class LineEntity extends AbstractMapElementEntity {

    /** List of points creating the line */
    private final List<Point> linePoints = new ArrayList<>();
    /** Line's color */
    private String color = "#023C6C";
    /** Line's size */
    private float size = 2.0f;
    /** Line's opacity */
    private float opacity = 1.0f;
    /** List of geojson Feature related to the Line */
    private final List<Feature> lineFeatures = new ArrayList<>();
    /** Label legend associated to the line */
    private final String labelLegend;
    /** Legend'color associated to the line */
    private final String colorLegend;

    /**
     * Constructor
     * @param object json object containing all data about the line
     * @throws JSONException throws JSONException if parsing fails
     */
    public LineEntity(JSONObject object) throws JSONException {
        // The base constructor parses the shared fields and registers searchable fields before any
        // line-specific data is read.
        super(object);

        if (!object.isNull("level_id")) {
            // When present, "level_id" overrides the level read from "level" by the base
            // constructor.
            this.setLevelId(object.getInt("level_id"));
        }

        if (!object.isNull("label_legend")) {
            this.labelLegend = object.getString("label_legend");
        }else{
            // labelLegend is final, so both branches must assign it; it is null when the key is
            // missing.
            this.labelLegend = null;
        }

        // An empty string, not null, when "color_legend" is missing.
        colorLegend = object.optString("color_legend");

        if (!object.isNull("data")) {
            JSONObject dataAux = object.getJSONObject("data");

            if (!dataAux.isNull("features")) {
                JSONArray resultAux = dataAux.getJSONArray("features");

                for (int i = 0; i < resultAux.length(); i++) {

                    // Each feature is stored whole and is also read for style and coordinates.
                    JSONObject featureAux = resultAux.getJSONObject(i);

                    //Adding the feature to list
                    this.lineFeatures.add(Feature.fromJson(featureAux.toString()));

                    //Validate if has properties object
                    if (!featureAux.isNull("properties") && featureAux.get("properties") instanceof JSONObject) {
                        JSONObject propertiesObject = featureAux.getJSONObject("properties");
                        //Validating the color
                        if (!propertiesObject.isNull("stroke")) {
                            // Style comes from every feature in turn, so the last feature that
                            // gives a value wins. The line keeps a single color, size and opacity.
                            this.color = propertiesObject.getString("stroke");
                        }
                        //Catching the width
                        if (!propertiesObject.isNull("stroke-width")) {
                            // Narrowed to float; the default of 2 stays when no feature gives a
                            // width.
                            this.size = (float) propertiesObject.getDouble("stroke-width");
                        }
                        //Catching the Opacity
                        if (!propertiesObject.isNull("stroke-opacity")) {
                            this.opacity = (float) propertiesObject.getDouble("stroke-opacity");
                        }
                    }

                    //Catch Geometry Data
                    if (!featureAux.isNull("geometry")) {
                        JSONObject geometryAux = featureAux.getJSONObject("geometry");
                        // An empty string when "type" is missing, which matches no case, so that
                        // feature adds no points.
                        String typeGeometryAux = geometryAux.optString("type");
                        //catching the coordinates
                        if (!geometryAux.isNull("coordinates")) {
                            JSONArray coordinatesAux = geometryAux.getJSONArray("coordinates");

                            //Validate and run
                            switch (typeGeometryAux) {
                                //Catching the line coordinates
                                case "LineString":
                                    for (int j = 0; j < coordinatesAux.length(); j++) {
                                        // Coordinates are in [longitude, latitude] order, so index
                                        // 0 is the longitude.
                                        this.linePoints.add(Point.fromLngLat(coordinatesAux.getJSONArray(j).getDouble(0), coordinatesAux.getJSONArray(j).getDouble(1)));
                                    }
                                    break;
                                // Parts are joined into one list. [[a, b], [c, d]] gives points a,
                                // b, c, d, so the end of one part connects to the start of the
                                // next. Other geometry types add no points.
                                case "MultiLineString":
                                    for (int j = 0; j < coordinatesAux.length(); j++) {
                                        for (int k = 0; k < coordinatesAux.getJSONArray(j).length(); k++) {
                                            this.linePoints.add(Point.fromLngLat(coordinatesAux.getJSONArray(j).getJSONArray(k).getDouble(0), coordinatesAux.getJSONArray(j).getJSONArray(k).getDouble(1)));
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets list of the Points creating the line
     * @return line's points
     */
    public List<Point> getLinePoints() {
        return linePoints;
    }

    /**
     * Gets color of the line
     * @return the line's color
     */
    public String getColor() {
        return color;
    }

    /**
     * Gets size of the line
     * @return the line's size
     */
    public float getSize() {
        return size;
    }

    /**
     * Gets opacity of the line
     * @return the line's opacity
     */
    public float getOpacity() {
        return opacity;
    }

    /**
     * Gets the line features
     * @return the features associated to the line
     */
    public List<Feature> getLineFeatures() {
        return lineFeatures;
    }

    /**
     * Gets label legend associated to the line
     * @return label legend
     */
    public String getLabelLegend() {
        return labelLegend;
    }

    /**
     * Gets color legend associated to the line
     * @return color legend
     */
    public String getColorLegend() {
        return colorLegend;
    }
}
