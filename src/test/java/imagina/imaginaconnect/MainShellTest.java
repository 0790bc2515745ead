/*
 * Drives MainActivity end to end under Robolectric: each test launches through AppHost, taps views
 * found by their visible text, lets time pass with AppHost.idle and checks visible texts, dialogs
 * and the fragment on top of each tab. Some tests seed or read data on the local backend over
 * HTTP, at the port AppHost.backend() reports. DeviceLocation replaces the Play services location
 * entry points so a test can set the position and push fixes to the app's callback. Tests that
 * point the app at an unreachable server restore the backend in finally, so later tests see it
 * again.
 */
package imagina.imaginaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Tasks;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.fragment.HomeFragmentV2;
import imagina.imaginaconnect.controllers.fragment.HomeJoinFragment;
import imagina.imaginaconnect.controllers.fragment.ModuleParametersFragment;
import imagina.imaginaconnect.controllers.fragment.WelcomeFormFragment;
import imagina.imaginaconnect.controllers.fragment.profile.ProfileFragment;
import imagina.imaginaconnect.controllers.offline.OfflineManager;
import imagina.imaginaconnect.manager.navigation.NavigationTab;
import imagina.imaginaconnect.ui.module.ModuleFragment;
import imagina.imaginaconnect.ui.location.LocationFragmentV2;

/**
 * The tall screen gives lists room to lay out more rows, which matters because the text lookups
 * skip views that are not shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MainShellTest {

    // --- jobs, each from the start -------------------------------------------------------------

    @Test
    public void homeListsPlacesByCategoryAndFiltersAndSearches() throws Exception {
        MainActivity activity = (MainActivity) AppHost.launchSignedIn();
        List<String> texts = AppHost.visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(List.of("Conferences", "Tech Summit", "Around me", "Followed", "Discover", "Join")));
        // the settings check finds no location source here: the place shows its city, and the switch-on message
        assertTrue(texts.toString(), texts.containsAll(List.of("Paris", activity.getString(R.string.disabled_location))));

        // The place stays listed under the Followed filter, since the signed-in account follows
        // it.
        click(activity, "Followed");
        assertTrue(AppHost.visibleTexts(activity).contains("Tech Summit"));

        HomeFragmentV2 home = find(activity, HomeFragmentV2.class);
        EditText search = home.getView().findViewById(R.id.search_bar_view_text_input);
        // A query matching no place empties the list and shows the no-result text; the idle gives
        // the search time to run.
        search.setText("nothing like this");
        AppHost.idle(2500);
        texts = AppHost.visibleTexts(activity);
        assertFalse(texts.toString(), texts.contains("Tech Summit"));
        assertTrue(texts.toString(), texts.contains("No place found"));

        // Clearing the query is followed by an explicit refresh, and the full list must come back.
        search.setText("");
        home.onRefresh();
        AppHost.idle(2500);
        assertTrue(AppHost.visibleTexts(activity).contains("Tech Summit"));
    }

    @Test
    public void tabsKeepTheirOwnStacksAndShowBadges() throws Exception {
        MainActivity activity = (MainActivity) AppHost.launchSignedIn();
        // The broadcast is limited to the app's package; its countNotifications extra becomes the
        // badge text on tab 1.
        activity.sendBroadcast(new Intent("update_notif").setPackage(activity.getPackageName()).putExtra("countNotifications", 3));
        AppHost.idle(1500);
        TextView badge = activity.getTabLayout().getTabAt(1).getCustomView().findViewById(R.id.textOne);
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Opening the place pushes a page on the Home tab's stack before the tab switch.
        click(activity, "Tech Summit");
        assertNotNull(find(activity, LocationFragmentV2.class));
        activity.getTabLayout().getTabAt(1).select();
        AppHost.idle(1500);
        // Showing the notification centre hides the badge as INVISIBLE, so it keeps its space.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertTrue(AppHost.visibleTexts(activity).contains("Program updated"));

        activity.getTabLayout().getTabAt(0).select();
        AppHost.idle(1000);
        // Back on Home, the place page is still on top, so switching tabs kept Home's stack; Back
        // then pops it to the home list.
        assertTrue(activity.getFragment(imagina.imaginaconnect.manager.navigation.NavigationTab.Home) instanceof LocationFragmentV2);
        activity.onBackPressed();
        AppHost.idle(1000);
        assertTrue(activity.getFragment(imagina.imaginaconnect.manager.navigation.NavigationTab.Home) instanceof HomeFragmentV2);
    }

    @Test
    public void validateYourEmailBannerSendsTheConfirmationMail() throws Exception {
        // nanoTime makes the address new on every run, so account creation does not meet an
        // account left by an earlier run.
        String mail = "new" + System.nanoTime() + "@example.com";
        String id = post("account/create", "first_name=Kim&last_name=Lo&password=secret12&user_id=0&mail=" + mail).getString("id");
        // Stores the new account as the connected, non-anonymous user before a plain launch, so
        // the app starts as this account rather than the usual signed-in one.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0).edit()
                .putString("userId", id).putBoolean("isAnonymous", false).putBoolean("isConnected", true).commit();
        MainActivity activity = (MainActivity) AppHost.launch();
        View home = find(activity, HomeFragmentV2.class).getView();
        TextView message = home.findViewById(R.id.item_home_user_validate_message_text);
        // The banner must be shown and must mention the new address.
        assertTrue(AppHost.visibleTexts(activity) + " / " + (message == null ? null : message.getText()), message.isShown() && message.getText().toString().contains(mail));

        home.findViewById(R.id.item_home_user_validate_message_send_mail).performClick();
        AppHost.idle(2500);
        // The confirmation dialog names the address, and the send control is then hidden or gone.
        assertTrue(dialogTexts().toString(), String.join(" ", dialogTexts()).contains(mail));
        View send = home.findViewById(R.id.item_home_user_validate_message_send_mail);
        assertTrue(send == null || !send.isShown());
    }

    @Test
    public void joinsAPrivatePlaceWithItsCode() throws Exception {
        MainActivity activity = (MainActivity) AppHost.launchSignedIn();
        // The code opens the place page directly, with location id 2.
        HomeJoinFragment sheet = openJoinSheet(activity, "With a code");
        typeAndSubmit(sheet, "partner");
        LocationFragmentV2 page = find(activity, LocationFragmentV2.class);
        assertNotNull(page);
        assertEquals(2L, page.getUnderlyingLocationId());
        assertTrue(AppHost.visibleTexts(activity).contains("Partner Day"));
    }

    @Test
    public void locationPageShowsModulesInformationMessageAndFollows() throws Exception {
        MainActivity activity = (MainActivity) AppHost.launchSignedIn();
        click(activity, "Tech Summit");
        List<String> texts = AppHost.visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(List.of("Tech Summit", "Welcome!", "Badges are at the front desk.", "12-13 June", "Tell us about you")));
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.fragment_location_recycler_view);
        // Jumping to the last item brings the bottom modules on screen, since only laid-out rows
        // are found; the list is scrolled back before the header's buttons are used.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.idle(500);
        texts = AppHost.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("Highlights"));
        list.scrollToPosition(0);
        AppHost.idle(500);

        // the demo account follows this place: unfollowing asks first, then the server forgets it
        click(activity, activity.getString(R.string.follower));
        // Unfollowing asks for confirmation first; afterwards the button reads to_follow, and a
        // second tap follows again without a dialog.
        confirm();
        AppHost.idle(1500);
        assertTrue(AppHost.visibleTexts(activity).contains(activity.getString(R.string.to_follow)));
        click(activity, activity.getString(R.string.to_follow));
        assertTrue(AppHost.visibleTexts(activity).contains(activity.getString(R.string.follower)));

        // with a map app on the device, the itinerary opens it on the place's coordinates
        android.content.ComponentName maps = new android.content.ComponentName("com.example.maps", "com.example.maps.MapActivity");
        // Registers an activity that handles VIEW intents for the geo scheme, so the itinerary
        // intent has a target; the started intent is then read back instead of launched.
        org.robolectric.shadows.ShadowPackageManager packages = org.robolectric.Shadows.shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(maps);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("geo");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(maps, filter);
        click(activity, activity.getString(R.string.itinerary));
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        // The geo data must carry the place's latitude.
        assertTrue(next.getDataString(), next.getDataString().contains("48.8566"));
    }

    @Test
    public void pullToRefreshThatCannotReachTheServerStopsSpinning() throws Exception {
        MainActivity activity = (MainActivity) AppHost.launchSignedIn();
        click(activity, "Tech Summit");
        LocationFragmentV2 page = find(activity, LocationFragmentV2.class);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = page.getView().findViewById(R.id.fragment_location_swipe_refresh);
        // The app is pointed at a server it cannot reach for this refresh; the finally block
        // restores the backend and base URL even when the assertion fails.
        AppHost.pointAppAt(activity, 1);
        imagina.imaginaconnect.models.webservices.SynchronizationWebServices.changeBaseURL(imagina.imaginaconnect.controllers.fragment.setting.DeveloperMode.LOCAL);
        try {
            swipe.setRefreshing(true);
            page.refresh();
            AppHost.idle(3000);
            // The refresh indicator must stop after the failed request rather than keep spinning.
            assertFalse(swipe.isRefreshing());
        } finally {
            AppHost.backend();
            imagina.imaginaconnect.models.webservices.SynchronizationWebServices.changeBaseURL(imagina.imaginaconnect.controllers.fragment.setting.DeveloperMode.LOCAL);
        }
    }

    @Test
    public void welcomeFormIsAnsweredAndSent() throws Exception {
        MainActivity activity = (MainActivity) AppHost.launchSignedIn();
        click(activity, "Tech Summit");
        click(activity, "Tell us about you");
        WelcomeFormFragment form = find(activity, WelcomeFormFragment.class);
        assertNotNull(form);
        List<String> texts = AppHost.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("Your job"));

        // the required answer is missing: the form says so and sends nothing
        form.getView().findViewById(R.id.fragment_welcome_form_bt_validate).performClick();
        AppHost.idle(1000);
        assertTrue(dialogTexts().toString(), dialogTexts().contains(activity.getString(R.string.required_fields_not_completed)));
        // dialogTexts reads the latest dialog only while it shows, so after this dismiss, a send
        // that shows no new dialog yields nothing instead of this message.
        ShadowDialog.getLatestDialog().dismiss();

        // The first shown EditText is the required answer.
        EditText job = firstEditText(form.getView());
        job.setText("Engineer");
        form.getView().findViewById(R.id.fragment_welcome_form_bt_validate).performClick();
        AppHost.idle(2000);
        assertTrue(dialogTexts().toString(), dialogTexts().contains(activity.getString(R.string.data_saved)));
    }

    @Test
    public void placeIsDownloadedForOfflineUseThenDeleted() throws Exception {
        MainActivity activity = (MainActivity) AppHost.launchSignedIn();
        click(activity, "Tech Summit");
        LocationFragmentV2 page = find(activity, LocationFragmentV2.class);
        // The offline manager is a shared instance, read directly to check what is stored.
        OfflineManager offline = OfflineManager.Companion.getInstance(activity);

        // The first action on a place that is not stored offers the download; after confirming,
        // the place is stored under id 1.
        page.performOfflineAction();
        AppHost.idle(500);
        confirm();
        AppHost.idle(5000);
        assertTrue(dialogTexts().toString(), dialogTexts().contains(activity.getString(R.string.download_completed)));
        assertTrue(offline.isLocationOffline(1));
        assertTrue(offline.getAllLocationOffline().stream().anyMatch(l -> l.id == 1));
        // a home built now opens on its offline tab, listing the stored place
        MainActivity again = (MainActivity) AppHost.launchSignedIn();
        List<String> texts = AppHost.visibleTexts(again);
        assertTrue(texts.toString(), texts.containsAll(List.of(again.getString(R.string.offline), "Tech Summit")));

        // The same action on a stored place offers deletion, and confirming removes it.
        page.performOfflineAction();
        AppHost.idle(500);
        confirm();
        AppHost.idle(3000);
        assertFalse(offline.isLocationOffline(1));
    }

    @Test
    public void storedPlaceWithNewContentOffersAnUpdateThatStoresIt() throws Exception {
        MainActivity activity = (MainActivity) AppHost.launchSignedIn();
        click(activity, "Tech Summit");
        find(activity, LocationFragmentV2.class).performOfflineAction();
        AppHost.idle(500);
        confirm();
        AppHost.idle(5000);
        // This second confirm closes the download-completed dialog.
        confirm();
        OfflineManager offline = OfflineManager.Companion.getInstance(activity);
        Thread.sleep(1000);
        // A new timeline text is posted straight to the backend, so the stored copy of module 11
        // is now older than the server's.
        String post = post("timeline/text", "user_id=102&timeline_id=11&title=Keynote+moved+to+hall+B").getString("activity_id");
        try {
            // The stored copy must not have the text before the update.
            assertFalse(offline.getModuleOffline(11).data.contains("Keynote moved to hall B"));
            activity.onBackPressed();
            AppHost.idle(1000);
            click(activity, "Tech Summit");
            // Reopening the place shows the update_data action, which downloads the place again.
            click(activity, activity.getString(R.string.update_data));
            AppHost.idle(5000);
            assertTrue(dialogTexts().toString(), dialogTexts().contains(activity.getString(R.string.download_completed)));
            assertTrue(offline.getModuleOffline(11).data.contains("Keynote moved to hall B"));
            // the stored copy is now current: reopened, the page offers no update
            confirm();
            activity.onBackPressed();
            AppHost.idle(1000);
            click(activity, "Tech Summit");
            assertFalse(AppHost.visibleTexts(activity).contains(activity.getString(R.string.update_data)));
        } finally {
            // Cleanup runs even on failure: the post is deleted and the stored place removed, so
            // other tests start without them.
            post("timeline/activity", "user_id=102&action=delete&activity_id=" + post);
            offline.delete(1, null);
            AppHost.idle(1500);
        }
    }

    @Test
    public void notificationCentreListsMarksReadAndOpensTarget() throws Exception {
        MainActivity activity = (MainActivity) AppHost.launchSignedIn();
        activity.getTabLayout().getTabAt(1).select();
        AppHost.idle(1500);
        List<String> texts = AppHost.visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(List.of("Sam Lee follows you", "Program updated")));
        // a push while the centre is shown: the list is fetched again, once
        org.robolectric.Robolectric.buildService(imagina.imaginaconnect.services.MessagingService.class).create().get().onMessageReceived(
                new com.google.firebase.messaging.RemoteMessage.Builder("app@fcm").setData(java.util.Map.of("target-type", "notifications", "target-id", "0", "title", "Tech Summit", "body", "Program updated")).build());
        AppHost.idle(1500);
        // Counting the text catches a refetch that appends rows instead of replacing them.
        assertEquals(1, java.util.Collections.frequency(AppHost.visibleTexts(activity), "Program updated"));

        // Tapping the follow notification opens the profile inside the notifications tab's stack.
        click(activity, "Sam Lee follows you");
        Fragment top = activity.getFragment(imagina.imaginaconnect.manager.navigation.NavigationTab.Notifications);
        assertTrue(String.valueOf(top), top instanceof ProfileFragment);
        assertTrue(AppHost.visibleTexts(activity).toString(), AppHost.visibleTexts(activity).contains("Sam Lee"));
    }

    @Test
    public void badgeUpdateArrivesWhileAProfileIsOpenFromTheNotificationCentre() throws Exception {
        MainActivity activity = (MainActivity) AppHost.launchSignedIn();
        activity.getTabLayout().getTabAt(1).select();
        AppHost.idle(1500);
        click(activity, "Sam Lee follows you");
        // A badge update received while the profile is open must leave the profile on top of the
        // notifications stack.
        activity.sendBroadcast(new Intent("update_notif").setPackage(activity.getPackageName()).putExtra("countNotifications", 2));
        AppHost.idle(1500);
        assertTrue(activity.getFragment(NavigationTab.Notifications) instanceof ProfileFragment);
    }

    @Test
    public void joinsByMailByNameAndByScanningACode() throws Exception {
        MainActivity activity = (MainActivity) AppHost.launchSignedIn();
        typeAndSubmit(openJoinSheet(activity, "By e-mail"), "demo@example.com");
        // The mail gives place 2 and the name "summit" gives place 1; Back pops each page so the
        // next join starts from the home list.
        assertEquals(2L, ((LocationFragmentV2) activity.getFragment(NavigationTab.Home)).getUnderlyingLocationId());
        activity.onBackPressed();
        AppHost.idle(1000);

        typeAndSubmit(openJoinSheet(activity, "With its name"), "summit");
        assertEquals(1L, ((LocationFragmentV2) activity.getFragment(NavigationTab.Home)).getUnderlyingLocationId());
        activity.onBackPressed();
        AppHost.idle(1000);

        // the camera reads a link that carries the code
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HomeJoinFragment sheet = openJoinSheet(activity, "Scan a QR code");
        CodeScannerView camera = sheet.getDialog().getWindow().getDecorView().findViewById(R.id.fragment_home_join_badge_reader);
        // scan returns true when the code is taken; the link's code then opens the same place as
        // typing it, and the sheet closes.
        assertTrue(camera.scan("https://example.com/join?code=partner"));
        AppHost.idle(2500);
        assertFalse(sheet.isAdded());
        assertEquals(2L, ((LocationFragmentV2) activity.getFragment(NavigationTab.Home)).getUnderlyingLocationId());
    }

    @Test
    public void aScanThatCannotBeSentCanBeScannedAgain() throws Exception {
        MainActivity activity = (MainActivity) AppHost.launchSignedIn();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HomeJoinFragment sheet = openJoinSheet(activity, "Scan a QR code");
        CodeScannerView camera = sheet.getDialog().getWindow().getDecorView().findViewById(R.id.fragment_home_join_badge_reader);
        // The first scan is sent to an unreachable server; the finally block restores the backend
        // before the retry.
        AppHost.pointAppAt(activity, 1);
        imagina.imaginaconnect.models.webservices.SynchronizationWebServices.changeBaseURL(imagina.imaginaconnect.controllers.fragment.setting.DeveloperMode.LOCAL);
        try {
            assertTrue(camera.scan("https://example.com/join?code=partner"));
            AppHost.idle(2500);
        } finally {
            AppHost.backend();
            imagina.imaginaconnect.models.webservices.SynchronizationWebServices.changeBaseURL(imagina.imaginaconnect.controllers.fragment.setting.DeveloperMode.LOCAL);
        }
        // After the failed send the camera is still shown, and a tap on it lets the same code be
        // scanned again, this time opening place 2.
        assertTrue(camera.isShown());
        camera.performClick();
        assertTrue(camera.scan("https://example.com/join?code=partner"));
        AppHost.idle(2500);
        assertFalse(sheet.isAdded());
        assertEquals(2L, ((LocationFragmentV2) activity.getFragment(NavigationTab.Home)).getUnderlyingLocationId());
    }

    @Test
    public void moduleParametersAreShownSentAndServedBack() throws Exception {
        MainActivity activity = (MainActivity) AppHost.launchSignedIn();
        // Opens module 19 directly on the current tab's stack, without going through a place page.
        activity.pushFragment(ModuleFragment.Companion.newInstance(19, "Program", "", 1L, null));
        AppHost.idle(3000);
        View settings = activity.findViewById(R.id.fragment_module_parameter);
        assertTrue(settings.isShown());
        settings.performClick();
        AppHost.idle(1500);
        ModuleParametersFragment sheet = find(activity, ModuleParametersFragment.class);
        View root = sheet.getDialog().getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        // collect reads the sheet's texts without the shown check that click and withText use.
        collect(root, texts);
        assertTrue(texts.toString(), texts.containsAll(List.of("Session language", "English")));

        ((Spinner) root.findViewById(R.id.item_welcome_form_only_sp_answer)).setSelection(1);
        AppHost.idle(500);
        // Submitting closes the sheet, and the backend then reports "fr" as the first option's
        // stored value.
        root.findViewById(R.id.fragment_module_parameters_submit).performClick();
        AppHost.idle(2500);
        assertFalse(sheet.isAdded());
        assertEquals("fr", get("module?user_id=101&module_id=19").getJSONObject("module_parameters").getJSONArray("options").getJSONObject(0).getString("value"));

        // a later visit shows the stored choice
        MainActivity again = (MainActivity) AppHost.launchSignedIn();
        again.pushFragment(ModuleFragment.Companion.newInstance(19, "Program", "", 1L, null));
        AppHost.idle(3000);
        again.findViewById(R.id.fragment_module_parameter).performClick();
        AppHost.idle(1500);
        root = find(again, ModuleParametersFragment.class).getDialog().getWindow().getDecorView();
        // A fresh launch reads the stored value back: the spinner's selected proposition must be
        // "fr".
        assertEquals("fr", ((imagina.imaginaconnect.models.entities.module.module.ModuleParameters.Proposition)
                ((Spinner) root.findViewById(R.id.item_welcome_form_only_sp_answer)).getSelectedItem()).getValue());
    }

    @Test
    @Config(shadows = DeviceLocation.class)
    public void deviceLocationGivesHomeItsDistances() throws Exception {
        MainActivity activity = withDeviceLocation();
        DeviceLocation.move(48.8590, 2.3522);
        List<String> texts = AppHost.visibleTexts(activity);
        // Once a fix arrives, the list must show a metre distance, 270 m expected, and drop the
        // disabled-location message.
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.interest_points_distance_m, 270L)));
        assertFalse(texts.toString(), texts.contains(activity.getString(R.string.disabled_location)));
    }

    @Test
    @Config(shadows = DeviceLocation.class)
    public void positionsAndCourseNotificationsReachTheServer() throws Exception {
        MainActivity activity = withDeviceLocation();
        // The position is set before the course starts so it can be sent with the beacon readings.
        DeviceLocation.move(48.8565, 2.3524);
        activity.pushFragment(ModuleFragment.Companion.newInstance(32, "Discovery course", "", 1L, null));
        AppHost.idle(3000);
        // Reports BLE as present and the Bluetooth adapter as on, so starting the course is not
        // stopped by a Bluetooth check.
        Shadows.shadowOf(activity.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        Shadows.shadowOf(((android.bluetooth.BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        activity.findViewById(R.id.fragment_map_course_button).performClick();
        AppHost.idle(300);
        // The dialog's yes button starts the course.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_map_course_yes).performClick();
        AppHost.idle(2000);

        Beacon beacon = new Beacon.Builder().setId1("e2c56db5-dffb-48d2-b060-d0f5a71096e0").setId2("1").setId3("2").setRssi(-60).setTxPower(-59).build();
        // A single beacon is handed to the manager as if it had been scanned.
        BeaconManager.getInstanceForApplication(activity).handBeacons(new ArrayList<>(List.of(beacon)));
        AppHost.idle(2500);
        // serverRecords reads the positions the backend stored: the fix's latitude, the beacon's
        // minor "2" and a point id must all be there.
        String received = serverRecords("positions");
        assertTrue(received, received.contains("\"latitude\":\"48.8565\"") && received.contains("\"minor\":\"2\""));
        assertTrue(received, received.contains("\"point_id\":3202"));
    }

    // --- rules the jobs rest on -----------------------------------------------------------------

    @Test
    public void joinWithoutMatchClosesTheSheetAndSearchListsEveryMatch() throws Exception {
        MainActivity activity = (MainActivity) AppHost.launchSignedIn();
        HomeJoinFragment sheet = openJoinSheet(activity, "With a code");
        typeAndSubmit(sheet, "NO-SUCH-CODE");
        // A code with no match closes the sheet and opens no page.
        assertFalse(sheet.isAdded());
        assertEquals(null, find(activity, LocationFragmentV2.class));

        sheet = openJoinSheet(activity, "Search");
        typeAndSubmit(sheet, "Paris");
        // a search keeps the sheet open on its list, even for one match, and a tap opens the place
        assertTrue(sheet.isAdded());
        // The search results list is shown inside the sheet; the row is found by its text and its
        // nearest clickable ancestor is tapped.
        View list = sheet.getDialog().getWindow().getDecorView().findViewById(R.id.fragment_home_join_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        View row = withText(list, "Tech Summit");
        assertNotNull(row);
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        AppHost.idle(2500);
        assertFalse(sheet.isAdded());
        assertEquals(1L, find(activity, LocationFragmentV2.class).getUnderlyingLocationId());
    }

    @Test
    public void openingAnUnreadNotificationMarksItReadOnTheServer() throws Exception {
        MainActivity activity = (MainActivity) AppHost.launchSignedIn();
        // Before the tap, the backend has notification 9002 as unread; opening it from the centre
        // must set is_read to 1 on the server.
        assertTrue(notification(9002).contains("\"is_read\":0"));
        activity.getTabLayout().getTabAt(1).select();
        AppHost.idle(1500);
        click(activity, "Program updated");
        assertTrue(notification(9002), notification(9002).contains("\"is_read\":1"));
    }

    @Test
    @Config(shadows = DeviceLocation.class)
    public void distanceLabelsSayNearThenMetresThenKilometres() throws Exception {
        MainActivity activity = withDeviceLocation();
        DeviceLocation.move(48.8566, 2.3522);
        // At the latitude the itinerary link carries, the label reads near.
        assertTrue(AppHost.visibleTexts(activity).contains(activity.getString(R.string.near)));
        // Moving 0.0135 degrees of latitude north, about 1.5 km, gives the kilometre label with
        // "1.5" once the refresh recomputes the distances.
        DeviceLocation.move(48.8701, 2.3522);
        find(activity, HomeFragmentV2.class).onRefresh();
        AppHost.idle(2500);
        assertTrue(AppHost.visibleTexts(activity).toString(), AppHost.visibleTexts(activity).contains(activity.getString(R.string.interest_points_distance_km, "1.5")));
    }

    @Test
    public void homeAppendsItsNextPageWhenTheListEndIsShown() throws Exception {
        MainActivity activity = (MainActivity) AppHost.launchSignedIn();
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.fragment_home_list);
        // Each of three jumps to the last row lets the next page load, and the idle gives each
        // request time.
        for (int i = 0; i < 3; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            AppHost.idle(1500);
        }
        // the eleventh place, farthest away, comes with the second page of ten
        assertTrue(AppHost.visibleTexts(activity).toString(), AppHost.visibleTexts(activity).contains("Meetup 10"));
        // Scrolling back shows the first place is still there, so pages are appended rather than
        // replacing the list.
        list.scrollToPosition(0);
        AppHost.idle(500);
        assertTrue(AppHost.visibleTexts(activity).contains("Tech Summit"));
    }

    // --- helpers -------------------------------------------------------------------------------

    private static org.json.JSONObject post(String path, String form) throws Exception {
        // Sends a form-urlencoded POST to the local backend and returns the "result" object of the
        // JSON reply; an error status makes getInputStream throw, which fails the test at once.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + AppHost.backend().port() + "/" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return new org.json.JSONObject(new String(connection.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getJSONObject("result");
    }

    /** The stand-in's own record of one of the demo account's notifications. */
    private static String notification(int id) throws Exception {
        // Reads only the first 50 notifications of user 101 and returns the one with this id as
        // JSON text, or an empty string when it is absent, so a contains check on it then fails.
        java.net.URL url = new java.net.URL("http://127.0.0.1:" + AppHost.backend().port() + "/notifications?user_id=101&limit=50&page=1");
        String body = new String(url.openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        org.json.JSONArray list = new org.json.JSONObject(body).getJSONObject("result").getJSONArray("notifications");
        for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).getInt("id") == id) return list.getJSONObject(i).toString();
        return "";
    }

    private static org.json.JSONObject get(String path) throws Exception {
        // Same as post, but as a GET with the query in the path.
        java.net.URL url = new java.net.URL("http://127.0.0.1:" + AppHost.backend().port() + "/" + path);
        return new org.json.JSONObject(new String(url.openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getJSONObject("result");
    }

    /** What the stand-in has kept in one of its collections. */
    private static String serverRecords(String collection) throws Exception {
        // Reads the backend's private store field and calls its arr method by reflection;
        // String.valueOf turns a null result into "null".
        java.lang.reflect.Field store = backend.BackendServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Object records = store.get(AppHost.backend());
        java.lang.reflect.Method arr = records.getClass().getDeclaredMethod("arr", String.class);
        arr.setAccessible(true);
        return String.valueOf(arr.invoke(records, collection));
    }

    /** A device that has location permission and a fresh beacon service, then the signed-in start. */
    private static MainActivity withDeviceLocation() throws Exception {
        // Clears the last fix and the BeaconManager singleton, so this launch creates a new
        // manager, and getLastLocation returns null until move is called.
        DeviceLocation.fix = null;
        java.lang.reflect.Field instance = BeaconManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        return (MainActivity) AppHost.launchSignedIn();
    }

    /**
     * The device's location services (Play services, not on this host): location settings usable, and the fixes
     * the device reports, handed to the callback the app registered, as the fused provider would.
     */
    @Implements(className = "com.google.android.gms.location.LocationServices")
    public static class DeviceLocation {
        /**
         * The fix set by move and returned by getLastLocation; null until then.
         */
        private static Location fix;
        /**
         * Set when the app requests location updates; move needs it, so move can be called only
         * after the app has done so.
         */
        private static LocationCallback callback;

        /**
         * Both entry points hand out proxies built by client for the requested interface.
         */
        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
            return client(FusedLocationProviderClient.class);
        }

        @Implementation
        protected static SettingsClient getSettingsClient(Context context) {
            return client(SettingsClient.class);
        }

        /**
         * Proxy.newProxyInstance needs an interface, so this relies on both client types being
         * interfaces. The second argument of requestLocationUpdates is kept as the callback.
         */
        private static <T> T client(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "requestLocationUpdates":
                        callback = (LocationCallback) args[1];
                        return Tasks.forResult(null);
                    case "getLastLocation":
                        return Tasks.forResult(fix);
                    case "checkLocationSettings":
                        // The settings check succeeds on every call, so the app goes on to request
                        // updates.
                        return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS,
                                new LocationSettingsStates(true, true, false, true, true, false))));
                    // Object methods are answered too, so a proxy can be compared, hashed and
                    // printed.
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    case "toString":
                        return type.getSimpleName();
                    default:
                        // Any other call returns a completed Task with a null result.
                        return Tasks.forResult(null);
                }
            }));
        }

        /**
         * Replaces the fix, delivers it to the app's callback at once and idles so the screen can
         * update.
         */
        static void move(double latitude, double longitude) {
            fix = new Location("fused");
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            callback.onLocationResult(LocationResult.create(List.of(fix)));
            AppHost.idle(2500);
        }
    }

    /**
     * Opens the join menu, picks the access option by its label and returns the sheet it shows.
     */
    private static HomeJoinFragment openJoinSheet(MainActivity activity, String access) throws Exception {
        click(activity, "Join");
        click(activity, access);
        HomeJoinFragment sheet = find(activity, HomeJoinFragment.class);
        assertNotNull(sheet);
        return sheet;
    }

    /**
     * Types into the sheet's field, submits and waits for the reply.
     */
    private static void typeAndSubmit(DialogFragment sheet, String text) {
        View root = sheet.getDialog().getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.fragment_home_join_text_input)).setText(text);
        root.findViewById(R.id.fragment_home_join_submit).performClick();
        AppHost.idle(2500);
    }

    /** Presses the positive button of the dialog on screen. */
    private static void confirm() {
        // Handles both framework and AppCompat alert dialogs; any other dialog type fails the
        // cast.
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE)).performClick();
        AppHost.idle(1500);
    }

    /** Taps the shown view with this text, as a finger would: the first clickable view holding it. */
    private static void click(Activity activity, String text) {
        // Climbs from the text view to its nearest clickable ancestor before clicking, as a tap on
        // a row's label reaches the row.
        View view = withText(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " not in " + AppHost.visibleTexts(activity), view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        AppHost.idle(2500);
    }

    /**
     * Depth-first search in child order that skips hidden subtrees, compares trimmed text exactly
     * and returns the first match.
     */
    private static View withText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the first shown EditText in depth-first order, or null.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText && view.isShown()) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Empty when there is no dialog or when the latest one has been dismissed.
     */
    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Unlike withText, this includes hidden views; empty texts are skipped.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** The last added fragment of this type, in the activity or any fragment within it. */
    private static <T extends Fragment> T find(MainActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    /**
     * Later matches replace earlier ones, and a match inside a fragment's children replaces the
     * fragment itself, so the last-added, deepest match wins. Fragments that are not added are
     * skipped along with their children.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        T found = null;
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) found = type.cast(fragment);
            T inner = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (inner != null) found = inner;
        }
        return found;
    }
}
