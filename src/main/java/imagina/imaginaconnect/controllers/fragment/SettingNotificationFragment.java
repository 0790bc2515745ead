/*
 * Shows six notification switches, fills them from an AccountSettings object and sends each change
 * the user makes to the server. The object comes from setAccountSettings or from saved state, and
 * onCreateView copies its "0"/"1" values into the switches before any listener is attached, then
 * removes the loader and shows the scroll view. Each listener sends the new value through
 * changeSetting and writes it into the shared object. When the server rejects the change or the
 * call fails, revertSwitch flips the switch back with revertingSwitch set, so the listener only
 * updates the object. getSettings can refresh the switches from the server.
 */
package imagina.imaginaconnect.controllers.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.models.entities.AccountSettings;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingNotificationFragment extends Fragment{

    /**
     * Covers the page until onCreateView has set the switches, then is taken out of the layout.
     */
    private RelativeLayout rlLoader;
    private ScrollView svSettingNotif;

    private Switch swLike;
    private Switch swComs;
    private Switch swShares;
    private Switch swNewFollowers;
    private Switch swFollowedPlace;
    private Switch swAlerts;

    /**
     * Read again from the "userId" preference on each changeSetting or getSettings call, with ""
     * when the preference is missing.
     */
    protected String currentUserId;
    /**
     * The single settings model for the page: the listeners keep it in step with the switches, and
     * it is written into the saved state so a recreated fragment can rebuild them.
     */
    private AccountSettings accountSettings;
    // True while a switch is set back to its previous value, so that no request is sent.
    private boolean revertingSwitch;

    private static final String ACCOUNT_SETTINGS_KEY = "AccountSettings";

    // Sauvegarde l'instance de l'objet AccountSettings lors d'une rotation, management de la mémoire par le système
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ACCOUNT_SETTINGS_KEY, accountSettings);
    }

    // Utilise l'objet récupéré (suite à une rotation par exemple)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            // Only restored when state was saved; on a first creation the object has to come from
            // setAccountSettings before the view is built.
            accountSettings = savedInstanceState.getParcelable(ACCOUNT_SETTINGS_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_notification, container, false);
        initializeViews(view);
        customPage();

        // On récupère l'objet et on initialise directement les switch.
        setASwitch(accountSettings.notificationLike, swLike);
        setASwitch(accountSettings.notificationComment, swComs);
        setASwitch(accountSettings.notificationShare, swShares);
        setASwitch(accountSettings.notificationFollower, swNewFollowers);
        setASwitch(accountSettings.notificationLocationProximity, swFollowedPlace);
        setASwitch(accountSettings.notificationLocationAlert, swAlerts);

        setSwitches();

        // After the first removal the loader has no parent, so a second pass skips this block and
        // the scroll view keeps its current visibility.
        if(rlLoader.getParent() != null) {
            ((ViewGroup) rlLoader.getParent()).removeView(rlLoader);
            svSettingNotif.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void initializeViews(View view) {
        rlLoader = view.findViewById(R.id.rlLoader);
        rlLoader.bringToFront();
        view.invalidate();

        svSettingNotif = view.findViewById(R.id.svSettingNotif);
        // Kept hidden until onCreateView has filled every switch, so the user never sees the
        // default states.
        svSettingNotif.setVisibility(View.GONE);

        swLike = view.findViewById(R.id.swLike);
        swComs = view.findViewById(R.id.swComs);
        swShares = view.findViewById(R.id.swShares);
        swNewFollowers = view.findViewById(R.id.swNewFollowers);
        swFollowedPlace = view.findViewById(R.id.swFollowedPlace);
        swAlerts = view.findViewById(R.id.swAlerts);
    }

    public void setSwitches() {
        //Like
        setOnChange(swLike, "notification_like");
        //Commentaries
        setOnChange(swComs, "notification_comment");
        //Shares
        setOnChange(swShares, "notification_share");
        //Followers
        setOnChange(swNewFollowers, "notification_follower");
        //location proximity
        setOnChange(swFollowedPlace, "notification_location_proximity");
        //location alert
        setOnChange(swAlerts, "notification_location_alert");
    }

    /**
     * The listener writes the model after the request branch in every case. Example: the user
     * turns swLike on, changeSetting("notification_like", "1") is sent and notificationLike
     * becomes "1"; if the server fails, revertSwitch unchecks the switch, no request goes out and
     * notificationLike goes back to "0".
     */
    public void setOnChange(Switch mySwitch, final String settingType) {
        mySwitch.setOnCheckedChangeListener((switchOnCheckChange, isChecked) -> {
            // Set only while revertSwitch runs, so a reverted state is not sent back to the
            // server.
            if(revertingSwitch) {
                // Only the AccountSettings object below is brought back in line.
            } else if(isChecked) {
                changeSetting(settingType, "1");
            } else {
                changeSetting(settingType, "0");
            }

            // On modifie aussi directement l'objet AccountSettings connecté.
            if (settingType.equals("notification_like")) {
                if(isChecked) {
                    accountSettings.notificationLike = "1";
                } else {
                    accountSettings.notificationLike = "0";
                }
            } else if (settingType.equals("notification_comment")) {
                if(isChecked) {
                    accountSettings.notificationComment = "1";
                } else {
                    accountSettings.notificationComment = "0";
                }
            } else if (settingType.equals("notification_share")) {
                if(isChecked) {
                    accountSettings.notificationShare = "1";
                } else {
                    accountSettings.notificationShare = "0";
                }
            } else if (settingType.equals("notification_follower")) {
                if(isChecked) {
                    accountSettings.notificationFollower = "1";
                } else {
                    accountSettings.notificationFollower = "0";
                }
            } else if (settingType.equals("notification_location_proximity")) {
                if(isChecked) {
                    accountSettings.notificationLocationProximity = "1";
                } else {
                    accountSettings.notificationLocationProximity = "0";
                }
            } else if (settingType.equals("notification_location_alert")) {
                if(isChecked) {
                    accountSettings.notificationLocationAlert = "1";
                } else {
                    accountSettings.notificationLocationAlert = "0";
                }
            }
        });
    }

    public void changeSetting(String settingType, String choice) {
        //Retrieving the current User's Id
        currentUserId = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("userId", "");

        //Executing the call
        SynchronizationWebServices.sendAccountSettings(getContext(), settingType, choice, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // An empty body returns with the switch left as the user set it, with no
                    // revert.
                    if(response.body() == null)
                        return;
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // getInt throws a JSONException when "success" is missing, which lands in the
                    // catch and reverts the switch like a rejection.
                    if(jsonObject.getInt("success") == 1) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                    } else {
                        revertSwitch(settingType, choice);
                    }
                } catch (JSONException | IOException exception) {
                    exception.printStackTrace();
                    revertSwitch(settingType, choice);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                revertSwitch(settingType, choice);
            }
        });
    }

    /**
     * choice is the value that was sent, so the switch is set to the opposite: "1" unchecks it,
     * "0" checks it. An unknown settingType matches no switch and nothing changes.
     */
    private void revertSwitch(String settingType, String choice) {
        Switch mySwitch = null;
        if (settingType.equals("notification_like")) mySwitch = swLike;
        else if (settingType.equals("notification_comment")) mySwitch = swComs;
        else if (settingType.equals("notification_share")) mySwitch = swShares;
        else if (settingType.equals("notification_follower")) mySwitch = swNewFollowers;
        else if (settingType.equals("notification_location_proximity")) mySwitch = swFollowedPlace;
        else if (settingType.equals("notification_location_alert")) mySwitch = swAlerts;
        if (mySwitch != null) {
            revertingSwitch = true;
            // setChecked calls the listener only when the state actually changes; the flag is
            // cleared right after, because the listener runs during this call.
            mySwitch.setChecked(!choice.equals("1"));
            revertingSwitch = false;
        }
    }

    /**
     * Refreshes only the switches from the server; the AccountSettings built from the response is
     * a local object.
     */
    public void getSettings() {
        //Retrieving the current User's Id
        currentUserId = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("userId", "");

        //Executing the call
        SynchronizationWebServices.getAccountSettings(getContext(), new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if(response.body() == null)
                        return;
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if(jsonObject.getInt("success") == 1 && !jsonObject.isNull("result")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        AccountSettings accountSettings = new AccountSettings(result);

                        setASwitch(accountSettings.notificationLike, swLike);
                        setASwitch(accountSettings.notificationComment, swComs);
                        setASwitch(accountSettings.notificationShare, swShares);
                        setASwitch(accountSettings.notificationFollower, swNewFollowers);
                        setASwitch(accountSettings.notificationLocationProximity, swFollowedPlace);
                        setASwitch(accountSettings.notificationLocationAlert, swAlerts);

                    }
                } catch (JSONException | IOException exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Each failure enqueues a clone of the call with this same callback, so the
                // request is repeated until a response arrives.
                call.clone().enqueue(this);
            }
        });

    }

    /**
     * Only "0" and "1" change the switch; any other value leaves its current state. The switch
     * goes back into the same parent it was taken from.
     */
    public void setASwitch(String parameter, Switch mySwitch) {
        //Detach the switch from its parent to be able to manipulate it
        ViewGroup parent = (ViewGroup) mySwitch.getParent();
        parent.removeView(mySwitch);
        //Set the boolean value of the parameter
        if(parameter.equals("0")){
            mySwitch.setChecked(false);
        } else if(parameter.equals("1")) {
            mySwitch.setChecked(true);
        }
        parent.addView(mySwitch);
    }

    // Setter pour la propriété accountSettings.
    public void setAccountSettings(AccountSettings accountSettings){
        this.accountSettings = accountSettings;
    }

    /**
     * Empty here; called once the views are bound and before the switches get their values.
     */
    public void customPage() {
    }
}
