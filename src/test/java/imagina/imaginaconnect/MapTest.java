/*
 * Robolectric tests that sign in, push a map module onto MainActivity's navigation stack and drive
 * the map fragment's views. They check which points the map draws, how zoom, info, the level
 * picker, filters and search change that, where a tapped point's card leads, and how a beacon
 * course reacts to Bluetooth state and signal strength. Each test starts with signedIn, then
 * openModule, which finds the MapFragmentV3 anywhere in the fragment tree. drawnIds reads the
 * drawn points back as sorted element ids, and every action is followed by an AppHost.idle call
 * before state is read. Beacons go through the BeaconManager singleton, which freshBeaconService
 * clears before each test.
 */
package imagina.imaginaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.QueriedFeature;
import com.mapbox.maps.RenderedQueryOptions;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.AppHost;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.database.AppDatabase;
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.MapFragmentV3;
import imagina.imaginaconnect.ui.module.ModuleFragment;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Used as id1 of every beacon that handBeacon builds. id2 is always "1", so only the minor
     * tells one course point from another.
     */
    private static final String REGION = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";

    @Test
    public void venueMapShowsFloorPointsAndTheTappedPointCardOpensItsModule() throws Exception {
        MainActivity activity = signedIn();
        View map = openModule(activity, 15, "Venue map");
        MapboxMap mapboxMap = ((MapView) map.findViewById(R.id.fragment_map_map_view)).getMapboxMap();

        // drawnIds sorts its result, so this compares the set of drawn points no matter which
        // layer drew them.
        assertEquals(Arrays.asList(1501L, 1502L, 1504L), drawnIds(mapboxMap));
        // the venue map has no course: no course button
        assertFalse(map.findViewById(R.id.fragment_map_course_button).isShown());

        // The zoom is read before the click, so the check is relative and holds for any starting
        // zoom.
        double zoom = mapboxMap.getCameraState().getZoom();
        map.findViewById(R.id.fragment_map_zoom_in_button).performClick();
        AppHost.idle(300);
        assertTrue(mapboxMap.getCameraState().getZoom() > zoom);

        map.findViewById(R.id.fragment_map_info_button).performClick();
        AppHost.idle(300);
        List<String> texts = AppHost.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("Exit") && texts.contains("Doors open at 8:30."));

        // This is the first place that drawnIds probes, where element 1501 is drawn. Tapping it
        // fills the point card.
        mapboxMap.dispatchClick(Point.fromLngLat(2.3521, 48.8567));
        AppHost.idle(1000);
        assertEquals("Main stage", ((TextView) map.findViewById(R.id.fragment_map_point_title)).getText().toString());
        assertTrue(map.findViewById(R.id.fragment_map_point_container).isShown());

        map.findViewById(R.id.fragment_map_point_container).performClick();
        AppHost.idle(3000);
        // The card's click pushes onto the selected tab's navigation stack, so peeking that stack
        // gives the fragment it opened. Its arguments must name module 19.
        Fragment top = activity.getNavigationStack(activity.getSelectedNavigationTab()).peek();
        assertTrue(top instanceof ModuleFragment);
        assertEquals(19L, top.requireArguments().getLong("module_id"));
    }

    @Test
    public void levelPickerShowsOnlyTheChosenFloor() throws Exception {
        MainActivity activity = signedIn();
        View map = openModule(activity, 15, "Venue map");
        MapboxMap mapboxMap = ((MapView) map.findViewById(R.id.fragment_map_map_view)).getMapboxMap();

        // The level list shows floor numbers as text. Picking "1" leaves only 1503, and going back
        // to "0" brings all three floor-0 points back.
        clickText(map.findViewById(R.id.fragment_map_level_recycler_view), "1");
        assertEquals(Collections.singletonList(1503L), drawnIds(mapboxMap));
        clickText(map.findViewById(R.id.fragment_map_level_recycler_view), "0");
        assertEquals(Arrays.asList(1501L, 1502L, 1504L), drawnIds(mapboxMap));
    }

    @Test
    public void levelCameraFitsEveryPointOfALineAlongOneLongitude() throws Exception {
        // the exit path runs due south from the main stage: its two points share a longitude
        Field store = backend.BackendServer.class.getDeclaredField("store");
        // Reflection reaches the backend's private store and its arr method to edit module 15's
        // data in place, before the app loads it.
        store.setAccessible(true);
        java.lang.reflect.Method arr = store.getType().getDeclaredMethod("arr", String.class);
        arr.setAccessible(true);
        com.google.gson.JsonObject geometry = null;
        // Walks the modules array to id 15, then to the first feature of its first line, and keeps
        // that feature's geometry object.
        for (com.google.gson.JsonElement m : (com.google.gson.JsonArray) arr.invoke(store.get(AppHost.backend()), "modules"))
            if (m.getAsJsonObject().get("id").getAsLong() == 15) geometry = m.getAsJsonObject().getAsJsonObject("contents").getAsJsonArray("lines")
                    .get(0).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("features").get(0).getAsJsonObject().getAsJsonObject("geometry");
        // The original coordinates are kept so the finally block can put them back for the store's
        // later readers.
        com.google.gson.JsonElement path = geometry.get("coordinates");
        geometry.add("coordinates", com.google.gson.JsonParser.parseString("[[2.3521, 48.855], [2.3521, 48.8567]]"));
        try {
            MainActivity activity = signedIn();
            View map = openModule(activity, 15, "Venue map");
            MapboxMap mapboxMap = ((MapView) map.findViewById(R.id.fragment_map_map_view)).getMapboxMap();
            // Switching to level 1 and back to 0 makes the map set the camera for floor 0 again,
            // now with the edited path in it.
            clickText(map.findViewById(R.id.fragment_map_level_recycler_view), "1");
            clickText(map.findViewById(R.id.fragment_map_level_recycler_view), "0");
            // the floor's camera reaches down to the south end of the path
            assertTrue(mapboxMap.getCameraState().getCenter().latitude() < 48.8562);
        } finally {
            geometry.add("coordinates", path);
        }
    }

    @Test
    public void searchAndFiltersHideTheOtherPoints() throws Exception {
        MainActivity activity = signedIn();
        View map = openModule(activity, 15, "Venue map");
        MapboxMap mapboxMap = ((MapView) map.findViewById(R.id.fragment_map_map_view)).getMapboxMap();

        // Main stage links to the program, which the demo account follows: the favourites filter is offered
        selectFilter(map, activity.getString(R.string.my_favorites));
        assertEquals(Collections.singletonList(1501L), drawnIds(mapboxMap));
        selectFilter(map, "food");
        assertEquals(Collections.singletonList(1502L), drawnIds(mapboxMap));
        // Following the coffee point's module from its card puts it in the favourites
        mapboxMap.dispatchClick(Point.fromLngLat(2.3524, 48.8565));
        AppHost.idle(500);
        map.findViewById(R.id.fragment_map_point_ib_favorites).performClick();
        AppHost.idle(2000);
        // Reselecting the favourites filter applies it again, so the newly followed point now
        // shows next to 1501.
        selectFilter(map, activity.getString(R.string.my_favorites));
        assertEquals(Arrays.asList(1501L, 1502L), drawnIds(mapboxMap));

        map.findViewById(R.id.search_bar_view_icon).performClick();
        EditText input = map.findViewById(R.id.search_bar_view_text_input);
        // Typing alone triggers the search, with no submit step. The idle gives the filtering time
        // before the read.
        input.setText("coffee");
        AppHost.idle(500);
        assertEquals(Collections.singletonList(1502L), drawnIds(mapboxMap));
        // A match on another floor brings that floor up
        input.setText("expo");
        AppHost.idle(500);
        assertEquals(Collections.singletonList(1503L), drawnIds(mapboxMap));
    }

    @Test
    public void courseStoresTheModuleAndNotifiesOncePerPointPastItsThreshold() throws Exception {
        MainActivity activity = signedIn();
        // startCourse turns Bluetooth on and confirms the dialog, so the button's label switches
        // to stop.
        View map = startCourse(activity);
        assertEquals(activity.getString(R.string.stop), ((TextView) map.findViewById(R.id.fragment_map_course_button)).getText().toString());
        // Starting the course saves module 32 in the local database.
        assertTrue(AppDatabase.getInstance(activity).moduleDao().getModuleById(32) != null);

        handBeacon(2, -60);
        assertEquals(Collections.singletonList("You reached the workshop room"), notificationTexts());
        // Clearing the shadow's notifications means any later notice would show up as a new entry.
        notificationManager().cancelAll();
        // The same point at a stronger -55 gives no second notice, because each point notifies
        // once.
        handBeacon(2, -55);
        assertTrue(notificationTexts().isEmpty());
    }

    @Test
    public void courseBeaconBelowItsThresholdSendsNothing() throws Exception {
        MainActivity activity = signedIn();
        startCourse(activity);

        // At -80 the welcome desk point stays below its threshold. At -65 it crosses it, so that
        // point's threshold lies between the two.
        handBeacon(1, -80);
        assertTrue(notificationTexts().isEmpty());
        handBeacon(1, -65);
        assertEquals(Collections.singletonList("You reached the welcome desk"), notificationTexts());
    }

    @Test
    public void courseStartsOnlyOnceBluetoothIsOn() throws Exception {
        MainActivity activity = signedIn();
        View map = openModule(activity, 32, "Discovery course");
        // The device reports BLE support but the adapter is off, so starting the course asks to
        // turn Bluetooth on first.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(false);
        map.findViewById(R.id.fragment_map_course_button).performClick();
        AppHost.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_map_course_yes).performClick();
        AppHost.idle(2000);
        // the user lets the app turn bluetooth on, and the system reports it turning on, then on
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(300);
        TextView button = map.findViewById(R.id.fragment_map_course_button);
        // While Bluetooth is only turning on, the course must not start. Only STATE_ON switches
        // the label to stop.
        bluetoothState(activity, BluetoothAdapter.STATE_TURNING_ON);
        assertEquals(activity.getString(R.string.start), button.getText().toString());
        bluetoothState(activity, BluetoothAdapter.STATE_ON);
        assertEquals(activity.getString(R.string.stop), button.getText().toString());
    }

    // ---- steps

    private static void bluetoothState(Context context, int state) {
        // The state arrives the way the system sends it, as ACTION_STATE_CHANGED with EXTRA_STATE.
        // The idle lets registered receivers run before the caller asserts.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        AppHost.idle(500);
    }

    /** The beacon stand-in is one per process, like the library's: each test starts with a fresh one. */
    @Before
    public void freshBeaconService() throws Exception {
        // instance is static, so set gets null as its target. Clearing it makes the next
        // getInstanceForApplication build a new manager, so no state carries over from an earlier
        // test.
        Field instance = BeaconManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static MainActivity signedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted on the application before launch, so the app's permission
        // checks for location, beacon scanning and notifications pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS);
        return (MainActivity) AppHost.launchSignedIn();
    }

    /** Opens the module as MainActivity opens a module (ModuleFragment), and returns the map's view. */
    private static View openModule(MainActivity activity, long id, String title) {
        // The idle after the push gives the module time to load and attach its map fragment before
        // the search.
        activity.pushFragment(ModuleFragment.Companion.newInstance(id, title, "", 1L, null));
        AppHost.idle(3000);
        // If no MapFragmentV3 is attached, find returns null and requireView throws, which fails
        // the test.
        MapFragmentV3 fragment = find(activity.getSupportFragmentManager());
        return fragment.requireView();
    }

    private static View startCourse(MainActivity activity) {
        View map = openModule(activity, 32, "Discovery course");
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // Only a module with a course shows this button. The venue map hides it.
        assertTrue(map.findViewById(R.id.fragment_map_course_button).isShown());
        map.findViewById(R.id.fragment_map_course_button).performClick();
        AppHost.idle(300);
        // Confirms the course dialog that the button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_map_course_yes).performClick();
        AppHost.idle(2000);
        return map;
    }

    private static void handBeacon(int minor, int rssi) {
        // The transmit power is fixed at -59, so only rssi and the minor differ between the
        // beacons handed in.
        Beacon beacon = new Beacon.Builder().setId1(REGION).setId2("1").setId3(String.valueOf(minor)).setRssi(rssi).setTxPower(-59).build();
        // handBeacons is called on the manager the app gets for this application, so the app's
        // ranging logic sees the beacon.
        BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication()).handBeacons(new ArrayList<>(Collections.singletonList(beacon)));
        AppHost.idle(1000);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        // String.valueOf turns a notification without EXTRA_TEXT into "null", so it still appears
        // in the list.
        for (Notification n : shadowOf(notificationManager()).getAllNotifications()) texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        return texts;
    }

    private static void selectFilter(View map, String name) {
        TabLayout tabs = map.findViewById(R.id.search_bar_view_tab_filters);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf also covers a tab whose text is null. The first matching tab is
            // clicked, and the method returns.
            if (name.equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).view.performClick();
                AppHost.idle(500);
                return;
            }
        }
        // Fails with the requested name when no tab matches, instead of leaving the filter
        // unchanged without a sign.
        throw new AssertionError("no filter " + name);
    }

    private static void clickText(RecyclerView list, String text) {
        // A RecyclerView under test has no size, so it is measured at 1080 wide and at most 400
        // high and then laid out. Without this it creates no item views to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> found = new ArrayList<>();
        collect(list, text, found);
        if (found.isEmpty()) throw new AssertionError("no item " + text);
        // The first match in depth-first order wins, so a label that appears twice resolves to the
        // earlier view.
        found.get(0).performClick();
        AppHost.idle(500);
    }

    private static void collect(View view, String text, List<View> into) {
        // contentEquals compares characters, so styled or spanned text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) into.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text, into);
    }

    /** The ids of the points that the map draws, as its rendered-feature query reports them at each point's place. */
    private static List<Long> drawnIds(MapboxMap map) {
        // Three fixed coordinates where the test data places its points. An id drawn at more than
        // one of them is counted once.
        double[][] places = {{2.3521, 48.8567}, {2.3524, 48.8565}, {2.35205, 48.85672}};
        List<Long> ids = new ArrayList<>();
        for (double[] place : places) {
            // Only the marker, polygon and line layers are queried. The list is read right after
            // the loop, so a result counts only if its callback has run by then.
            map.queryRenderedFeatures(map.pixelForCoordinate(Point.fromLngLat(place[0], place[1])),
                    new RenderedQueryOptions(Arrays.asList("marker_layer", "polygon_layer", "line_layer"), null), result -> {
                        for (QueriedFeature f : result.getValue()) {
                            // element_id is read as a number and narrowed to long, which matches
                            // the Long values the tests compare against.
                            long id = f.getFeature().getNumberProperty("element_id").longValue();
                            if (!ids.contains(id)) ids.add(id);
                        }
                    });
        }
        Collections.sort(ids);
        return ids;
    }

    /**
     * Depth-first over the manager's fragments, descending only into added ones. It returns the
     * first MapFragmentV3 found, or null if there is none.
     */
    private static MapFragmentV3 find(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            if (f instanceof MapFragmentV3) return (MapFragmentV3) f;
            if (f.isAdded()) {
                MapFragmentV3 child = find(f.getChildFragmentManager());
                if (child != null) return child;
            }
        }
        return null;
    }
}
