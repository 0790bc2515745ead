/*
 * Shows one place: its data comes from the offline store when a copy exists, otherwise from the
 * web service, and becomes a collapsing header (cover, image, title), a row of action buttons
 * (itinerary distance, follow, welcome form, authentication) and a list of content modules.
 * onCreate reads the place id and launch action from the arguments or saved state and registers a
 * geolocation broadcast receiver; onViewCreated binds the views, installs the listeners, starts
 * the load and applies colours. resultGetLocation is the hub: it clears the old lists, rebuilds
 * the model, toolbar and buttons, runs a pending launch action, then asks for tags. Load failures
 * replace the content with a child ErrorFragment. The toolbar's download item drives the offline
 * download, update and delete dialogs, which share a single dialogAlreadyShown flag.
 */
package imagina.imaginaconnect.controllers.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.material.appbar.AppBarLayout;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.adapter.content_type.ContentAdapter;
import imagina.imaginaconnect.controllers.database.AppDatabase;
import imagina.imaginaconnect.controllers.fragment.module.AuthenticationProcessFragment;
import imagina.imaginaconnect.controllers.offline.OfflineManager;
import imagina.imaginaconnect.models.entities.Customization;
import imagina.imaginaconnect.models.entities.LocationInterestPoint;
import imagina.imaginaconnect.models.entities.location.LocationObject;
import imagina.imaginaconnect.models.entities.Message;
import imagina.imaginaconnect.models.entities.module.module.Module;
import imagina.imaginaconnect.models.entities.ModuleMessage;
import imagina.imaginaconnect.models.entities.RegionBeacons;
import imagina.imaginaconnect.models.entities.ToastMessage;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.ClickFunctions;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.appbarlayout.BaseAppBarLayoutAnimation;
import imagina.imaginaconnect.ressources.appbarlayout.CenterViewAnimation;
import imagina.imaginaconnect.ressources.appbarlayout.CoverImageAnimation;
import imagina.imaginaconnect.ressources.appbarlayout.ResizeImageAnimation;
import imagina.imaginaconnect.ressources.appbarlayout.TextColorAnimation;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;
import imagina.imaginaconnect.ressources.classes.URLImageView;
import imagina.imaginaconnect.ressources.toast.ToastMessageManager;
import imagina.imaginaconnect.ressources.ui.ImaginaMessage;
import imagina.imaginaconnect.ressources.ui.ImaginaMessageKt;
import imagina.imaginaconnect.ressources.ui.NoResultView;
import imagina.imaginaconnect.ressources.utils.SingleOnItemClickListener;
import imagina.imaginaconnect.services.MessageReceiver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationFragment extends Fragment implements
        MainActivity.CustomToolbarListener,
        MainActivity.FragmentScrollListener,
        MainActivity.PersonalizeDesignListener,
        WelcomeFormFragment.OnWelcomeFormValidateListener,
        MessageReceiver.OnPageRefreshListener, ErrorFragment.ErrorFragmentCallback {

    protected static final String TAG = "LocationFragment";
    /**
     * Argument keys written by create and read back in onCreate; LOCATION_OBJECT_KEY is the
     * saved-state key under which the whole loaded model survives recreation of the fragment.
     */
    private static final String LOCATION_ID_ARG = "location_id";
    private static final String LAUNCH_ACTION_ARG = "launch_action";
    private static final String LOCATION_OBJECT_KEY = "LocationObject";

//region GENERAL

    private final boolean shouldFollow = false;
    /**
     * Tab index captured in onAttach; personalizeDesign recolours the activity only when this tab
     * is the selected one. It stays -1 until the fragment is attached.
     */
    private int tabPosition = -1;
    /**
     * Id of the shown place, taken from the arguments or the restored model; it is passed to every
     * web call and offline lookup here, and is returned as the page id.
     */
    private int locationId;
    private NoResultView noResultView;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private URLImageView ivCover;
    private CircleSmartImageView ivLocation;
    private TextView tvTitle;
    private ListView listViewGeneral;
    private SwipeRefreshLayout refreshGeneral;
    private RelativeLayout rlLoader;
    /**
     * Current model. It is replaced wholesale on each successful parse and, on the offline path,
     * assigned from the database executor before resultGetLocation runs on the UI thread. It is
     * written to the saved state in onSaveInstanceState.
     */
    public LocationObject location = new LocationObject();
    /**
     * Colours from the last parsed configuration; null until a first load succeeds, which is why
     * the colour helpers check it before use.
     */
    private Customization customization;
    /**
     * Backing list handed to the ContentAdapter, and read by position in the item click handler,
     * so it is cleared and refilled rather than replaced.
     */
    private final ArrayList<Module> listModules = new ArrayList<>();
    /**
     * Points whose tag lists resultGetLocationTags fills by matching pointId against the tag
     * entries; cleared at the start of every successful load.
     */
    private final ArrayList<LocationInterestPoint> listInternalPoints = new ArrayList<>();
    /**
     * Region beacons copied from the configuration on every successful load, after the previous
     * ones are cleared.
     */
    private final ArrayList<RegionBeacons> listRegions = new ArrayList<>();
    private ContentAdapter contentAdapter;
    private NestedScrollView scrollView;
    private BaseAppBarLayoutAnimation baseAnimation;
    private SingleOnItemClickListener singleOnItemClickListener;
    /**
     * Header layout that holds the action buttons, separators and update banner; most view lookups
     * after initialize go through it.
     */
    private ViewGroup headerListViewGeneral;
    /**
     * Child fragment shown by launchErrorFragment; refreshError removes it and clears this
     * reference.
     */
    private ErrorFragment errorFragment;
    /**
     * Toolbar menu item, null until createToolbar inflates the menu, which is why
     * hideOrShowBtDownload checks it for null first.
     */
    private MenuItem btDownloadLocalData;
    /**
     * Set by the offline update check; while true, the download item opens the update dialog
     * instead of the delete or download dialog.
     */
    private boolean hasUpdate = false;
    /**
     * Created with the fragment so its receiver can be registered in onCreate, before any view
     * exists.
     */
    private final GeolocationManager geolocationManager = new GeolocationManager();
    private ImaginaMessage imaginaMessage;
    private TextView previewText;
    private OfflineManager offlineManager;
    /**
     * True while one of the offline dialogs built here is open: set before show and reset by the
     * dialog's dismiss listener, so handleClickDownloadButton ignores clicks meanwhile.
     */
    private boolean dialogAlreadyShown = false;
    /**
     * Kept from onCreateView so initializeMessage can inflate the internal points header later.
     */
    private LayoutInflater inflater;
    private FrameLayout flErrorContainer;
    private OnLocationFavoriteChangeListener onLocationFavoriteChangeListener;
    /**
     * Launch action from the arguments. resultGetLocation clears it only for the welcome form and
     * offline mode cases, so LAUNCH_FOLLOW stays set and every later web request still carries the
     * follow flag and notifies the listener.
     */
    private LaunchAction launchAction;

    //endregion

    //region GO TO MAP

    private Button btGoToLocation;
    /**
     * Image variant of the itinerary button, shown in place of the distance text when geolocation
     * is off.
     */
    private URLImageView btImageGoToLocation;
    private LinearLayout containerGoToLocation;

    //endregion

    //region FOLLOW

    private ImageButton btFollowLocation;
    /**
     * Label beside the follow button, switched by setStateFollow between the follower and
     * to-follow texts together with the button's "1"/"0" tag.
     */
    private TextView textFollowLocation;
    private LinearLayout containerFollowLocation;

    //endregion

    //region WELCOME FORM

    private Button btWelcomeForm;
    /**
     * Wrapper of the welcome form button; its visibility counts when manageButtonVisibility
     * decides whether the action row is shown.
     */
    private LinearLayout containerWelcomeForm;

    //endregion

    //region AUTHENTICATION

    private Button btAuthentication;
    /**
     * Wrapper of the authentication button; unlike the other three containers, its visibility is
     * not part of the check that hides the whole action row.
     */
    private LinearLayout containerAuthentication;

    //endregion

    private ConstraintLayout containerActionButtons;

    //region INTERNAL POINTS

    private ViewGroup viewInternalPoints;
    /**
     * Message parsed by initializeMessage; its link is opened in a WebViewFragment when the
     * internal points header is tapped.
     */
    private Message messageConnectedSpace;

    //endregion

    public void setOnLocationFavoriteChangeListener(OnLocationFavoriteChangeListener onLocationFavoriteChangeListener) {
        // Listener receives the follow state change; it may stay null, and every call site checks
        // for that.
        this.onLocationFavoriteChangeListener = onLocationFavoriteChangeListener;
    }

    /**
     * Receives true or false when a follow request succeeds, and true just before a web load sent
     * under LAUNCH_FOLLOW.
     */
    interface OnLocationFavoriteChangeListener {
        void onLocationFavoriteChange(boolean isFavorite);
    }

    /**
     * Applied after a successful load in resultGetLocation; the welcome form and offline actions
     * only once. LAUNCH_FOLLOW also changes the web
     * service request and notifies the favorite listener before it is sent.
     */
    public enum LaunchAction {
        LAUNCH_WELCOME_FORM,
        LAUNCH_OFFLINE_MODE,
        LAUNCH_FOLLOW
    }

    /**
     * Selects which header container manageButtonVisibility toggles.
     */
    private enum ButtonAction {
        GO_TO_BUTTON,
        FOLLOW_BUTTON,
        WELCOME_FORM_BUTTON,
        AUTHENTICATION_BUTTON
    }

    //region GENERAL

    @SuppressWarnings("unused")
    public static LocationFragment create(int locationId) {
        // Delegates with no launch action; the stored argument is then null, so onCreate leaves
        // launchAction null.
        return create(locationId, null);
    }

    /**
     * Id and action travel in the arguments Bundle so the framework can rebuild the fragment with
     * the same values; onCreate reads them back.
     */
    public static LocationFragment create(int locationId, LaunchAction launchAction) {
        LocationFragment fragment = new LocationFragment();
        Bundle args = new Bundle();
        args.putInt(LOCATION_ID_ARG, locationId);
        args.putSerializable(LAUNCH_ACTION_ARG, launchAction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration here and removal in onDetach keep the activity's refresh listeners matched
        // to attached fragments; other hosts are skipped.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).registerOnPageRefreshListener(this);
        }
        // Captured at attach time so personalizeDesign can later compare it with the currently
        // selected tab.
        this.tabPosition = Tools.getSelectedTabPosition(getActivity());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the loaded model so onCreate can restore it and its id after recreation;
        // LocationObject has to stay Serializable for this.
        outState.putSerializable(LOCATION_OBJECT_KEY, location);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).unregisterOnPageRefreshListener(this);
        }
    }

    @Override
    public void scrollToTop() {
        // Does nothing before the views are bound; it also expands the app bar so the collapsing
        // header returns together with the scroll.
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
            if (appBarLayout != null) {
                appBarLayout.setExpanded(true, true);
            }
        }
    }

    @Override
    public boolean scrollIsOnTop() {
        // Reports the top only when the views exist, the app bar is fully expanded and the scroll
        // offset is zero.
        return scrollView != null && baseAnimation != null && baseAnimation.isExpanded() && scrollView.getScrollY() == 0;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.actionbar_location, container, false);
        // Required for onCreateOptionsMenu to be called, which re-evaluates the download item's
        // visibility.
        setHasOptionsMenu(true);
        this.inflater = inflater;
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initialize must run first because the listeners and the load use the bound views.
        // personalizeDesign acts here only if customization is already set, as when this
        // instance's view is rebuilt; resultGetLocation calls it again after each load.
        initialize(view);
        onClickListener();
        getLocation();
        personalizeDesign();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The offline manager is obtained once per fragment and used for every offline check,
        // download, update and delete below.
        offlineManager = OfflineManager.Companion.getInstance(getContext());
        // Saved state restores the model and its id, but when the arguments carry an id, the next
        // block overwrites locationId with it.
        if (savedInstanceState != null) {
            location = (LocationObject) savedInstanceState.getSerializable(LOCATION_OBJECT_KEY);
            locationId = location.id;
        }
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(LOCATION_ID_ARG)) {
                locationId = args.getInt(LOCATION_ID_ARG);
            }
            if (args.containsKey(LAUNCH_ACTION_ARG)) {
                launchAction = (LaunchAction) args.getSerializable(LAUNCH_ACTION_ARG);
            }
        }
        // Registered here and unregistered in onDestroy; registerReceiver also seeds
        // isGeolocationEnabled from the GPS provider before the first load reads it.
        geolocationManager.registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        geolocationManager.unregisterReceiver();
    }

    /**
     * Initialisation
     *
     * @param v : view location
     */
    public void initialize(View v) {

        // Copies the id into the model before any load, so code reading location.id before
        // parsing, such as setupMessage, sees the right place.
        location.id = locationId;

        // initialize
        rlLoader = v.findViewById(R.id.rlLoader);
        refreshGeneral = v.findViewById(R.id.refreshGeneral);
        // Pull-to-refresh reloads directly; the spinner is stopped at the end of resultGetLocation
        // on both success and failure.
        refreshGeneral.setOnRefreshListener(this::getLocation);
        listViewGeneral = v.findViewById(R.id.listViewGeneral);
        ivCover = v.findViewById(R.id.location_cover_image);
        ivLocation = v.findViewById(R.id.location_image);
        toolbar = v.findViewById(R.id.location_toolbar);
        tvTitle = v.findViewById(R.id.location_title);
        flErrorContainer = v.findViewById(R.id.actionbar_location_error_container);
        appBarLayout = v.findViewById(R.id.location_app_bar);
        // The base animation drives the title colour and image resize from the app bar offset; the
        // cover and centering animations are added later by setCoverImage and createToolbar and
        // are looked up by their simple class name.
        baseAnimation = new BaseAppBarLayoutAnimation(new TextColorAnimation(tvTitle), new ResizeImageAnimation(ivLocation));
        baseAnimation.insideSwipeRefreshLayout(refreshGeneral, true);
        appBarLayout.addOnOffsetChangedListener(baseAnimation);
        scrollView = v.findViewById(R.id.locationScrollView);
        noResultView = v.findViewById(R.id.fragment_location_no_result);
        // ListView shows the empty view while its adapter is null or empty, which
        // initializeModules relies on when it sets a null adapter.
        listViewGeneral.setEmptyView(noResultView);
        previewText = v.findViewById(R.id.actionbar_location_preview_text);
        imaginaMessage = v.findViewById(R.id.actionbar_location_imagina_message);

        // initialize list view general header
        headerListViewGeneral = v.findViewById(R.id.header_location);

        // action buttons
        btFollowLocation = headerListViewGeneral.findViewById(R.id.btFollowLocation);
        btGoToLocation = headerListViewGeneral.findViewById(R.id.btGoToLocation);
        btImageGoToLocation = headerListViewGeneral.findViewById(R.id.btGoToLocationImage);
        btWelcomeForm = headerListViewGeneral.findViewById(R.id.btWelcomeForm);

        //follow location
        textFollowLocation = headerListViewGeneral.findViewById(R.id.textFollowLocation);

        containerGoToLocation = headerListViewGeneral.findViewById(R.id.containerGoToLocation);
        containerWelcomeForm = headerListViewGeneral.findViewById(R.id.containerWelcomeForm);
        containerFollowLocation = headerListViewGeneral.findViewById(R.id.containerFollowLocation);
        containerActionButtons = headerListViewGeneral.findViewById(R.id.containerActionButtons);
        containerAuthentication = headerListViewGeneral.findViewById(R.id.containerAuthenticationButton);
        btAuthentication = headerListViewGeneral.findViewById(R.id.btAuthentication);
    }

    /**
     * Refresh the fragment
     */
    public void refresh() {
        // Shows the spinner before reloading; used after welcome form validation, geolocation
        // changes and offline download or delete.
        refreshGeneral.setRefreshing(true);
        getLocation();
    }

    /**
     * click listener
     */
    public void onClickListener() {
        singleOnItemClickListener = new SingleOnItemClickListener() {
            @Override
            protected void itemClicked(AdapterView<?> adapterView, View v, int position, long id) {
                if (getActivity() != null) {
                    // Writes the place's radius under "radius" in the Preferences file before the
                    // module is opened; a click can only come from a listed module, so the
                    // configuration has been loaded by then.
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("radius", location.getConfigurations().getRadius()).apply();
                    // The click position is used directly as the index into listModules.
                    Module module = listModules.get(position);
                    ClickFunctions.clickContent(module, getActivity(), LocationFragment.this, locationId);
                }
            }
        };
        listViewGeneral.setOnItemClickListener(singleOnItemClickListener);

        // follow location
        btFollowLocation.setOnClickListener(view -> {
            // Array layout consumed by followLocation: user id, place id, then "add" or "delete".
            String[] requestFollowLocation = new String[3];
            if (getActivity() != null) {
                String userId = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("userId", "");
                // The button's tag gives the current state: unfollowing asks for confirmation
                // first, following does not. In both cases setStateFollow flips the button before
                // the request, and followLocation flips it back if the request does not succeed.
                if (btFollowLocation.getTag().equals("1")) {
                    new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                            .setTitle(R.string.unfollow)
                            .setMessage(R.string.want_unfollow)
                            .setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                                setStateFollow(false);
                                requestFollowLocation[0] = userId;
                                requestFollowLocation[1] = String.valueOf(locationId);
                                requestFollowLocation[2] = "delete";
                                followLocation(requestFollowLocation);
                            })
                            .setNegativeButton(R.string.no, null)
                            .create()
                            .show();
                } else {
                    setStateFollow(true);
                    requestFollowLocation[0] = userId;
                    requestFollowLocation[1] = String.valueOf(locationId);
                    requestFollowLocation[2] = "add";
                    followLocation(requestFollowLocation);
                }
            }
        });

        // go to location
        btGoToLocation.setOnClickListener(view -> {
            // Both itinerary buttons push the same map screen for this place with the current
            // customization; other hosts ignore the click.
            if (getActivity() instanceof MainActivity) {
                MainActivity activity = (MainActivity) getActivity();
                activity.pushFragment(Tools.getCurrentContainer(activity), MapPointFragment.create(locationId, customization));
            }
        });
        btImageGoToLocation.setOnClickListener(view -> {
            if (getActivity() instanceof MainActivity) {
                MainActivity activity = (MainActivity) getActivity();
                activity.pushFragment(Tools.getCurrentContainer(activity), MapPointFragment.create(locationId, customization));
            }
        });
    }

    /**
     * Search locally if the location is available offline, otherwise call the API
     */
    public void getLocation() {
        // Offline first: with a stored copy, the read happens on the database executor, the update
        // check starts, and the parse is posted to the UI thread. Without one, the web load runs
        // only when fine location is already granted; otherwise a permission request is made and
        // onRequestPermissionsResult resumes the load.
        if (offlineManager.isLocationOffline(locationId)) {
            AppDatabase.execute(() -> {
                // location is assigned off the UI thread here; resultGetLocation then replaces it
                // again by parsing location.data.
                location = offlineManager.getLocationOffline(locationId);
                if (isAdded() && getActivity() != null) {
                    // Starts the offline update check from the executor thread, once per offline
                    // load.
                    checkLocationUpdate();
                    getActivity().runOnUiThread(() -> resultGetLocation(location.data));
                }
            });
        } else if (checkLocationPermission()) {
            getLocationWebServices(true);
        }
    }

    /**
     * The host is cast to MainActivity; with geolocationEnabled true, the coordinates come from
     * its getLocation().
     */
    private void getLocationWebServices(boolean geolocationEnabled) {
        double latitude;
        double longitude;
        MainActivity activity = (MainActivity) getActivity();
        if (geolocationEnabled) {
            latitude = activity.getLocation().getLatitude();
            longitude = activity.getLocation().getLongitude();
        } else {
            // Provide a default location (eg. Paris city center) if location is not enabled
            latitude = 48.85341;
            longitude = 2.3488;
        }
        // Under LAUNCH_FOLLOW the listener hears true before the request is sent, and the request
        // carries 1 as its extra argument; in every other case null is passed.
        if (launchAction == LaunchAction.LAUNCH_FOLLOW && this.onLocationFavoriteChangeListener != null) {
            this.onLocationFavoriteChangeListener.onLocationFavoriteChange(true);
        }
        // Get location from API
        SynchronizationWebServices.getLocation(getActivity(), locationId, latitude, longitude, launchAction == LaunchAction.LAUNCH_FOLLOW ? Integer.valueOf(1) : null,
                new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A failed status or a missing body shows the error fragment; a successful
                    // body that arrives after the fragment has left its activity is dropped.
                    if (response.isSuccessful() && response.body() != null) {
                        if (isAdded()) {
                            resultGetLocation(response.body().string());
                        }
                    } else {
                        launchErrorFragment();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    launchErrorFragment();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                launchErrorFragment();
            }
        });
    }

    /**
     * Sets one container, then derives the shared row: if go-to, follow and welcome containers are
     * all GONE, the last divider and action row are hidden. Example: only the welcome form shown
     * keeps the row visible, while only authentication shown hides it, since that container is not
     * checked.
     */
    private void manageButtonVisibility(ButtonAction buttonAction, boolean isVisible) {
        switch (buttonAction) {
            case GO_TO_BUTTON:
                containerGoToLocation.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case FOLLOW_BUTTON:
                containerFollowLocation.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case WELCOME_FORM_BUTTON:
                containerWelcomeForm.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case AUTHENTICATION_BUTTON:
                containerAuthentication.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
        }
        if (containerGoToLocation.getVisibility() == View.GONE && containerFollowLocation.getVisibility() == View.GONE && containerWelcomeForm.getVisibility() == View.GONE) {
            headerListViewGeneral.findViewById(R.id.lastDivider).setVisibility(View.GONE);
            containerActionButtons.setVisibility(View.GONE);
        } else {
            headerListViewGeneral.findViewById(R.id.lastDivider).setVisibility(View.VISIBLE);
            containerActionButtons.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebinds the click handler on each load so the pushed form gets the latest customization, and
     * shows the completion percentage in the button text.
     */
    private void showWelcomeForm(int percentage) {
        btWelcomeForm.setOnClickListener(view -> {
            if (getActivity() instanceof MainActivity) {
                MainActivity activity = (MainActivity) getActivity();
                WelcomeFormFragment fragment = WelcomeFormFragment.create(locationId, customization, LocationFragment.this);
                activity.pushFragment(Tools.getCurrentContainer(activity), fragment);
            }
        });
        btWelcomeForm.setText(getString(R.string.welcome_form_percent, percentage));
    }

    /**
     * Get the tags locally if the location is available offline, otherwise from the API
     */
    private void getLocationTags() {
        // With an offline copy, the stored data is read on the calling thread and parsed directly;
        // otherwise the tags come from the web service.
        if (offlineManager.isLocationOffline(locationId)) {
            LocationObject location = offlineManager.getLocationOffline(locationId);
            if (isAdded()) {
                resultGetLocationTags(location.data);
            }
        } else {
            SynchronizationWebServices.getLocationTags(getActivity(), locationId, new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Only the presence of a body is checked, not the status; a failure or
                        // read error leaves the interest points unchanged.
                        if (isAdded() && response.body() != null) {
                            resultGetLocationTags(response.body().string());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Launch welcome form
     */
    public void clickWelcomeForm() {
        // performClick runs the listener set by showWelcomeForm, so the form opens only after a
        // load has bound that listener; before that the click has no effect.
        if (btWelcomeForm != null) {
            btWelcomeForm.performClick();
        }
    }

    /**
     * Skips modules whose type label resolves to the undefined-type string, lends the place's
     * customization to modules without one, and keeps each module's raw JSON in data. An empty
     * result sets a null adapter so the empty view shows; when "modules" is null or missing, the
     * adapter is not touched.
     */
    private void initializeModules(JSONObject result) throws JSONException {
        if (!result.isNull("modules")) {
            JSONArray modules = result.getJSONArray("modules");
            for (int i = 0; i < modules.length(); i++) {
                JSONObject jo = modules.getJSONObject(i);
                Module module = new Module(jo);
                if (module.customization == null) {
                    module.customization = customization;
                }
                module.data = jo.toString();
                // Without a context, no module is added.
                if (getContext() != null && !Tools.getLabelTypeDetailConnect(getContext(), module.type).equals(getContext().getString(R.string.undefined_type))) {
                    listModules.add(module);
                }
            }
            contentAdapter = new ContentAdapter(getContext(), listModules);
            if (!listModules.isEmpty()) {
                listViewGeneral.setAdapter(contentAdapter);
            } else {
                listViewGeneral.setAdapter(null);
            }
        }
    }

    /**
     * Only a JSON object under "message" builds the header; a string or array there is ignored.
     * The view is added as a non-selectable ListView header, which resultGetLocation removes
     * before each rebuild.
     */
    private void initializeMessage(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("message")
                && jsonObject.get("message") instanceof JSONObject) {
            JSONObject jsonRowMessage = jsonObject.getJSONObject("message");
            messageConnectedSpace = new Message(jsonRowMessage);
            viewInternalPoints = (ViewGroup) inflater.inflate(R.layout.view_internal_points, listViewGeneral, false);
            TextView title = viewInternalPoints.findViewById(R.id.tv_title_view_internal_points);
            TextView description = viewInternalPoints.findViewById(R.id.tv_description_view_internal_points);
            title.setText(messageConnectedSpace.title);
            description.setText(messageConnectedSpace.description);
            viewInternalPoints.setOnClickListener((v) -> {
                if (getActivity() instanceof MainActivity) {
                    MainActivity activity = (MainActivity) getActivity();
                    final WebViewFragment webViewFragment = new WebViewFragment(messageConnectedSpace.link);
                    // Hides the download item before the web page is pushed over this screen.
                    btDownloadLocalData.setVisible(false);
                    activity.pushFragment(Tools.getCurrentContainer(activity), webViewFragment);
                }
            });
            listViewGeneral.addHeaderView(viewInternalPoints, null, false);
        }
    }

    /**
     * Shows the module message banner when the model carries one, otherwise closes it, so a
     * refresh that drops the message also hides the banner.
     */
    private void setupMessage() {
        ModuleMessage message = location.getMessage();
        if (message != null) {
            ImaginaMessageKt.setup(imaginaMessage, message, locationId, location.id);
            imaginaMessage.show();
        } else {
            imaginaMessage.close();
        }
    }

    /**
     * Parse the location and initialize the header, modules and message
     *
     * @param result : result from the API
     */
    private void resultGetLocation(String result) {
        try {
            JSONObject jsonResult = new JSONObject(result);
            // The query has succeeded
            if (jsonResult.optInt("success") == 1) {
                // Old lists and the message header are cleared only after success is confirmed, so
                // a failed refresh keeps the previous content.
                listInternalPoints.clear();
                listViewGeneral.removeHeaderView(viewInternalPoints);
                listModules.clear();
                listRegions.clear();

                // The payload may be wrapped in "result" or sit at the top level; both shapes are
                // then parsed the same way.
                JSONObject resultObject = jsonResult.optJSONObject("result");
                if (resultObject != null) {
                    jsonResult = resultObject;
                }

                location = LocationObject.createFromJson(jsonResult);

                // The title colour is the start colour of the title animation, so it applies while
                // the header is expanded.
                customization = location.getConfigurations().getCustomization();
                if (customization != null && customization.colorTitle != null) {
                    modifyToolbarTitleColor(Customization.parseColor(customization.colorTitle));
                }

                listRegions.addAll(location.getConfigurations().getRegionBeacons());

                // With geolocation on, the button shows a distance; otherwise it is replaced by
                // the configured icon.
                if (geolocationManager.isGeolocationEnabled()) {
                    int itineraryDistance = location.getItineraryAction().getDistance();
                    String locationDistanceText;
                    // Distances below the configured radius show the near label, forced to one
                    // line at 8sp. Example: with a radius of 100, a distance of 60 shows the near
                    // label.
                    if (itineraryDistance < location.getConfigurations().getRadius()) {
                        locationDistanceText = getResources().getString(R.string.near);
                        btGoToLocation.setLines(1);
                        btGoToLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
                    } else if (itineraryDistance < 1000) {
                        // Rounded to the nearest ten: 347 becomes 350 m.
                        locationDistanceText = (Math.round(itineraryDistance / 10.0) * 10) + " m";
                    } else {
                        // Pattern "#" formats to a whole number with half-even rounding: 2600
                        // gives "3 km", 2500 gives "2 km". Values from 995 to 999 reach the metre
                        // branch first and round to "1000 m".
                        locationDistanceText = new DecimalFormat("#").format(itineraryDistance / 1000d) + " km";
                    }
                    btGoToLocation.setText(locationDistanceText);
                    btGoToLocation.setVisibility(View.VISIBLE);
                    btImageGoToLocation.setVisibility(View.GONE);
                } else {
                    btImageGoToLocation.setImageUrl(location.getItineraryAction().getNoGeolocationIcon());
                    btGoToLocation.setVisibility(View.GONE);
                    btImageGoToLocation.setVisibility(View.VISIBLE);
                }

                // Button text and click handler are set before the visibility calls, so a shown
                // button is already usable.
                showWelcomeForm(location.getWelcomeFormAction().getPercentage());

                manageButtonVisibility(ButtonAction.WELCOME_FORM_BUTTON, location.getWelcomeFormAction().isDisplay());
                manageButtonVisibility(ButtonAction.GO_TO_BUTTON, location.getItineraryAction().isDisplay());
                manageButtonVisibility(ButtonAction.FOLLOW_BUTTON, location.getFollowAction().isDisplay());
                manageButtonVisibility(ButtonAction.AUTHENTICATION_BUTTON, location.getAuthenticationAction().isDisplay());

                // Follow state from the server overrides any optimistic state left by an earlier
                // click.
                setStateFollow(location.getFollowAction().isFollow());

                // Rebuilds the cover, image, title and menu from the new model.
                createToolbar();

                initializeModules(jsonResult);

                setupMessage();

                // In preview mode, the list gets a bottom margin equal to the preview banner's
                // measured height so it ends above the banner; measure(0, 0) uses unspecified size
                // specs.
                if (location.getConfigurations().isPreview()) {
                    previewText.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listViewGeneral.getLayoutParams();
                    previewText.measure(0, 0);
                    layoutParams.bottomMargin = previewText.getMeasuredHeight();
                } else {
                    previewText.setVisibility(View.GONE);
                    ((LinearLayout.LayoutParams) listViewGeneral.getLayoutParams()).bottomMargin = 0;
                }

                // The welcome form and offline actions are cleared once applied, so refreshes do
                // not reopen them.
                if (launchAction != null) {
                    // LAUNCH_FOLLOW falls to the default case and is handled in
                    // getLocationWebServices instead.
                    switch (launchAction) {
                        case LAUNCH_WELCOME_FORM:
                            launchAction = null;
                            clickWelcomeForm();
                            break;
                        case LAUNCH_OFFLINE_MODE:
                            launchAction = null;
                            handleClickDownloadButton();
                            break;
                        default:
                            // Do nothing
                    }
                }

                // Authentication is pushed after everything else has been built from the model.
                if (location.getConfigurations().requireAuthentication()) {
                    launchAuthenticationFragment();
                }

            } else {
                launchErrorFragment();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            launchErrorFragment();
        }

        // These steps run whatever the outcome: stop the spinner, recolour, hide the loader, then
        // fetch tags, after the interest points were cleared on success.
        refreshGeneral.setRefreshing(false);
        personalizeDesign();
        rlLoader.setVisibility(View.GONE);
        getLocationTags();
    }

    /**
     * Hides the app bar, disables pull-to-refresh and fills the error container with a new
     * ErrorFragment that calls back into dismissLoader and refreshError. commitAllowingStateLoss
     * keeps the transaction from throwing when a network callback arrives after the state was
     * saved.
     */
    private void launchErrorFragment() {
        if (isAdded()) {
            appBarLayout.setVisibility(View.GONE);
            refreshGeneral.setEnabled(false);
            flErrorContainer.setVisibility(View.VISIBLE);
            errorFragment = new ErrorFragment(LocationFragment.this);
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.actionbar_location_error_container, errorFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void dismissLoader() {
        // ErrorFragmentCallback hook that hides the loading overlay.
        rlLoader.setVisibility(View.GONE);
    }

    @Override
    public void refreshError() {
        rlLoader.setVisibility(View.VISIBLE);
        if (errorFragment != null) {
            getChildFragmentManager().beginTransaction().remove(errorFragment).commit();
            errorFragment = null;
        }
        flErrorContainer.setVisibility(View.GONE);
        appBarLayout.setVisibility(View.VISIBLE);
        refreshGeneral.setEnabled(true);
        getLocation();
    }

    /**
     * Add or delete location from user's favorite
     *
     * @param params : user id, location id and type (add or delete)
     */
    private void followLocation(final String[] params) {
        // Only params[1] and params[2] are sent. The caller already flipped the button, so its tag
        // shows the target state: "1" after an add raises followCount by one, "0" after a delete
        // lowers it. On a non-success flag, bad status, read or parse error, or failure, the tag
        // is flipped back.
        SynchronizationWebServices.sendFollow(getContext(), params[1], params[2], new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.getInt("success") == 1) {
                            if (btFollowLocation.getTag().equals("1")) {
                                location.followCount = location.followCount + 1;
                            } else {
                                location.followCount = location.followCount - 1;
                            }
                            if (onLocationFavoriteChangeListener != null) {
                                // Tells the listener the new state, true for "add" and false for
                                // "delete".
                                onLocationFavoriteChangeListener.onLocationFavoriteChange(params[2].equals("add"));
                            }
                        } else {
                            setStateFollow(!btFollowLocation.getTag().equals("1"));
                        }
                    } else {
                        setStateFollow(!btFollowLocation.getTag().equals("1"));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    setStateFollow(!btFollowLocation.getTag().equals("1"));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                setStateFollow(!btFollowLocation.getTag().equals("1"));
            }
        });
    }

    /**
     * Hides the app bar and shows the error container as the error path does, but pushes an
     * AuthenticationProcessFragment on the activity instead of adding a child fragment.
     */
    private void launchAuthenticationFragment() {
        if (isAdded()) {
            appBarLayout.setVisibility(View.GONE);
            refreshGeneral.setEnabled(false);
            flErrorContainer.setVisibility(View.VISIBLE);
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.pushFragment(AuthenticationProcessFragment.create(location.getConfigurations().getAuthenticationProcess(), locationId));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Re-evaluates the download item when the menu is created; the item itself belongs to the
        // toolbar menu built in createToolbar.
        super.onCreateOptionsMenu(menu, inflater);
        hideOrShowBtDownload();
    }

    /**
     * Parse result data and add the tags to the internal points
     *
     * @param result : result from the API
     */
    private void resultGetLocationTags(String result) {
        // Success is taken from an explicit "success" flag or, without one, from the presence of a
        // top-level "tags" key; the tags are then read from result.tags. Each entry's location_id
        // is compared as a string with each interest point's pointId, and matching values are
        // appended to that point's listTags.
        try {
            JSONObject jsonObject = new JSONObject(result);
            int success = 0;
            if (jsonObject.has("success")) {
                success = jsonObject.getInt("success");
            } else if (jsonObject.has("tags")) {
                success = 1;
            }
            if (success == 1 && !jsonObject.isNull("result")) {
                jsonObject = jsonObject.getJSONObject("result");
                if (!jsonObject.isNull("tags")) {
                    JSONArray arrayJson = jsonObject.getJSONArray("tags");
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject jo = arrayJson.getJSONObject(i);
                        for (LocationInterestPoint interestPoint : listInternalPoints) {
                            if (String.valueOf(interestPoint.pointId).equals(jo.getString("location_id"))) {
                                if (!jo.isNull("tags")) {
                                    JSONArray array = jo.getJSONArray("tags");
                                    for (int j = 0; j < array.length(); j++) {
                                        JSONObject jos = array.getJSONObject(j);
                                        interestPoint.listTags.add(jos.getString("value"));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cloud icon, meaning no offline copy is stored; set after a delete ends.
     */
    private void setDefaultBtDownloadData() {
        btDownloadLocalData.setIcon(R.drawable.cloud_download_95);
    }

    /**
     * Icon meaning an offline copy is stored; set after a download succeeds.
     */
    private void setDownloadedDataIcon() {
        btDownloadLocalData.setIcon(R.drawable.offline_data_available);
    }

    /**
     * Shows the download item only when the model's configuration enables synchronization; does
     * nothing until the menu item exists.
     */
    private void hideOrShowBtDownload() {
        if (btDownloadLocalData == null) {
            return;
        }
        btDownloadLocalData.setVisible(location != null && location.getConfigurations().isSynchronization());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (getActivity() instanceof ToastMessageManager) {
                ((ToastMessageManager) getActivity()).show(ToastMessage.create(getString(R.string.connect_added_publication)));
            }
            getLocation();
        }
    }

    @SuppressWarnings("deprecation")
    private void setStateFollow(boolean isFollow) {
        if (!isAdded()) return;
        if (isFollow) {
            Drawable drawable = getResources().getDrawable(R.drawable.pin_check);
            drawable.setTint(Color.WHITE);
            btFollowLocation.setImageDrawable(drawable);
            btFollowLocation.setTag("1");
            textFollowLocation.setText(getString(R.string.follower));
            Drawable background = getResources().getDrawable(R.drawable.round_corner_image_view).mutate().getConstantState().newDrawable();
            Tools.setTint(background, getResources().getColor(R.color.colorBlueMedium));
            btFollowLocation.setBackground(background);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.pin_add);
            drawable.setTint(getResources().getColor(R.color.colorBlueMedium));
            btFollowLocation.setImageDrawable(drawable);
            btFollowLocation.setTag("0");
            textFollowLocation.setText(getResources().getString(R.string.to_follow));
            int strokeWidth = (int) getResources().getDimension(R.dimen.meeting_button_demand_border);
            GradientDrawable background = (GradientDrawable) getResources().getDrawable(R.drawable.round_corner_image_view).mutate().getConstantState().newDrawable();
            if (customization != null && customization.colorPart != null) {
                background.setColor(Customization.parseColor(customization.colorPart));
            }
            background.setStroke(strokeWidth, getResources().getColor(R.color.colorBlueMedium));
            btFollowLocation.setBackground(background);
        }
    }

    //endregion

    //region CUSTOMIZATION & DESIGN

    /**
     * Modify toolbar background color
     *
     * @param color : color chosen
     */
    private void modifyToolbarBackground(int color) {
        // Applies the header colour to the whole app bar.
        appBarLayout.setBackgroundColor(color);
    }

    /**
     * Modify toolbar title color
     *
     * @param color : color chosen
     */
    private void modifyToolbarTitleColor(int color) {
        // Sets the start colour of the title animation, looked up by simple class name;
        // fetchCoverImage copies this start colour into the end colour when no cover can be shown,
        // so the title keeps one colour.
        TextColorAnimation textColorAnimation = (TextColorAnimation) baseAnimation.getAnimation(TextColorAnimation.class.getSimpleName());
        if (textColorAnimation != null) {
            textColorAnimation.setStartColor(color);
        }
    }

    /**
     * Colours the three separators in the header with the background colour.
     */
    private void modifyBackgroundColor(int color) {
        // View separation
        headerListViewGeneral.findViewById(R.id.firstSeparator).setBackgroundColor(color);
        headerListViewGeneral.findViewById(R.id.lastDivider).setBackgroundColor(color);
        headerListViewGeneral.findViewById(R.id.middleSeparator).setBackgroundColor(color);
    }

    /**
     * Colours the header behind the action buttons with the part colour.
     */
    private void modifyBackgroundListViewHeader(int color) {
        headerListViewGeneral.setBackgroundColor(color);
    }

    @Override
    public void personalizeDesign() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && customization != null && Tools.isCurrentTabSelected(getActivity(), tabPosition)) {
            // Personalize tabBar
            if (customization.colorTabbar != null) {
                activity.modifyTabBackground(Customization.parseColor(customization.colorTabbar));
            }
            if (customization.colorItemTabbar != null) {
                activity.modifyTabIconColor(Customization.parseColor(customization.colorItemTabbar), Customization.parseColor(customization.colorItemTabbarSelected));
            }

            // Personalize background
            if (customization.colorBackground != null) {
                modifyBackgroundColor(Customization.parseColor(customization.colorBackground));
            }

            // Personalize header
            if (customization.colorHeader != null) {
                modifyToolbarBackground(Customization.parseColor(customization.colorHeader));
            }

            // Personalize part
            if (customization.colorPart != null) {
                modifyBackgroundListViewHeader(Customization.parseColor(customization.colorPart));
            }
        }
    }

    @Override
    public void enableCustomToolbar(MainActivity activity) {
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().hide();
        }
    }

    /**
     * Set the cover image on the toolbar and launch CoverImageAnimation
     *
     * @param drawable : cover image
     */
    private void setCoverImage(Drawable drawable) {
        // Works on a mutated copy from the drawable's constant state, and ignores drawables that
        // are not bitmaps. The cover animation is created once, with the toolbar's measured
        // height, and added to baseAnimation; later loads only swap its bitmap.
        if (drawable != null) {
            Drawable myDrawable = drawable.getConstantState().newDrawable().mutate();
            if (myDrawable instanceof BitmapDrawable && getContext() != null) {
                CoverImageAnimation coverImageAnimation = (CoverImageAnimation) baseAnimation.getAnimation(CoverImageAnimation.class.getSimpleName());
                if (coverImageAnimation == null) {
                    coverImageAnimation = new CoverImageAnimation(ivCover, toolbar.getMeasuredHeight());
                    coverImageAnimation.setImage(((BitmapDrawable) myDrawable).getBitmap());
                    baseAnimation.addAnimation(coverImageAnimation);
                } else {
                    coverImageAnimation.setImage(((BitmapDrawable) myDrawable).getBitmap());
                }
            }
        }
    }

    /**
     * Fetch cover image
     *
     * @param url : cover image url
     */
    private void fetchCoverImage(final String url) {
        // Loads through Glide first. On failure, the post defers to the next main-loop turn, tries
        // a bitmap stored offline for the same url, and when none exists, the context is gone or
        // the file is missing, sets the title end colour to its start colour so the title does not
        // change colour over no cover.
        Glide.with(getContext())
                .asDrawable()
                .load(url)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        setCoverImage(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        new Handler().post(() -> {
                            try {
                                if (getContext() != null) {
                                    Bitmap bitmap = Tools.getBitmapOffline(getContext(), url);
                                    if (bitmap != null) {
                                        setCoverImage(new BitmapDrawable(getResources(), bitmap));
                                    } else {
                                        TextColorAnimation textColorAnimation = (TextColorAnimation) baseAnimation.getAnimation(TextColorAnimation.class.getSimpleName());
                                        textColorAnimation.setEndColor(textColorAnimation.getStartColor());
                                    }
                                } else {
                                    TextColorAnimation textColorAnimation = (TextColorAnimation) baseAnimation.getAnimation(TextColorAnimation.class.getSimpleName());
                                    textColorAnimation.setEndColor(textColorAnimation.getStartColor());
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                TextColorAnimation textColorAnimation = (TextColorAnimation) baseAnimation.getAnimation(TextColorAnimation.class.getSimpleName());
                                textColorAnimation.setEndColor(textColorAnimation.getStartColor());
                            }
                        });
                    }
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * Create the toolbar with the location information
     */
    private void createToolbar() {
        // Runs on every successful load. The centering animation is added only once, from the
        // toolbar's unconstrained height and the title's margins. The menu is cleared before
        // inflating so refreshes do not stack items, and btDownloadLocalData is bound again to the
        // new item; a stored offline copy switches its icon.
        fetchCoverImage(location.getConfigurations().getCover());
        ivLocation.setImageUrl(location.getConfigurations().getImage());
        tvTitle.setText(location.getConfigurations().getTitle());

        CenterViewAnimation centerViewAnimation = (CenterViewAnimation) baseAnimation.getAnimation(CenterViewAnimation.class.getSimpleName());
        if (centerViewAnimation == null) {
            toolbar.measure(0, 0);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tvTitle.getLayoutParams();
            baseAnimation.addAnimation(new CenterViewAnimation(tvTitle, -1, toolbar.getMeasuredHeight(), params.topMargin, params.bottomMargin));
        }
        toolbar.setNavigationIcon(R.drawable.back_toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_location);
        btDownloadLocalData = toolbar.getMenu().findItem(R.id.btLocationDownloadData);

        if (offlineManager.isLocationOffline(locationId)) {
            btDownloadLocalData.setIcon(R.drawable.offline_data_available);
        }

        // Every menu click is reported as handled; only the download item triggers an action.
        toolbar.setOnMenuItemClickListener((item) -> {
            if (item.getItemId() == R.id.btLocationDownloadData) {
                handleClickDownloadButton();
            }
            return true;
        });
        hideOrShowBtDownload();
    }

    //endregion

    //region UPDATE

    private void checkLocationUpdate() {
        // Called from the offline path. The listener records hasUpdate and either fills the banner
        // with the last update text and shows it, or hides it; an update error leaves the banner
        // as it is.
        OfflineManager.Companion.getInstance(getContext()).update(locationId, new OfflineManager.OnUpdateListener() {
            @Override
            public void hasAvailableUpdate(boolean hasUpdate, String lastUpdate) {
                LocationFragment.this.hasUpdate = hasUpdate;
                if (hasUpdate) {
                    ((TextView) headerListViewGeneral.findViewById(R.id.tvUpdateMessage)).setText(lastUpdate);
                    displayUpdateMessage();
                } else {
                    hideUpdateMessage();
                }
            }

            @Override
            public void onUpdateError() {
            }
        });
    }

    /**
     * Shows the banner and its separator in the part colours when set. Tapping update starts a
     * download and clears hasUpdate, so the next tap on the download item opens the delete dialog
     * while the copy exists.
     */
    private void displayUpdateMessage() {
        headerListViewGeneral.findViewById(R.id.llUpdateMessage).setVisibility(View.VISIBLE);
        headerListViewGeneral.findViewById(R.id.middleSeparator).setVisibility(View.VISIBLE);

        Button btUpdate = headerListViewGeneral.findViewById(R.id.btnUpdate);
        if (customization != null && customization.colorPart != null) {
            headerListViewGeneral.findViewById(R.id.llUpdateMessage).setBackgroundColor(Customization.parseColor(customization.colorPart));
        }
        if (customization != null && customization.colorPartTitle != null) {
            ((TextView) headerListViewGeneral.findViewById(R.id.tvUpdateMessage)).setTextColor(Customization.parseColor(customization.colorPartTitle));
        }

        btUpdate.setOnClickListener(view -> {
            update();
            hasUpdate = false;
        });
    }

    /**
     * Hides the update banner and the separator above it.
     */
    private void hideUpdateMessage() {
        headerListViewGeneral.findViewById(R.id.llUpdateMessage).setVisibility(View.GONE);
        headerListViewGeneral.findViewById(R.id.middleSeparator).setVisibility(View.GONE);
    }

    //endregion

    //region GEOLOCATION

    private boolean checkLocationPermission() {
        // Returns false and asks for fine location with request code 100 when it is missing; the
        // answer arrives in onRequestPermissionsResult, which either retries getLocation or loads
        // with the fallback coordinates.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted answer to request 100 retries with real coordinates; a denial, an empty
        // result or another request code loads from the web service with geolocation off.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLocation();
        } else {
            getLocationWebServices(false);
        }
    }

    /**
     * Track whether the device geolocation is enabled
     */
    private class GeolocationManager {

        /**
         * Seeded from the GPS provider at registration, then recomputed by updateLocation; read by
         * resultGetLocation to choose between the distance text and the icon.
         */
        private boolean isGeolocationEnabled = false;
        /**
         * Fires on PROVIDERS_CHANGED_ACTION, when location providers are switched on or off, and
         * re-evaluates the state.
         */
        private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateLocation();
            }
        };

        /**
         * Queries the settings client with an empty request; geolocation counts as enabled only
         * when both GPS and location are usable, and any failure counts as disabled. In both cases
         * the page reloads so the itinerary button matches.
         */
        private void updateLocation() {
            if (getContext() != null) {
                LocationServices.getSettingsClient(getContext())
                        .checkLocationSettings(new LocationSettingsRequest.Builder().build())
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                LocationSettingsResponse response = task.getResult();
                                LocationSettingsStates states = response.getLocationSettingsStates();
                                isGeolocationEnabled = states.isGpsUsable() && states.isLocationUsable();
                            } else {
                                isGeolocationEnabled = false;
                            }

                            refresh();
                        });
            }
        }

        /**
         * Needs the activity; the initial state comes from the GPS provider alone, before the
         * settings client is first asked.
         */
        public void registerReceiver() {
            if (getActivity() != null) {
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                isGeolocationEnabled = locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                getActivity().registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            }
        }

        /**
         * Pairs with registerReceiver; both skip silently when no activity is attached.
         */
        public void unregisterReceiver() {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(locationReceiver);
            }
        }

        public boolean isGeolocationEnabled() {
            return isGeolocationEnabled;
        }
    }

    //endregion

    //region WELCOME FORM

    @Override
    public void onWelcomeFormValidate(int percent) {
        // Updates the percentage text at once, then reloads so the rest of the header reflects the
        // validated form.
        if (btWelcomeForm != null) {
            btWelcomeForm.setText(getString(R.string.welcome_form_percent, percent));
        }
        refresh();
    }

    //endregion

    //region OFFLINE MODE

    @Override
    public void onPageRefresh() {
        // Refresh request from the message receiver; reloads through the same offline-first path.
        getLocation();
    }

    @Override
    public int getPageId() {
        // The place id serves as this page's id for the refresh listener.
        return locationId;
    }

    @Override
    public int getMinimumTimeReactualize() {
        // -1 when no model exists; otherwise the value carried by the loaded place.
        return location != null ? location.getMinimumTimeReactualize() : -1;
    }

    /**
     * Ignored while an offline dialog is open. Priority: a pending update opens the update dialog,
     * an existing offline copy opens the delete dialog, otherwise the download dialog. Example: a
     * stored copy with hasUpdate false offers deletion only.
     */
    public void handleClickDownloadButton() {
        if (dialogAlreadyShown) {
            return;
        }

        if (hasUpdate) {
            createUpdateDialog();  // Click on sync icon if update is available
        } else if (isAvailableOffline()) {
            createDeleteDialog();  // Click on sync icon if already available
        } else {
            createDownloadDialog();
        }
    }

    private boolean isAvailableOffline() {
        return offlineManager.isLocationOffline(locationId);
    }

    /**
     * Opens the progress dialog first; without a context it is null and nothing starts. Listener
     * results are posted to the UI thread, which is dropped when detached. Progress is shown as a
     * percentage: 3 of 12 gives 25.
     */
    private void download() {
        MaterialDialog dialog = createOfflineProgressDialog(R.string.downloading_in_progress);
        if (dialog != null) {
            offlineManager.download(locationId, new OfflineManager.OnDownloadListener() {
                @Override
                public void onDownloadSuccessful() {
                    safeRunOnUiThread(() -> {
                        // On success the page reloads, the icon switches to the downloaded one,
                        // and a confirmation dialog replaces the progress dialog.
                        refresh();
                        setDownloadedDataIcon();
                        dialog.dismiss();
                        new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                                .setTitle(R.string.download_completed)
                                .setMessage(R.string.place_now_offline)
                                .setPositiveButton(R.string.ok, (dialogInterface, i) -> dialogInterface.dismiss())
                                .show();
                    });
                }

                @Override
                public void onDownloadError() {
                    safeRunOnUiThread(() -> {
                        // On error the progress dialog closes and a connection problem dialog asks
                        // to try again; the icon is left as it was.
                        dialog.dismiss();
                        new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                                .setTitle(R.string.connection_problem)
                                .setMessage(R.string.try_again)
                                .setPositiveButton(R.string.ok, (dialogInterface, i) -> dialogInterface.dismiss())
                                .show();
                    });
                }

                @Override
                public void onDownloadProgress(int currentProgress, int max) {
                    safeRunOnUiThread(() -> dialog.setProgress((currentProgress * 100) / max));
                }
            });
        }
    }

    private void update() {
        // An update downloads the place again through the same path, with the same progress and
        // result dialogs.
        download();
    }

    private void delete() {
        // Same progress scheme as download; at the end the dialog closes, the icon returns to the
        // cloud one and the page reloads.
        MaterialDialog dialog = createOfflineProgressDialog(R.string.deleting_in_progress);
        if (dialog != null) {
            offlineManager.delete(locationId, new OfflineManager.OnDeleteListener() {
                @Override
                public void onDelete(int currentProgress, int max) {
                    safeRunOnUiThread(() -> dialog.setProgress((currentProgress * 100) / max));
                }

                @Override
                public void onDeleteEnd() {
                    safeRunOnUiThread(() -> {
                        dialog.dismiss();
                        setDefaultBtDownloadData();
                        refresh();
                    });
                }
            });
        }
    }

    /**
     * Non-cancellable progress dialog from 0 to 100; it sets dialogAlreadyShown, which its dismiss
     * listener clears, so download-item clicks are ignored until the work ends. Returns null
     * without a context.
     */
    private MaterialDialog createOfflineProgressDialog(@StringRes int title) {
        if (getContext() == null) {
            return null;
        }
        dialogAlreadyShown = true;
        return new MaterialDialog.Builder(getContext())
                .title(title)
                .progress(false, 100)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .dismissListener(dialog -> dialogAlreadyShown = false)
                .show();
    }

    /**
     * Offers saving the place offline; the neutral button only closes the dialog, which clears the
     * flag.
     */
    private void createDownloadDialog() {
        if (getContext() == null) {
            return;
        }
        dialogAlreadyShown = true;
        new MaterialDialog.Builder(getContext())
                .title(getResources().getString(R.string.offline))
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .positiveText(getResources().getString(R.string.save_place))
                .neutralText(getResources().getString(R.string.cancel))
                .onPositive((dialog, which) -> download())
                .dismissListener(dialog -> dialogAlreadyShown = false)
                .show();
    }

    /**
     * Offers updating or deleting the stored copy; the neutral button only closes the dialog.
     */
    private void createUpdateDialog() {
        if (getContext() == null) {
            return;
        }
        dialogAlreadyShown = true;
        new MaterialDialog.Builder(getContext())
                .title(getResources().getString(R.string.offline))
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .positiveText(getResources().getString(R.string.update_data))
                .negativeText(getResources().getString(R.string.delete_data))
                .neutralText(getResources().getString(R.string.cancel))
                .onPositive((dialog, which) -> update())
                .onNegative((dialog, which) -> delete())
                .dismissListener(dialog -> dialogAlreadyShown = false)
                .show();
    }

    /**
     * Offers deleting the stored copy; the neutral button only closes the dialog.
     */
    private void createDeleteDialog() {
        if (getContext() == null) {
            return;
        }
        dialogAlreadyShown = true;
        new MaterialDialog.Builder(getContext())
                .title(R.string.offline)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.delete_data)
                .neutralText(R.string.cancel)
                .onPositive((dialog, which) -> delete())
                .dismissListener(dialog -> dialogAlreadyShown = false)
                .show();
    }

    //endregion

    private void safeRunOnUiThread(Runnable runnable) {
        // Drops the runnable when no activity is attached, so callbacks arriving after the
        // fragment left do nothing.
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }
}
