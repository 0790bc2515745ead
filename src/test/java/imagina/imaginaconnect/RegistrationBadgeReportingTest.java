package imagina.imaginaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.budiyev.android.codescanner.CodeScannerView;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Locale;
import java.util.function.Predicate;

import host.AppHost;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.fragment.module.AuthenticationProcessFragment;
import imagina.imaginaconnect.ui.module.ModuleFragment;

/** Part 7: registration, badge reader, reporting and the authentication gate, from MainActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h4000dp")
public class RegistrationBadgeReportingTest {

    // -- helpers ----------------------------------------------------------------------------------

    /** Opens a module of location 1 as its location screen does. */
    private static MainActivity open(long moduleId) throws Exception {
        return open((MainActivity) AppHost.launchSignedIn(), moduleId);
    }

    private static MainActivity open(MainActivity main, long moduleId) {
        main.pushFragment(ModuleFragment.Companion.newInstance(moduleId, "", "", 1, null));
        AppHost.idle(3000);
        return main;
    }

    private static View find(View view, Predicate<View> match) {
        if (!view.isShown()) return null;
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T byId(Activity a, int id) {
        View v = find(a.getWindow().getDecorView(), x -> x.getId() == id);
        assertNotNull(a.getResources().getResourceEntryName(id) + " not in " + AppHost.visibleTexts(a), v);
        return (T) v;
    }

    private static View byText(Activity a, String text) {
        return find(a.getWindow().getDecorView(), v -> v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text));
    }

    private static void tap(View v) {
        v.performClick();
        AppHost.idle(2500);
    }

    private static void tapText(Activity a, String text) {
        View v = byText(a, text);
        assertNotNull(text + " not in " + AppHost.visibleTexts(a), v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        tap(v);
    }

    /** The list row that shows this text. */
    private static View row(Activity a, String text) {
        View v = byText(a, text);
        assertNotNull(text + " not in " + AppHost.visibleTexts(a), v);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static void type(View v, String text) {
        ((EditText) v).setText(text);
    }

    private static String label(View v) {
        if (v instanceof TextView) return String.valueOf(((TextView) v).getText());
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(label(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    private static void select(Spinner spinner, String title) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label(spinner.getAdapter().getView(i, null, spinner)).contains(title)) {
                spinner.setSelection(i);
                AppHost.idle(500);
                return;
            }
        }
        throw new AssertionError(title + " not offered among " + spinner.getCount());
    }

    private static String texts(Activity a) {
        return AppHost.visibleTexts(a).toString();
    }

    private static Fragment top(MainActivity main) {
        return main.getFragment(main.getSelectedNavigationTab());
    }

    /** Tickets screen: picks a ticket, validates, continues the order and skips the account step. */
    private static MainActivity toAttendeeForm(String ticket) throws Exception {
        MainActivity main = open(24);
        tap(row(main, ticket).findViewById(R.id.item_registration_ticket_increment));
        tap(byId(main, R.id.item_registration_total_validate));
        tapText(main, "Continue");
        tap(byId(main, R.id.fragment_registration_step_account_skip_step));
        assertNotNull(texts(main), byText(main, "Company"));
        return main;
    }

    /** The attendee's company, the required extra condition and the terms. */
    private static void fillAttendee(MainActivity main) {
        type(row(main, "Company").findViewById(R.id.item_welcome_form_free_et_answer), "Northwind");
        tap(byId(main, R.id.item_registration_additional_condition_ck));
        tap(byId(main, R.id.item_registration_form_footer_ck));
    }

    private static void fillBuyer(MainActivity main) {
        type(byId(main, R.id.item_registration_buyer_information_address), "1 Main street");
        type(byId(main, R.id.item_registration_buyer_information_postal_code), "75001");
        type(byId(main, R.id.item_registration_buyer_information_city), "Paris");
        select(byId(main, R.id.item_registration_buyer_information_country), "France");
    }

    // -- jobs -------------------------------------------------------------------------------------

    @Test
    public void ticketsAccountAttendeesThenTransferPaymentStaysUnpaid() throws Exception {
        MainActivity main = toAttendeeForm("Conference pass");
        fillAttendee(main);
        fillBuyer(main);
        tap(byId(main, R.id.item_registration_form_footer_bt_validate));

        tap(byId(main, R.id.fragment_registration_step_payment_method_transfer));
        TextView instructions = byId(main, R.id.fragment_registration_step_payment_method_text_content);
        assertTrue(instructions.getText().toString(), instructions.getText().toString().contains("ORDER-"));
        tap(byId(main, R.id.fragment_registration_step_payment_method_finalize_order));

        assertNotNull(texts(main), byText(main, "Order awaiting payment"));
    }


    @Test
    public void badgeScanOpensContactThenEditAndExport() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = open(23);
        System.out.println("BADGE " + texts(main));
        tap(byId(main, R.id.fragment_badge_reader_button_scan));
        CodeScannerView scanner = byId(main, R.id.fragment_badge_reader_full_screen_code_scanner_view);
        assertTrue(scanner.scan("P-102"));
        AppHost.idle(3000);
        assertNotNull(texts(main), byText(main, "Sam Lee"));

        tap(byId(main, R.id.fragment_module_content_parameter));
        System.out.println("EDITC " + texts(main));
        tap(byId(main, R.id.fragment_badge_reader_edit_contact_validate_button));
        main.onBackPressed();
        AppHost.idle(2000);
        System.out.println("LIST " + texts(main));
    }


    @Test
    public void anonymousUserMeetsTheGateOfTheBadgeReader() throws Exception {
        AppHost.backend();
        // The token the push service stored when the app was installed.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0).edit().putString("deviceToken", "device-1").commit();
        Activity launching = AppHost.launch();
        tap(launching.findViewById(R.id.btAnonymousAccount));
        MainActivity main = open((MainActivity) AppHost.follow(launching), 23);
        System.out.println("ANON " + top(main) + texts(main));
        assertTrue(String.valueOf(top(main)), top(main) instanceof AuthenticationProcessFragment);
        assertNotNull(texts(main), byText(main, "Sign in to scan badges"));
        tap(byId(main, R.id.fragment_authentication_required_bt_connect));
        System.out.println("ANON2 " + top(main) + texts(main));
    }

    // -- rules ------------------------------------------------------------------------------------



    @Test
    public void reportIsRefusedWithoutCategoryDescriptionAndValidMail() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = open(29);
        type(byId(main, R.id.fragment_reporting_edit_text_mail), "not-a-mail");
        tap(byId(main, R.id.fragment_reporting_button_validate));
        assertTrue(byId(main, R.id.fragment_reporting_text_mail_error).isShown());
        assertTrue(byId(main, R.id.fragment_reporting_text_category_error).isShown());
        assertTrue(byId(main, R.id.fragment_reporting_text_description_error).isShown());
    }

    private static void drag(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 5; i++) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100 + i * 30, 100 + i * 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 250, 250, 0));
        AppHost.idle(2000);
    }
}
