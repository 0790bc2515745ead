package imagina.imaginaconnect.models.entities.content_type.module_content;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a vote question from JSON. A JSONException is only printed: parsing stops there, keeping
 * the propositions read so far and leaving configurations null if the failure came first.
 */
public class InteractivityAnimationVote {

    /**
     * List of Items
     */
    public List<Item> propositions;
    /**
     * Object to store the configuration
     */
    public Configurations configurations;

    /**
     * Default constructor
     *
     * @param question the JSONObject where search
     */
    public InteractivityAnimationVote(JSONObject question) {
        // Created before the try block so the list is never null, even when parsing fails or
        // "propositions" is absent.
        this.propositions = new ArrayList<>();

        try {
            // get Propositions
            if (!question.isNull("propositions")) {
                JSONArray resultAux = question.getJSONArray("propositions");

                for (int i = 0; i < resultAux.length(); i++) {
                    this.propositions.add(new Item(resultAux.getJSONObject(i)));
                }
            }

            // get configuration
            if (!question.isNull("configurations")) {
                this.configurations = new Configurations(question.getJSONObject("configurations"));
            } else {
                // Falls back to defaults (0 answers, not voted) so a missing "configurations" key
                // does not leave the field null.
                this.configurations = new Configurations();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Item Structure
     */
    public static class Item {

        //Item id
        public int id;

        //Item name
        public String title;

        private Item(JSONObject resp) throws JSONException {
            if (!resp.isNull("id")) {
                this.id = resp.getInt("id");
            }

            if (!resp.isNull("title")) {
                this.title = resp.getString("title");
            }
        }

        /**
         * Override equals only for verify the id
         *
         * @param o Item Anything
         * @return Verify if the objects are equals or not
         */
        @Override
        public boolean equals(Object o) {
            // Only the id is compared, so titles are ignored and items without an "id" key all
            // share id 0 and are equal.
            return o instanceof Item && ((Item) o).id == this.id;
        }

        @Override
        public int hashCode() {
            return id;
        }
    }

    /**
     * Configurations Structure
     */
    public static class Configurations {

        //Vote max
        public int maxAnswerCount;

        //Proposition title
        public String propositionTitle;

        //Data about if the user has votes or not
        public boolean userHasVoted;

        /**
         * Default constructor
         */
        private Configurations() {
            //Init
            this.maxAnswerCount = 0;
            this.userHasVoted = false;
        }

        /**
         * Constructor
         *
         * @param config JSONObject where search the configuration
         */
        private Configurations(JSONObject config) throws JSONException {
            //Init
            this.maxAnswerCount = 0;
            this.userHasVoted = false;
            //Validate
            if (!config.isNull("nb_answers_maximum")) {
                this.maxAnswerCount = config.getInt("nb_answers_maximum");
            }
            if (!config.isNull("proposition_title")) {
                this.propositionTitle = config.getString("proposition_title");
            }

            if (!config.isNull("user_has_voted")) {
                // Only the value 1 marks the user as voted; any other number leaves it false.
                this.userHasVoted = config.getInt("user_has_voted") == 1;
            }
        }
    }
}
