/*
 * Parses a vote's JSON into a list of propositions and a configurations object. The configurations
 * hold the answer limit, the question title, whether the user already voted and a results link.
 */
package imagina.imaginaconnect.models.entities.module.interactivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractivityAnimationVote {

    public List<Item> propositions = new ArrayList<>();
    public Configurations configurations;

    /**
     * A JSONException is printed and stops parsing. If it happens while propositions are being
     * read, configurations is never assigned and stays null.
     */
    public InteractivityAnimationVote(JSONObject json) {
        try {
            if (!json.isNull("propositions")) {// Recuperation des propositions
                JSONArray propositions = json.getJSONArray("propositions");
                for (int i = 0; i < propositions.length(); i++) {
                    this.propositions.add(new Item(propositions.getJSONObject(i)));
                }
            }

            if (!json.isNull("configurations")) {// Recuperation des configurations
                this.configurations = new Configurations(json.getJSONObject("configurations"));
            } else {
                // Without a configurations key a default instance is used, with maxAnswerCount 0,
                // userHasVoted false and null strings. Callers therefore get a non-null object
                // whenever parsing completes.
                this.configurations = new Configurations();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static class Configurations {
        public int maxAnswerCount = 0;
        public boolean userHasVoted = false;
        public String propositionTitle;
        public String resultsLink;

        private Configurations(JSONObject configurations) throws JSONException {
            if (!configurations.isNull("nb_answers_maximum")) {// Recuperation du nombre de proposition par utilisateur maximum
                this.maxAnswerCount = configurations.getInt("nb_answers_maximum");
            }
            if (!configurations.isNull("proposition_title")) {// Recuperation du titre de la question
                this.propositionTitle = configurations.getString("proposition_title");
            }
            if (!configurations.isNull("user_has_voted")) {// Recuperation du fait que l'utilisateur a deja vote
                // Only the value 1 counts as voted; any other number leaves userHasVoted false.
                this.userHasVoted = configurations.getInt("user_has_voted") == 1;
            }
            if (!configurations.isNull("results_link")) {// Recuperation du lien vers le resultat du vote
                this.resultsLink = configurations.getString("results_link");
            }
        }

        private Configurations() {
        }
    }

    public static class Item {
        public int id;
        public String title;
        /**
         * checked and enable are not read from JSON; every proposition starts with false and true.
         */
        public boolean checked = false;
        public boolean enable = true;

        private Item(JSONObject json) throws JSONException {
            if (!json.isNull("id")) {// Recuperation de l'ID
                this.id = json.getInt("id");
            }
            if (!json.isNull("title")) {// Recuperation du texte de la propositions
                this.title = json.getString("title");
            }
        }

        @Override
        public boolean equals(Object obj) {
            // Equality uses id alone and hashCode returns the id, so two propositions with the
            // same id match in lists and sets even if their titles differ.
            return obj instanceof Item && ((Item) obj).id == this.id;
        }

        @Override
        public int hashCode() {
            return id;
        }
    }

}
