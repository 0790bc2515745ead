/*
 * Settings screen shown inside the main activity: it inflates its layout, hides account-only
 * controls for anonymous users, and then loads the account settings from the server
 * asynchronously. When they arrive, the language and time zone spinners and the private-account
 * switch are filled, and each later change is sent back through SynchronizationWebServices. Three
 * paths end in the same logOut routine: the logout button, the developer-mode manager's callback,
 * and a successful account deletion. Account deletion goes through a shared DeleteAccountManager,
 * which holds the password-required flag and the deletion listener; the listener is set when
 * settings load or the delete button is pressed, and cleared when the view is destroyed. Password
 * change is checked locally first, then sent encrypted.
 */
package imagina.imaginaconnect.controllers.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.login.LoginManager;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.LaunchingActivity;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.fragment.profile.FeedbackFragment;
import imagina.imaginaconnect.controllers.fragment.setting.DeveloperSettingManager;
import imagina.imaginaconnect.manager.preferences.PreferencesManagerHolder;
import imagina.imaginaconnect.models.entities.AccountSettings;
import imagina.imaginaconnect.models.entities.LanguageSetting;
import imagina.imaginaconnect.models.entities.ToastMessage;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.LocalizationHelperKt;
import imagina.imaginaconnect.ressources.TimeZoneHelperKt;
import imagina.imaginaconnect.ressources.account.AccountUtilsKt;
import imagina.imaginaconnect.ressources.toast.ToastMessageManager;

import java.io.IOException;
import java.util.List;

import kotlin.Unit;
import kotlin.text.Regex;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Settings screen that also sets up the main activity's toolbar when the activity asks it to. Its
 * view fields are only valid after initializeViews has run inside onCreateView.
 */
public class SettingFragment extends Fragment implements MainActivity.CustomToolbarListener {

    /**
     * Private-account toggle; its checked-change listener sends "private_account" to the server on
     * every change, including changes made from code.
     */
    private Switch accountPrivate;
    /**
     * Null until a getSettings response parses successfully or setAccountSettings is called; the
     * notifications screen receives whatever value is here when its row is tapped.
     */
    private AccountSettings accountSettings;
    private RelativeLayout btNotifications;
    private RelativeLayout btFeedback;
    private RelativeLayout btPrivacy;
    private RelativeLayout btTerms;
    private RelativeLayout btEvents;
    private RelativeLayout btMuseum;
    private RelativeLayout btCity;
    private RelativeLayout btCampus;
    private RelativeLayout btApplications;
    private RelativeLayout btCommerces;
    private RelativeLayout btTheImaginaProject;
    private View viewSeparator;
    private Button btDeconnexion;

    /**
     * Optional observer, told once per successful settings load; stays null unless setListener is
     * called.
     */
    private OnAccountSettingsReadyListener mListener;
    /**
     * Loading overlay, removed from its parent once the first settings response arrives, whether
     * or not it parsed.
     */
    private RelativeLayout rlLoader;

    /**
     * Cached lazily by getPreferencesManagerHolder; read it through that method rather than
     * directly.
     */
    private PreferencesManagerHolder preferencesManagerHolder;
    private RelativeLayout rlLanguages;
    private Spinner spLanguages;

    private ConstraintLayout rlTimeZones;
    private Spinner spTimeZones;

    private LinearLayout containerAccountPrivate;
    private Spinner spMode;
    private View separatorDeveloper;
    private RelativeLayout developerContainer;

    private TextView btDeleteAccount;
    /**
     * Built at field initialization, so it exists before any view; its callback routes to logOut,
     * which itself returns early while the fragment is detached from an activity.
     */
    private final DeveloperSettingManager developerSettingManager = new DeveloperSettingManager(() -> {
        logOut();
        return Unit.INSTANCE;
    });

    private boolean popupCancel = false;
    private TextView btChangePassword;

    /**
     * Caches the first non-null holder. A null result is not cached, so the lookup is tried again
     * on the next call.
     */
    private synchronized PreferencesManagerHolder getPreferencesManagerHolder() {
        if (preferencesManagerHolder == null) {
            preferencesManagerHolder = PreferencesManagerHolder.getPreferencesManagerHolder(this);
        }
        return preferencesManagerHolder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public SettingFragment() {
        // Required empty public constructor
    }

    /**
     * Order matters: initializeViews fills every view field the later steps use, customPage hides
     * controls before they show, getSettings only starts an async request, and onClickListener
     * installs the listeners that the settings response later triggers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_setting, container, false);

        initializeViews(view);
        customPage();
        getSettings();
        onClickListener();

        return view;
    }

    /**
     * Clears the shared singleton's listener so a deletion finishing after this view is gone does
     * not call back into this fragment.
     */
    @Override
    public void onDestroyView() {
        DeleteAccountManager.getInstance().setOnAccountDeletedListener(null);
        super.onDestroyView();
    }

    /**
     * Looks up every view from the inflated layout; any id missing from fragment_new_setting
     * leaves its field null and fails later when that field is used.
     */
    private void initializeViews(View view){
        rlLoader = view.findViewById(R.id.rlLoader);
        accountPrivate = view.findViewById(R.id.accountPrivate);
        btNotifications = view.findViewById(R.id.notifications);
        btFeedback = view.findViewById(R.id.feedback);
        btPrivacy = view.findViewById(R.id.privacy);
        btTerms = view.findViewById(R.id.terms);
        btTheImaginaProject = view.findViewById(R.id.theImaginaProject);
        btCampus = view.findViewById(R.id.campus);
        btCommerces = view.findViewById(R.id.commerces);
        btEvents = view.findViewById(R.id.events);
        btMuseum = view.findViewById(R.id.museum);
        btApplications = view.findViewById(R.id.services);
        btCity = view.findViewById(R.id.city);
        viewSeparator = view.findViewById(R.id.viewSeparator);
        btDeconnexion = view.findViewById(R.id.btDeconnexion);
        containerAccountPrivate = view.findViewById(R.id.container_account_private);
        separatorDeveloper = view.findViewById(R.id.fragment_setting_separator_developer);
        developerContainer = view.findViewById(R.id.fragment_setting_container_developer);

        spLanguages = view.findViewById(R.id.fragment_setting_sp_languages);
        spTimeZones = view.findViewById(R.id.fragment_setting_sp_time_zone);

        rlLanguages = view.findViewById(R.id.fragment_setting_container_language);
        rlTimeZones = view.findViewById(R.id.fragment_setting_container_time_zone);
        spMode = view.findViewById(R.id.fragment_setting_sp_mode);
        btDeleteAccount = view.findViewById(R.id.fragment_setting_bt_delete_account);
        btChangePassword = view.findViewById(R.id.fragment_setting_bt_change_password);
        // Called here, after spMode has been found, because the manager needs the spinner
        // instance.
        developerSettingManager.setup(spMode);
    }

    /**
     * Installs a click handler that opens the given address in a WebViewFragment; the host
     * activity must be a MainActivity or the cast throws on tap.
     */
    private void goToPage(RelativeLayout rl, final String url){
        rl.setOnClickListener(view -> ((MainActivity)getActivity()).pushFragment(new WebViewFragment(url)));
    }

    /**
     * A null holder counts as not anonymous, so the account controls stay visible when preferences
     * are unavailable.
     */
    private boolean isAnonymous(PreferencesManagerHolder preferencesManagerHolder){
        return preferencesManagerHolder != null
                && PreferencesManagerHolder.isAnonymousUser(preferencesManagerHolder);
    }

    /**
     * A null holder counts as not a developer, so the developer section stays hidden.
     */
    private boolean isDeveloper(PreferencesManagerHolder preferencesManagerHolder){
        return preferencesManagerHolder != null
                && PreferencesManagerHolder.isDeveloper(preferencesManagerHolder);
    }

    /**
     * Installs all click handlers and reveals the developer section. The developer section is left
     * as the layout defines it unless the user is both a developer and not anonymous.
     */
    private void onClickListener() {
        if (isDeveloper(getPreferencesManagerHolder()) && !isAnonymous(getPreferencesManagerHolder())) {
            developerContainer.setVisibility(View.VISIBLE);
            separatorDeveloper.setVisibility(View.VISIBLE);
        }
        // Each information row opens a fixed web page inside the app.
        goToPage(btPrivacy, "https://imagina.io/privacy/");
        goToPage(btTerms, "https://imagina.io/terms/");
        goToPage(btTheImaginaProject, "https://imagina.io/a-propos/");
        goToPage(btEvents, "https://imagina.io/evenements/");
        goToPage(btMuseum, "https://imagina.io/parcs-loisirs-musees/");
        goToPage(btCity, "https://imagina.io/villes-territoire/");
        goToPage(btCommerces, "https://imagina.io/commerces/");
        goToPage(btCampus, "https://imagina.io/campus/");
        goToPage(btApplications, "https://imagina.io/services/");

        //On Click deconnexion
        btDeconnexion.setOnClickListener(view -> new MaterialDialog.Builder(getContext())
                .title(getContext().getResources().getString(R.string.a_log_out))
                .content(getContext().getResources().getString(R.string.want_log_out))
                .positiveText(getContext().getResources().getString(R.string.log_out))
                .negativeText(getContext().getResources().getString(R.string.cancel))
                .onPositive((dialog, which) -> logOut())
                .show());
        // Pushes a new feedback screen onto the activity's fragment stack each time it is tapped.
        btFeedback.setOnClickListener(view -> ((MainActivity)getActivity()).pushFragment(new FeedbackFragment()));

        btNotifications.setOnClickListener(view -> {
            MainActivity mainActivity = ((MainActivity)getActivity());
            SettingNotificationFragment settingNotificationFragment = new SettingNotificationFragment();
            // Passes the current accountSettings, which is still null if the settings request has
            // not yet succeeded.
            settingNotificationFragment.setAccountSettings(accountSettings);
            mainActivity.pushFragment(settingNotificationFragment);
        });

        // Maps the switch state to the strings the server expects: checked sends "1", unchecked
        // sends "0".
        accountPrivate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                changeSetting("private_account", "1");
            } else {
                changeSetting("private_account", "0");
            }
        });

        btChangePassword.setOnClickListener(view -> {
            onPasswordChangeClicked();
        });

        // The delete and change-password handlers are attached even for anonymous users, but
        // customPage has already hidden both controls in that case.
        btDeleteAccount.setOnClickListener(view -> {
            onDeleteAccountClicked();
        });
    }

    /**
     * For anonymous users it removes the logout button, its separator, the private-account row and
     * the password and delete controls. It also gives the services row a large bottom margin so
     * the list does not end flush against the hidden area. Logged-in users keep the layout
     * unchanged.
     */
    public void customPage() {
        //Supprimer le bouton de déconnexion si l'utilisateur est anonyme
        if (isAnonymous(getPreferencesManagerHolder())) {
            ((LinearLayout.LayoutParams)btApplications.getLayoutParams()).bottomMargin = (int) getResources().getDimension(R.dimen.big_margin);
            viewSeparator.setVisibility(View.GONE);
            btDeconnexion.setVisibility(View.GONE);
            containerAccountPrivate.setVisibility(View.GONE);
            btChangePassword.setVisibility(View.GONE);
            btDeleteAccount.setVisibility(View.GONE);
        }
    }

    /**
     * Sends one account setting as a mode/value pair; nothing is sent while the fragment has no
     * activity. A response with "success" equal to 1 is only logged. A missing "success" key
     * throws JSONException, which the catch prints.
     */
    public void changeSetting(String mode, String value){
        if (getActivity() != null) {
            SynchronizationWebServices.sendAccountSettings(getContext(), mode, value, new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // An empty body ends handling here without any error shown.
                        if (response.body() == null) {
                            return ;
                        }
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        Log.i("JSON", "" + jsonObject);

                        int success = jsonObject.getInt("success");
                        if (success == 1) {
                            Log.i("SettingChanged", "Success in changing setting");
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Re-sends a copy of the failed call with this same callback, so a network
                    // failure repeats the request until a response arrives.
                    call.clone().enqueue(this);
                }
            });
        }
    }

    /**
     * Sends a newly chosen language to the server, then, on success, offers to switch the app to
     * it.
     */
    private void sendLanguage(String language) {
        if(getContext() == null){ return; }
        // Skips the request when the chosen value is already the app's language. This also absorbs
        // the spinner's selection callback for the value set while loading.
        if (LocalizationHelperKt.isCurrentLanguage(getContext(),language)){ return; }

        SynchronizationWebServices.sendAccountSettingsLanguage(getContext(), language, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() == null) { return; }

                    // optInt yields 0 when "success" is absent, so a body without that key is
                    // treated as a failure rather than throwing.
                    int success = new JSONObject(response.body().string()).optInt("success");
                    if (success == 1) {
                        // The response may arrive after the fragment has left its activity; the
                        // dialog needs one, so handling stops here.
                        if (getActivity() == null){ return; }

                        // Checked again because the language may have changed between sending and
                        // the reply.
                        if (!LocalizationHelperKt.isCurrentLanguage(getActivity(),language)) {
                            LocalizationHelperKt.displayLanguageDetectedDialog(getActivity(), language);
                        }
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Time zone counterpart of sendLanguage: it skips values already current and, on a reply with
     * "success" 1, shows the time zone dialog. Errors and network failures are ignored silently.
     */
    private void sendTimezone(String timeZone) {
        if(getContext() == null){ return; }
        if (TimeZoneHelperKt.isCurrentTimeZone(getContext(),timeZone)){ return; }

        SynchronizationWebServices.sendAccountSettingsTimeZone(getContext(), timeZone, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() == null) { return; }

                    // As in sendLanguage, a missing "success" key reads as 0 and no dialog is
                    // shown.
                    int success = new JSONObject(response.body().string()).optInt("success");
                    if (success == 1) {
                        TimeZoneHelperKt.displayTimeZoneDialog(getActivity(), timeZone);
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Fetches the account settings once the fragment is attached. On a successful reply it fills
     * both spinners, notifies mListener and sets the private switch. It also configures the shared
     * DeleteAccountManager. Finally it removes the loading overlay.
     */
    public void getSettings() {
        if (getActivity() != null) {
            SynchronizationWebServices.getAccountSettings(getContext(), new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.body() == null) {
                            return ;
                        }
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // getInt throws JSONException if "success" is missing, which skips all
                        // view updates but still reaches the overlay removal below.
                        Boolean success = jsonObject.getInt("success") == 1;
                        // A success reply whose "result" is null is handled like a failure: the
                        // views keep their layout defaults.
                        if (success && !jsonObject.isNull("result")) {
                            JSONObject settingsJson = jsonObject.getJSONObject("result");

                            // Replaces any value given earlier through setAccountSettings.
                            accountSettings = new AccountSettings(settingsJson);

                            if(accountSettings.getLanguages().isEmpty()) {//● Les list "Language & Timezone" n'apparaissent pas s'il n'y a pas de valeur dans la list
                                rlLanguages.setVisibility(View.GONE);
                            } else {
                                rlLanguages.setVisibility(View.VISIBLE);
                            }
                            if (getContext() != null) {
                                // Only sets the adapter when a context exists. Without one, the
                                // setSelection calls below act on a spinner with no items.
                                spLanguages.setAdapter(new LanguageAdapter(getContext(), R.layout.spinner_meeting_request_item, accountSettings.getLanguages()));
                            }
                            // Every selected entry is applied in turn, so if several are marked
                            // selected the last one wins.
                            for (int i = 0; i < accountSettings.getLanguages().size(); i++) {
                                if (accountSettings.getLanguages().get(i).isSelected()) {//● Si aucune sélection, on set la premiere valeur de la liste.
                                    spLanguages.setSelection(i);
                                }
                            }
                            // Set after setSelection. A spinner still reports its selection
                            // through onItemSelected once it is laid out, which is why
                            // sendLanguage ignores values that are already current.
                            spLanguages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    LanguageSetting languageSetting = (LanguageSetting) adapterView.getItemAtPosition(i);
                                    sendLanguage(languageSetting.getValue());
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });

                            if(accountSettings.getTimeZones().isEmpty()) {//● Les list "Language & Timezone" n'apparaissent pas s'il n'y a pas de valeur dans la list
                                rlTimeZones.setVisibility(View.GONE);
                            } else {
                                rlTimeZones.setVisibility(View.VISIBLE);
                            }
                            if (getContext() != null) {
                                // Time zones are LanguageSetting items too, so the same adapter
                                // renders them by title.
                                spTimeZones.setAdapter(new LanguageAdapter(getContext(), R.layout.spinner_meeting_request_item, accountSettings.getTimeZones()));
                            }
                            for (int i = 0; i < accountSettings.getTimeZones().size(); i++) {
                                if (accountSettings.getTimeZones().get(i).isSelected()) {//● Si aucune sélection, on set la premiere valeur de la liste.
                                    spTimeZones.setSelection(i);
                                }
                            }
                            spTimeZones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    LanguageSetting languageSetting = (LanguageSetting) adapterView.getItemAtPosition(i);
                                    sendTimezone(languageSetting.getValue());
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });

                            // Runs before the switch and the deletion manager are set, so an
                            // observer sees the settings as soon as they are parsed.
                            if (mListener != null) {
                                mListener.onAccountSettingsReady(accountSettings);
                            }
                            // The switch listener from onClickListener is already installed. If
                            // this call changes the state, it also triggers changeSetting with the
                            // loaded value.
                            setASwitch(accountSettings.privateAccount, accountPrivate);

                            // Stores this account's password rule in the shared manager and makes
                            // this fragment the target of a successful deletion.
                            DeleteAccountManager deleteAccountManager = DeleteAccountManager.getInstance();
                            deleteAccountManager.setPasswordRequiredForDeletion(accountSettings.isPasswordRequiredForDeletion());
                            // The shared manager keeps a reference to this fragment through the
                            // listener until this fragment's view is destroyed.
                            deleteAccountManager.setOnAccountDeletedListener(SettingFragment.this::logOut);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }

                    // The parent check makes removal happen at most once, even if the overlay was
                    // already taken out.
                    if (rlLoader.getParent() != null) {
                        ((ViewGroup)rlLoader.getParent()).removeView(rlLoader);
                    }


                }

                // Same unbounded retry as in changeSetting; the overlay stays on screen until some
                // response is received.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    call.clone().enqueue(this);
                }
            });
        }
    }

    /**
     * Sets the switch from the server's string: "0" unchecks, "1" checks, and any other value
     * leaves it unchanged. A null string throws. The switch is detached while its state changes,
     * then re-added with addView, which appends it as the last child of its parent. The layout
     * must therefore keep it last, or it moves.
     */
    public void setASwitch(String privateAccount, Switch switchButton){
        ViewGroup parent = (ViewGroup) switchButton.getParent();
        parent.removeView(switchButton);
        if(privateAccount.equals("0")) {
            switchButton.setChecked(false);
        }else if(privateAccount.equals("1")){
            switchButton.setChecked(true);
        }
        // Re-attaching uses the same parent captured before removal; the switch must have a parent
        // or the cast above yields null and fails.
        parent.addView(switchButton);
    }

    /**
     * Lets a caller supply settings up front; a later successful getSettings overwrites them.
     */
    public void setAccountSettings(AccountSettings accountSettings) {
        this.accountSettings = accountSettings;
    }

    /**
     * Ends the session. It resets the stored user id, connection and developer flags, zeroes the
     * web service user id and the badge, and starts the launch screen. Then it asks the server to
     * drop this device's token, finishes the current activity, and signs out of Facebook login. It
     * does nothing once the fragment has no activity, because every later step needs it.
     */
    private void logOut(){
        if(getActivity() == null) { return; }

        // A null preferences holder skips the stored reset, but the in-memory user id and the
        // navigation below still run.
        if (getPreferencesManagerHolder() != null) {
            getPreferencesManagerHolder().getPreferencesManager().edit((editor) -> {
                editor
                        .putString("userId", "0")
                        .putBoolean("isConnected", false)
                        .putBoolean("isDeveloper", false);
                return Unit.INSTANCE;
            });

        }
        // Resets the user id used by later web service calls, so later requests do not carry the
        // old account.
        SynchronizationWebServices.setUserId(0);

        ((MainActivity)getActivity()).setBadgeNotif(0);
        // The launch screen is started before finish so the app is not left with no activity on
        // screen.
        Intent intent = new Intent(getActivity(), LaunchingActivity.class);
        startActivity(intent);

        // Uses the context while the activity still exists, before finish below.
        SynchronizationWebServices.sendDeviceTokenDelete(getContext());

        // Finishes the hosting activity; the Facebook logout below still runs because finish only
        // schedules the activity's end.
        getActivity().finish();

        // Anyway, logged out from Facebook
        LoginManager.getInstance().logOut();
    }

    /**
     * Replaces any earlier observer; pass null to stop notifications.
     */
    public void setListener(OnAccountSettingsReadyListener listener) {
        mListener = listener;
    }

    /**
     * Called by the main activity; it removes the action bar shadow and sets the settings title
     * and back icon. It does nothing when the activity has no support action bar.
     */
    @Override
    public void enableCustomToolbar(MainActivity activity) {
        if(activity.getSupportActionBar()!=null){
            activity.getSupportActionBar().setElevation(0);
            activity.getSupportActionBar().setTitle(R.string.settings_parameters);
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_toolbar);
            activity.getSupportActionBar().show();
        }
    }

    /**
     * Receives the parsed settings after each successful getSettings.
     */
    public interface OnAccountSettingsReadyListener {
        void onAccountSettingsReady(AccountSettings accountSettings);
    }

    /**
     * Every SettingFragment shares one instance. Its flag holds whatever the latest successful
     * getSettings stored, and its listener whatever a fragment set last. Before that, passwordRequiredForDeletion is false, so the
     * plain confirmation dialog is shown.
     */
    private static class DeleteAccountManager {

        /**
         * Created on the first getInstance call and kept for the life of the process.
         */
        private static DeleteAccountManager instance;
        /**
         * Defaults to false, so the plain confirmation dialog is shown until a settings load sets
         * it.
         */
        private boolean passwordRequiredForDeletion;
        /**
         * Null after onDestroyView, in which case a successful deletion is not followed by logout.
         */
        private OnAccountDeletedListener onAccountDeletedListener;

        /**
         * Lazy creation on first access; every caller in this class uses it from the main thread.
         */
        public static DeleteAccountManager getInstance() {
            if (instance == null) {
                instance = new DeleteAccountManager();
            }

            return instance;
        }

        /**
         * Set from each successful settings load.
         */
        public void setPasswordRequiredForDeletion(boolean passwordRequiredForDeletion) {
            this.passwordRequiredForDeletion = passwordRequiredForDeletion;
        }

        /**
         * Passing null clears the target; each new call replaces the previous fragment's listener.
         */
        public void setOnAccountDeletedListener(OnAccountDeletedListener onAccountDeletedListener) {
            this.onAccountDeletedListener = onAccountDeletedListener;
        }

        /**
         * Chooses between two confirmation dialogs from the stored flag. The password version
         * sends the typed password encrypted; the plain version sends no password.
         */
        public void showDeleteDialog(Context context) {
            // Password path: the delete button stays disabled until the field has text, and only a
            // non-empty password reaches deleteAccount.
            if (passwordRequiredForDeletion) {
                View contentView = getDialogContentView(context);
                EditText etCurrentPassword = contentView.findViewById(R.id.dialog_delete_account_current_password);

                AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Light_Dialog_Alert)
                        .setTitle(R.string.delete_account)
                        .setMessage(R.string.want_delete_account)
                        .setView(contentView)
                        .setPositiveButton(R.string.delete, (dialogInterface, i) -> {
                            String password = etCurrentPassword.getText().toString();
                            if (canDeleteAccount(password)) {
                                deleteAccount(context, password);
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();

                // Dialog buttons exist only after show(), so the positive button can only be
                // disabled and wired here, never before.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                attachPasswordListener(alertDialog.getButton(AlertDialog.BUTTON_POSITIVE), etCurrentPassword);
            } else {
                // Plain path: confirming sends the deletion with a null password.
                new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Light_Dialog_Alert)
                        .setTitle(R.string.delete_account)
                        .setMessage("Êtes-vous sûr de vouloir supprimer votre compte ?")
                        .setPositiveButton(R.string.delete, (dialogInterface, i) -> deleteAccount(context))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        }

        /**
         * Inflated without a parent because the dialog attaches it through setView.
         */
        private View getDialogContentView(Context context) {
            return LayoutInflater.from(context).inflate(
                    R.layout.dialog_delete_account,
                    null,
                    false
            );
        }

        /**
         * Enables the given button exactly when the field is non-empty; for example, deleting the
         * last character disables it again.
         */
        private void attachPasswordListener(Button buttonOk, EditText editText) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Recomputed on every edit, so the enabled state always follows the current
                    // length.
                    buttonOk.setEnabled(s.length() > 0);
                }
                @Override
                public void afterTextChanged(Editable s) { }
            });
        }

        /**
         * Second check behind the disabled button: a null or empty password never triggers
         * deletion.
         */
        private boolean canDeleteAccount(String password) {
            return password != null && !password.isEmpty();
        }

        private void deleteAccount(Context context) {
            deleteAccount(context, null);
        }

        /**
         * Encrypts only a real password; null passes through so the request carries no password.
         */
        private void deleteAccount(Context context, String password) {
            sendAccountDeletion(context, password != null ? AccountUtilsKt.encryptPassword(password) : null);
        }

        /**
         * Sends the deletion with the optional encrypted password and a key derived from stored
         * user data. On a reply with "success" equal to 1 it hands control to the registered
         * listener. Every other outcome shows the same error toast: a missing body, a failure
         * flag, unreadable JSON or a network failure.
         */
        private void sendAccountDeletion(Context context, String password) {
            Log.e(
                    "DeleteAccountManager",
                    "sendAccountDeletion"
            );
            // The context is captured by the callback and reused for the error toast, so a dialog
            // context stays referenced until the reply.
            SynchronizationWebServices.sendUserAccountDeletion(
                    context,
                    password,
                    generateUserKey(context),
                    new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                if (response.body() != null) {
                                    boolean isSuccess = new JSONObject(response.body().string())
                                            .optInt("success") == 1;

                                    if (isSuccess) {
                                        // On success, control passes to the listener set by the
                                        // fragment, which logs the user out.
                                        if (onAccountDeletedListener != null) {
                                            onAccountDeletedListener.onAccountDeleted();
                                        }
                                    } else {
                                        // A reply whose "success" is anything but 1 (0 when the
                                        // key is absent) lands here.
                                        Log.e("DeleteAccountManager", "Unsuccessful operation...");
                                        showErrorToast(context);
                                    }
                                } else {
                                    // An empty body is reported the same way as a failed
                                    // operation.
                                    Log.e("DeleteAccountManager", "Response is null...");
                                    showErrorToast(context);
                                }
                            } catch (IOException | JSONException e) {
                                Log.e("DeleteAccountManager", "Exception thrown...");
                                showErrorToast(context);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Log.e("DeleteAccountManager", "onFailure...");
                            showErrorToast(context);
                        }

                        // Shows the error only when the context implements ToastMessageManager;
                        // any other context gets no visible message.
                        private void showErrorToast(Context context) {
                            if (context instanceof ToastMessageManager) {
                                ToastMessage toastMessage = ToastMessage.create(
                                        context.getString(R.string.error_try_later),
                                        context.getResources().getColor(R.color.colorToastError)
                                );

                                ((ToastMessageManager) context).show(toastMessage);
                            }
                        }
                    }
            );
        }

        /**
         * Builds the account key from the "Preferences" store. The key is userId and userTitle
         * joined by a dash, then encrypted. For example, userId "42" and userTitle "Mr" give
         * "42-Mr" before encryption. Missing entries become empty strings, so both missing gives
         * just "-".
         */
        private String generateUserKey(Context context) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

            String userKey = sharedPreferences.getString("userId", "") +
                    "-" +
                    sharedPreferences.getString("userTitle", "");

            // Uses the same encryption as passwords before sending.
            return AccountUtilsKt.encryptPassword(userKey);
        }
    }

    /**
     * Registers this fragment as the deletion target before showing the dialog. Another settings
     * fragment, or an earlier onDestroyView, may have changed or cleared the shared listener.
     */
    private void onDeleteAccountClicked() {
        if (getContext() != null) {
            // Set every time, not only on settings load, so a deletion started from this screen
            // always logs out through this fragment.
            DeleteAccountManager.getInstance().setOnAccountDeletedListener(this::logOut);
            DeleteAccountManager.getInstance().showDeleteDialog(getContext());
        }
    }

    /**
     * Opens a dialog with current, new and confirm fields. OK stays disabled until all three have
     * text. A valid entry is sent to the server, and the dialog stays open until the server
     * accepts it. Nothing happens when the fragment has no context.
     */
    private void onPasswordChangeClicked() {
        if (getContext() != null) {
            View contentView = LayoutInflater.from(getContext()).inflate(
                    R.layout.dialog_change_password,
                    null,
                    false
            );

            EditText etCurrentPassword = contentView.findViewById(R.id.dialog_change_password_current_password);
            EditText etNewPassword = contentView.findViewById(R.id.dialog_change_password_new_password);
            EditText etNewPasswordConfirm = contentView.findViewById(R.id.dialog_change_password_new_password_confirm);

            // The positive button gets a null listener here; its real handler is set after show()
            // so it can keep the dialog open.
            AlertDialog alertDialog = new AlertDialog.Builder(getContext(), R.style.Base_Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(R.string.change_password)
                    .setView(contentView)
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(R.string.cancel, null)
                    .show();

            // Replacing the button's click listener directly removes the builder's automatic
            // dismiss, so invalid input or a rejected password leaves the dialog showing.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Fetch credentials
                            String currentPassword = etCurrentPassword.getText().toString();
                            String newPassword = etNewPassword.getText().toString();
                            String newPasswordConfirm = etNewPasswordConfirm.getText().toString();
                            // Only input that passes the local rules reaches the server.
                            if (canChangePassword(currentPassword, newPassword, newPasswordConfirm)) {
                                changePassword(currentPassword, newPassword, alertDialog, etCurrentPassword);
                            } else {
                                // The error is placed on the confirmation field whether the cause
                                // was a mismatch or a weak password.
                                etNewPasswordConfirm.setError(getString(R.string.password_validation_criterias));
                                System.out.println("je l'ai catch cet event");
                            }
                        }
                    });

            // Disabled at first because all three fields start empty.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

            // Decide when the OK button should be enabled
            TextWatcher updateOKButton = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The non-short-circuit & reads all three lengths every time. The result is
                    // true only when none is empty; for example, current "x", new "", confirm "y"
                    // gives false.
                    boolean passwordsAreFilled = etCurrentPassword.getText().length() > 0 &
                            etNewPassword.getText().length() > 0 &
                            etNewPasswordConfirm.getText().length() > 0;

                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(passwordsAreFilled);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };

            // Consider the OK button is enabled unless a field is empty
            etCurrentPassword.addTextChangedListener(updateOKButton);
            // One shared watcher on all three fields, so editing any of them re-evaluates the
            // button.
            etNewPassword.addTextChangedListener(updateOKButton);
            etNewPasswordConfirm.addTextChangedListener(updateOKButton);
        }
    }

    /**
     * Accepts only when all three fields are non-empty, new equals confirm, and the new password
     * matches the pattern. The pattern needs at least 8 characters, all drawn from word characters
     * and the listed symbols, with at least one uppercase letter, one lowercase letter and one
     * digit. For example, "Abcdef12" passes, "abcdef12" fails (no uppercase), "Abc12" fails (too
     * short) and "Abc def12" fails (space not allowed).
     */
    private boolean canChangePassword(String currentPassword, String newPassword, String newPasswordConfirm) {

        // The pattern is anchored at both ends, so containsMatchIn only succeeds when the whole
        // password fits it.
        Regex re = new Regex("^(?=.*[A-Z])(?=.*[a-z])(?=.*\\d)[\\w!@#$%^&*()_+\\-=\\[\\]{};':\"\\|,.<>\\/?]{8,}$");

        return !newPassword.isEmpty()
                && !currentPassword.isEmpty()
                && !newPasswordConfirm.isEmpty()
                && newPassword.equals(newPasswordConfirm)
                && re.containsMatchIn(newPassword);
    }

    /**
     * Sends both passwords encrypted. Server success dismisses the dialog, and a rejection marks
     * the current-password field as wrong. Errors show the shared error toast and leave the dialog
     * open.
     */
    private void changePassword(
            String currentPassword,
            String newPassword,
            AlertDialog alertDialog,
            EditText etCurrentPassword
    ) {
        if (getContext() != null) {
            // Sent only while the fragment has a context; otherwise the click does nothing and the
            // dialog stays open.
            SynchronizationWebServices.sendUserAccountPassword(
                    getContext(),
                    AccountUtilsKt.encryptPassword(currentPassword),
                    AccountUtilsKt.encryptPassword(newPassword),
                    new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            System.out.println(response.code());
                            try {
                                // A null or non-JSON body ends in the catch, which shows the same
                                // error toast as onFailure and leaves the dialog open.
                                JSONObject returnValues = new JSONObject(response.body().string());
                                int success = returnValues.getInt("success");
                                // Any value other than 1 is read as a wrong current password
                                // rather than a generic error.
                                if (success == 1) {
                                    // Everything went well
                                    alertDialog.dismiss();
                                } else {
                                    // getString needs the fragment to be attached when the reply
                                    // arrives.
                                    etCurrentPassword.setError(getString(R.string.password_missmatch));
                                }
                            } catch (Exception e) {
                                System.out.println("onResponse: " + e.getMessage());
                                onFailure(call, e);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Called directly by onResponse on parse errors as well as by the
                            // network layer; the toast only shows when the host context implements
                            // ToastMessageManager.
                            if (getContext() instanceof ToastMessageManager) {
                                ToastMessage toastMessage = ToastMessage.create(
                                        getString(R.string.error_try_later),
                                        getResources().getColor(R.color.colorToastError)
                                );

                                ((ToastMessageManager) getContext()).show(toastMessage);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Callback used by DeleteAccountManager after the server confirms deletion.
     */
    private interface OnAccountDeletedListener {
        void onAccountDeleted();
    }

    /**
     * Spinner adapter for plain strings: the closed spinner uses the settings item layout and the
     * drop-down list uses the meeting request item layout. Both layouts must contain
     * tvSpinnerItem.
     */
    static class EndpointModeAdapter extends ArrayAdapter<String> {
        public EndpointModeAdapter(@NonNull Context context, int resource, @NonNull List<String> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Reuses a recycled row when the spinner provides one and inflates only when it does
            // not.
            if (convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_language, parent, false);
            }

            ((TextView) convertView.findViewById(R.id.tvSpinnerItem)).setText(getItem(position));
            return convertView;
        }
        /**
         * Drop-down rows use a different layout from the closed spinner, so convertView here is
         * always a drop-down row.
         */
        @NonNull
        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_meeting_request_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tvSpinnerItem)).setText(getItem(position));
            return convertView;
        }
    }
    /**
     * Spinner adapter for LanguageSetting items that shows each item's title. It is used for both
     * the language and time zone spinners.
     */
    static class LanguageAdapter extends ArrayAdapter<LanguageSetting> {
        public LanguageAdapter(@NonNull Context context, int resource, @NonNull List<LanguageSetting> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_language, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tvSpinnerItem)).setText(getItem(position).getTitle());
            return convertView;
        }

        /**
         * Delegates to internalGetView so drop-down rows get their own layout, separate from the
         * closed view.
         */
        @NonNull
        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return internalGetView(position, convertView, parent);
        }

        /**
         * Inflates the drop-down row layout only when no recycled row is given, then writes the
         * item's title into tvSpinnerItem.
         */
        private View internalGetView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_meeting_request_item, parent, false);
            }

            ((TextView) convertView.findViewById(R.id.tvSpinnerItem)).setText(getItem(position).getTitle());
            return convertView;
        }
    }
}
