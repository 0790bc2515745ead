package imagina.imaginaconnect.controllers.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.models.entities.LocationItem;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;
import imagina.imaginaconnect.ui.location.LocationFragmentV2;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Row adapter for followed locations. It reuses the friend row layout and its view ids.
 */
public class LocationListAdapter extends ArrayAdapter<LocationItem> {
    private final Context context;
    /**
     * This is the same list given to super, so setStateFollowLocation updates the entries the
     * adapter renders.
     */
    private final ArrayList<LocationItem> listLocations;

    public LocationListAdapter(Context context, ArrayList<LocationItem> locations) {
        super(context, 0, locations);
        this.context = context;
        this.listLocations = locations;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_account_friends, parent, false);
        }
        final LocationItem item = getItem(position);

        CircleSmartImageView locationImg = convertView.findViewById(R.id.followerImg);
        TextView locationNameTV = convertView.findViewById(R.id.followerName);
        final ImaginaCircularButton but = convertView.findViewById(R.id.followerButton);
        // Populate the data into the template view using the data object
        locationImg.setImageUrl(item.image);
        locationNameTV.setText(item.name);
        if (item.followed.equals("1")) {
            but.setBackgroundColor(getContext().getResources().getColor(R.color.colorBlueDark));
            but.setText(getContext().getResources().getString(R.string.follower));
            but.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            but.setTag(1);
        } else {
            but.setBackgroundColor(getContext().getResources().getColor(R.color.colorBackground));
            but.setText(getContext().getResources().getString(R.string.follow));
            but.setTextColor(ContextCompat.getColor(context, R.color.colorDarkGray));
            but.setTag(0);
        }
        but.setOnClickListener(v -> clickButtonFollowLocation(but, String.valueOf(item.id), position));
        onClickListener(locationNameTV, item.id);
        onClickListener(locationImg, item.id);

        return convertView;
    }

    /**
     * Fired when a user clic on the follow button
     *
     * @param but      the current button clicked
     * @param location the id of the location on which the user click
     */
    public void clickButtonFollowLocation(ImaginaCircularButton but, String location, int position) {
        // The animation starts before the request is built, so every path below must end it with
        // revertAnimation or resetAnimation.
        but.startAnimation();
        String[] param;
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString("userId", "");

        if ((int) but.getTag() == 1) {
            // The array layout is {userId, locationId, method}. followLocation reads only indices
            // 1 and 2.
            param = new String[]{userId, location, "delete"};
        } else {
            param = new String[]{userId, location, "add"};
        }
        followLocation(param, but, position);
    }

    /**
     * Set the state of the button
     *
     * @param isFollowing 1 if the location is followed, 0 otherwise
     * @param but         the current button clicked
     * @param position    the position of the current location clicked in the list
     */
    public void setStateFollowLocation(final int isFollowing, final ImaginaCircularButton but, final int position) {
        if (isFollowing == 1) {
            but.setBackgroundColor(getContext().getResources().getColor(R.color.colorBlueDark));
            but.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            but.setText(getContext().getResources().getString(R.string.follower));
            but.setTag(1);
            listLocations.get(position).followed = "1";
        } else {
            but.setBackgroundColor(getContext().getResources().getColor(R.color.colorBackground));
            but.setTextColor(ContextCompat.getColor(context, R.color.colorDarkGray));
            but.setText(getContext().getResources().getString(R.string.follow));
            but.setTag(0);
            listLocations.get(position).followed = "0";
        }
    }

    /**
     * Fired when a user clic on the circular button,
     * call the follow service
     */
    public void followLocation(String[] params, final ImaginaCircularButton but, final int position) {

        // params[1] is the location id and params[2] is "add" or "delete".
        SynchronizationWebServices.sendFollow(getContext(), params[1], params[2], new Callback<ResponseBody>() {
            private boolean retried = false;

            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    JSONObject json;
                    if (response.body() != null) {
                        json = new JSONObject(response.body().string());
                        if (json.getInt("success") == 1) {
                            but.revertAnimation(() -> {
                                // The flip uses the tag at the end of the animation, so a success
                                // toggles whatever is currently shown.
                                if ((int) but.getTag() == 1) setStateFollowLocation(0, but, position);
                                else setStateFollowLocation(1, but, position);
                                return null;
                            });
                        } else {
                            but.resetAnimation();
                        }
                    } else {
                        but.resetAnimation();
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    but.resetAnimation();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // The clone is enqueued once with this same callback, so a retried call that fails
                // is not retried again, and one that succeeds still flips the state.
                but.resetAnimation();
                // retry the same request
                if (!retried) {
                    retried = true;
                    call.clone().enqueue(this);
                }
            }
        });
    }

    public void pushLocation(String locationId) {
        // locationId must be an integer string, or Integer.parseInt throws NumberFormatException.
        // No extra data is passed, and the launch action is NONE.
        Fragment fragment = LocationFragmentV2.Companion.newInstance(Integer.parseInt(locationId), null, null, null, LocationFragmentV2.LaunchAction.NONE);
        ((MainActivity) getContext()).pushFragment(fragment);
    }

    /**
     * The id stays a string until the location screen is opened.
     */
    public void onClickListener(View v, final String id) {
        v.setOnClickListener(v1 -> pushLocation(id));
    }
}
