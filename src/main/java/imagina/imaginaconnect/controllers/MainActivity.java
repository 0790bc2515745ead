/*
 * Runs the three-tab main screen and links navigation, location, beacon ranging, notifications and
 * badges. Each tab keeps its own fragment stack in navigationStack, and every NavigationManager
 * call goes to a MainNavigationManager built in onCreate. Pushes, pops, tab changes and page
 * changes then run chooseActionBar to restyle the bars and attach or detach the back callback.
 * Once location permission is granted, beacon ranging fills listBeaconsDetected per region;
 * updateLocation sends this to the server at most every 30 seconds, and while a course runs it
 * also drives course-point notifications that are written back into the stored module JSON. Views
 * exist only after initializeView runs, which happens once the localization repository has loaded,
 * so view fields stay null until then.
 */
package imagina.imaginaconnect.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.tabs.TabLayout;

import imagina.imaginaconnect.NotificationBadgeHelper;
import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.adapter.SamplePagerAdapter;
import imagina.imaginaconnect.controllers.database.AppDatabase;
import imagina.imaginaconnect.controllers.fragment.HomeFragmentV2;
import imagina.imaginaconnect.controllers.fragment.OverlayFragment;
import imagina.imaginaconnect.controllers.fragment.SettingFragment;
import imagina.imaginaconnect.controllers.fragment.SettingNotificationFragment;
import imagina.imaginaconnect.controllers.fragment.WebViewFragment;
import imagina.imaginaconnect.controllers.fragment.authentication.AnonymousAccountFragment;
import imagina.imaginaconnect.controllers.fragment.profile.ProfileFragment;
import imagina.imaginaconnect.controllers.fragment.profile.chat.ProfileChatListFragment;
import imagina.imaginaconnect.controllers.fragment.setting.DeveloperSettingManager;
import imagina.imaginaconnect.controllers.offline.ModuleManager;
import imagina.imaginaconnect.controllers.offline.OfflineMapManager;
import imagina.imaginaconnect.manager.deeplink.DeepLinkData;
import imagina.imaginaconnect.manager.location.ILocationPermissionManager;
import imagina.imaginaconnect.manager.location.LocationManager;
import imagina.imaginaconnect.manager.navigation.NavigationCallback;
import imagina.imaginaconnect.manager.navigation.NavigationManager;
import imagina.imaginaconnect.manager.navigation.NavigationStack;
import imagina.imaginaconnect.manager.navigation.NavigationTab;
import imagina.imaginaconnect.manager.navigation.impl.FragmentStack;
import imagina.imaginaconnect.manager.navigation.impl.MainNavigationManager;
import imagina.imaginaconnect.manager.permissions.NotificationPermissionManager;
import imagina.imaginaconnect.manager.preferences.PreferencesManager;
import imagina.imaginaconnect.manager.preferences.PreferencesManagerHolder;
import imagina.imaginaconnect.manager.preferences.PreferencesManagerImpl;
import imagina.imaginaconnect.models.entities.ImaginaBeacon;
import imagina.imaginaconnect.models.entities.RegionBeacons;
import imagina.imaginaconnect.models.entities.ToastMessage;
import imagina.imaginaconnect.models.entities.module.map.MapEntity;
import imagina.imaginaconnect.models.entities.module.map.MapPoint;
import imagina.imaginaconnect.models.entities.module.map.Marker;
import imagina.imaginaconnect.models.entities.module.map.Polygon;
import imagina.imaginaconnect.models.entities.module.module.Module;
import imagina.imaginaconnect.models.entities.notification_center.Notification;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.ClickFunctions;
import imagina.imaginaconnect.ressources.Config;
import imagina.imaginaconnect.ressources.ExtensionsKt;
import imagina.imaginaconnect.ressources.LocalizationHelperKt;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.classes.MainViewPager;
import imagina.imaginaconnect.ressources.localization.LocalizationActivity;
import imagina.imaginaconnect.ressources.toast.ToastMessageManager;
import imagina.imaginaconnect.ressources.toast.ToastMessageView;
import imagina.imaginaconnect.ressources.utils.beacon.BeaconBatteryTools;
import imagina.imaginaconnect.services.MessageReceiver;
import imagina.imaginaconnect.services.NotificationHelper;
import imagina.imaginaconnect.ui.location.LocationFragmentV2;
import imagina.imaginaconnect.ui.module.ModuleFragment;
import imagina.imaginaconnect.ui.notification.NotificationCenterFragment;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import okhttp3.ResponseBody;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also acts as the holder of the preferences manager and as the toast host for the pages it
 * contains.
 */
public class MainActivity extends LocalizationActivity implements BeaconConsumer, OverlayFragment.OnOverlayStateChangedListener, ToastMessageManager, PreferencesManagerHolder, NavigationManager {
    public static final boolean DEBUG_BEACON = false;
    /**
     * Intent extra key for a parcelable DeepLinkData; read in onCreate and handed on to
     * LaunchingActivity when the deep link logs the user out.
     */
    public static final String DEEP_LINK_DATA_EXTRA = "deep_link_data";

    private static final String TAG = "MainActivity!";
    private static final String TAG_ACTION_BAR = "ActionBar";
    /**
     * Compared in updateLocation with nbSendUpdateLocation, which counts server responses that had
     * a body; once the count goes past this value, no further location requests are started.
     */
    private static final int MAX_SEND_UPDATE_LOCATION = 15;
    /**
     * Delay in milliseconds (60 s) between the end of one BLE scan task and the start of the next,
     * used by the executor set up in onCreate.
     */
    private static final long SCAN_DELAY = 60000L;
    /**
     * Set in onCreate and cleared only by a logout deep link; being static, it outlives the
     * activity object.
     */
    private static boolean isLaunched = false;
    /**
     * Weak, so a destroyed screen can still be garbage collected; onDestroy clears it only while
     * it still points at that screen.
     */
    private static WeakReference<MainActivity> runningInstance = new WeakReference<>(null);
    private final MessageReceiver messageReceiver = new MessageReceiver();
    /**
     * Maps a region's unique id to a JSONArray of the beacons last ranged in it, each with uuid,
     * major, minor and proximity; every ranging pass replaces that region's array, and
     * updateLocation flattens all of them.
     */
    private final JSONObject listBeaconsDetected = new JSONObject();
    /**
     * One fragment stack per NavigationTab, with the root page at index 0 and the visible page on
     * top; it is shared with MainNavigationManager and SamplePagerAdapter.
     */
    private final NavigationStack navigationStack = new FragmentStack();
    /**
     * Module id of the running course, set by startCourse and used to look up and mark course
     * points.
     */
    public int courseId = 0;
    private int currentCourseLocationId = 0;
    private TextView messageBadge;
    private TextView badge_notif;
    protected TabLayout tabLayout;
    private BeaconManager beaconManager;
    /**
     * Tab icons, and textResId below for labels, indexed by tab position 0 to 2; initializeView
     * and setDefaultTabIcon index them by tab position, so the tab count must not exceed three.
     */
    private final int[] imageResId = {
            R.drawable.ic_menu_connect,
            R.drawable.ic_menu_notifications,
            R.drawable.ic_menu_account,
    };

    private final int[] textResId = {
            R.string.places,
            R.string.notifications,
            R.string.my_account,
    };
    private DeepLinkData deepLinkData;
    private MenuItem btSettingsNotif;
    private MenuItem btAddConversation;
    private final BeaconBatteryTools beaconBatteryTools = new BeaconBatteryTools(this);
    /**
     * Single thread that runs the repeating BLE scan; onDestroy shuts it down, and so does the
     * task itself once scanning is forced to stop.
     */
    private final ScheduledExecutorService executors = Executors.newSingleThreadScheduledExecutor();
    protected MainViewPager pager;
    private boolean isSaveStateCalled = false;
    /**
     * True from an onCreate with saved state until the end of initializeView, which then restyles
     * the bars for the restored top page.
     */
    private boolean isRestoringState = false;
    private NotificationBadgeHelper badgeHelper;
    /**
     * Receives ON_NOTIFICATION_RECEIVED broadcasts and passes the intent to
     * onNotificationReceived.
     */
    private final BroadcastReceiver mNotificationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.onNotificationReceived(intent);
        }
    };

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * The fragment currently shown in the overlay frame, or null; set when an overlay is launched
     * or found again among restored fragments.
     */
    private OverlayFragment overlayFragment = null;

    private final ILocationPermissionManager<FragmentActivity> locationPermissionManager = ILocationPermissionManager.Factory.INSTANCE.createForActivity();
    private final NotificationPermissionManager notificationPermissionManager = NotificationPermissionManager.createCompat();

    /**
     * Acts only on a clicked push, where notif_push equals click. It selects the Profile tab when
     * isProfile is true and Notifications otherwise, then opens the item only when it has a type
     * and a positive id. A missing item_id reads as 0, so such a push only switches tabs.
     */
    private void onNotificationReceived(Intent intent) {
        Bundle extras = intent.getExtras();

        if (extras != null) {
            String notifPush = extras.getString("notif_push", "");
            boolean isProfile = extras.getBoolean("isProfile", false);
            String itemType = extras.getString("item_type");
            int itemId = extras.getInt("item_id");
            int locationId = extras.getInt("location_id");
            String itemTypeAdditional = extras.getString("item_type_additional");

            Log.w("testJordan8", "oui2");

            // content is only loaded when the notification was clicked
            if (!notifPush.equals("click")) {
                return;
            }

            Log.w("testJordan8", "oui3");

            selectTab(isProfile ? 2 : 1);

            Log.w("testJordan8", itemType + " " + itemId);
            if (itemType != null && itemId > 0) {
                Log.w("testJordan8", "oui4");

                ClickFunctions.loadContent(this, itemType, itemId, locationId, itemTypeAdditional);
            }
        }
    }

    private final LocationManager locationManager = new LocationManager(locationPermissionManager);

    /**
     * One-shot callback for getLastLocation; the location callback in onCreate calls onSuccess
     * with the next fix and then drops it.
     */
    public interface CurrentLocationCallback {
        void onSuccess(Location currentLocation);

        void onFailure(Location cachedLocation);
    }

    /**
     * Pending one-shot callback. A second getLastLocation before a fix arrives replaces the first
     * callback, so the first is never called.
     */
    private CurrentLocationCallback currentLocationCallback = null;

    /**
     * True on API 33 and above, where OnBackInvokedDispatcher exists; the back callback is created
     * and registered only there.
     */
    private static boolean isAtLeastTiramisu() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    private final OnBackInvokedCallbackWrapper onBackInvokedCallbackWrapper = new OnBackInvokedCallbackWrapper();

    /**
     * Pairs the back callback with a flag recording whether it is registered, so callers can avoid
     * registering it twice. The callback is null below API 33, where the register and unregister
     * helpers do nothing.
     */
    private class OnBackInvokedCallbackWrapper {
        private final OnBackInvokedCallback onBackInvokedCallback = MainActivity.isAtLeastTiramisu()
                ? new OnBackInvokedCallbackImpl() : null;

        public OnBackInvokedCallback getOnBackInvokedCallback() {
            return onBackInvokedCallback;
        }

        public boolean isAttached() {
            return isAttached;
        }

        public void setAttached(boolean attached) {
            isAttached = attached;
        }

        private boolean isAttached = false;
    }

    /**
     * Implemented by tab pages that react when their tab is tapped again: onTabReselected pops the
     * page when scrollIsOnTop is true and otherwise calls scrollToTop.
     */
    public interface FragmentScrollListener {
        boolean scrollIsOnTop();
        void scrollToTop();
    }

    /**
     * Implemented by pages that build their own toolbar; chooseActionBar hides the action bar's
     * custom view and calls enableCustomToolbar instead of setting a title.
     */
    public interface CustomToolbarListener {
        void enableCustomToolbar(MainActivity activity);
    }

    /**
     * Implemented by pages that restyle the tab bar and toolbar themselves; for any other page,
     * chooseActionBar restores the default design.
     */
    public interface PersonalizeDesignListener {
        void personalizeDesign();
    }

    /**
     * Receives every ranging result before the activity filters it by region.
     */
    public interface LocationDelegate {
        void didRangeBeacon(Collection<Beacon> beacons, Region region);
    }

    public MainActivity() {
        super(R.layout.activity_main);
    }

    public void setCurrentCourseLocationId(int currentCourseLocationId) {
        this.currentCourseLocationId = currentCourseLocationId;
    }

    public static boolean isLaunched() {
        return isLaunched;
    }

    /**
     * The main screen created last in this process, or null once it is destroyed.
     */
    public static MainActivity getRunningInstance() {
        return runningInstance.get();
    }

    /**
     * Posting the call puts it on the view's UI-thread queue behind work already queued there, so
     * this can be called from any thread; a null view does nothing.
     */
    public static void hideKeyBoardMethod(final Context con, final View v) {
        if (v != null) {
            try {
                v.post(() ->
                        ((InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0)
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tags of pages pushed onto the three tab stacks; initializeFragmentStack uses them to put
     * restored pages back on the stack that NavigationTab.fromString returns for the tag.
     */
    private boolean isValidTag(String tag) {
        if (tag == null) {
            return false;
        }

        return tag.equals("CONNECT") ||
               tag.equals("ACCOUNT") ||
               tag.equals("NOTIFICATIONS");
    }

    private PreferencesManagerImpl preferencesManagerImpl;

    @Override
    public PreferencesManager getPreferencesManager() {
        return preferencesManagerImpl;
    }

    public void registerOnPageRefreshListener(final MessageReceiver.OnPageRefreshListener onPageRefreshListener) {
        messageReceiver.addOnPageRefreshListener(onPageRefreshListener);
    }

    public void unregisterOnPageRefreshListener(final MessageReceiver.OnPageRefreshListener onPageRefreshListener) {
        messageReceiver.removeOnPageRefreshListener(onPageRefreshListener);
    }

    /**
     * While the Home tab shows a WebViewFragment or a web ModuleFragment on top, the non-localized
     * resources are returned, so web content runs without the app's locale override. tabLayout is
     * null until initializeView runs, which keeps earlier calls on the localized path.
     */
    @Override
    public Resources getResources() {
        if (tabLayout != null && tabLayout.getSelectedTabPosition() == 0) {
            Fragment currentFragment = navigationStack.getFragment(getSelectedNavigationTab());

            boolean isModuleWeb = currentFragment instanceof ModuleFragment && ((ModuleFragment) currentFragment).isWebModule();
            if (currentFragment instanceof WebViewFragment || isModuleWeb) {
                return MainActivity.this.getNonLocalizedResources();
            }
        }

        return super.getResources();
    }

    /**
     * Reads the flag that is set once the databases folder has been deleted.
     */
    private boolean isDatabaseDataCleared() {
        SharedPreferences preferences = getSharedPreferences("Preferences", MODE_PRIVATE);
        return preferences.getBoolean("database_data_already_cleared_2", false);
    }

    /**
     * Deletes the app's databases directory once per install; the directory is located as a
     * sibling of the cache dir under the app data dir. The flag is written whatever deleteDir
     * returns, but only when the folder existed, so a missing folder means the same check runs
     * again on the next launch.
     */
    private void clearDatabaseData() {
        if(isDatabaseDataCleared()) {
            return;
        }

        File dataDir = getCacheDir().getParentFile();
        if(dataDir == null) {
            return;
        }

        String dbPath = dataDir.getAbsolutePath()+"/databases";
        File dbFolder = new File(dbPath);

        if (!dbFolder.exists() || !dbFolder.isDirectory()) {
            return;
        }

        deleteDir(dbFolder);
        getSharedPreferences("Preferences", MODE_PRIVATE).edit().putBoolean("database_data_already_cleared_2", true).apply();
    }

    /**
     * Deletes depth first: children go first because a directory must be empty before it can be
     * deleted, and the first child that fails stops the walk with false. A plain file is deleted
     * directly, and null gives false.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if(children != null) {
                for (String child : children) {
                    boolean success = deleteDir(new File(dir, child));
                    if (!success) {
                        return false;
                    }
                }
            }
        }

        return dir != null && dir.delete();
    }

    /**
     * After a restore, the FragmentManager has recreated the pages but navigationStack is empty,
     * so each page is put back on its tab. Pages with a tab tag are appended in the order
     * getFragments lists them. The known root page types are inserted at index 0, so they end up
     * at the bottom whatever their place in that list.
     */
    private void initializeFragmentStack() {
        final List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            String fragmentTag = fragment.getTag();

            if (isValidTag(fragmentTag)) {
                navigationStack.get(NavigationTab.fromString(fragmentTag)).add(fragment);
                continue;
            }

            if (fragment instanceof HomeFragmentV2) {
                navigationStack.get(NavigationTab.Home).add(0, fragment);
                continue;
            }

            if (fragment instanceof NotificationCenterFragment) {
                navigationStack.get(NavigationTab.Notifications).add(0, fragment);
                continue;
            }

            if (fragment instanceof ProfileFragment) {
                navigationStack.get(NavigationTab.Profile).add(0, fragment);
                continue;
            }

            if (fragment instanceof AnonymousAccountFragment) {
                navigationStack.get(NavigationTab.Profile).add(0, fragment);
                continue;
            }

            // Pages tagged ANONYMOUS_AUTHENTICATION are appended to the Profile stack, above its
            // root.
            if (fragment.getTag() != null && fragment.getTag().equals("ANONYMOUS_AUTHENTICATION")) {
                navigationStack.get(NavigationTab.Profile).add(fragment);
                continue;
            }

            if (fragment instanceof OverlayFragment) {
                overlayFragment = (OverlayFragment) fragment;
            }
        }

        // A restored overlay needs its frame made visible again, just as launchOverlayFragment
        // does.
        if(overlayFragment != null) {
            findViewById(R.id.overlayFrame).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every NavigationManager method here delegates to navigationManager, which stays null until
     * onCreate creates it.
     */
    @Override
    public void pushFragment(Fragment fragment, NavigationTab navigationTab, int enterAnimation, int exitAnimation, String tag) {
        navigationManager.pushFragment(fragment, navigationTab, enterAnimation, exitAnimation, tag);
    }

    @Override
    public void pushFragment(Fragment fragment) {
        navigationManager.pushFragment(fragment);
    }

    @Override
    public void pushFragment(Fragment fragment, NavigationTab navigationTab) {
        navigationManager.pushFragment(fragment, navigationTab);
    }

    @Override
    public void removeFragment(Fragment fragment) {
        navigationManager.removeFragment(fragment);
    }

    @Override
    public void removeFragment() {
        navigationManager.removeFragment();
    }

    /**
     * Pushes the fragment on the tab whose container id is given.
     */
    public void pushFragment(int containerId, Fragment fragment) {
        // Any other container id, including the Home container, falls back to Home; the push uses
        // no animations and no tag.
        NavigationTab navigationTab = NavigationTab.Home;
        if (containerId == R.id.container_notifications) {
            navigationTab = NavigationTab.Notifications;
        } else if (containerId == R.id.container_account) {
            navigationTab = NavigationTab.Profile;
        }
        pushFragment(fragment, navigationTab, 0, 0, null);
    }

    public void popFragment() {
        removeFragment(null);
    }

    /**
     * Asks the page now on top of the selected tab to load its data again.
     */
    public void setWaitingSynchronizationData() {
        Fragment fragment = getFragment(getSelectedNavigationTab());
        if (fragment instanceof MessageReceiver.OnPageRefreshListener) {
            ((MessageReceiver.OnPageRefreshListener) fragment).onPageRefresh();
        }
    }

    @Override
    public Fragment getFragment(NavigationTab navigationTab) {
        return navigationManager.getFragment(navigationTab);
    }

    @Override
    public Stack<Fragment> getNavigationStack(NavigationTab navigationTab) {
        return navigationManager.getNavigationStack(navigationTab);
    }

    @Override
    public NavigationTab getSelectedNavigationTab() {
        return navigationManager.getSelectedNavigationTab();
    }

    @Override
    public void onNavigationTabSelected(NavigationTab navigationTab) {
        navigationManager.onNavigationTabSelected(navigationTab);
    }

    @Override
    public void addNavigationCallback(NavigationCallback navigationCallback) {
        navigationManager.addNavigationCallback(navigationCallback);
    }

    @Override
    public void removeNavigationCallback(NavigationCallback navigationCallback) {
        navigationManager.removeNavigationCallback(navigationCallback);
    }


    /**
     * Replaces whatever is in the overlay frame and subscribes this activity, so the frame's
     * layout follows the overlay's expanded state. commit() throws if this is called after the
     * state has been saved.
     */
    public <T extends OverlayFragment> void launchOverlayFragment(T overlayFragment) {
        this.overlayFragment = overlayFragment;

        overlayFragment.addOnOverlayStateChangedListener(this);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.overlayFrame, overlayFragment)
                .commit();

        findViewById(R.id.overlayFrame).setVisibility(View.VISIBLE);
    }

    /**
     * Uses commitAllowingStateLoss so it can run after the state has been saved; the frame is
     * hidden and the field cleared even when no overlay was set.
     */
    public void removeOverlayFragment() {
        if(overlayFragment != null) {
            overlayFragment.removeOnOverlayStateChangedListener(this);

            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(overlayFragment)
                    .commitAllowingStateLoss();
        }

        findViewById(R.id.overlayFrame).setVisibility(View.GONE);
        overlayFragment = null;
    }

    /**
     * EXPANDED lets the frame reach over the tab bar; every other state keeps the frame above the
     * bar.
     */
    @Override
    public void onOverlayStateChanged(OverlayFragment.OnOverlayStateChangedListener.State newState) {
        if(newState == OverlayFragment.OnOverlayStateChangedListener.State.EXPANDED) {
            maximizeOverlay();
        } else {
            minimizeOverlay();
        }
    }

    /**
     * Without the ABOVE rule, the frame may extend down over activity_main_container_tab.
     */
    private void maximizeOverlay() {
        RelativeLayout.LayoutParams overlayFrameParams = (RelativeLayout.LayoutParams) findViewById(R.id.overlayFrame).getLayoutParams();
        overlayFrameParams.removeRule(RelativeLayout.ABOVE);
    }

    /**
     * Anchors the frame's bottom to the top of the tab bar, so the tabs stay reachable under a
     * collapsed overlay.
     */
    private void minimizeOverlay() {
        RelativeLayout.LayoutParams overlayFrameParams = (RelativeLayout.LayoutParams) findViewById(R.id.overlayFrame).getLayoutParams();
        overlayFrameParams.addRule(RelativeLayout.ABOVE, R.id.activity_main_container_tab);
    }

    /**
     * setIntent makes later getIntent calls see this newest intent, including the
     * INTENT_EXTRA_NOTIFICATION check in onResume.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Keeps the menu items so the two visibility helpers can update them later; both helpers do
     * nothing until this has run.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        btSettingsNotif = menu.findItem(R.id.btSettingsNotif);
        btAddConversation = menu.findItem(R.id.btAddConversation);
        hideorShowButtonSettingsNotif();
        hideOrShowButtonAddConversation();
        return true;
    }

    /**
     * Views are built only after LocalizationActivity reports that its repository is loaded.
     */
    @Override
    protected void onLocalizationRepositoryLoaded() {
        initializeView();
    }

    /**
     * The preferences manager, Fresco, the permission and location callbacks and navigationManager
     * are all set up before super.onCreate, so they already exist when the superclass's creation
     * runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferencesManagerImpl = PreferencesManagerImpl.instantiate(this);
        notificationPermissionManager.init(this);
        Fresco.initialize(this);
        badgeHelper = new NotificationBadgeHelper(this);
        badgeHelper.removeBadgeShortcut();
        locationPermissionManager.registerForActivityResult(this);
        // When permission is granted, the beacon service gets a parser for the given layout and is
        // bound, which later leads to onBeaconServiceConnect. beaconManager stays null while
        // permission is missing, so startBeacons and stopBeacons do nothing until then.
        locationPermissionManager.setCallback(locationPermissionResult -> {
            if (locationPermissionResult instanceof ILocationPermissionManager.LocationPermissionResult.Granted) {
                beaconManager = BeaconManager.getInstanceForApplication(this);
                beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
                beaconManager.bind(this);

                locationManager.onPermissionGranted();
            } else {
                locationManager.onPermissionDenied();
            }

            return Unit.INSTANCE;
        });
        // Each new fix first completes the pending getLastLocation callback, once, and then
        // reaches every OnLocationUpdateListener.
        locationManager.setCallback(location -> {
            if (currentLocationCallback != null) {
                currentLocationCallback.onSuccess(location);
                currentLocationCallback = null;
            }
            dispatchOnLocationUpdate(location);

            return Unit.INSTANCE;
        });

        navigationManager = new MainNavigationManager(getSupportFragmentManager(), navigationStack);
        // A push always shows the Up button, restyles the bars and registers the back callback if
        // it is not yet attached. After a pop, the bars are restyled only if the tab still has
        // pages. The back callback is dropped once the selected tab is back at its root, so it
        // stops intercepting back.
        navigationManager.addNavigationCallback(new NavigationCallback() {
            @Override
            public void onFragmentAdded(NavigationTab navigationTab) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                chooseActionBar();
                if (!onBackInvokedCallbackWrapper.isAttached()) {
                    registerOnBackInvokedCallback();
                }
            }

            @Override
            public void onFragmentRemoved(NavigationTab navigationTab) {
                if (navigationStack.size(navigationTab) != 0) {
                    chooseActionBar();
                }

                if (navigationStack.size(getSelectedNavigationTab()) == 1) {
                    unregisterOnBackInvokedCallback();
                }
            }
        });

        if (getIntent() != null && getIntent().hasExtra(DEEP_LINK_DATA_EXTRA)) {
            deepLinkData = getIntent().getParcelableExtra(DEEP_LINK_DATA_EXTRA);
        }


        super.onCreate(savedInstanceState);
        clearDatabaseData();

        // When BLE is available, a scan starts at once and again SCAN_DELAY after each run ends;
        // once getForceStopScanning is true, the task shuts down its own executor instead of
        // scanning.
        if(beaconBatteryTools.isBleAvailable()) {
            executors.scheduleWithFixedDelay(() -> {
                if(!beaconBatteryTools.getForceStopScanning()) {
                    beaconBatteryTools.startLeScan();
                } else {
                    executors.shutdownNow();
                }
            }, 0, SCAN_DELAY, TimeUnit.MILLISECONDS);
        }

        // A non-null bundle means the FragmentManager recreated the pages, so the tab stacks are
        // rebuilt from them before the views are set up.
        if (savedInstanceState != null) {
            isRestoringState = true;
            initializeFragmentStack();
            printFragmentList();
        }

        // The web service base URL follows the developer-mode setting.
        SynchronizationWebServices.changeBaseURL(MainActivity.this,
                DeveloperSettingManager.getDeveloperMode(MainActivity.this)
        );

        SharedPreferences preferences = getSharedPreferences("Preferences", MODE_PRIVATE);
        // userId is stored as a string and a missing key gives 0; a stored value that is not an
        // integer makes parseInt throw.
        int userId = Integer.parseInt(preferences.getString("userId", "0"));
        SynchronizationWebServices.setUserId(userId);
        // Both statics are set only once the activity is created; other code reaches this screen
        // through getRunningInstance.
        isLaunched = true;
        runningInstance = new WeakReference<>(this);

        //register broadcast receivers
        registerReceiver(messageReceiver, new IntentFilter("action"), Context.RECEIVER_NOT_EXPORTED);
        // The three receivers are registered as not exported, so other apps cannot send to them;
        // onDestroy unregisters all three.
        registerReceiver(mNotificationBroadcastReceiver, new IntentFilter("ON_NOTIFICATION_RECEIVED"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(mMessageReceiver, new IntentFilter("update_notif"), Context.RECEIVER_NOT_EXPORTED);

        locationManager.start(this, true);
    }

    /**
     * Hides the notification settings item whenever the menu exists; nothing in this activity
     * makes it visible.
     */
    public void hideorShowButtonSettingsNotif() {
        if(btSettingsNotif != null) {
            btSettingsNotif.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                removeFragment();
                return true;
            case R.id.btSettings:
                // Settings pages are pushed only when the selected tab is at its root, so repeated
                // taps do not stack settings pages.
                if (navigationStack.size(getSelectedNavigationTab()) == 1) {
                    pushFragment(new SettingFragment());
                }
                return true;

            case R.id.btSettingsNotif:
                if(navigationStack.size(getSelectedNavigationTab()) == 1) {
                    SettingFragment fragment = new SettingFragment();
                    // The SettingFragment gets a listener that pushes the notification settings
                    // page, filled with the account settings the listener receives.
                    fragment.setListener(accountSettings -> {
                        SettingNotificationFragment notifSettingsFragment = new SettingNotificationFragment();
                        notifSettingsFragment.setAccountSettings(accountSettings);
                        pushFragment(notifSettingsFragment);
                    });
                    pushFragment(fragment);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * As long as the current intent carries the notification flag, every resume selects the
     * Notifications tab; tabLayout must already be built by then.
     */
    @Override
    public void onResume() {
        isSaveStateCalled = false;
        super.onResume();

        locationManager.start(this, false);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            boolean fromNotification = extras.getBoolean("INTENT_EXTRA_NOTIFICATION");
            if (fromNotification) {
                tabLayout.getTabAt(1).select();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationManager.stop();
    }

    /**
     * At a tab's root, back closes the activity; otherwise it pops that tab's top page.
     */
    @Override
    public void onBackPressed() {
        if (navigationStack.size(getSelectedNavigationTab()) == 1) {
            finish();
        } else {
            navigationManager.removeFragment();
        }
    }

    /**
     * Counts location responses that had a body; compared with MAX_SEND_UPDATE_LOCATION before
     * each send.
     */
    private int nbSendUpdateLocation = 0;
    /**
     * Keeps at most one location request in flight; both response callbacks release it.
     */
    private final AtomicBoolean updateLocationLock = new AtomicBoolean(false);

    /**
     * Notified in dispatchOnLocationUpdate; addOnLocationUpdateListener keeps out duplicates.
     */
    private final List<OnLocationUpdateListener> onLocationUpdateListeners = new ArrayList<>();

    /**
     * Sends the current location together with every beacon last ranged, throttled by the
     * timerLocations preference: the call is dropped unless more than 30 s have passed since the
     * last send. The timestamp is written before the request goes out, so further calls inside
     * that window are also dropped.
     */
    public void updateLocation() {
        if (getLocation() == null) {
            return;
        }

        final SharedPreferences sharedPreferenceUpdate = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferenceUpdate.edit();
        final long mActualTime = new Date().getTime();
        final long mTimerLocations = sharedPreferenceUpdate.getLong("timerLocations", 0);
        // Example: a timerLocations value 12 000 ms old gives 12 s, which is at most 30, so
        // nothing is sent. After initializeView stores now minus 295 000 ms, the gap is 295 s and
        // the first call sends.
        final long mDifference = TimeUnit.MILLISECONDS.toSeconds(mActualTime - mTimerLocations);

        // On vérifie pour ne pas faire trop d'appels
        if (mDifference <= 30) {
            return;
        }

        //do our update
        editor.putLong("timerLocations", mActualTime);
        editor.apply();

        JSONArray mListBeacons = new JSONArray();
        // A region that has not been ranged yet has no key, so getJSONArray throws and that region
        // is skipped.
        for (int i = 0; i < Config.listRegions.size(); i++) {
            try {
                JSONArray regionBeacons = listBeaconsDetected.getJSONArray(Config.listRegions.get(i).value);

                for (int j = 0; j < regionBeacons.length(); j++) {
                    mListBeacons.put(regionBeacons.getJSONObject(j));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // compareAndSet lets only one caller start a request while another is pending.
        if (updateLocationLock.compareAndSet(false, true) && nbSendUpdateLocation <= MAX_SEND_UPDATE_LOCATION) {
            SynchronizationWebServices.sendUpdateLocation(this, getLocation(), mListBeacons.toString(), new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.body() != null) {
                            JSONObject jsonObject = new JSONObject(response.body().string());

                            nbSendUpdateLocation++;
                            int success = jsonObject.getInt("success");
                            Log.e("Morgan", "Nouvelle position envoyée au serveur");
                            // A reply whose success is not 1 restores the previous timestamp, so
                            // the next call is not held back by the 30 s window.
                            if (success != 1) {
                                editor.putLong("timerLocations", mTimerLocations);
                                editor.apply();
                            }
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }

                    updateLocationLock.set(false);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    updateLocationLock.set(false);
                }
            });
        }
    }

    public void getLastLocation(CurrentLocationCallback callback) {
        currentLocationCallback = callback;
        locationManager.getLastLocation();
    }

    /**
     * Null until the location manager has a location; updateLocation returns early in that case.
     */
    public Location getLocation() {
        return locationManager.getCurrentLocation();
    }

    /**
     * Called once the beacon service is bound after permission is granted; ranging results are
     * handled here.
     */
    @Override
    public void onBeaconServiceConnect() {
        beaconManager.addMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
            }

            @Override
            public void didExitRegion(Region region) {
            }

            @Override
            public void didDetermineStateForRegion(int i, Region region) {
            }
        });

        // The delegate sees the unfiltered set first. The collection is then cut down to beacons
        // whose first identifier matches the region's unique id, ignoring case. This is needed
        // because startBeacons builds each region with that id as its name and no identifiers, so
        // ranging reports any beacon.
        beaconManager.addRangeNotifier((beacons, region) -> {
            if (locationDelegate != null) {
                locationDelegate.didRangeBeacon(beacons, region);
            }

            //filter if wrong region
            Iterator<Beacon> beaconIterator = beacons.iterator();
            while (beaconIterator.hasNext()) {
                Beacon beacon = beaconIterator.next();
                if (!beacon.getId1().toString().equalsIgnoreCase(region.getUniqueId())) {
                    beaconIterator.remove();
                }
            }

            //do business stuff
            JSONArray mListObjects = new JSONArray();
            SharedPreferences sharedPreferences = getSharedPreferences("Preferences", MODE_PRIVATE);
            // With no connected user (isConnected false), nothing is stored, sent or restarted; a
            // missing key counts as connected.
            if (!sharedPreferences.getBoolean("isConnected", true)) {
                return;
            }

            // While courseStarted is set, each beacon is first checked against the course and then
            // recorded.
            for (Beacon beacon : beacons) {
                if (sharedPreferences.getBoolean("courseStarted", false)) {
                    checkCourseNotification(beacon);
                }

                JSONObject mObject = new JSONObject();

                try {
                    mObject.put("uuid", beacon.getId1());
                    mObject.put("major", beacon.getId2().toString());
                    mObject.put("minor", beacon.getId3().toString());
                    mObject.put("proximity", Tools.getProximity(getApplicationContext(), beacon));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mListObjects.put(mObject);
            }

            // Fill our beacons array
            try {
                // Replaces the region's previous list, so a pass with no matching beacons empties
                // it.
                listBeaconsDetected.put(region.getUniqueId(), mListObjects);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            updateLocation();

            //prepare refresh beacons
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            // Ranging is restarted once more than 60 s have passed since timerBeacons. For
            // example, initializeView stores now minus 550 000 ms, so the first pass (550 s)
            // restarts ranging, while a pass 40 s after a restart does not.
            final long mActualTime = new Date().getTime();
            final long mTimerLocations = sharedPreferences.getLong("timerBeacons", 0);
            final long mDifference = TimeUnit.MILLISECONDS.toSeconds(mActualTime - mTimerLocations);

            //check if the 60s are elapsed
            if (mDifference <= 60) {
                return;
            }

            //do our stuff
            editor.putLong("timerBeacons", mActualTime);
            editor.apply();

            stopBeacons();
            startBeacons();
        });
    }

    /**
     * Saves the page id of the first LocationFragmentV2 from the bottom of the Home stack as
     * location_id. The on_ready_listener in initializeView reads it to reopen that page and then
     * resets it to 0.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        isSaveStateCalled = true;

        final Stack<Fragment> homeNavigationStack = navigationManager.getNavigationStack(NavigationTab.Home);
        for (Fragment fragment : homeNavigationStack) {
            if (fragment instanceof LocationFragmentV2) {
                final LocationFragmentV2 locationFragment = (LocationFragmentV2) fragment;
                getPreferencesManager().edit((editor) -> {
                    editor.putInt("location_id", locationFragment.getPageId());
                    return Unit.INSTANCE;
                });

                break;
            }
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState, @Nullable final PersistableBundle outPersistentState) {
        isSaveStateCalled = true;
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        isSaveStateCalled = false;
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState, @Nullable final PersistableBundle persistentState) {
        isSaveStateCalled = false;
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    /**
     * Points parsed from the contentId module by checkCourseNotification; they are appended each
     * time moduleHasBeenUpdated is true.
     */
    public List<MapPoint> coursePoints = new ArrayList<>();
    public int contentId = 0;
    /**
     * When true, the next course check parses contentId's points again; the check sets it back to
     * false after parsing.
     */
    public boolean moduleHasBeenUpdated = true;

    /**
     * The ranged beacon is matched by major and minor in the courseId module. The point is sent
     * only when it is not yet marked and the beacon's RSSI is above the matched beacon's rssi
     * threshold. Example: a reading of -60 against a threshold of -70 passes, while -75 does not.
     */
    public void checkCourseNotification(final Beacon beacon) {
        ModuleManager moduleManager = ModuleManager.getInstance(AppDatabase.getInstance(this).moduleDao(), OfflineMapManager.getInstance(this));
        if (!moduleManager.exist(contentId)) {
            return;
        }

        if (moduleHasBeenUpdated) {
            try {
                Module module = moduleManager.get(contentId);
                JSONObject contentsObj = new JSONObject(module.data).getJSONObject("result").getJSONObject("contents");
                JSONObject points = contentsObj.getJSONObject("points");
                JSONArray markers = points.getJSONArray("markers");
                JSONArray polygons = points.getJSONArray("polygons");

                for (int i = 0; i < markers.length(); i++) {
                    coursePoints.add(Marker.create(markers.getJSONObject(i)));
                }

                for (int i = 0; i < polygons.length(); i++) {
                    coursePoints.add(Polygon.create(polygons.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            moduleHasBeenUpdated = false;
        }

        // The lookup reads the courseId module, whereas the guard and the parsing above use
        // contentId.
        final MapPoint coursePoint = getCoursePointFromBeacon(courseId, beacon.getId2().toInt(), beacon.getId3().toInt());
        if ((coursePoint != null) && !coursePoint.isSent()) {
            ImaginaBeacon imaginaBeacon = coursePoint.getImaginaBeacons().get(coursePoint.getIndexBeacon());
            if(beacon.getRssi() > imaginaBeacon.rssi) {
                List<MapPoint> coursePointsSends = new ArrayList<>();
                // The flag is also written into the stored JSON through saveIsSent, because
                // getCoursePointFromBeacon builds new MapPoint objects on every call, so setSent
                // alone is lost by the next lookup.
                coursePoint.setSent(true);
                coursePointsSends.add(coursePoint);

                //save new state
                saveIsSent(courseId, coursePointsSends, true);
                pushCourseNotification(coursePoint);
            }
        }
    }

    /**
     * Sets is_sent on every marker and polygon whose id matches one of the given points, then
     * stores the edited text and recomputes locationId. A module without a result wrapper is
     * edited at its top level. Any exception leaves the stored module unchanged, because update is
     * the last step.
     */
    public void saveIsSent(int courseId, List<MapPoint> coursePointsSends, boolean isSent) {
        ModuleManager moduleManager = ModuleManager.getInstance(AppDatabase.getInstance(this).moduleDao(), OfflineMapManager.getInstance(this));
        if (!moduleManager.exist(courseId)) {
            return;
        }

        Module module = moduleManager.get(courseId);

        try {
            JSONObject jsonObject = new JSONObject(module.data);
            // Two parses of the same text. jsonObject is only read, and editedJson is edited and
            // saved. Both come from the same source, so index i points to the same marker or
            // polygon in each.
            JSONObject editedJson = new JSONObject(module.data);

            if (jsonObject.has("result")) {
                jsonObject = jsonObject.getJSONObject("result");
            }

            if (editedJson.has("result")) {
                editedJson = editedJson.getJSONObject("result");
            }

            JSONObject contentsObj = jsonObject.getJSONObject("contents");
            JSONObject points = contentsObj.getJSONObject("points");
            JSONArray markers = points.getJSONArray("markers");
            JSONArray polygons = points.getJSONArray("polygons");
            int i = 0;
            for (i = 0; i < markers.length(); ++i) {
                JSONObject m = markers.getJSONObject(i);

                for (MapPoint coursePoint : coursePointsSends) {
                    if (m.getInt("id") == coursePoint.getId()) {
                        editedJson.getJSONObject("contents").getJSONObject("points").getJSONArray("markers").getJSONObject(i).put("is_sent", isSent);
                    }
                }
            }

            for (i = 0; i < polygons.length(); ++i) {
                JSONObject m = polygons.getJSONObject(i);
                for (MapPoint coursePoint : coursePointsSends) {
                    if (m.getInt("id") == coursePoint.getId()) {
                        editedJson.getJSONObject("contents").getJSONObject("points").getJSONArray("polygons").getJSONObject(i).put("is_sent", isSent);
                    }
                }
            }

            module.data = editedJson.toString();
            // locationId comes from the read-only parse, which holds the same values as the edited
            // one apart from is_sent.
            module.locationId = imagina.imaginaconnect.models.entities.module.module.Module.getLocationIdFromJson(jsonObject);
            moduleManager.update(module);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the module again on each call. It returns the first point, in MapEntity order, that
     * has a beacon with the given major and minor, after storing that beacon's position on it with
     * setIndexBeacon so the caller can read its threshold. It returns null when the module is
     * missing, parsing fails or nothing matches. The result wrapper is unwrapped only when success
     * is 1.
     */
    public MapPoint getCoursePointFromBeacon(int courseId, int major, int minor) {
        ModuleManager moduleManager = ModuleManager.getInstance(AppDatabase.getInstance(this).moduleDao(), OfflineMapManager.getInstance(this));
        if (!moduleManager.exist(courseId)) {
            return null;
        }

        try {
            Module module = moduleManager.get(courseId);
            JSONObject jsonResponse = new JSONObject(module.data);

            if (jsonResponse.has("success")) {
                if (jsonResponse.getInt("success") == 1) {
                    jsonResponse = jsonResponse.getJSONObject("result");
                }
            }

            final JSONObject contentsObj = ExtensionsKt.getContentJSONObject(new Module(jsonResponse));
            final MapEntity mapEntity = MapEntity.create(contentsObj);
            for (MapPoint coursePoint : mapEntity.getPoints()) {
                int i = 0;
                for (ImaginaBeacon beacon : coursePoint.getImaginaBeacons()) {
                    if (beacon.major == major && beacon.minor == minor) {
                        coursePoint.setIndexBeacon(i);
                        return coursePoint;
                    }

                    i++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Shows a system notification tied to currentCourseLocationId, raises the notification badge
     * by one and reports the point to the server.
     */
    public void pushCourseNotification(final MapPoint coursePoint) {
        final NotificationHelper notificationHelper = new NotificationHelper(this);
        notificationHelper.sendCourseNotification(coursePoint, currentCourseLocationId);

        setBadgeNotif(getCountNotif() + 1);
        sendCourseNotification(coursePoint);
    }

    /**
     * Handles update_notif. countNotifications, which reads as 0 when missing, goes to the profile
     * badge when isProfile is set and to the notification badge otherwise. Every
     * NotificationCenterFragment in the Notifications stack is refreshed, even when there are no
     * extras.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // intent can contain anydata
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int nbNotifications = extras.getInt("countNotifications");
                if(extras.getBoolean("isProfile", false)) {
                    setMessageBadge(nbNotifications);
                } else {
                    MainActivity.this.setBadgeNotif(nbNotifications);
                }

            }

            for (Fragment fragment : getNavigationStack(NavigationTab.Notifications)) {
                if (fragment instanceof NotificationCenterFragment) {
                    ((NotificationCenterFragment) fragment).refresh();
                }
            }
        }
    };

    /**
     * Counts as delivered only when the HTTP call succeeds, the body is present and its JSON has
     * success equal to 1; optInt reads a missing key as 0. Every other outcome, including network
     * failure and unreadable bodies, adds a local notification instead.
     */
    public void sendCourseNotification(final MapPoint coursePoint) {
        SynchronizationWebServices.sendCourseNotification(this, (int) coursePoint.getId(), new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && (response.body() != null)) {
                    //get response
                    try {
                        final JSONObject jObj = new JSONObject(response.body().string());
                        final int success = jObj.optInt("success");
                        if (success != 1) {//server error
                            addLocalNotification(coursePoint);
                        }
                    } catch (JSONException | IOException e) {
                        addLocalNotification(coursePoint);
                    }
                } else {
                    addLocalNotification(coursePoint);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                addLocalNotification(coursePoint);
            }
        });
    }

    /**
     * Searches only the selected tab's stack, so a local notification is added only while the user
     * is on a tab that holds the notification center; otherwise addLocalNotification drops it.
     */
    @Nullable
    private NotificationCenterFragment getNotificationCenterFragmentFromStack() {
        for (Fragment fragment : getNavigationStack(getSelectedNavigationTab())) {
            if (fragment instanceof NotificationCenterFragment) {
                return (NotificationCenterFragment) fragment;
            }
        }

        return null;
    }

    private void addLocalNotification(final MapPoint coursePoint) {
        addLocalNotification(Notification.createLocalNotification(this, coursePoint));
    }

    private void addLocalNotification(final Notification notification) {
        NotificationCenterFragment notificationCenterFragment = getNotificationCenterFragmentFromStack();

        if (notificationCenterFragment == null) {
            return;
        }

        notificationCenterFragment.addLocalNotification(notification);
    }

    /**
     * Starts monitoring and ranging one region per Config.listRegions entry, named by its value
     * and with all three identifiers null so it matches any beacon; does nothing before
     * beaconManager exists.
     */
    public void startBeacons() {
        if (beaconManager == null) {
            return;
        }

        for (RegionBeacons region : Config.listRegions) {
            Region mRegion = new Region(region.value, null, null, null);

            try {
                beaconManager.startMonitoringBeaconsInRegion(mRegion);
                beaconManager.startRangingBeaconsInRegion(mRegion);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops regions built the same way as in startBeacons; the ranging callback calls stop and
     * then start to restart ranging.
     */
    public void stopBeacons() {
        if (beaconManager == null) {
            return;
        }

        for (RegionBeacons region : Config.listRegions) {
            Region mRegion = new Region(region.value, null, null, null);

            try {
                beaconManager.stopMonitoringBeaconsInRegion(mRegion);
                beaconManager.stopRangingBeaconsInRegion(mRegion);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the courseStarted flag that the ranging callback reads and records the course id;
     * onDestroy and initializeView clear the flag through stopCourse.
     */
    public void startCourse(ArrayList<RegionBeacons> listRegions, int id) {
        SharedPreferences sharedPreferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("courseStarted", true);
        editor.apply();
        courseId = id;
    }

    public void stopCourse(ArrayList<RegionBeacons> listRegions) {
        SharedPreferences sharedPreferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("courseStarted", false);
        editor.apply();
    }


    /**
     * Puts the locale from LocalizationHelperKt.getLocale on every configuration context this
     * activity creates.
     */
    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        overrideConfiguration.setLocale(LocalizationHelperKt.getLocale(this));
        return super.createConfigurationContext(overrideConfiguration);
    }

    public void resetMessageBadge() {
        badgeHelper.setBadge(messageBadge, 0, NotificationBadgeHelper.BadgeType.PROFILE);
    }

    /**
     * Ignored while the Profile tab is selected, because selecting it already clears the badge,
     * and before the tab bar exists.
     */
    public void setMessageBadge(int nbBadgeMessage) {
        if (tabLayout == null || tabLayout.getSelectedTabPosition() == 2) {
            return;
        }

        badgeHelper.setBadge(messageBadge, nbBadgeMessage, NotificationBadgeHelper.BadgeType.PROFILE);
    }

    /**
     * Posts to the UI thread, so callers on the beacon ranging path can use it.
     */
    public void setBadgeNotif(final int nbBadgeNotif) {
        runOnUiThread(() -> badgeHelper.setBadge(badge_notif, nbBadgeNotif, NotificationBadgeHelper.BadgeType.NOTIFICATION));
    }

    public int getCountNotif() {
        return badgeHelper.getBadge(NotificationBadgeHelper.BadgeType.NOTIFICATION);
    }

    /**
     * Clears the running instance only if it still refers to this screen, so a newer screen stays
     * registered; the course flag, receivers, beacon binding and scanning are also released.
     */
    @Override
    protected void onDestroy() {
        if (runningInstance.get() == this) {
            runningInstance.clear();
        }
        stopCourse(null);

        if (beaconManager != null) {
            beaconManager.unbind(this);
        }

        unregisterReceiver(messageReceiver);
        unregisterReceiver(mMessageReceiver);
        unregisterReceiver(mNotificationBroadcastReceiver);

        executors.shutdownNow();
        beaconBatteryTools.stopLeScan();
        super.onDestroy();
    }

    private LocationDelegate locationDelegate;

    public void setLocationDelegate(LocationDelegate delegate) {
        locationDelegate = delegate;
    }

    public void modifyTabBackground(int color) {
        tabLayout.setBackgroundColor(color);
    }

    /**
     * Tabs without a custom view are skipped; the selected tab gets the second color for both icon
     * and label.
     */
    public void modifyTabIconColor(int colorIsNotSelected, int colorIsSelected) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if(tabAt == null) {
                continue;
            }

            View customView = tabAt.getCustomView();
            if(customView == null) {
                continue;
            }

            if (tabAt.isSelected()) {
                changeIconColor(customView.findViewById(R.id.icon_tab), colorIsSelected);
                ((TextView) customView.findViewById(R.id.text_tab)).setTextColor(colorIsSelected);
            } else {
                changeIconColor(customView.findViewById(R.id.icon_tab), colorIsNotSelected);
                ((TextView) customView.findViewById(R.id.text_tab)).setTextColor(colorIsNotSelected);
            }
        }
    }

    /**
     * mutate followed by newDrawable gives this icon its own drawable, so the tint does not reach
     * other views that use the same resource.
     */
    private void changeIconColor(ImageView icon_tab, int color) {
        if(icon_tab == null) {
            return;
        }

        Drawable iconDrawable = icon_tab.getBackground().mutate().getConstantState().newDrawable();
        iconDrawable.setTint(color);
        icon_tab.setBackground(iconDrawable);
    }

    public void setTabLayoutDefaultDesign() {
        modifyTabBackground(getResources().getColor(R.color.colorTab));
        setDefaultTabIcon(getResources().getColor(R.color.colorIconTab));
        modifyToolbarColor(Color.WHITE);
    }

    /**
     * Restores the untinted icon resources and one text color for every tab, undoing
     * modifyTabIconColor.
     */
    private void setDefaultTabIcon(int defaultColor) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if(tabAt == null) {
                continue;
            }

            View customView = tabAt.getCustomView();
            if(customView == null) {
                continue;
            }

            ((TextView) customView.findViewById(R.id.text_tab)).setTextColor(defaultColor);
            customView.findViewById(R.id.icon_tab).setBackgroundResource(imageResId[i]);

        }
    }

    public void modifyToolbarColor(int color) {
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
    }

    public void modifyToolbarTitleColor(int color) {
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(color);
        }
    }

    public boolean isAnonymous() {
        return getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("isAnonymous", false);
    }

    /**
     * Selecting tab 2 while it is already selected reaches onTabReselected, which selectTab
     * avoids.
     */
    public void goToProfileTab() {
        if(tabLayout.getTabAt(2) != null) {
            tabLayout.getTabAt(2).select();
        }
    }

    /**
     * Ignores indexes out of range and an already selected tab, so it never triggers
     * onTabReselected, which could pop a page.
     */
    public void selectTab(int tabIndex) {
        if(tabLayout != null && tabLayout.getTabCount() > tabIndex && tabLayout.getTabAt(tabIndex) != null) {
            if(tabLayout.getSelectedTabPosition() != tabIndex) {
                tabLayout.getTabAt(tabIndex).select();
            }
        }
    }

    /**
     * Builds the view on the UI thread, so show can be called from any thread.
     */
    @Override
    public void show(ToastMessage toast) {
        runOnUiThread(() -> new ToastMessageView(MainActivity.this, toast));
    }

    /**
     * Adds the toast on top of the activity's content, sized to its content and aligned left.
     */
    @Override
    public void addToast(ToastMessageView toast) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        addContentView(toast, layoutParams);
    }

    /**
     * Detaches the toast from whatever group holds it; a toast with no parent is left alone.
     */
    @Override
    public void removeToast(ToastMessageView toast) {
        //remove de la view
        ViewParent parent = toast.getParent();

        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(toast);
        }
    }

    private NavigationManager navigationManager;

    public interface OnLocationUpdateListener {
        void onLocationUpdate(Location location);
    }

    /**
     * Builds the tabs and pager, selects the first tab, sets badges and default preferences, and
     * handles notification clicks and logout deep links from the launch intent.
     */
    private void initializeView() {
        //The onReady listener exist because it is possible to load a component on a fragment when the fragment is create
        //if we just call method after create data will not be load
        getSupportFragmentManager().setFragmentResultListener("on_ready_listener", this, (requestKey, bundle) -> {
            // A deep link without user information opens its item. Otherwise, a location_id saved
            // by onSaveInstanceState reopens that location page and is reset to 0, so the page
            // opens only once.
            if (requestKey.equals("on_ready_listener")) {
                if (deepLinkData != null && deepLinkData.getUserInformation().isEmpty()) {
                    ClickFunctions.loadContent(this, deepLinkData.getItemType(), (int) deepLinkData.getItemId(), (int) deepLinkData.getLocationId());
                } else {
                    long locationId = getPreferencesManager().get("location_id", 0);
                    if (locationId != 0) {
                        pushFragment(LocationFragmentV2.Companion.newInstance(
                                locationId,
                                null,
                                null,
                                null,
                                LocationFragmentV2.LaunchAction.NONE)
                        );
                        getPreferencesManager().edit((editor) -> {
                            editor.putInt("location_id", 0);
                            return Unit.INSTANCE;
                        });
                    }
                }
            }
        });

        // The action bar starts hidden; chooseActionBar shows it for the current page.
        setSupportActionBar(findViewById(R.id.main_toolbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        navigationBar = findViewById(R.id.activity_main_container_tab);
        tabLayout = findViewById(R.id.sliding_tabs);
        pager = findViewById(R.id.pager);

        // With swiping off, tabs change only through the tab bar, and an offscreen limit of 3
        // keeps all three tab pages alive.
        pager.setPagingEnabled(false);
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new SamplePagerAdapter(getSupportFragmentManager(), this, navigationStack, deepLinkData));
        tabLayout.setupWithViewPager(pager);

        // Each tab gets the custom layout, and its textOne view is kept as the badge for
        // Notifications (1) and Profile (2); anonymous users see the log-in label on tab 2.
        for (int i = 0; i <= 2; i++) {
            View tab = getLayoutInflater().inflate(R.layout.custom_tab, null);
            ((ImageView) tab.findViewById(R.id.icon_tab)).setBackgroundResource(imageResId[i]);
            ((TextView) tab.findViewById(R.id.text_tab)).setText(getResources().getString(textResId[i]));

            if(i == 2 && isAnonymous()) {
                ((TextView) tab.findViewById(R.id.text_tab)).setText(R.string.a_log_in);
            }

            tabLayout.getTabAt(i).setCustomView(tab);

            if (i == 1) {
                badge_notif = tab.findViewById(R.id.textOne);
            }

            if (i == 2) {
                messageBadge = tab.findViewById(R.id.textOne);
            }
        }

        //noinspection Convert2Lambda
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Maps the tab position to a NavigationTab; the back callback is attached only while
            // the newly selected tab is deeper than its root.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                NavigationTab selectedNavigationTab = null;
                switch (tab.getPosition()) {
                    case 0:
                        selectedNavigationTab = NavigationTab.Home;
                        break;
                    case 1:
                        selectedNavigationTab = NavigationTab.Notifications;
                        break;
                    case 2:
                        selectedNavigationTab = NavigationTab.Profile;
                        break;
                    default:
                        throw new IllegalArgumentException(String.valueOf(tab.getPosition()) + " is not a valid navigation tab position!");
                }

                onNavigationTabSelected(selectedNavigationTab);

                if (navigationStack.size(selectedNavigationTab) == 1) {
                    unregisterOnBackInvokedCallback();
                } else {
                     if (!onBackInvokedCallbackWrapper.isAttached()) {
                         registerOnBackInvokedCallback();
                     }
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Fragment selectedFragment = getFragment(getSelectedNavigationTab());
                if(selectedFragment instanceof FragmentScrollListener) {
                    FragmentScrollListener scrollListener = (FragmentScrollListener) selectedFragment;

                    if(scrollListener.scrollIsOnTop()) {
                        removeFragment();
                    } else {
                        scrollListener.scrollToTop();
                    }
                }
            }
        });

        //noinspection Convert2Lambda
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            // Opening Notifications clears its badge and opening Profile clears the message badge;
            // the bars are restyled for every page.
            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    setBadgeNotif(0);
                } else if (position == 2) {
                    resetMessageBadge();
                }

                chooseActionBar();
            }

        });

        // A sign_in or sign_up deep link opens on the Profile tab; anything else opens on Home.
        if (deepLinkData != null && (deepLinkData.getSignTab().equals("sign_in") || deepLinkData.getSignTab().equals("sign_up"))) {
            tabLayout.getTabAt(2).select();
        } else {
            tabLayout.getTabAt(0).select();
        }

        // For the starting tab, the open tab's badge is cleared; on Home, both badges are loaded.
        if (getTabLayout().getSelectedTabPosition() == 1) {
            setBadgeNotif(0);
        } else if (getTabLayout().getSelectedTabPosition() == 2) {
            badgeHelper.setBadge(messageBadge, 0, NotificationBadgeHelper.BadgeType.PROFILE);
        } else {
            setBadgeNotif(getCountNotif());
            badgeHelper.getAndUpdateUI(messageBadge, NotificationBadgeHelper.BadgeType.PROFILE);
        }

        // Getting Google Play availability status
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

        if (status != ConnectionResult.SUCCESS) { // Google Play Services are not available
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                Toast.makeText(getApplicationContext(), "Google Play Service is not install/enabled in this device!", Toast.LENGTH_LONG).show();
                GooglePlayServicesUtil.showErrorNotification(status, getApplicationContext());
            } else {
                Toast.makeText(getApplicationContext(), "This device does not support for Google Play Service!", Toast.LENGTH_LONG).show();
            }
        }

        //init prefs
        SharedPreferences sharedPreferences = getSharedPreferences("Preferences", MODE_PRIVATE);

        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        // Clears the notification request lock and any course left running from before.
        preferencesEditor.putBoolean("lockRequestNotification", false);
        stopCourse(null);
        preferencesEditor.apply();

        //clean preferences timers cache for locations and beacons
        preferencesEditor.putLong("timerLocations", new Date().getTime() - 295000L);
        // Back-dating both timers lets the first location send (295 s > 30 s) and the first beacon
        // restart (550 s > 60 s) happen on the first ranging pass.
        preferencesEditor.putLong("timerBeacons", new Date().getTime() - 550000L);

        //preferences for beacon projection in meters
        preferencesEditor.putFloat("DISTANCE_MAX_ZONE_1", 0.1f);
        preferencesEditor.putFloat("DISTANCE_MAX_ZONE_2", 0.4f);
        preferencesEditor.putFloat("DISTANCE_MAX_ZONE_3", 1.0f);
        preferencesEditor.apply();

        // Asked once, on API 33 and above, unless it was already asked at login or is already
        // granted.
        if(!PreferencesManager.Companion.isNotificationPermissionAlreadyAskedFromLogin(getPreferencesManager(), false) && !notificationPermissionManager.isPermissionGranted() && isAtLeastTiramisu()) {
            notificationPermissionManager.requestPermission();
        }

        //handle notification click from another activity
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            Log.w("MainDebug", "has extras intent...");
            String notifPush = extras.getString("notif_push");
            Log.w("MessagingService", "Notif type is profile=" + extras.getBoolean("isProfile", false));
            if (notifPush != null && notifPush.equals("click")) {
                // A clicked push can arrive before the tab pages exist, so a background thread
                // loops until some tab stack holds exactly its root page and then handles the
                // intent on the UI thread.
                Thread t = new Thread() {
                    public void run() {
                        try {
                            // wait until one of the tab stacks holds its root fragment
                            while (!((navigationStack.size(NavigationTab.Home) == 1)
                                    || (navigationStack.size(NavigationTab.Notifications) == 1)
                                    || (navigationStack.size(NavigationTab.Profile) == 1))) {
                            }
                            runOnUiThread(() -> onNotificationReceived(getIntent()));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                t.start();
            }
        }

        // After a restore, the bars are fitted to the restored top page once and the flag is
        // cleared.
        if (isRestoringState) {
            chooseActionBar();
            isRestoringState = false;
        }

        // A logout deep link clears the stored user, signs out of Facebook login, deletes the
        // device token on the server, resets the web service user to 0 and restarts at
        // LaunchingActivity with the same deep link.
        if (deepLinkData != null && deepLinkData.getLogOutUser()) {
            getPreferencesManager().edit((editor) -> {
                editor
                        .putString("userId", "0")
                        .putBoolean("isConnected", false)
                        .putBoolean("isDeveloper", false);
                return Unit.INSTANCE;
            });

            LoginManager.getInstance().logOut();
            SynchronizationWebServices.sendDeviceTokenDelete(this);

            SynchronizationWebServices.setUserId(0);

            isLaunched = false;
            Intent intent = new Intent(this, LaunchingActivity.class);
            intent.putExtra(DEEP_LINK_DATA_EXTRA, deepLinkData);
            startActivity(intent);
            finish();
        }
    }

    public void addOnLocationUpdateListener(final OnLocationUpdateListener onLocationUpdateListener) {
        if (!onLocationUpdateListeners.contains(onLocationUpdateListener)) {
            onLocationUpdateListeners.add(onLocationUpdateListener);
        }
    }

    public void deleteOnLocationUpdateListener(final OnLocationUpdateListener onLocationUpdateListener) {
        onLocationUpdateListeners.remove(onLocationUpdateListener);
    }

    /**
     * Iterates over a copy, so a listener may add or remove listeners while it is being notified.
     */
    private void dispatchOnLocationUpdate(final Location location) {
        final List<OnLocationUpdateListener> listeners = new ArrayList<>(onLocationUpdateListeners);

        for (int i = 0; i < listeners.size(); ++i) {
            listeners.get(i).onLocationUpdate(location);
        }
    }

    private LinearLayout navigationBar;

    public void showNavigationBar() {
        navigationBar.setVisibility(View.VISIBLE);
    }

    public void hideNavigationBar() {
        navigationBar.setVisibility(View.GONE);
    }

    /**
     * The add-conversation item is visible only while the selected tab's top page is a
     * ProfileChatListFragment.
     */
    public void hideOrShowButtonAddConversation() {
        if(btAddConversation != null) {
            Fragment currentFragment = navigationStack.getFragment(getSelectedNavigationTab());
            btAddConversation.setVisible(currentFragment instanceof ProfileChatListFragment);
        }
    }

    /**
     * Called after every push, pop, page change and restore to fit the bars to the selected tab's
     * top page.
     */
    public void chooseActionBar() {
        if (getSupportActionBar() == null) return;

        NavigationTab selectedNavigationTab = getSelectedNavigationTab();
        Fragment currentFragment = navigationStack.getFragment(selectedNavigationTab);

        if(currentFragment instanceof PersonalizeDesignListener) {
            ((PersonalizeDesignListener) currentFragment).personalizeDesign();
        } else {
            setTabLayoutDefaultDesign();
        }

        if (currentFragment instanceof CustomToolbarListener) {
            if(getSupportActionBar().getCustomView() != null) {
                getSupportActionBar().getCustomView().setVisibility(View.GONE);
            }

            ((CustomToolbarListener) currentFragment).enableCustomToolbar(this);
        } else {
            ActionBar actionBar = getSupportActionBar();

            if(actionBar != null && actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.GONE);
            }

            if (actionBar == null) {
                setSupportActionBar(findViewById(R.id.main_toolbar));
                actionBar = getSupportActionBar();
            }

            // Home has no title; Notifications and Profile show their tab names.
            switch (selectedNavigationTab) {
                case Home:
                    getSupportActionBar().setTitle("");
                    break;
                case Notifications:
                    getSupportActionBar().setTitle(R.string.notifications);
                    break;
                case Profile:
                    getSupportActionBar().setTitle(R.string.my_account);
                    break;
            }

            actionBar.setElevation(0f);
            actionBar.show();

            // Up is shown only above a tab's root.
            getSupportActionBar().setDisplayHomeAsUpEnabled(navigationStack.size(selectedNavigationTab) > 1);
        }

        hideorShowButtonSettingsNotif();
        hideOrShowButtonAddConversation();
    }

    /**
     * Drops every Profile page above the root and replaces the content of
     * Tools.getCurrentContainer(2) with the new user's ProfileFragment. It then renames the tab
     * and refreshes every Home and notification center page.
     */
    public void replaceSignUpTabByMyAccount(int newUserId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Stack<Fragment> profileStack = getNavigationStack(NavigationTab.Profile);
        for (int i = 1; i < profileStack.size(); ++i) {
            ft.remove(profileStack.get(i));
        }

        ProfileFragment profileFragment = ProfileFragment.create(newUserId, true);
        ft.replace(Tools.getCurrentContainer(2), profileFragment).commitAllowingStateLoss();
        TabLayout.Tab tabAt = tabLayout.getTabAt(2);
        if(tabAt != null && tabAt.getCustomView() != null) {
            TextView txtTab = tabAt.getCustomView().findViewById(R.id.text_tab);
            txtTab.setText(R.string.my_account);
        }

        //Refresh the home
        Stack<Fragment> homeStack = getNavigationStack(NavigationTab.Home);
        for (int i = 0; i < homeStack.size(); ++i) {
            Fragment fragment = homeStack.get(i);
            if (fragment instanceof HomeFragmentV2) {
                HomeFragmentV2 homeFragment = (HomeFragmentV2) fragment;
                homeFragment.onRefresh();
            }
        }

        //Refresh notifications
        Stack<Fragment> notificationsStack = getNavigationStack(NavigationTab.Notifications);
        for (int i = 0; i < notificationsStack.size(); ++i) {
            Fragment fragment = notificationsStack.get(i);
            if (fragment instanceof NotificationCenterFragment) {
                NotificationCenterFragment notificationCenterFragment = (NotificationCenterFragment) fragment;
                notificationCenterFragment.refresh();
            }
        }
    }

    /**
     * Once the pop reaches the root, the callback unregisters itself, so the next back is not
     * intercepted.
     */
    private class OnBackInvokedCallbackImpl implements OnBackInvokedCallback {
        @Override
        public void onBackInvoked() {
            removeFragment();

            if (navigationStack.size(getSelectedNavigationTab()) == 1) {
                unregisterOnBackInvokedCallback();
            }
        }
    }

    /**
     * Marks the wrapper as attached so the navigation listeners do not register the same callback
     * again; below API 33 nothing happens and the flag stays false.
     */
    private void registerOnBackInvokedCallback() {
        if (isAtLeastTiramisu()) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, onBackInvokedCallbackWrapper.getOnBackInvokedCallback()
            );

            onBackInvokedCallbackWrapper.setAttached(true);
        }
    }

    private void unregisterOnBackInvokedCallback() {
        if (isAtLeastTiramisu()) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(onBackInvokedCallbackWrapper.getOnBackInvokedCallback());
            onBackInvokedCallbackWrapper.setAttached(false);
        }
    }

    private void printFragmentList() {
    }
}
