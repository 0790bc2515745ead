/*
 * Robolectric tests that drive the launcher, the main activity's account tab and the settings
 * screens by clicking real views. After each step they check the session keys in the "Preferences"
 * shared preferences, the next started activity, the shown dialogs and the server's answers. Each
 * test starts from setUp, which calls AppHost.backend() and reopens the preferences. The helpers
 * build the launcher from an optional deep-link Uri, find views in the top-most fragment that has
 * them, click, and then let AppHost idle so posted and network work settles before anything is
 * read. Some tests create an account directly through the WebServices Retrofit interface and write
 * the session keys themselves, so the UI opens already signed in.
 */
package imagina.imaginaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import host.AppHost;

import imagina.imaginaconnect.controllers.LaunchingActivity;
import imagina.imaginaconnect.controllers.LinkedInLoginActivity;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.fragment.SettingFragment;
import imagina.imaginaconnect.controllers.fragment.SettingNotificationFragment;
import imagina.imaginaconnect.controllers.fragment.authentication.AuthenticationFragment;
import imagina.imaginaconnect.controllers.fragment.authentication.InscriptionPasswordFragment;
import imagina.imaginaconnect.controllers.fragment.authentication.NotificationPermissionFragment;
import imagina.imaginaconnect.controllers.fragment.profile.FeedbackFragment;
import imagina.imaginaconnect.controllers.fragment.profile.ProfileFragment;
import imagina.imaginaconnect.controllers.fragment.setting.DeveloperMode;
import imagina.imaginaconnect.controllers.fragment.setting.DeveloperSettingManager;
import imagina.imaginaconnect.manager.deeplink.DeepLinkData;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.models.webservices.WebServices;
import imagina.imaginaconnect.ressources.TimeZoneHelperKt;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;
import imagina.imaginaconnect.services.MessagingService;

/** Part 1: start and account, from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountTest {

    /**
     * The app's "Preferences" file. The assertions read the session keys from it: userId,
     * isConnected, isAnonymous and userTitle.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Runs before the preferences are opened and before any activity is built, so every test
        // starts against the backend that AppHost sets up.
        AppHost.backend();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }

    // -- helpers ----------------------------------------------------------------------------------

    /** Starts the launcher as the system would, without following what it starts. */
    private static LaunchingActivity start(Uri link) {
        // With no link the intent is ACTION_MAIN, like a launcher tap. With a link it is
        // ACTION_VIEW carrying the Uri, which is how deep links reach the launcher. setClass names
        // the component explicitly.
        Intent intent = new Intent(link == null ? Intent.ACTION_MAIN : Intent.ACTION_VIEW, link)
                .setClass(RuntimeEnvironment.getApplication(), LaunchingActivity.class);
        // setup() drives the activity through create, start, resume and visible. Robolectric only
        // records the activities it then starts and never launches them, so tests read those
        // through nextStarted or started.
        LaunchingActivity activity = Robolectric.buildActivity(LaunchingActivity.class, intent).setup().get();
        // Gives the launcher's posted and asynchronous start-up work time to finish before the
        // caller asserts anything about its screen or its next activity.
        AppHost.idle(3000);
        return activity;
    }

    /** The view with this id in the top-most fragment that has one. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T view(FragmentActivity activity, int id) {
        // Fragments are walked from the last added to the first, so a page pushed on top wins over
        // the one under it that reuses the same id.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            // A fragment with no view yet returns null from getView and is skipped rather than
            // throwing.
            View root = fragments.get(i).getView();
            View found = root == null ? null : root.findViewById(id);
            // The cast is unchecked. Asking for the wrong view type fails with a
            // ClassCastException at the caller's assignment, not here.
            if (found != null) return (T) found;
        }
        // The message carries the resource entry name of the id, so a failing lookup says which
        // view was absent.
        throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
    }

    /**
     * The last fragment in the activity's manager. With no fragment added, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static Fragment top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    private static void click(FragmentActivity activity, int id) {
        // Every click idles afterwards, so the click's handlers, fragment transactions and server
        // replies have run before the caller reads the result.
        view(activity, id).performClick();
        AppHost.idle(1500);
    }

    /**
     * No idle after typing. Text watchers run synchronously inside setText, so enabled states and
     * errors they set can be asserted right away.
     */
    private static void type(FragmentActivity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    /**
     * Depth-first text of every TextView under the view, including buttons and edit texts, each
     * followed by a newline. Unlike AppHost.visibleTexts it ignores visibility and is used with
     * contains to search dialogs.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /** Asserts that a person reads these words (texts and hints of the shown views) under this view. */
    private static void assertReads(View view, int... strings) {
        List<String> words = AppHost.visibleTexts(view);
        // Each resource string must match one whole entry of the visible-text list, not a
        // substring. The failure message prints the whole list.
        for (int string : strings) assertTrue(words.toString(), words.contains(view.getContext().getString(string)));
    }

    private static String nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so a second call
        // returns the next started activity or null.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started, or when the started intent is implicit and has no
        // component.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /**
     * Types both fields and then presses validate, which idles through the sign-in request.
     */
    private static void signIn(LaunchingActivity activity, String mail, String password) {
        type(activity, R.id.etEmailAuthentification, mail);
        type(activity, R.id.fragment_authentication_edit_password, password);
        click(activity, R.id.btValidate);
    }

    /** The three sign-up steps filled with a new mail, up to the password. */
    private static void fillSignUp(FragmentActivity activity) {
        // The mail carries System.nanoTime, so each run asks for an address the server has not
        // seen. The steps stop before the password step's button, leaving callers to choose how to
        // press it.
        click(activity, R.id.btCreateAccount);
        type(activity, R.id.etEmailInscription, "user" + System.nanoTime() + "@example.com");
        click(activity, R.id.btContinue);
        type(activity, R.id.etFirstNameInscription, "Nina");
        type(activity, R.id.etNameInscription, "Lopez");
        click(activity, R.id.btNextStepName);
        type(activity, R.id.fragment_inscription_password_edit_password, "goodpass1");
    }

    /** An existing account (made through the stand-in's sign-up endpoint), signed in as the app's sign-in stores it. */
    private String signedInNewAccount(String password) throws Exception {
        // Same unique-mail scheme as fillSignUp, so the account can be created on every run.
        String mail = "user" + System.nanoTime() + "@example.com";
        // The base URL is set to LOCAL before the Retrofit instance is fetched, so this direct
        // request goes where the app's own requests go.
        SynchronizationWebServices.changeBaseURL(DeveloperMode.LOCAL);
        // The answer body is parsed as JSON. Its "result" object supplies the new account's id and
        // display_name for the session below.
        JSONObject result = new JSONObject(SynchronizationWebServices.getRetrofit().create(WebServices.class)
                .sendAccountCreation("Rita", "Stone", mail, password, "", "", "0").execute().body().string()).getJSONObject("result");
        // commit() writes synchronously, so the session is in place before AppHost.launch reads
        // it. isAnonymous false with isConnected true makes it a signed-in account.
        prefs.edit().putString("userId", result.getString("id")).putString("userTitle", result.getString("display_name"))
                .putBoolean("isAnonymous", false).putBoolean("isConnected", true).commit();
        return mail;
    }

    /**
     * Returns the "success" field of a direct sign-in request. The tests expect 1 for a valid
     * password and 0 once the account is deleted.
     */
    private static int signInAnswer(String mail, String password) throws Exception {
        return new JSONObject(SynchronizationWebServices.getRetrofit().create(WebServices.class)
                .getAuthentification(mail, password, "t", "android").execute().body().string()).getInt("success");
    }

    /**
     * Depth-first search through added fragments and their child managers, returning the first
     * added instance of the type. Fragments that are not added are neither matched nor searched.
     * The result is null when nothing matches.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    private static SettingFragment openSettings(FragmentActivity main) {
        // Clicks the options menu item through the activity's shadow, then idles so the settings
        // page is added before it is searched for.
        Shadows.shadowOf(main).clickMenuItem(R.id.btSettings);
        AppHost.idle(1500);
        SettingFragment settings = find(main.getSupportFragmentManager(), SettingFragment.class);
        assertNotNull(settings);
        return settings;
    }

    private static boolean started(Activity activity, Class<?> type) {
        Intent next;
        // Drains the started-activity queue until an intent names the class. Intents before the
        // match are consumed as well, and the queue is empty when it returns false.
        while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null)
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return true;
        return false;
    }

    private static void press(Dialog dialog, int button) {
        // The dialog may be an AndroidX or a platform AlertDialog. Any other Dialog type throws
        // ClassCastException. The button is a DialogInterface button constant, and the press is
        // followed by an idle.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
        else ((android.app.AlertDialog) dialog).getButton(button).performClick();
        AppHost.idle(1500);
    }

    // -- jobs -------------------------------------------------------------------------------------

    @Test
    public void storedSessionGoesStraightToMainActivity() {
        // A stored userId together with isConnected true is a saved session. The launcher is
        // expected to forward to MainActivity and finish itself without showing a page.
        prefs.edit().putString("userId", "101").putBoolean("isConnected", true).commit();
        LaunchingActivity activity = start(null);

        assertEquals(MainActivity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void continueAnonymouslyStoresAnAnonymousSession() throws Exception {
        LaunchingActivity activity = start(null);
        // The anonymous choice must write isAnonymous and isConnected and a positive numeric
        // userId that the server handed out.
        click(activity, R.id.btAnonymousAccount);

        assertTrue(prefs.getBoolean("isAnonymous", false));
        assertTrue(prefs.getBoolean("isConnected", false));
        assertTrue(Integer.parseInt(prefs.getString("userId", "0")) > 0);
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
        // the account tab of an anonymous session offers to create an account, the settings and signing in
        MainActivity main = (MainActivity) AppHost.launch();
        // Tab index 2 is the account tab, as the comment above states. Selecting it and idling
        // lets its page be built.
        main.getTabLayout().getTabAt(2).select();
        AppHost.idle(1500);
        assertReads(top(main).getView(), R.string.create_account, R.string.settings, R.string.sign_in);
    }

    @Test
    public void signInAndSignUpOfTheAccountTabReplaceEachOther() throws Exception {
        // The test starts from an anonymous session so that the account tab shows its sign-in and
        // sign-up entries.
        click(start(null), R.id.btAnonymousAccount);
        MainActivity main = (MainActivity) AppHost.launch();
        main.getTabLayout().getTabAt(2).select();
        AppHost.idle(1500);
        // Sign-in, then "no account" to sign-up, then "already have account" back to sign-in. If
        // these pushed pages the stack would hold four entries, not two.
        click(main, R.id.btConnection);
        click(main, R.id.tvNoAccount);
        click(main, R.id.tvAlreadyHaveAccount);
        // the account tab holds only its own page and the sign-in page shown now
        assertEquals(2, main.getNavigationStack(main.getSelectedNavigationTab()).size());
    }

    @Test
    public void signUpFromTheAccountTabLeavesNoStepBehindTheProfile() throws Exception {
        click(start(null), R.id.btAnonymousAccount);
        MainActivity main = (MainActivity) AppHost.launch();
        main.getTabLayout().getTabAt(2).select();
        AppHost.idle(1500);
        // The account tab runs the same three sign-up steps as the launcher. The password press
        // below creates the account.
        fillSignUp(main);
        click(main, R.id.btNextStepPassword);
        AppHost.idle(1500);
        // only the tab's root is left under the profile that replaced it
        assertEquals(1, main.getNavigationStack(main.getSelectedNavigationTab()).size());
    }

    @Test
    public void signInShowsWrongPasswordThenAsksForNotificationsAndOpensMain() {
        LaunchingActivity activity = start(null);
        click(activity, R.id.btAlreadyHaveAccount);
        // The password field must show the password hint before anything is typed.
        assertEquals(activity.getString(R.string.password),
                String.valueOf(((EditText) view(activity, R.id.fragment_authentication_edit_password)).getHint()));

        // An address unknown to the server yields the no_email_linked message in the error text
        // view.
        signIn(activity, "nobody@example.com", "whatever1");
        TextView error = view(activity, R.id.tvErrorAuthentification);
        assertEquals(activity.getString(R.string.no_email_linked), error.getText().toString());

        // A known address with a wrong password shows wrong_password and stores no session.
        signIn(activity, "demo@example.com", "wrong-one");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.wrong_password), error.getText().toString());
        assertFalse(prefs.getBoolean("isConnected", false));

        // The demo account with the right password gives user id 101. A notification-permission
        // page follows before MainActivity.
        signIn(activity, "demo@example.com", "demo1234");
        assertEquals("101", prefs.getString("userId", null));
        assertTrue(prefs.getBoolean("isConnected", false));
        assertTrue(top(activity) instanceof NotificationPermissionFragment);
        assertReads(top(activity).getView(), R.string.allow_notifications, R.string.skip);

        // Skipping the permission page starts MainActivity.
        click(activity, R.id.fragment_notification_permission_skip_step);
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void notificationPermissionAcceptRecordsTheAnswer() {
        LaunchingActivity activity = start(null);
        click(activity, R.id.btAlreadyHaveAccount);
        signIn(activity, "demo@example.com", "demo1234");

        click(activity, R.id.fragment_notification_permission_accept);
        // Robolectric records the permission request but never answers it. The test reads the
        // recorded request.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // Grants the permission and replays the result with the recorded request code, as the
        // system would after the user accepts.
        Shadows.shadowOf(activity).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.idle(500);

        assertEquals(MainActivity.class.getName(), nextStarted(activity));
        // The accepted answer is recorded under this key, so the login flow can tell the question
        // was already asked.
        assertTrue(prefs.getBoolean("notification_permission_already_asked_from_login", false));
    }

    @Test
    public void createAccountInThreeStepsRejectsATakenMailAndAWeakPassword() {
        LaunchingActivity activity = start(null);
        click(activity, R.id.btCreateAccount);
        // The first sign-up page must show these words. A positive height on the LinkedIn button
        // shows it was laid out.
        assertReads(top(activity).getView(), R.string.create_account, R.string.email, R.string._continue, R.string.back,
                R.string.already_account_sign_in, R.string.sign_up_with_linkedin);
        assertTrue(view(activity, R.id.btLinkedinLogin).getHeight() > 0);

        // An invalid address disables Continue at once through the text watcher, with no click
        // needed.
        type(activity, R.id.etEmailInscription, "not-a-mail");
        assertFalse(view(activity, R.id.btContinue).isEnabled());
        type(activity, R.id.etEmailInscription, "demo@example.com");
        click(activity, R.id.btContinue);
        EditText mail = view(activity, R.id.etEmailInscription);
        // String.valueOf turns a null error into "null", so a missing error fails the equality
        // instead of throwing.
        assertEquals(activity.getString(R.string.email_already_linked), String.valueOf(mail.getError()));

        type(activity, R.id.etEmailInscription, "new.person@example.com");
        click(activity, R.id.btContinue);
        // Pressing next with empty names must put an error on the first-name field.
        click(activity, R.id.btNextStepName);
        assertNotNull(((EditText) view(activity, R.id.etFirstNameInscription)).getError());
        type(activity, R.id.etFirstNameInscription, "Nina");
        type(activity, R.id.etNameInscription, "Lopez");
        click(activity, R.id.btNextStepName);
        assertTrue(top(activity) instanceof InscriptionPasswordFragment);

        // Each candidate is weak in a different way: "short1" has six characters, "lettersonly"
        // has no digit and "12345678" has no letter. Each must leave the criteria message as the
        // field's error. The first argument names the failing candidate.
        for (String weak : new String[]{"short1", "lettersonly", "12345678"}) {
            type(activity, R.id.fragment_inscription_password_edit_password, weak);
            click(activity, R.id.btNextStepPassword);
            assertEquals(weak, activity.getString(R.string.password_validation_criterias),
                    String.valueOf(((EditText) view(activity, R.id.fragment_inscription_password_edit_password)).getError()));
        }
        type(activity, R.id.fragment_inscription_password_edit_password, "goodpass1");
        // The extra idle after the click covers the account creation followed by the automatic
        // sign-in.
        click(activity, R.id.btNextStepPassword);
        AppHost.idle(1500);

        assertTrue(prefs.getBoolean("isConnected", false));
        assertEquals("Nina Lopez", prefs.getString("userTitle", null));
        // the password step signs the new account in with its own password, without storing it, before asking for notifications
        assertFalse(prefs.getBoolean("isAnonymous", true));
        // No "password" key may be written even though the new password was used to sign in.
        assertNull(prefs.getString("password", null));
        assertTrue(top(activity) instanceof NotificationPermissionFragment);
    }

    @Test
    public void signInAfterAccountCreationThatCannotReachTheServerStopsTheButton() throws Exception {
        LaunchingActivity activity = start(null);
        fillSignUp(activity);
        // performClick without an idle, so the creation request starts but main-thread replies are
        // not yet run.
        ImaginaCircularButton next = view(activity, R.id.btNextStepPassword);
        next.performClick();
        // the account is created, then the network is gone for the sign-in that follows
        Thread.sleep(1500);
        String url = System.getProperty(DeveloperMode.LOCAL_URL_PROPERTY);
        int closed;
        // Port 0 makes the system pick a free port. The socket closes at the end of the try,
        // leaving a port with no listener, so connections to it are refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Points the LOCAL base URL at the refused port, so the sign-in that follows account
        // creation cannot reach a server.
        System.setProperty(DeveloperMode.LOCAL_URL_PROPERTY, "http://127.0.0.1:" + closed + "/");
        SynchronizationWebServices.changeBaseURL(DeveloperMode.LOCAL);
        // Idling now runs the posted creation reply and the sign-in attempt that fails.
        AppHost.idle(1500);
        // The URL is restored before the assertions, so a failing assertion does not leave later
        // tests pointed at the refused port.
        System.setProperty(DeveloperMode.LOCAL_URL_PROPERTY, url);
        SynchronizationWebServices.changeBaseURL(DeveloperMode.LOCAL);
        // The session stored by the creation step stays, and the button's loading animation must
        // have stopped after the failure.
        assertTrue(prefs.getBoolean("isConnected", false));
        assertFalse(next.isAnimationRunning());
    }

    @Test
    public void forgottenPasswordTellsUnknownAccountsAndSendsTheMail() {
        LaunchingActivity activity = start(null);
        click(activity, R.id.btAlreadyHaveAccount);
        click(activity, R.id.tvForgotPassword);
        assertReads(top(activity).getView(), R.string.forgot_password, R.string.email, R.string.reset_password);

        // The validate button is held once, because the result text and its visibility are checked
        // later on the same view.
        View validate = view(activity, R.id.fragment_forgot_password_button_validate);
        type(activity, R.id.fragment_forgot_password_input_mail, "not-a-mail");
        assertFalse(validate.isEnabled());

        // An address with no account shows account_not_exist in the result text.
        type(activity, R.id.fragment_forgot_password_input_mail, "ghost@example.com");
        click(activity, R.id.fragment_forgot_password_button_validate);
        TextView result = view(activity, R.id.fragment_forgot_password_result_text);
        assertEquals(activity.getString(R.string.account_not_exist), result.getText().toString());

        // A known address shows email_sent_reset_password and hides the validate button.
        type(activity, R.id.fragment_forgot_password_input_mail, "demo@example.com");
        click(activity, R.id.fragment_forgot_password_button_validate);
        assertEquals(activity.getString(R.string.email_sent_reset_password), result.getText().toString());
        assertEquals(View.GONE, validate.getVisibility());
    }

    @Test
    public void facebookAndLinkedinRunUpToTheRefusal() {
        LaunchingActivity activity = start(null);
        click(activity, R.id.btAlreadyHaveAccount);

        // The Facebook button leaves the sign-in page in place and stores no session.
        click(activity, R.id.btFacebookLogin);
        assertTrue(top(activity) instanceof AuthenticationFragment);
        assertFalse(prefs.getBoolean("isConnected", false));

        click(activity, R.id.btLinkedinLogin);
        // getNextStartedActivityForResult also keeps the request code. receiveResult uses it to
        // route the answer back to the same intent.
        Intent linkedin = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LinkedInLoginActivity.class.getName(), linkedin.getComponent().getClassName());
        // Returns a Bundle under "result" holding an authorization code, in the shape this
        // intent's result is read from.
        Bundle code = new Bundle();
        code.putString("authorization_code", "code-from-linkedin");
        Shadows.shadowOf(activity).receiveResult(linkedin, Activity.RESULT_OK, new Intent().putExtra("result", code));
        AppHost.idle(1500);

        // The server refuses the code, so the latest dialog must show error_try_later and no
        // session is stored.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.error_try_later)));
        assertFalse(prefs.getBoolean("isConnected", false));
    }

    @Test
    public void deepLinksOpenSignInOrALocationOrFallBackToTheLaunchScreen() {
        // Uses the PRODUCTION base URL, as on a cold start.
        SynchronizationWebServices.changeBaseURL(DeveloperMode.PRODUCTION); // a cold start: the app's default server
        // A sign_in path opens the sign-in page with the mail from the query filled in.
        LaunchingActivity signIn = start(Uri.parse("https://app.deeplink.example/sign_in?mail=demo@example.com"));
        assertTrue(top(signIn) instanceof AuthenticationFragment);
        assertEquals("demo@example.com", ((EditText) view(signIn, R.id.etEmailAuthentification)).getText().toString());

        // A location path starts MainActivity with DeepLinkData for location 1, and stores an
        // anonymous session to open it with.
        LaunchingActivity location = start(Uri.parse("https://app.deeplink.example/location/1"));
        Intent main = Shadows.shadowOf(location).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        DeepLinkData data = main.getParcelableExtra(LaunchingActivity.DEEP_LINK_DATA_EXTRA);
        assertEquals(1L, data.getLocationId());
        assertTrue(prefs.getBoolean("isAnonymous", false));

        // Clears the session stored by the location link, so the next launches start without one.
        prefs.edit().clear().commit();
        // An unknown path on the link host and the location path on another host must both start
        // nothing and leave the launch screen with its create-account entry.
        for (String other : new String[]{"https://app.deeplink.example/nothing/3", "https://elsewhere.example/location/1"}) {
            LaunchingActivity activity = start(Uri.parse(other));
            assertNull(other, nextStarted(activity));
            assertTrue(other, AppHost.visibleTexts(activity).contains(activity.getString(R.string.create_account)));
        }
    }

    @Test
    @Config(qualifiers = "fr")
    public void translationsComeFromTheServerInTheDeviceLanguage() {
        LaunchingActivity activity = start(null);
        click(activity, R.id.btAlreadyHaveAccount);
        signIn(activity, "demo@example.com", "wrong-one");

        // The wrong-password error must read in French.
        assertEquals("Mot de passe incorrect", ((TextView) view(activity, R.id.tvErrorAuthentification)).getText().toString());
    }

    @Test
    public void settingsKeepPrivateAccountChangePasswordAndLogOut() throws Exception {
        // The account and its password are kept for the change-password and sign-in checks below.
        String mail = signedInNewAccount("Start1234");
        FragmentActivity main = (FragmentActivity) AppHost.launch();
        SettingFragment settings = openSettings(main);
        // A new account is not a developer, so the developer section is hidden.
        assertEquals(View.GONE, settings.getView().findViewById(R.id.fragment_setting_container_developer).getVisibility());
        assertReads(settings.getView(), R.string.private_account, R.string.feedback, R.string.privacy_policy, R.string.terms_of_use);

        Switch privateAccount = settings.getView().findViewById(R.id.accountPrivate);
        assertFalse(privateAccount.isChecked());
        // Toggles private account, leaves with the home item and reopens settings. The switch must
        // come back checked, so the new value was saved.
        privateAccount.performClick();
        AppHost.idle(1000);
        Shadows.shadowOf(main).clickMenuItem(android.R.id.home);
        AppHost.idle(500);
        settings = openSettings(main);
        assertTrue(((Switch) settings.getView().findViewById(R.id.accountPrivate)).isChecked());

        settings.getView().findViewById(R.id.fragment_setting_bt_change_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText current = dialog.findViewById(R.id.dialog_change_password_current_password);
        EditText next = dialog.findViewById(R.id.dialog_change_password_new_password);
        EditText confirm = dialog.findViewById(R.id.dialog_change_password_new_password_confirm);
        assertReads(dialog.getWindow().getDecorView(), R.string.current_password, R.string.new_password, R.string.new_password_confirm);
        // The current-password field masks its text.
        assertTrue(current.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        current.setText("Wrong1234");
        // A new password without an uppercase letter puts an error on the confirmation field. No
        // idle follows, so this is checked without a server answer.
        next.setText("nouppercase1");
        confirm.setText("nouppercase1");
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertNotNull(confirm.getError());
        // A valid new password with a wrong current one reaches the server and comes back as
        // password_missmatch on the current-password field.
        next.setText("Better1234");
        confirm.setText("Better1234");
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(1500);
        assertEquals(main.getString(R.string.password_missmatch), String.valueOf(current.getError()));
        // With the right current password the dialog closes, and a direct sign-in must accept the
        // new password.
        current.setText("Start1234");
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(1500);
        assertFalse(dialog.isShowing());
        assertEquals(1, signInAnswer(mail, "Better1234"));

        settings.getView().findViewById(R.id.btDeconnexion).performClick();
        // Confirms sign-out in its dialog. The session is cleared with userId reset to "0" and the
        // launcher is started again.
        press(ShadowDialog.getLatestDialog(), Dialog.BUTTON_POSITIVE);
        assertFalse(prefs.getBoolean("isConnected", true));
        assertEquals("0", prefs.getString("userId", null));
        assertTrue(started(main, LaunchingActivity.class));
    }

    @Test
    public void settingsLanguageChoiceAsksToRestartInThatLanguage() throws Exception {
        signedInNewAccount("Lang12345");
        FragmentActivity main = (FragmentActivity) AppHost.launch();
        SettingFragment settings = openSettings(main);

        ((Spinner) settings.getView().findViewById(R.id.fragment_setting_sp_languages)).setSelection(1);
        AppHost.idle(1500);
        Dialog dialog = shown(main.getString(R.string.language_change_detected_explanation));
        // Accepting the restart stores the language. After the idle, the activity's resources
        // resolve strings in French.
        press(dialog, Dialog.BUTTON_POSITIVE);
        AppHost.idle(2000);

        assertEquals("fr", prefs.getString("selected_language", null));
        assertEquals("Mot de passe incorrect", main.getString(R.string.wrong_password));
    }

    private static Dialog shown(String text) {
        // Searches every dialog Robolectric recorded, not only the latest, and returns the first
        // one still showing whose texts contain the words.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d;
        throw new AssertionError("no dialog shows " + text);
    }

    @Test
    public void deleteAccountAsksForThePasswordAndSignsOut() throws Exception {
        String mail = signedInNewAccount("Delete1234");
        FragmentActivity main = (FragmentActivity) AppHost.launch();
        SettingFragment settings = openSettings(main);

        settings.getView().findViewById(R.id.fragment_setting_bt_delete_account).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.Button delete = ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
        // The delete button starts disabled. Typing the password enables it through the dialog's
        // watcher before the click.
        assertFalse(delete.isEnabled());
        assertReads(dialog.getWindow().getDecorView(), R.string.current_password);
        ((EditText) dialog.findViewById(R.id.dialog_delete_account_current_password)).setText("Delete1234");
        delete.performClick();
        AppHost.idle(1500);

        // After deletion the session is cleared, the launcher is restarted, and a direct sign-in
        // with the old password answers 0.
        assertFalse(prefs.getBoolean("isConnected", true));
        assertTrue(started(main, LaunchingActivity.class));
        assertEquals(0, signInAnswer(mail, "Delete1234"));
    }

    @Test
    public void developerModeSwitchesTheBackendAndSignsOut() throws Exception {
        // Opens MainActivity signed in with the demo account, whose developer flag is stored when
        // its own profile page loads.
        MainActivity main = (MainActivity) AppHost.launchSignedIn();
        // the demo account is a developer: its own profile page stores that, then its settings button opens the settings
        main.getTabLayout().getTabAt(2).select();
        AppHost.idle(2000);
        find(main.getSupportFragmentManager(), ProfileFragment.class).getView().findViewById(R.id.btSettingsProfile).performClick();
        AppHost.idle(1500);
        SettingFragment settings = find(main.getSupportFragmentManager(), SettingFragment.class);
        // For a developer account the developer section is visible.
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.fragment_setting_container_developer).getVisibility());

        Spinner mode = settings.getView().findViewById(R.id.fragment_setting_sp_mode);
        // The spinner position is taken from the enum ordinal, so the spinner's entries must keep
        // DeveloperMode's order.
        mode.setSelection(DeveloperMode.DEVELOPMENT.ordinal());
        AppHost.idle(1000);

        // Choosing a mode stores it, enables development mode, signs out, restarts the launcher
        // and moves Retrofit to that mode's base URL.
        assertEquals(DeveloperMode.DEVELOPMENT, DeveloperSettingManager.getDeveloperMode(main));
        assertTrue(prefs.getBoolean("developmentModeEnabled", false));
        assertFalse(prefs.getBoolean("isConnected", true));
        assertTrue(started(main, LaunchingActivity.class));
        assertTrue(SynchronizationWebServices.getRetrofit().baseUrl().toString().startsWith(DeveloperMode.DEVELOPMENT.getBaseUrl()));
        // Returns to LOCAL so later tests reach the same server as the others.
        SynchronizationWebServices.changeBaseURL(DeveloperMode.LOCAL);
    }

    @Test
    public void notificationSettingsAndFeedbackAreSavedOnTheServer() throws Exception {
        signedInNewAccount("Notify1234");
        FragmentActivity main = (FragmentActivity) AppHost.launch();
        openSettings(main).getView().findViewById(R.id.notifications).performClick();
        AppHost.idle(1500);
        SettingNotificationFragment notifications = find(main.getSupportFragmentManager(), SettingNotificationFragment.class);
        assertReads(notifications.getView(), R.string.notification_likes, R.string.notification_comments, R.string.notification_shares,
                R.string.notification_new_followers, R.string.notification_followed_places, R.string.notification_place_alerts);
        Switch likes = notifications.getView().findViewById(R.id.swLike);
        // The likes switch starts checked. It is turned off, and two home presses leave the
        // notification page and then settings.
        assertTrue(likes.isChecked());
        likes.performClick();
        AppHost.idle(1000);
        Shadows.shadowOf(main).clickMenuItem(android.R.id.home);
        Shadows.shadowOf(main).clickMenuItem(android.R.id.home);
        AppHost.idle(500);
        // Reopening the notification page must show likes off, so the value was saved.
        openSettings(main).getView().findViewById(R.id.notifications).performClick();
        AppHost.idle(1500);
        notifications = find(main.getSupportFragmentManager(), SettingNotificationFragment.class);
        assertFalse(((Switch) notifications.getView().findViewById(R.id.swLike)).isChecked());

        Shadows.shadowOf(main).clickMenuItem(android.R.id.home);
        AppHost.idle(500);
        View feedbackRow = find(main.getSupportFragmentManager(), SettingFragment.class).getView().findViewById(R.id.feedback);
        // A positive height on the feedback row shows it was laid out before the click.
        assertTrue(feedbackRow.getHeight() > 0);
        feedbackRow.performClick();
        AppHost.idle(1000);
        FeedbackFragment feedback = find(main.getSupportFragmentManager(), FeedbackFragment.class);
        assertReads(feedback.getView(), R.string.feedback_title_hint, R.string.feedback_content_hint, R.string.submit);
        View send = feedback.getView().findViewById(R.id.button_feedback);
        // Sending with empty fields sets an error on the title. With a title and a text, sending
        // closes the feedback page.
        send.performClick();
        assertNotNull(((EditText) feedback.getView().findViewById(R.id.edit_feedback_title)).getError());
        ((EditText) feedback.getView().findViewById(R.id.edit_feedback_title)).setText("Map");
        ((EditText) feedback.getView().findViewById(R.id.edit_feedback)).setText("The map is great");
        send.performClick();
        AppHost.idle(1500);
        assertFalse(feedback.isAdded());
    }

    @Test
    public void deviceTimeZoneChangeOffersToUpdateTheAccount() throws Exception {
        signedInNewAccount("Zone12345");
        // The device zone is read before launch, because the prompt's answer must store this same
        // id.
        String device = TimeZoneHelperKt.getDefaultDeviceTimeZone().getID();
        FragmentActivity main = (FragmentActivity) AppHost.launch();

        // At launch the latest dialog offers the time-zone change with the to_restart text, and
        // accepting it stores the device zone.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.to_restart)));
        press(dialog, Dialog.BUTTON_POSITIVE);
        assertEquals(device, prefs.getString("selected_time_zone", null));
        // A direct settings update with the same zone must report 0 under timezone_update.
        JSONObject update = new JSONObject(SynchronizationWebServices.getRetrofit().create(WebServices.class)
                .getAccountSettingsUpdate(Integer.parseInt(prefs.getString("userId", "0")), "en", device).execute().body().string());
        assertEquals(0, update.getJSONObject("result").getInt("timezone_update"));
    }

    @Test
    public void pushMessageShowsANotificationAndUpdatesTheBadges() throws Exception {
        MainActivity main = (MainActivity) AppHost.launchSignedIn();
        // Builds and creates the messaging service without starting it, then hands it a data-only
        // message.
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        java.util.Map<String, String> data = new java.util.HashMap<>();
        data.put("target-type", "profile");
        data.put("target-id", "102");
        data.put("title", "Sam Lee");
        data.put("body", "Hello there");
        data.put("badge-count", "3");
        // Idles so the notification, the broadcasts and the badge update have run.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(data).build());
        AppHost.idle(500);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification takes its title from the "title" entry of the data.
        assertEquals("Sam Lee", Shadows.shadowOf(manager).getAllNotifications().get(0).extras.getString("android.title"));
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // An "update_notif" broadcast carries the badge count 3 and marks it as a profile target.
        Intent badge = sent.stream().filter(i -> "update_notif".equals(i.getAction())).findFirst().get();
        assertEquals(3, badge.getIntExtra("countNotifications", 0));
        assertTrue(badge.getBooleanExtra("isProfile", false));
        // An "action" broadcast carries the target type, and the "102" id arrives as an int extra.
        Intent action = sent.stream().filter(i -> "action".equals(i.getAction())).findFirst().get();
        assertEquals("profile", action.getStringExtra("type"));
        assertEquals(102, action.getIntExtra("id", 0));
        // The account tab's custom view shows the count from badge-count.
        TextView messages = main.getTabLayout().getTabAt(2).getCustomView().findViewById(R.id.textOne);
        assertEquals("3", messages.getText().toString());
    }

    /** The Play Store's answer on this device: a newer version is available. */
    @Implements(AppUpdateManagerFactory.class)
    public static class StoreWithUpdate {
        /**
         * Replaces AppUpdateManagerFactory.create only in tests that list this class as a shadow.
         * The fake manager reports an update with version code 999 as available.
         */
        @Implementation
        public static AppUpdateManager create(Context context) {
            FakeAppUpdateManager store = new FakeAppUpdateManager(context);
            store.setUpdateAvailable(999);
            return store;
        }
    }

    @Test
    @Config(shadows = StoreWithUpdate.class)
    public void updatePromptOffersTheStoreOrContinues() {
        LaunchingActivity activity = start(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The update prompt is shown before any fragment is added.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.new_version_app)));
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());

        // The negative button dismisses the prompt, and the launch screen with its create-account
        // entry is shown.
        press(dialog, Dialog.BUTTON_NEGATIVE);
        assertTrue(AppHost.visibleTexts(activity).contains(activity.getString(R.string.create_account)));
    }
}
