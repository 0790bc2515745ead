package imagina.imaginaconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.animsh.animatedcheckbox.AnimatedCheckBox;
import com.budiyev.android.codescanner.CodeScannerView;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.AppHost;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.fragment.HomeFragmentV2;
import imagina.imaginaconnect.controllers.fragment.authentication.AuthenticationFragment;
import imagina.imaginaconnect.controllers.fragment.module.AuthenticationProcessFragment;
import imagina.imaginaconnect.controllers.fragment.profile.ProfileFragment;
import imagina.imaginaconnect.ui.location.LocationFragmentV2;
import imagina.imaginaconnect.ui.module.ModuleFragment;

/** Part 7: registration, badge reader, reporting and the authentication gate, from MainActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h4000dp")
public class RegistrationBadgeReportingTest {

    // -- helpers ----------------------------------------------------------------------------------

    /** Opens a module of location 1 as its location screen does. */
    private static MainActivity open(long moduleId) throws Exception {
        // Launches a signed-in MainActivity through AppHost and hands it to the two-argument open,
        // so each call starts from a new activity.
        return open((MainActivity) AppHost.launchSignedIn(), moduleId);
    }

    private static MainActivity open(MainActivity main, long moduleId) {
        // Pushes the module screen onto the current tab with empty texts and no last argument,
        // then waits 3000 ms so the module's content has loaded before the caller looks for its
        // views; the same activity is returned so calls can be chained.
        main.pushFragment(ModuleFragment.Companion.newInstance(moduleId, "", "", 1, null));
        AppHost.idle(3000);
        return main;
    }

    private static View find(View view, Predicate<View> match) {
        // Depth-first search that returns the first view, parent before children, for which match
        // holds. Views that are not shown, and every child under them, are skipped. Callers that
        // only want to visit every view pass a predicate that returns false, which makes the walk
        // cover the whole shown tree and return null.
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

    /** The screen on top: the top fragment of the current tab, else the whole window. */
    private static View root(Activity a) {
        // For any other activity, or when the tab has no fragment or that fragment has no view
        // yet, the search falls back to the window's decor view. Dialogs have their own windows
        // and are never searched here; the tests reach them through ShadowDialog.
        Fragment top = a instanceof MainActivity ? top((MainActivity) a) : null;
        return top != null && top.getView() != null ? top.getView() : a.getWindow().getDecorView();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T byId(Activity a, int id) {
        // The first shown view with the id wins, and the cast is unchecked, so a wrong target type
        // fails with ClassCastException where the result is used. On a miss the assertion names
        // the id's resource entry and lists the visible texts.
        View v = find(root(a), x -> x.getId() == id);
        assertNotNull(a.getResources().getResourceEntryName(id) + " not in " + texts(a), v);
        return (T) v;
    }

    private static View byText(Activity a, String text) {
        // Matches by substring, so "Hall B" also finds "Hall B, 1 Rue de Rivoli"; the first shown
        // TextView in depth-first order wins, and a miss returns null instead of failing.
        return find(root(a), v -> v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text));
    }

    private static void tap(View v) {
        // performClick runs the click listener directly, without touch events; the 2500 ms wait
        // lets screen changes and network replies settle before the next step.
        v.performClick();
        AppHost.idle(2500);
    }

    private static void tapText(Activity a, String text) {
        View v = byText(a, text);
        assertNotNull(text + " not in " + texts(a), v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        // v has been raised to its nearest clickable ancestor, because a label is often a plain
        // TextView inside a clickable row or button; if none takes clicks, the climb stops at the
        // topmost View parent.
        tap(v);
    }

    /** The list row that shows this text. */
    private static View row(Activity a, String text) {
        // Climbs from the matching text to the child whose parent is a RecyclerView, that is the
        // whole row, so callers can find that row's own controls by id even though every row
        // reuses the same ids.
        View v = byText(a, text);
        assertNotNull(text + " not in " + texts(a), v);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /**
     * Sets the text directly and does not wait; the cast fails if the view is not an EditText.
     */
    private static void type(View v, String text) {
        ((EditText) v).setText(text);
    }

    private static String label(View v) {
        // A TextView gives its own text; a group gives the texts of all its descendants joined in
        // depth-first order with no separator, so a spinner row built from several TextViews still
        // matches by contains.
        if (v instanceof TextView) return String.valueOf(((TextView) v).getText());
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(label(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    private static void select(Spinner spinner, String title) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // The adapter builds a fresh view for each position, with none to reuse, and the first
            // whose joined text contains title is selected; the 500 ms wait lets the selection
            // listener run. If no position matches, the error gives how many were offered.
            if (label(spinner.getAdapter().getView(i, null, spinner)).contains(title)) {
                spinner.setSelection(i);
                AppHost.idle(500);
                return;
            }
        }
        throw new AssertionError(title + " not offered among " + spinner.getCount());
    }

    private static int count(Activity a, String text) {
        // Unlike byText this counts exact matches through contentEquals, so a longer text that
        // merely contains the words is not counted; the one-element array lets the lambda add to
        // the count.
        int[] n = {0};
        find(root(a), v -> {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) n[0]++;
            return false;
        });
        return n[0];
    }

    private static String texts(Activity a) {
        // Joins every non-empty shown text with " | "; most assertions use it as their failure
        // message so a failed check shows what the screen held.
        StringBuilder out = new StringBuilder();
        find(root(a), v -> {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append(" | ");
            return false;
        });
        return out.toString();
    }

    private static List<View> all(Activity a, int id) {
        // Collects every shown view with the id in depth-first order, the order byId searches, so
        // index 0 is the view byId would return.
        List<View> out = new ArrayList<>();
        find(root(a), v -> {
            if (v.getId() == id) out.add(v);
            return false;
        });
        return out;
    }

    /** What the stand-in serves at this address, as a browser or a download would get it. */
    private static byte[] fetch(String url) throws Exception {
        // Reads the whole response body at once, and the stream is closed even when reading fails.
        // The tests use it with http addresses to read what the server holds after the app acted.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void scan(MainActivity main, String code) {
        // Taps the scan button, hands the code to the scanner view and asserts it was accepted,
        // waits for the contact to load, then presses back and waits so the next call finds the
        // scan button again.
        tap(byId(main, R.id.fragment_badge_reader_button_scan));
        CodeScannerView scanner = byId(main, R.id.fragment_badge_reader_full_screen_code_scanner_view);
        assertTrue(scanner.scan(code));
        AppHost.idle(3000);
        main.onBackPressed();
        AppHost.idle(2000);
    }

    private static Fragment top(MainActivity main) {
        // The fragment on top of the selected tab; tests compare its class to see which screen is
        // showing.
        return main.getFragment(main.getSelectedNavigationTab());
    }

    /** From the app's start with no session stored, as a guest who continued without an account. */
    private static MainActivity guest() throws Exception {
        // The stored preferences are cleared first so no session from an earlier test survives the
        // launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0).edit().clear().commit();
        AppHost.backend();
        // The token the push service stored when the app was installed.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0).edit().putString("deviceToken", "device-1").commit();
        // The device token was written after the clear, so it is present when the app starts. The
        // launch begins at the start screen; tapping the anonymous-account button moves on, and
        // AppHost.follow returns the activity that button started.
        Activity launching = AppHost.launch();
        tap(launching.findViewById(R.id.btAnonymousAccount));
        return (MainActivity) AppHost.follow(launching);
    }

    private static MainActivity openTickets() throws Exception {
        // Module 24 on a new signed-in activity; the inscription button shows the ticket list that
        // the other helpers work on.
        MainActivity main = open(24);
        tap(byId(main, R.id.fragment_registration_button_inscription));
        return main;
    }

    /** Tickets screen: picks a ticket, validates, continues the order and skips the account step. */
    private static MainActivity toAttendeeForm(String ticket) throws Exception {
        // Adds one of the named ticket, validates the selection, continues and skips the account
        // step; the last assertion checks that the attendee questions, found by their "Company"
        // label, are on screen before returning.
        MainActivity main = openTickets();
        tap(row(main, ticket).findViewById(R.id.item_registration_ticket_increment));
        tap(byId(main, R.id.item_registration_total_validate));
        tapText(main, "Continue");
        tap(byId(main, R.id.fragment_registration_step_account_skip_step));
        assertNotNull(texts(main), byText(main, "Company"));
        return main;
    }

    /** The attendee's company, the required extra condition and the terms. */
    private static void fillAttendee(MainActivity main) {
        // Each checkbox toggles on a tap, so calling this twice on one form would uncheck the
        // extra condition and the terms again. byId returns the first shown condition box, which
        // is the one ticked here.
        type(row(main, "Company").findViewById(R.id.item_welcome_form_free_et_answer), "Northwind");
        tap(byId(main, R.id.item_registration_additional_condition_ck));
        tap(byId(main, R.id.item_registration_form_footer_ck));
    }

    private static void fillBuyer(MainActivity main) {
        // The postal fields are typed without waiting; the country select at the end waits 500 ms.
        type(byId(main, R.id.item_registration_buyer_information_address), "1 Main street");
        type(byId(main, R.id.item_registration_buyer_information_postal_code), "75001");
        type(byId(main, R.id.item_registration_buyer_information_city), "Paris");
        select(byId(main, R.id.item_registration_buyer_information_country), "France");
    }

    // -- jobs -------------------------------------------------------------------------------------

    @Test
    public void ticketsAccountAttendeesThenTransferPaymentStaysUnpaid() throws Exception {
        // Module 24 is opened on top of the guest's activity, so the account step is worked
        // through here instead of skipped.
        MainActivity main = open(guest(), 24);
        tap(byId(main, R.id.fragment_registration_button_inscription));
        tap(row(main, "Conference pass").findViewById(R.id.item_registration_ticket_increment));
        tap(byId(main, R.id.item_registration_total_validate));
        tapText(main, "Continue");
        // The guest creates an account at the account step; the account tab becomes the new profile.
        assertEquals(main.getString(R.string.email), String.valueOf(((EditText) byId(main, R.id.fragment_registration_step_account_email)).getHint()));
        type(byId(main, R.id.fragment_registration_step_account_firstname), "Robin");
        type(byId(main, R.id.fragment_registration_step_account_lastname), "Guest");
        // nanoTime gives a new address on each run, so the sign-up does not meet an address
        // already registered.
        type(byId(main, R.id.fragment_registration_step_account_email), "robin." + System.nanoTime() + "@example.com");
        // The id belongs to the TextInputLayout; getEditText gives the field inside it.
        type(((com.google.android.material.textfield.TextInputLayout) byId(main, R.id.fragment_registration_step_account_password_layout)).getEditText(), "robin1234");
        TextView signUp = byId(main, R.id.fragment_registration_step_account_validate_button);
        assertEquals(main.getString(R.string.sign_up), signUp.getText().toString());
        tap(signUp);
        // After sign-up the account tab's container must hold a ProfileFragment; the failure
        // message names the fragment found instead.
        assertTrue(String.valueOf(main.getSupportFragmentManager().findFragmentById(R.id.container_account)),
                main.getSupportFragmentManager().findFragmentById(R.id.container_account) instanceof ProfileFragment);
        // Choosing Vegetarian also makes the Allergies question appear, which is why it can be
        // filled on the next line.
        select(row(main, "Diet").findViewById(R.id.item_welcome_form_only_sp_answer), "Vegetarian");
        type(row(main, "Allergies").findViewById(R.id.item_welcome_form_free_et_answer), "Peanuts");
        fillAttendee(main);
        fillBuyer(main);
        // Validating the forms moves on to the payment step.
        tap(byId(main, R.id.item_registration_form_footer_bt_validate));

        // The methods show by their words; finalising shows only once one is chosen.
        assertNull(texts(main), byText(main, main.getString(R.string.payment_finalize)));
        tapText(main, main.getString(R.string.payment_transfer));
        TextView instructions = byId(main, R.id.fragment_registration_step_payment_method_text_content);
        // The transfer instructions must include an order reference beginning with "ORDER-".
        assertTrue(instructions.getText().toString(), instructions.getText().toString().contains("ORDER-"));
        tapText(main, main.getString(R.string.payment_finalize));

        // A transfer is finalised without payment, so the order is listed as awaiting payment and
        // still shows the Vegetarian answer from the form.
        assertNotNull(texts(main), byText(main, "Order awaiting payment"));
        assertNotNull(texts(main), byText(main, "Vegetarian"));
    }

    @Test
    public void backToSignUpAtTheAccountStepAsksForTheNamesAgain() throws Exception {
        // Uses the signed-in path and stays on the account step: the link switches it to sign-in
        // mode, where email and password alone enable the button.
        MainActivity main = openTickets();
        tap(row(main, "Conference pass").findViewById(R.id.item_registration_ticket_increment));
        tap(byId(main, R.id.item_registration_total_validate));
        tapText(main, "Continue");
        tap(byId(main, R.id.fragment_registration_step_account_already_have_account));
        type(byId(main, R.id.fragment_registration_step_account_email), "demo@example.com");
        type(((com.google.android.material.textfield.TextInputLayout) byId(main, R.id.fragment_registration_step_account_password_layout)).getEditText(), "demo1234");
        assertTrue(byId(main, R.id.fragment_registration_step_account_validate_button).isEnabled());

        // Switching back to sign-up drops the enabled state: the names are empty, so the button
        // shows the sign-up label and is disabled while email and password are still filled.
        tap(byId(main, R.id.fragment_registration_step_account_already_have_account));
        TextView signUp = byId(main, R.id.fragment_registration_step_account_validate_button);
        assertEquals(main.getString(R.string.sign_up), signUp.getText().toString());
        assertFalse(signUp.isEnabled());
    }

    /** Fills the attendee and buyer, then opens the card payment page. */
    private MainActivity toCardPaymentPage() throws Exception {
        // Takes the Conference pass through the attendee and buyer forms, validates, and picks the
        // card method, which loads the payment page into the step's WebView.
        MainActivity main = toAttendeeForm("Conference pass");
        fillAttendee(main);
        fillBuyer(main);
        tap(byId(main, R.id.item_registration_form_footer_bt_validate));
        tap(byId(main, R.id.fragment_registration_step_payment_method_credit_card));
        return main;
    }

    /** The stand-in's page of a registration step for the demo account, as the app loads it. */
    private static String step(long id) throws Exception {
        // Fetches a module content as user 101 from the server at AppHost.backend().port() and
        // decodes it as UTF-8, so tests can read the order state the server keeps after the app's
        // actions.
        return new String(fetch("http://127.0.0.1:" + AppHost.backend().port() + "/module-content?user_id=101&module_content_id=" + id), StandardCharsets.UTF_8);
    }

    private static void assertUnpaidWithAttemptsLeft(MainActivity main) {
        // Checks the exact unpaid message and that the remaining-attempts text contains the digit
        // 2.
        TextView status = byId(main, R.id.fragment_registration_step_payment_status);
        assertEquals("The payment was not received: nothing was charged.", status.getText().toString());
        TextView attempts = byId(main, R.id.fragment_registration_step_payment_remaining_attempts);
        assertTrue(attempts.getText().toString(), attempts.getText().toString().contains("2"));
    }

    @Test
    public void cardPaymentPageOfTheStandInEndsUnpaid() throws Exception {
        MainActivity main = toCardPaymentPage();
        WebView page = byId(main, R.id.fragment_registration_step_payment_method_web_view);
        // Robolectric's WebView records addresses without fetching them, so the test fetches the
        // last loaded address itself to read the page's HTML.
        String html = new String(fetch(Shadows.shadowOf(page).getLastLoadedUrl()), StandardCharsets.UTF_8);
        // The pattern needs a form tag with method="post" and captures its action address; the
        // page must also offer "Back to the app".
        Matcher back = Pattern.compile("<form[^>]* method=\"post\" action=\"([^\"]+)\"").matcher(html);
        assertTrue(html, back.find() && html.contains("Back to the app"));
        // The payer follows the page's only way out, back to the app: a form post, which a WebView loads without asking
        // shouldOverrideUrlLoading, so the app sees the page that follows in onPageFinished.
        Shadows.shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        // With the client callbacks switched on just before, loading the captured action address
        // runs the app's page-finished handling on the page that follows.
        page.loadUrl(back.group(1));
        AppHost.idle(2500);

        // That page must lead to the unpaid status with attempts left, and no confirmation may
        // appear.
        assertUnpaidWithAttemptsLeft(main);
        assertNull(byText(main, "Order confirmed"));

        // Leaving the payment screen gives the order up: none is left in progress, the last one failed.
        main.onBackPressed();
        // Each step page is fetched twice, once for the failure message and once for the check:
        // content 2404 must report no open order and content 2405 one failed order.
        AppHost.idle(2500);
        assertTrue(step(2404), step(2404).contains("\"error\":\"no_order\""));
        assertTrue(step(2405), step(2405).contains("\"order_fail\":1"));
    }

    @Test
    public void cardPaymentLinkBackToTheAppShowsThePaymentStatus() throws Exception {
        MainActivity main = toCardPaymentPage();
        WebView page = byId(main, R.id.fragment_registration_step_payment_method_web_view);
        String html = new String(fetch(Shadows.shadowOf(page).getLastLoadedUrl()), StandardCharsets.UTF_8);
        // Takes the first action attribute of any tag, without the post-method check of the other
        // card test.
        Matcher back = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        assertTrue(html, back.find());
        // A payment page whose way back is a plain link: the WebView asks shouldOverrideUrlLoading before following it.
        Uri address = Uri.parse(back.group(1));
        // Calls the client's override hook directly with a main-frame GET request that carries a
        // gesture; its return value is not checked, only the screen that results.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new WebResourceRequest() {
            @Override public Uri getUrl() { return address; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        AppHost.idle(2500);

        assertUnpaidWithAttemptsLeft(main);
    }

    /** Stands for the device's documents app: the one file the user picks. */
    public static class Documents extends ContentProvider {
        /**
         * The address handed back from the picker and the bytes read from it; each test registers
         * the stream on the content resolver, so this provider only answers queries and types.
         */
        static final Uri CARD = Uri.parse("content://documents.example/student-card.pdf");
        static final byte[] PDF = "%PDF-1.4 student card".getBytes(StandardCharsets.UTF_8);

        @Override
        public boolean onCreate() {
            // Returns true so the provider counts as started.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the address, projection or selection, the query answers one row with the
            // display name and the byte size of PDF, from which the app can read the picked file's
            // name and size.
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[]{"student-card.pdf", (long) PDF.length});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every address reports the PDF type.
            return "application/pdf";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing can be written: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void attendeeFileIsUploadedWithTheOrder() throws Exception {
        // Registers the provider under the documents.example authority so queries on CARD reach
        // it, and gives CARD a supplier that opens a new stream over PDF on every read, so the
        // file can be read more than once.
        Robolectric.setupContentProvider(Documents.class, "documents.example");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(Documents.CARD, () -> new ByteArrayInputStream(Documents.PDF));
        MainActivity main = toAttendeeForm("Visitor pass");
        fillAttendee(main);
        tap(row(main, "Student card").findViewById(R.id.item_meeting_profile_file_bt_upload));
        // The upload button starts an activity for a result; the test takes that request and
        // answers it with RESULT_OK and CARD as data.
        Intent picker = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Documents.CARD));
        AppHost.idle(1000);
        // The row must show the name from the provider's query.
        assertEquals("student-card.pdf", ((TextView) row(main, "Student card").findViewById(R.id.item_meeting_profile_file_tv_file)).getText().toString());
        tap(byId(main, R.id.item_registration_form_footer_bt_validate));
        // The Visitor pass goes from the attendee form straight to the confirmation, with no
        // payment step.
        assertNotNull(texts(main), byText(main, "Order confirmed"));

        // The summary's file opens in the device's browser from where the stand-in keeps it.
        assertArrayEquals(Documents.PDF, fileSeenFromTheSummary(main));
    }

    /** A documents app that tells neither the name nor the type of the file it hands over. */
    public static class Unnamed extends Documents {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // Same single row as Documents, with a null display name and the size kept.
            c.addRow(new Object[]{null, (long) PDF.length});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // A null type as well, so the app has neither a name nor a type to name the file by.
            return null;
        }
    }

    @Test
    public void attendeeFileWithoutNameOrTypeIsNamedWithoutNull() throws Exception {
        // Only queries are answered under unnamed.example; no stream is registered, and the test
        // checks only the name shown.
        Robolectric.setupContentProvider(Unnamed.class, "unnamed.example");
        MainActivity main = toAttendeeForm("Visitor pass");
        tap(row(main, "Student card").findViewById(R.id.item_meeting_profile_file_bt_upload));
        Intent picker = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://unnamed.example/scan")));
        AppHost.idle(1000);
        String shown = ((TextView) row(main, "Student card").findViewById(R.id.item_meeting_profile_file_tv_file)).getText().toString();
        // The name must be "file_" followed by digits alone, so any name containing "null" fails
        // the pattern.
        assertTrue(shown, shown.matches("file_\\d+"));
    }

    @Test
    public void replacedAttendeeFileIsTheOneUploaded() throws Exception {
        Robolectric.setupContentProvider(Documents.class, "documents.example");
        // A second document on the same authority with different bytes, so the upload can be told
        // apart from the first.
        Uri renewed = Uri.parse("content://documents.example/renewed-card.pdf");
        byte[] renewedPdf = "%PDF-1.4 renewed student card".getBytes(StandardCharsets.UTF_8);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(Documents.CARD, () -> new ByteArrayInputStream(Documents.PDF));
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(renewed, () -> new ByteArrayInputStream(renewedPdf));
        MainActivity main = toAttendeeForm("Visitor pass");
        fillAttendee(main);
        // Picks CARD, then renewed, through the same upload button; each pick answers the newest
        // pending picker request.
        for (Uri document : new Uri[]{Documents.CARD, renewed}) {
            tap(row(main, "Student card").findViewById(R.id.item_meeting_profile_file_bt_upload));
            Intent picker = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
            Shadows.shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
            AppHost.idle(1000);
        }
        // The second pick asks before replacing the first file.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirms the replace dialog that the second pick opened, then waits for the swap.
        AppHost.idle(1000);
        tap(byId(main, R.id.item_registration_form_footer_bt_validate));
        assertNotNull(texts(main), byText(main, "Order confirmed"));

        // The server must hold the renewed bytes, not the first file's.
        assertArrayEquals(renewedPdf, fileSeenFromTheSummary(main));
    }

    /** Opens the summary's file in the device's browser and fetches it from where the stand-in keeps it. */
    private static byte[] fileSeenFromTheSummary(MainActivity main) throws Exception {
        // A browser activity with a VIEW filter for http is added to the package manager, so the
        // app's view intent for the file resolves and is recorded as started.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        Shadows.shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        Shadows.shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
        tapText(main, main.getString(R.string.see_my_file));
        // After the summary's link is tapped, the data of the intent the app started is the file's
        // http address, whose bytes are fetched and returned.
        return fetch(Shadows.shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void freeTicketThenMyTicketsViewEditDeleteAndBadge() throws Exception {
        // Sets system brightness to 120 with brightness mode 0, manual, before the badge screen is
        // opened later in the test.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        MainActivity main = toAttendeeForm("Visitor pass");
        fillAttendee(main);
        tap(byId(main, R.id.item_registration_form_footer_bt_validate));
        assertNotNull(texts(main), byText(main, "Order confirmed"));

        // Reopens module 24 on the same activity, which now holds a confirmed order, to reach the
        // badge and my-tickets buttons.
        open(main, 24);
        tap(byId(main, R.id.fragment_registration_button_badge));
        assertNotNull(texts(main), byText(main, "My badge"));

        tap(byId(main, R.id.fragment_registration_button_my_tickets));
        // The ticket's delete button must have an image set.
        assertNotNull(((android.widget.ImageView) byId(main, R.id.item_registration_order_ticket_bt_delete)).getDrawable());
        tapText(main, main.getString(R.string.edit));
        type(row(main, "Company").findViewById(R.id.item_welcome_form_free_et_answer), "Contoso");
        tap(byId(main, R.id.item_registration_form_footer_bt_validate));
        // Saving the edited answers returns to the module screen instead of staying on the form.
        assertTrue(String.valueOf(top(main)), top(main) instanceof ModuleFragment);

        // Counts exact "Visitor pass" texts before and after deleting one, so the check holds
        // however many tickets the list already had.
        int tickets = count(main, "Visitor pass");
        tap(byId(main, R.id.item_registration_order_ticket_bt_delete));
        assertEquals(texts(main), tickets - 1, count(main, "Visitor pass"));
    }

    @Test
    public void badgeScanOpensContactThenEdit() throws Exception {
        // Grants the camera so the scanner view can be used without a permission prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = open(23);
        tap(byId(main, R.id.fragment_badge_reader_button_scan));
        CodeScannerView scanner = byId(main, R.id.fragment_badge_reader_full_screen_code_scanner_view);
        // P-102 must be accepted and lead to the contact Sam Lee.
        assertTrue(scanner.scan("P-102"));
        AppHost.idle(3000);
        assertNotNull(texts(main), byText(main, "Sam Lee"));

        // The parameter button opens the edit form, whose rows share one field id and are told
        // apart by their labels through row.
        tap(byId(main, R.id.fragment_module_content_parameter));
        type(row(main, "Note").findViewById(R.id.adapter_badge_reader_edit_contact_field), "Met at the booth");
        type(row(main, "Phone").findViewById(R.id.adapter_badge_reader_edit_contact_field), "0611223344");
        tap(byId(main, R.id.fragment_badge_reader_edit_contact_validate_button));
        assertNotNull(texts(main), byText(main, "Met at the booth"));
        assertNotNull(texts(main), byText(main, "0611223344"));
        // Back from the saved contact returns to a screen that still shows the scanned contact.
        main.onBackPressed();
        AppHost.idle(2000);
        assertNotNull(texts(main), byText(main, "Sam Lee"));
    }

    /** Stands for the device's geocoder service: every position is in hall B. */
    @Implements(Geocoder.class)
    public static class HallGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Coordinates and maxResults are ignored; the list holds one Address in the FRANCE
            // locale whose first line is what the report shows.
            Address place = new Address(Locale.FRANCE);
            place.setAddressLine(0, "Hall B, 1 Rue de Rivoli");
            return Collections.singletonList(place);
        }
    }

    /** Opens the report's map, drags it to another place and confirms that place. */
    private static void dragPlaceOnTheMap(MainActivity main) throws Exception {
        MapView map = byId(main, R.id.fragment_reporting_map_view);
        // A click at longitude 2.3522, latitude 48.8566 on the report's map opens the full map.
        map.getMapboxMap().dispatchClick(Point.fromLngLat(2.3522, 48.8566));
        AppHost.idle(2000);
        // The full map is found through the top fragment's view with findViewById, which skips the
        // shown check that find makes.
        drag(top(main).requireView().findViewById(R.id.fragment_reporting_map_view));
        tap(byId(main, R.id.fragment_reporting_map_button_validate));
    }

    @Test
    @Config(shadows = HallGeocoder.class)
    public void reportWithPlaceDraggedOnTheMapIsSent() throws Exception {
        // Both location permissions are granted so the report screen can use location without a
        // prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = open(29);
        select(byId(main, R.id.fragment_reporting_spinner_category), "Safety");
        type(byId(main, R.id.fragment_reporting_edit_text_description), "Broken light in hall B");
        type(byId(main, R.id.fragment_reporting_edit_text_phone), "0102030405");

        dragPlaceOnTheMap(main);
        // The confirmed place is named from the geocoder's address line.
        assertNotNull(texts(main), byText(main, "Hall B"));

        tap(byId(main, R.id.fragment_reporting_button_validate));
        // Sending opens a dialog; the test only checks that one is showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Stands for the device's geocoder service without a network: every lookup fails. */
    @Implements(Geocoder.class)
    public static class OfflineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws java.io.IOException {
            // Every lookup throws the IOException that Geocoder.getFromLocation declares, whatever
            // the position.
            throw new java.io.IOException("Service not available");
        }
    }

    /** Opens the report's map and picks the first place that a search for "main entrance" suggests. */
    private static void searchMainEntrance(MainActivity main) throws Exception {
        MapView map = byId(main, R.id.fragment_reporting_map_view);
        // Same click as in dragPlaceOnTheMap, to open the full map.
        map.getMapboxMap().dispatchClick(Point.fromLngLat(2.3522, 48.8566));
        AppHost.idle(2000);
        AutoCompleteTextView search = byId(main, R.id.auto_complete_search_view_text_search);
        type(search, "main entrance");
        // Waits for the suggestions, then calls the item listener for position 0 directly with no
        // parent or view, so the app must pick the place from the position alone.
        AppHost.idle(1500);
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void placeDraggedOnTheMapWithoutGeocoderReplacesTheSearchedPlace() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = open(29);
        searchMainEntrance(main);

        // The drag is confirmed while every lookup fails, so the new place cannot be named from an
        // address.
        drag(top(main).requireView().findViewById(R.id.fragment_reporting_map_view));
        tap(byId(main, R.id.fragment_reporting_map_button_validate));
        // The earlier searched name must not linger; the unknown-location text replaces it.
        assertNull(texts(main), byText(main, "Main entrance"));
        assertNotNull(texts(main), byText(main, main.getString(R.string.unknown_location)));
    }

    @Test
    @Config(shadows = HallGeocoder.class)
    public void secondPlacePickedForAReportMovesItsMarker() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = open(29);
        // The searched place is confirmed first, so the drag that follows is a second pick for the
        // same report.
        searchMainEntrance(main);
        tap(byId(main, R.id.fragment_reporting_map_button_validate));
        MapView map = byId(main, R.id.fragment_reporting_map_view);

        dragPlaceOnTheMap(main);
        assertNotNull(texts(main), byText(main, "Hall B"));
        // The map centres on the picked place, and the marker is drawn there.
        Point shown = map.getMapboxMap().getCameraState().getCenter();
        // The marker is the first feature of the style's "marker-source" GeoJSON source; its point
        // must equal the camera centre within 1e-9 degrees on both axes.
        Point marker = (Point) ((GeoJsonSource) map.getMapboxMap().getStyle().getSource("marker-source")).getFeatures().get(0).geometry();
        assertEquals(shown.longitude(), marker.longitude(), 1e-9);
        assertEquals(shown.latitude(), marker.latitude(), 1e-9);
    }

    @Test
    public void badgeListSearchThenExportOfTheScannedContacts() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = open(23);
        // Two badges are scanned in turn through the helper, which returns to the list after each.
        scan(main, "P-102");
        scan(main, "P-103");
        assertNotNull(texts(main), byText(main, "Sam Lee"));
        // Typing "fabrikam" in lower case must still keep Noa Petit, whose CSV line below shows
        // the company Fabrikam, and hide Sam Lee of Contoso.
        type(byId(main, R.id.search_bar_view_text_input), "fabrikam");
        AppHost.idle(1000);
        assertNotNull(texts(main), byText(main, "Noa Petit"));
        assertNull(texts(main), byText(main, "Sam Lee"));

        tap(byId(main, R.id.item_badge_reader_export_button));
        Dialog exports = ShadowDialog.getLatestDialog();
        // The export dialog has its own window, so its option is searched in that window's decor
        // view and then raised to its nearest clickable ancestor.
        View csv = find(exports.getWindow().getDecorView(), v -> v instanceof TextView && "Export as CSV".contentEquals(((TextView) v).getText()));
        while (!csv.isClickable()) csv = (View) csv.getParent();
        tap(csv);
        // The app starts a chooser; its EXTRA_INTENT is the share intent, whose text is an address
        // the CSV is fetched from.
        Intent share = Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String list = new String(fetch(share.getStringExtra(Intent.EXTRA_TEXT)), StandardCharsets.UTF_8);
        // Each contact must appear as a "Name,Company" line.
        assertTrue(list, list.contains("Sam Lee,Contoso") && list.contains("Noa Petit,Fabrikam"));
    }

    @Test
    public void exportListIsStillShownAfterTheActivityIsRecreated() throws Exception {
        MainActivity main = open(23);
        tap(byId(main, R.id.item_badge_reader_export_button));
        // Recreates the activity while the export dialog is open; after the wait, the newest
        // dialog must still list the CSV option.
        main.recreate();
        AppHost.idle(3000);
        View exports = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(exports, v -> v instanceof TextView && "Export as CSV".contentEquals(((TextView) v).getText())));
    }

    @Test
    public void fullReportWithPhotoAndSearchedPlaceIsListedInMyReports() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = open(29);
        select(byId(main, R.id.fragment_reporting_spinner_category), "Cleanliness");
        type(byId(main, R.id.fragment_reporting_edit_text_description), "Spilled coffee at the door");
        type(byId(main, R.id.fragment_reporting_edit_text_phone), "0102030405");

        RecyclerView pictures = byId(main, R.id.fragment_reporting_recycler_pictures);
        // Two rounds, for photos 9 and 10: each taps the last tile of the picture list, which
        // opens a dialog whose first item starts the gallery request answered below.
        for (int n = 9; n <= 10; n++) {
            tap(pictures.getChildAt(pictures.getChildCount() - 1));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            AppHost.idle(500);
            Intent gallery = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
            Uri photo = Uri.parse("content://media/external/images/media/" + n);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // An 8 by 8 bitmap compressed to PNG gives real image bytes, registered as the photo
            // address's stream before the result is delivered.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            Shadows.shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
            Shadows.shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
            AppHost.idle(500);
        }
        // The adapter counts three items for the two photos, while the server below stores 2
        // images, so the tile tapped to add them is also counted.
        assertEquals(3, pictures.getAdapter().getItemCount());

        searchMainEntrance(main);
        tap(byId(main, R.id.fragment_reporting_map_button_validate));
        // The searched place shows its name together with its address line.
        assertNotNull(texts(main), byText(main, "Main entrance, 1 Rue de Rivoli"));

        tap(byId(main, R.id.fragment_reporting_button_validate));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirms the send dialog, then reopens module 29 to reach My reports.
        AppHost.idle(1000);
        open(main, 29);
        tapText(main, "My reports");
        // The row is found by the full address with postal code and city; its category and
        // description are then checked.
        View report = row(main, "Main entrance, 1 Rue de Rivoli, 75001 Paris");
        assertEquals("Cleanliness", ((TextView) report.findViewById(R.id.adapter_reporting_list_category)).getText().toString());
        assertEquals("Spilled coffee at the door", ((TextView) report.findViewById(R.id.adapter_reporting_list_description)).getText().toString());
        // Reads module 29 as user 101 from the address in the DeveloperMode.LOCAL_URL_PROPERTY
        // system property and checks the stored description and a count of 2 images.
        String stored = new String(fetch(System.getProperty(imagina.imaginaconnect.controllers.fragment.setting.DeveloperMode.LOCAL_URL_PROPERTY) + "module?user_id=101&module_id=29"), StandardCharsets.UTF_8);
        assertTrue(stored, stored.contains("\"description\":\"Spilled coffee at the door\"") && stored.contains("\"images\":2"));
    }

    @Test
    public void photoCancelledInTheCameraAddsNoPictureToTheReport() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = open(29);
        RecyclerView pictures = byId(main, R.id.fragment_reporting_recycler_pictures);
        tap(pictures.getChildAt(pictures.getChildCount() - 1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 of the picture dialog starts the camera request, which is answered with
        // RESULT_CANCELED and no data.
        AppHost.idle(500);
        Intent camera = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
        AppHost.idle(500);
        // The count stays at 1, the single item the list starts with.
        assertEquals(1, pictures.getAdapter().getItemCount());
    }

    @Test
    public void anonymousUserMeetsTheGateOfTheBadgeReader() throws Exception {
        MainActivity main = guest();
        // The module is opened from a location screen for location 1, so signing in has a place to
        // return to.
        main.pushFragment(LocationFragmentV2.Companion.newInstance(1, "Tech Summit", "", "", LocationFragmentV2.LaunchAction.NONE));
        AppHost.idle(3000);
        open(main, 23);
        // A guest opening module 23 meets the gate instead of the badge reader.
        assertTrue(String.valueOf(top(main)), top(main) instanceof AuthenticationProcessFragment);
        assertNotNull(texts(main), byText(main, "Sign in to scan badges"));
        TextView connect = byId(main, R.id.fragment_authentication_required_bt_connect);
        assertEquals(main.getString(R.string.sign_in), connect.getText().toString());
        tap(connect);
        assertTrue(String.valueOf(top(main)), top(main) instanceof AuthenticationFragment);
        // Signs in on the screen the gate's button opened.
        signIn(main);
        // Signed in: the gate and the page it gated close on the place the module was opened from; the account tab is the profile.
        assertTrue(String.valueOf(top(main)), top(main) instanceof LocationFragmentV2);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_account) instanceof ProfileFragment);

        // A place with a gate, opened by a new guest from the home screen: signing in there lands back on the home screen.
        main = guest();
        // This second guest() call starts over with cleared preferences; location 41 shows its
        // gate at once, with no module opened.
        main.pushFragment(LocationFragmentV2.Companion.newInstance(41, "Meetup 1", "", "", LocationFragmentV2.LaunchAction.NONE));
        AppHost.idle(3000);
        assertTrue(String.valueOf(top(main)), top(main) instanceof AuthenticationProcessFragment);
        assertNotNull(texts(main), byText(main, "Sign in to join the meetup"));
        tap(byId(main, R.id.fragment_authentication_required_bt_connect));
        signIn(main);
        // Only the home screen lay under this place, so signing in lands there.
        assertTrue(String.valueOf(top(main)), top(main) instanceof HomeFragmentV2);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_account) instanceof ProfileFragment);
    }

    @Test
    public void gateOfAPlaceReloadedBehindItIsShownOnceAndBackLeavesThePlace() throws Exception {
        MainActivity main = guest();
        LocationFragmentV2 page = LocationFragmentV2.Companion.newInstance(41, "Meetup 1", "", "", LocationFragmentV2.LaunchAction.NONE);
        main.pushFragment(page);
        AppHost.idle(3000);
        assertTrue(String.valueOf(top(main)), top(main) instanceof AuthenticationProcessFragment);
        // Refreshes the place while the gate is on top; one tap on the gate's back button must
        // then reach the home screen, which fails if the refresh stacked a second gate.
        page.refresh();
        AppHost.idle(3000);
        tap(byId(main, R.id.fragment_authentication_required_bt_back));
        assertTrue(String.valueOf(top(main)), top(main) instanceof HomeFragmentV2);
    }

    /** The sign-in screen the gate opened, with the stand-in's demo account. */
    private static void signIn(MainActivity main) {
        // Fills the demo account's email and password, then validates.
        type(byId(main, R.id.etEmailAuthentification), "demo@example.com");
        type(byId(main, R.id.fragment_authentication_edit_password), "demo1234");
        tap(byId(main, R.id.btValidate));
    }

    // -- rules ------------------------------------------------------------------------------------

    @Test
    public void ticketCountStopsAtItsLimitAndACodedTicketNeedsItsCode() throws Exception {
        MainActivity main = openTickets();
        // The increment button shows the increment text before any tap.
        assertEquals(main.getString(R.string.increment), ((TextView) row(main, "Visitor pass").findViewById(R.id.item_registration_ticket_increment)).getText().toString());
        // Six taps against a limit of five: the sixth changes nothing, so the counter reads "5
        // (maximum reached)", the button is disabled and the total reads 5 tickets.
        for (int i = 0; i < 6; i++) tap(row(main, "Visitor pass").findViewById(R.id.item_registration_ticket_increment));
        View visitor = row(main, "Visitor pass");
        assertEquals("5 (maximum reached)", ((TextView) visitor.findViewById(R.id.item_registration_ticket_counter)).getText().toString());
        assertFalse(visitor.findViewById(R.id.item_registration_ticket_increment).isEnabled());
        assertNotNull(texts(main), byText(main, "5 tickets selected"));
        // Five decrements bring the Visitor pass back to zero, so only the Speaker pass counts
        // from here.
        for (int i = 0; i < 5; i++) tap(row(main, "Visitor pass").findViewById(R.id.item_registration_ticket_decrement));

        tap(row(main, "Speaker pass").findViewById(R.id.item_registration_ticket_increment));
        EditText code = row(main, "Speaker pass").findViewById(R.id.item_registration_ticket_validation_code);
        type(code, "WRONG");
        tap(byId(main, R.id.item_registration_total_validate));
        // The row's field is looked up again after validating, so the check reads the field the
        // list shows now; its background must come from the border_error drawable.
        code = row(main, "Speaker pass").findViewById(R.id.item_registration_ticket_validation_code);
        assertEquals(R.drawable.border_error, Shadows.shadowOf(code.getBackground()).getCreatedFromResId());

        // With the right code the same validation moves on to the order in progress.
        type(code, "SPEAK26");
        tap(byId(main, R.id.item_registration_total_validate));
        assertNotNull(texts(main), byText(main, "Order in progress"));
    }

    @Test
    public void orderTotalAddsPricedOptionAndExtraConditionsAsThePaymentAsks() throws Exception {
        MainActivity main = toAttendeeForm("Conference pass");
        // Picks the Gala dinner option, then ticks the second and third condition boxes; the
        // first, required one is ticked by fillAttendee.
        select(row(main, "Diet").findViewById(R.id.item_welcome_form_only_sp_answer), "Gala dinner");
        tap(all(main, R.id.item_registration_additional_condition_ck).get(1));
        tap(all(main, R.id.item_registration_additional_condition_ck).get(2));
        fillAttendee(main);
        fillBuyer(main);
        // 120 + 25 for the dinner, + 10 for the kit, + 5% of 145 for the insurance
        TextView total = byId(main, R.id.item_registration_form_footer_price);
        // Worked: 120 + 25 = 145, plus 10 is 155; 5% of 145 is 7.25, and 155 + 7.25 = 162.25.
        assertTrue(total.getText().toString(), total.getText().toString().contains("162.25"));
        tap(byId(main, R.id.item_registration_form_footer_bt_validate));

        tap(byId(main, R.id.fragment_registration_step_payment_method_transfer));
        TextView instructions = byId(main, R.id.fragment_registration_step_payment_method_text_content);
        // The transfer instructions must carry the same total.
        assertTrue(instructions.getText().toString(), instructions.getText().toString().contains("162.25"));
    }

    @Test
    public void attendeeFormNeedsRequiredAnswersConditionalPartAndTerms() throws Exception {
        MainActivity main = toAttendeeForm("Visitor pass");
        // Allergies is hidden until Vegetarian is chosen.
        assertNull(byText(main, "Allergies"));
        // Validating an untouched form must not confirm the order.
        tap(byId(main, R.id.item_registration_form_footer_bt_validate));
        assertNull(texts(main), byText(main, "Order confirmed"));

        fillAttendee(main);
        select(row(main, "Diet").findViewById(R.id.item_welcome_form_only_sp_answer), "Vegetarian");
        assertNotNull(texts(main), byText(main, "Allergies"));
        // With Allergies shown but blank, validation is still refused.
        tap(byId(main, R.id.item_registration_form_footer_bt_validate));
        assertNull(texts(main), byText(main, "Order confirmed"));

        type(row(main, "Allergies").findViewById(R.id.item_welcome_form_free_et_answer), "Peanuts");
        AnimatedCheckBox terms = byId(main, R.id.item_registration_form_footer_ck);
        // fillAttendee ticked the terms, but a tap toggles, so this taps only when the box is
        // unchecked and the box ends checked either way.
        if (!terms.isChecked()) tap(terms);
        tap(byId(main, R.id.item_registration_form_footer_bt_validate));
        assertNotNull(texts(main), byText(main, "Order confirmed"));
    }

    @Test
    public void leavingTheAttendeeFormGivesTheOrderUp() throws Exception {
        MainActivity main = toAttendeeForm("Visitor pass");
        // Leaving from the attendee form must leave the server in the same state as leaving the
        // payment screen: no open order and one failed.
        main.onBackPressed();
        AppHost.idle(2500);
        assertTrue(step(2404), step(2404).contains("\"error\":\"no_order\""));
        assertTrue(step(2405), step(2405).contains("\"order_fail\":1"));
    }

    @Test
    public void reportIsRefusedWithoutCategoryDescriptionAndValidMail() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = open(29);
        // An address with nothing after "@" must be refused; with no category or description given
        // either, one send shows all three error texts.
        type(byId(main, R.id.fragment_reporting_edit_text_mail), "alex.martin@");
        tapText(main, main.getString(R.string.reporting_send));
        assertEquals(main.getString(R.string.email_invalid), ((TextView) byId(main, R.id.fragment_reporting_text_mail_error)).getText().toString());
        assertEquals(main.getString(R.string.reporting_category_error), ((TextView) byId(main, R.id.fragment_reporting_text_category_error)).getText().toString());
        assertEquals(main.getString(R.string.reporting_description_error), ((TextView) byId(main, R.id.fragment_reporting_text_description_error)).getText().toString());
    }

    private static void drag(View view) {
        // Down at (100, 100), five moves 30 px apart every 20 ms up to (250, 250), then up at 200
        // ms, all with one down time so the view reads a single gesture; the 2000 ms wait lets the
        // map settle.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 5; i++) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100 + i * 30, 100 + i * 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 250, 250, 0));
        AppHost.idle(2000);
    }
}
