/*
 * Edits a contact's fields: it receives the flattened item list and the contact id as arguments,
 * shows them through BadgeReaderEditContactAdapter, and on the validate button serialises the
 * Field values and posts them with SynchronizationWebServices. The button animation runs from the
 * click until the web call answers or fails. On a response with success equal to 1, the registered
 * listener is notified before the fragment leaves through onBackPressed.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_badge_reader;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.BadgeReaderEditContactAdapter;
import imagina.imaginaconnect.models.entities.BadgeReader;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;
import imagina.imaginaconnect.ressources.utils.AbstractFragment;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BadgeReaderEditContactFragment extends AbstractFragment implements MainActivity.CustomToolbarListener {
    /**
     * Bundle keys that BadgeReaderContactFragment fills before pushing this screen.
     */
    public static final String ITEMS_ARG_KEY = "Items";
    public static final String CONTACT_ID_ARG_KEY = "ContactId";

    private RecyclerView recyclerView;
    private BadgeReaderEditContactAdapter adapter;
    private ImaginaCircularButton btValidate;

    /**
     * Stays 0 when the arguments hold no contact id.
     */
    private int contactId;

    /**
     * Set only through setOnBadgeReaderContactEditedListener; when null, a successful save just
     * closes the screen.
     */
    private OnBadgeReaderContactEditedListener onBadgeReaderContactEditedListener;

    public BadgeReaderEditContactFragment() {
        super(R.layout.fragment_badge_reader_edit_contact);
    }

    @Override
    protected void initializeView(View view) {
        btValidate = view.findViewById(R.id.fragment_badge_reader_edit_contact_validate_button);

        recyclerView = view.findViewById(R.id.fragment_badge_reader_edit_contact_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    protected void initializeListeners() {
        btValidate.setOnClickListener(view -> {
            btValidate.startAnimation();
            // Focus moves to the button and the keyboard closes before formatFields reads the
            // adapter's data set.
            view.requestFocus();
            Tools.closeKeyboard(getActivity(), view);

            Log.w("BadgeReader", formatFields());
            sendEdit();
        });
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void setupData() {
        if (getArguments() != null) {
            if (getArguments().containsKey(ITEMS_ARG_KEY)) {
                // A missing or null list leaves the RecyclerView without an adapter.
                ArrayList<BadgeReader.Item> fields = getArguments().getParcelableArrayList(ITEMS_ARG_KEY);
                if (fields != null) {
                    adapter = new BadgeReaderEditContactAdapter(fields);
                    recyclerView.setAdapter(adapter);
                }
            }

            if (getArguments().containsKey(CONTACT_ID_ARG_KEY)) {
                contactId = getArguments().getInt(CONTACT_ID_ARG_KEY);
            }
        }
    }

    private void sendEdit() {
        SynchronizationWebServices.sendBadgeReaderContactEdit(getContext(), formatFields(), contactId, new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    // The body is parsed as a JSON object and only "success" equal to 1 counts;
                    // any other value, an empty body or a parse error leaves the screen open.
                    if (response.body() != null) {
                        JSONObject object = new JSONObject(response.body().string());

                        if (object.getInt("success") == 1) {
                            // The listener runs before onBackPressed, and neither runs when the
                            // fragment is no longer attached to an activity.
                            if (getActivity() != null) {
                                if (onBadgeReaderContactEditedListener != null) {
                                    onBadgeReaderContactEditedListener.onBadgeReaderContactEdited();
                                }

                                getActivity().onBackPressed();
                            }
                        }
                    }
                } catch (IOException | JSONException exp) {
                    exp.printStackTrace();
                }

                // Reached after the caught exceptions as well as after success, so the button
                // stops animating whatever the body contained.
                btValidate.resetAnimation();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                btValidate.resetAnimation();
            }
        });
    }

    /**
     * Builds the request payload from the adapter's current data set: Parts are skipped and each
     * Field becomes an object with its id and value, e.g. a Part followed by a Field with id 7 and
     * value "Paris" gives [{"id":7,"value":"Paris"}]. Returns an empty string if a put throws.
     */
    private String formatFields() {
        JSONArray array = new JSONArray();

        JSONObject object;
        try {
            for (BadgeReader.Item item : adapter.getDataSet()) {
                if (item instanceof BadgeReader.Field) {
                    BadgeReader.Field field = (BadgeReader.Field) item;

                    object = new JSONObject();
                    object.put("id", field.getId());
                    object.put("value", field.getValue());

                    array.put(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return array.toString();
    }

    @Override
    public void enableCustomToolbar(MainActivity activity) {
        if (activity.getSupportActionBar() != null) {
            // Hides the activity's support action bar when this screen asks for a custom toolbar.
            activity.getSupportActionBar().hide();
        }
    }

    public void setOnBadgeReaderContactEditedListener(OnBadgeReaderContactEditedListener onBadgeReaderContactEditedListener) {
        this.onBadgeReaderContactEditedListener = onBadgeReaderContactEditedListener;
    }

    public interface OnBadgeReaderContactEditedListener {
        void onBadgeReaderContactEdited();
    }
}
