/*
 * Robolectric tests that drive a module screen of the signed-in app by clicking shown texts and
 * view ids. They cover the networking directory, meeting requests, the video call, the profile
 * editor and sign-up form, the program, the game and the calendar. Each test opens a module with
 * openModule and reads the screen on top of the selected tab through top, texts and find. Every
 * click or back is followed by AppHost.idle, so the asserts see the settled screen. Tests that
 * change server data, through post or the app, undo it in a finally block with another post, so
 * the next test starts from the same data.
 */
package imagina.imaginaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.ui.module.ModuleFragment;
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment;

/**
 * The class-wide qualifier gives a tall screen, so most rows are laid out and visible without
 * scrolling; calendarGroupsEventsByDay overrides it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class NetworkingProgramGameTest {

    /** Signs in and opens a module of location 1 as its location screen does. */
    private static MainActivity openModule(long moduleId) throws Exception {
        // Every test starts from a fresh signed-in MainActivity, so navigation state never carries
        // over between tests.
        MainActivity main = (MainActivity) AppHost.launchSignedIn();
        main.pushFragment(ModuleFragment.Companion.newInstance(moduleId, "", "", 1, null));
        // The long idle lets the module's first load finish before the caller asserts on its
        // content.
        AppHost.idle(3000);
        return main;
    }

    private static Fragment top(MainActivity main) {
        // Only the fragment of the selected bottom tab is searched, so views in dialogs or in
        // other tabs are never seen by texts, find or clickId.
        return main.getFragment(main.getSelectedNavigationTab());
    }

    /** The texts shown by the screen on top of the current tab. */
    private static List<String> texts(MainActivity main) {
        List<String> texts = new ArrayList<>();
        collect(top(main).getView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view stops the walk for its whole subtree, so texts lists only what a user
        // could see.
        if (view == null || !view.isShown()) return;
        // Texts are trimmed and blank ones are dropped. A repeated text is added once for each
        // view that shows it, which is what the frequency checks in the tests count.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) texts.add(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Clicks the shown view with this text, or its nearest clickable parent. */
    private static void click(Activity activity, String text) {
        // On a MainActivity the search stays inside the top fragment; on any other activity, such
        // as the game answer screen, it covers the whole window.
        View view = find(activity instanceof MainActivity ? top((MainActivity) activity).getView() : activity.getWindow().getDecorView(), text);
        // The failure message lists the visible texts, so a wrong label shows at once what the
        // screen held instead.
        assertNotNull(text + " not in " + (activity instanceof MainActivity ? texts((MainActivity) activity) : AppHost.visibleTexts(activity)), view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        // Idles after each click so that fragment transactions and network replies finish before
        // the next step.
        AppHost.idle(2000);
    }

    private static View find(View view, String text) {
        // find returns the first match in depth-first child order and skips hidden subtrees. The
        // text must equal the trimmed label exactly, so a label with an extra line does not match
        // a shorter text.
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void clickId(MainActivity main, int id) {
        // The id is looked up only under the top fragment's view. A view with that id that is
        // hidden still matches here, unlike in find.
        View view = top(main).getView().findViewById(id);
        assertNotNull("no view " + id + " in " + texts(main), view);
        view.performClick();
        AppHost.idle(2000);
    }

    /** Posts a form to the backend stand-in as another user would (from another device). */
    private static String post(String path, String form) throws Exception {
        // The request goes straight to the local backend port, bypassing the app, so the server
        // sees a second user acting on the same data.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + AppHost.backend().port() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is the caller's form, already URL-encoded, for example "Coffee%3F" for a
        // message ending in a question mark.
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // Reading the input stream sends the request. HttpURLConnection throws an IOException here
        // when the server answers with an error status, so a rejected post fails the test.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    private static void confirmDialog() {
        // Takes the dialog opened most recently. It must be an AppCompat AlertDialog; a platform
        // dialog would fail the cast, and no dialog at all would fail with a null pointer.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(2000);
    }

    private static void back(MainActivity main) {
        // Goes through the activity's own back handling, so the fragment stack pops as a user's
        // back press would.
        main.onBackPressed();
        AppHost.idle(1500);
    }

    private static void assertShows(MainActivity main, String... wanted) {
        List<String> texts = texts(main);
        // Only whole-text matches count, so each wanted string must be the trimmed label of one
        // visible view.
        for (String w : wanted) assertTrue(w + " not in " + texts, texts.contains(w));
    }

    /** Noa asks the demo account for a meeting at 11:00 (from her own device). */
    private static void noaAsksForMeeting() throws Exception {
        AppHost.backend();
        // Form from user 103 to user 101 asking for slot 2, with an encoded message; the app sees
        // it as an incoming request when it loads.
        post("networking/request", "user_id=103&participant_id=101&action=send_request&slot_id=2&message=Coffee%3F");
    }

    private static void endMeetingWith(String participantId) throws Exception {
        // Sent as user 101, so it cancels the request or meeting between user 101 and the given
        // participant whichever side opened it; tests call it in finally to leave no meeting
        // behind.
        post("networking/request", "user_id=101&participant_id=" + participantId + "&action=cancel_request");
    }

    @Test
    public void participantDirectoryFiltersAndShowsInformation() throws Exception {
        MainActivity main = openModule(27);
        assertShows(main, "Sam Lee", "Noa Petit", "Sign up", "My profile", "My agenda", "Information");
        ((ModuleFragment) top(main)).onRefresh();
        AppHost.idle(3000);
        // a pulled directory lists each participant and filter once
        assertEquals(1, java.util.Collections.frequency(texts(main), "Sam Lee"));
        // and pages again: Noa Petit comes with page 2
        assertShows(main, "Noa Petit");
        // The filter tab bar must hold exactly two tabs after the refresh, so the tabs are not
        // added again on reload.
        assertEquals(2, ((com.google.android.material.tabs.TabLayout) top(main).getView().findViewById(R.id.search_bar_view_tab_filters)).getTabCount());

        // Choosing a filter tab narrows the list to that organization's participants; the assert
        // after it checks the other participant is gone.
        click(main, "Fabrikam");
        assertShows(main, "Noa Petit");
        assertFalse(texts(main).contains("Sam Lee"));
        // a pull lists everyone again, and pages without the filter chosen before
        ((ModuleFragment) top(main)).onRefresh();
        AppHost.idle(3000);
        assertShows(main, "Sam Lee", "Noa Petit");

        click(main, "Information");
        assertShows(main, "Request a meeting with a participant, pick a slot, meet at the lounge.");
    }

    @Test
    public void requestMeetingWithSlotThenCancelIt() throws Exception {
        MainActivity main = openModule(27);
        click(main, "Sam Lee");
        // The first click opens the participant's profile; this one opens the request form.
        click(main, main.getString(R.string.send_appointment_request));
        View send = top(main).getView().findViewById(R.id.fragment_meeting_request_send_request);
        // The send button stays disabled until a slot is picked, so a request can never be sent
        // without one.
        assertFalse("no slot chosen yet", send.isEnabled());

        click(main, main.getString(R.string.choose_slot));
        click(main, "10:00 - 10:30");
        assertShows(main, "10:00 - 10:30");
        // The same view reference is kept because the form is not rebuilt when a slot is chosen;
        // the button is now enabled.
        assertTrue(send.isEnabled());
        send.performClick();
        AppHost.idle(2000);
        assertShows(main, main.getString(R.string.appointment_request_pending));

        // On a pending request the profile's action button cancels it; the dialog that follows
        // must be confirmed before anything is sent.
        clickId(main, R.id.item_meeting_profile_actions_bt_action);
        confirmDialog();
        // Once cancelled, the pending label is gone from the profile.
        assertFalse(texts(main).contains(main.getString(R.string.appointment_request_pending)));
    }

    @Test
    public void acceptedRequestShowsInAgendaWithMeetingDetail() throws Exception {
        noaAsksForMeeting();
        try {
            MainActivity main = openModule(27);
            click(main, "My agenda");
            // Opens the incoming request from the agenda row; the request's message and slot must
            // then be shown.
            clickId(main, R.id.item_networking_agenda_list_participant_action);
            assertShows(main, "Coffee?", "11:00 - 11:30");
            click(main, main.getString(R.string.accept_appointment));

            // After acceptance the agenda lists the meeting under its own row, which opens the
            // meeting detail with its place.
            click(main, "Meeting with Noa Petit");
            assertShows(main, "Networking lounge", "Meeting");
        } finally {
            endMeetingWith("103");
        }
    }

    @Test
    public void meetingVideoCallOpensTheCallScreen() throws Exception {
        noaAsksForMeeting();
        // The meeting is accepted on the server as user 101 before the app opens, so the agenda
        // already shows it as a meeting.
        post("networking/request", "user_id=101&participant_id=103&action=accept_request");
        try {
            MainActivity main = openModule(27);
            // Camera and microphone are granted up front so the call screen can start without a
            // permission prompt.
            org.robolectric.Shadows.shadowOf(main.getApplication()).grantPermissions(
                    android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
            // Registers a front camera so the call has a capture device.
            addFrontCamera(main);
            click(main, "My agenda");
            click(main, "Meeting with Noa Petit");
            // Tapping the meeting's location text is what starts the video call.
            clickId(main, R.id.fragment_meeting_agenda_location_text);

            Fragment call = null;
            // The call fragment sits among the child fragments of a top-level fragment, so both
            // levels are walked; if several match, the last one wins.
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                for (Fragment child : f.getChildFragmentManager().getFragments())
                    if (child instanceof imagina.imaginaconnect.ui.module.networking.TwilioFragment) call = child;
            assertNotNull("the call screen is shown over the app", call);
            List<String> shown = new ArrayList<>();
            collect(call.getView(), shown);
            assertTrue(shown.toString(), shown.contains("Video call"));
            // Reads the private field room by reflection; renaming that field makes this lookup
            // throw NoSuchFieldException.
            java.lang.reflect.Field joined = call.getClass().getDeclaredField("room");
            joined.setAccessible(true);
            com.twilio.video.Room room = (com.twilio.video.Room) joined.get(call);
            // The Twilio Video room must already be connected after the idle, and its name must
            // begin with the meeting prefix.
            assertEquals(com.twilio.video.Room.State.CONNECTED, room.getState());
            assertTrue(room.getName(), room.getName().startsWith("meeting-"));
            // the call screen keeps its content when its state is saved
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof ModuleContentFragment && ((ModuleContentFragment) f).isOverlay()) {
                    // After the overlay's state is saved, its page content must still be found in
                    // the app database by page id.
                    main.getSupportFragmentManager().saveFragmentInstanceState(f);
                    assertNotNull(imagina.imaginaconnect.controllers.database.AppDatabase.getInstance(main).moduleContentDao()
                            .getModuleContentById(((ModuleContentFragment) f).getPageId()));
                    // Returns after the first overlay is checked; the finally block still runs and
                    // cancels the meeting.
                    return;
                }
            // Reached only when no overlay fragment exists, which fails the test.
            throw new AssertionError("no call screen");
        } finally {
            endMeetingWith("103");
        }
    }

    @Test
    public void myProfileEditorSavesAndRegistrationFormShows() throws Exception {
        MainActivity main = openModule(27);
        click(main, "My profile");
        assertShows(main, "Organization", "Northwind", main.getString(R.string.save));
        // Preview shows the profile as others see it: the field value stays but the save button is
        // gone.
        click(main, main.getString(R.string.preview_my_profile));
        assertShows(main, "Northwind");
        assertFalse(texts(main).contains(main.getString(R.string.save)));
        back(main);
        ((TextView) find(top(main).getView(), "Northwind")).setText("Northwind Labs");
        // Reuses the document provider and PDF bytes from RegistrationBadgeReportingTest, so the
        // file picker result below points at a content URI that can be read.
        org.robolectric.Robolectric.setupContentProvider(RegistrationBadgeReportingTest.Documents.class, "documents.example");
        // Any read of the card URI gets a fresh stream over the same PDF bytes.
        org.robolectric.Shadows.shadowOf(main.getContentResolver()).registerInputStreamSupplier(RegistrationBadgeReportingTest.Documents.CARD,
                () -> new java.io.ByteArrayInputStream(RegistrationBadgeReportingTest.Documents.PDF));
        // The upload button on the file row starts a document picker for a result.
        row(main, "Presentation").findViewById(R.id.item_meeting_profile_file_bt_upload).performClick();
        // Answers that picker with RESULT_OK and the card URI, as if the user had chosen the file.
        org.robolectric.Shadows.shadowOf(main).receiveResult(org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new android.content.Intent().setData(RegistrationBadgeReportingTest.Documents.CARD));
        // Saving closes the editor and goes back to the directory, where the participant list and
        // shortcuts must show.
        click(main, main.getString(R.string.save));
        assertShows(main, "Sam Lee", "My profile");
        click(main, "My profile");
        // Reopening the editor shows the saved answer and the uploaded file's name, so both came
        // back from the server.
        assertShows(main, "Northwind Labs", "student-card.pdf");
        ((TextView) find(top(main).getView(), "Northwind Labs")).setText("Northwind");
        row(main, "Presentation").findViewById(R.id.item_meeting_profile_file_bt_delete).performClick();
        confirmDialog();
        click(main, main.getString(R.string.save));

        click(main, "Sign up");
        assertShows(main, "Join networking", "Your profile becomes visible.");

        // a participant not yet in networking signs up with the form's fields
        String id = post("account/create", "first_name=Lou&last_name=Roy&mail=lou%40example.com&password=lou12345&user_id=0").replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1");
        try {
            // Switches the app to the new user both in the stored preferences and in the web
            // service layer, then reopens the module so it loads as that user.
            main.getSharedPreferences("Preferences", 0).edit().putString("userId", id).commit();
            imagina.imaginaconnect.models.webservices.SynchronizationWebServices.setUserId(Integer.parseInt(id));
            main.pushFragment(ModuleFragment.Companion.newInstance(27, "", "", 1, null));
            AppHost.idle(3000);
            // A user who is not yet in networking reaches the sign-up form through this shortcut.
            click(main, "Sign up");
            ((TextView) row(main, "Organization *").findViewById(R.id.item_form_free_question_answer)).setText("Acme");
            ((TextView) row(main, "Position *").findViewById(R.id.item_form_free_question_answer)).setText("Buyer");
            clickId(main, R.id.fragment_meeting_sign_up_button_validate);
            // Sign-up asks for confirmation; once confirmed, the answers must appear in the new
            // user's profile.
            confirmDialog();
            click(main, "My profile");
            assertShows(main, "Acme", "Buyer");
        } finally {
            // Deletes the throwaway account with its password even when an assert above failed.
            post("account/delete", "user_id=" + id + "&password=lou12345");
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void myProfileEditorKeepsAMalformedOptionalMail() throws Exception {
        MainActivity main = openModule(27);
        click(main, "My profile");
        // the profile's first question asked as an optional e-mail, answered with no address
        Fragment editor = top(main).getChildFragmentManager().findFragmentById(R.id.fragment_module_content_content_container);
        // Reads the editor's profile by reflection so the test can change the very list that save
        // validates.
        java.lang.reflect.Field profile = editor.getClass().getDeclaredField("networkingProfile");
        profile.setAccessible(true);
        // The cast through List<?> gives a writable List<Object> over the first part's fields.
        List<Object> fields = (List<Object>) (List<?>) ((imagina.imaginaconnect.models.entities.module.networking.NetworkingProfile) profile.get(editor)).getParts().get(0).getFields();
        imagina.imaginaconnect.models.entities.module.networking.MeetingProfileField<String> first =
                (imagina.imaginaconnect.models.entities.module.networking.MeetingProfileField<String>) fields.get(0);
        // Builds a field with the first field's id, question and propositions, as a free field
        // with MAIL input type.
        imagina.imaginaconnect.models.entities.module.networking.MeetingProfileField<String> mail =
                new imagina.imaginaconnect.models.entities.module.networking.MeetingProfileField<>(first.getId(), first.getQuestion(), imagina.imaginaconnect.models.entities.module.networking.MeetingProfileFieldType.FREE,
                        first.getPropositions(), false, false, false, imagina.imaginaconnect.models.entities.module.networking.FieldInputType.MAIL, "", "", "", true, null);
        // A value with no @ sign, so it is not a well-formed address.
        mail.setValue("northwind at example");
        // Replaces the first field in the editor's own list, so the save checks this field.
        fields.set(0, mail);
        click(main, main.getString(R.string.save));
        // the field is flagged and the editor stays open: nothing was sent
        assertFalse(mail.isValid());
        assertShows(main, "Northwind", main.getString(R.string.save));
    }

    /** The list row that shows this text. */
    private static View row(MainActivity main, String text) {
        // The row is the ancestor of the matched text whose parent is a RecyclerView.
        View view = find(top(main).getView(), text);
        assertNotNull(text + " not in " + texts(main), view);
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) view = (View) view.getParent();
        return view;
    }

    @Test
    public void programExportAndEventDetail() throws Exception {
        MainActivity main = openModule(19);
        assertShows(main, "Day 1", "Opening keynote", "Maps for all", "Day 2", "Design systems workshop");
        // Export writes a calendar file into the cache directory, named after the module id.
        click(main, main.getString(R.string.export_calendar));
        java.io.File ics = new java.io.File(main.getCacheDir(), "19.ics");
        // The file must hold an event summary line for one of the listed sessions.
        assertTrue(new String(java.nio.file.Files.readAllBytes(ics.toPath())).contains("SUMMARY:Maps for all"));
        click(main, "Maps for all");
        assertShows(main, "Open data maps.", "Room A");
    }

    @Test
    public void gameStepsScoreThenReset() throws Exception {
        MainActivity main = openModule(20);
        assertShows(main, "Find the answers around the venue.", "Start here", "Colour", "Year");
        click(main, "Start here");
        // Steps are answered in order, and each answer opens the next question.
        click(main, main.getString(R.string.next_step));
        assertShows(main, "What colour is the stage curtain?");
        click(main, "Blue");
        assertShows(main, "In which year did the summit start?");
        click(main, "2015");
        // The last answer starts a separate answer activity, which AppHost.follow returns.
        android.app.Activity answer = AppHost.follow(main);
        assertEquals("imagina.imaginaconnect.controllers.GameAnswerActivity", answer.getClass().getName());
        assertTrue(AppHost.visibleTexts(answer).containsAll(java.util.Arrays.asList("Right!", "2015.")));
        // The end button closes the answer screen.
        answer.findViewById(R.id.activity_game_answer_end).performClick();
        AppHost.idle(2000);
        assertTrue(answer.isFinishing());
        // Feeds the answer activity's result back to the main activity, as Android would when it
        // finishes.
        org.robolectric.Shadows.shadowOf(main).receiveResult(answer.getIntent(), Activity.RESULT_OK, null);
        AppHost.idle(2000);
        back(main);
        // After back, the third shown text is the score line, which must read three of three once
        // every step is answered.
        assertTrue(texts(main).toString(), texts(main).get(2).startsWith("3/3"));
        click(main, main.getString(R.string.reset));
        confirmDialog();
        // Reset asks for confirmation, then the score must drop to zero of three.
        assertTrue(texts(main).toString(), texts(main).get(2).startsWith("0/3"));
    }

    @Test
    public void gameStepWhoseAnswerCannotBeSentStaysOpen() throws Exception {
        MainActivity main = openModule(20);
        click(main, "Start here");
        // With the app pointed elsewhere by AppHost.pointAppAt, pressing next must leave the
        // step's instruction on screen.
        AppHost.pointAppAt(main, 1);
        imagina.imaginaconnect.models.webservices.SynchronizationWebServices.changeBaseURL(imagina.imaginaconnect.controllers.fragment.setting.DeveloperMode.LOCAL);
        try {
            click(main, main.getString(R.string.next_step));
            assertShows(main, "Go to the main stage and look up.");
        } finally {
            // Restores the backend and the base URL even when the assert fails, so later tests
            // reach the server again.
            AppHost.backend();
            imagina.imaginaconnect.models.webservices.SynchronizationWebServices.changeBaseURL(imagina.imaginaconnect.controllers.fragment.setting.DeveloperMode.LOCAL);
        }
    }

    /** Opens the search bar's input, types the text and submits it (a paged list searches on the server only then). */
    private static void submitSearch(View bar, String text) {
        // The icon opens the search input; the text is sent only by the submit button, which is
        // when a paged list searches on the server.
        bar.findViewById(R.id.search_bar_view_icon).performClick();
        ((TextView) bar.findViewById(R.id.search_bar_view_text_input)).setText(text);
        bar.findViewById(R.id.search_bar_view_submit_button).performClick();
        AppHost.idle(2000);
    }

    @Test
    public void directoryPagesAndSearchesOnTheServer() throws Exception {
        MainActivity main = openModule(27);
        // the stand-in sends one participant a page: the second one comes from the next page
        assertShows(main, "Sam Lee", "Noa Petit");

        // The search must return only the matching participant, so it filters the whole directory
        // and not just the loaded page.
        submitSearch(top(main).getView().findViewById(R.id.fragment_meeting_search_view), "petit");
        assertShows(main, "Noa Petit");
        assertFalse(texts(main).contains("Sam Lee"));
    }

    @Test
    public void participantListPagesSearchesFiltersAndOpensAProfile() throws Exception {
        // the Tech Summit shortcut opens the participant list page, one participant a page
        MainActivity main = openModule(34);
        assertShows(main, "Sam Lee", "Noa Petit");

        // This shortcut has its own search view id, separate from the directory's.
        View bar = top(main).getView().findViewById(R.id.fragment_meeting_participant_list_search_view);
        submitSearch(bar, "petit");
        assertShows(main, "Noa Petit");
        assertFalse(texts(main).contains("Sam Lee"));

        // back to the filter tabs: the first, Contoso, lists Sam Lee; the tab Fabrikam (not the row's text) lists Noa Petit
        bar.findViewById(R.id.search_bar_view_icon).performClick();
        AppHost.idle(2000);
        assertShows(main, "Sam Lee");
        ((View) find(bar, "Fabrikam").getParent()).performClick();
        AppHost.idle(2000);
        assertShows(main, "Noa Petit");
        assertFalse(texts(main).contains("Sam Lee"));

        ((ModuleContentFragment) top(main)).onRefresh();
        AppHost.idle(3000);
        assertEquals(1, java.util.Collections.frequency(texts(main), "Sam Lee"));
        assertEquals(1, java.util.Collections.frequency(texts(main), "Noa Petit"));

        click(main, "Sam Lee");
        // A profile opened from this list shows the request action and the participant's job.
        assertShows(main, main.getString(R.string.send_appointment_request), "Data engineer");
    }

    @Test
    public void answeringRequestsByRefusingAndProposingAnotherSlot() throws Exception {
        noaAsksForMeeting();
        try {
            MainActivity main = openModule(27);
            // The incoming request is answered from the participant's profile.
            click(main, "Noa Petit");
            clickId(main, R.id.item_meeting_profile_actions_bt_action);
            // Refusing clears the request, so the profile offers to send a new one.
            click(main, main.getString(R.string.refuse_appointment));
            assertShows(main, main.getString(R.string.send_appointment_request));
            back(main);

            // A second request from the same participant, answered by proposing another slot.
            noaAsksForMeeting();
            click(main, "Noa Petit");
            clickId(main, R.id.item_meeting_profile_actions_bt_action);
            click(main, main.getString(R.string.propose_other_slot));
            click(main, main.getString(R.string.choose_slot));
            click(main, "14:00 - 14:30");
            // The proposal is sent with the newly chosen slot; it now waits for the other side.
            clickId(main, R.id.fragment_meeting_request_send_request);
            // the request now waits for Noa, at the new slot
            assertShows(main, main.getString(R.string.appointment_request_pending));
            // Reads the request as user 103 sees it on the server, so the new slot is checked from
            // the other side.
            String asNoa = new String(new java.net.URL("http://127.0.0.1:" + AppHost.backend().port()
                    + "/networking/request?user_id=103&participant_id=101").openStream().readAllBytes(), "UTF-8");
            assertTrue(asNoa, asNoa.contains("14:00 - 14:30"));
        } finally {
            endMeetingWith("103");
        }
    }

    @Test
    public void followedEventShowsInMyProgramAndSearchFindsEvents() throws Exception {
        MainActivity main = openModule(19);
        try {
            View row = find(top(main).getView(), "Maps for all");
            while (row.findViewById(R.id.item_program_event_iv_follow) == null) row = (View) row.getParent();
            row.findViewById(R.id.item_program_event_iv_follow).performClick();
            AppHost.idle(2000);
            // The favorites view must list only the followed event.
            click(main, main.getString(R.string.my_favorites));
            assertShows(main, "Maps for all");
            assertFalse(texts(main).contains("Opening keynote"));
            assertFalse(texts(main).contains("Design systems workshop"));
            // a filter that only a finished event matches lists it under the past events
            click(main, "Coffee");
            assertShows(main, main.getString(R.string.completed_events), "Welcome coffee");
            assertFalse(texts(main).contains("Maps for all"));

            View bar = top(main).getView().findViewById(R.id.program_header_search_bar);
            bar.findViewById(R.id.search_bar_view_icon).performClick();
            ((TextView) bar.findViewById(R.id.search_bar_view_text_input)).setText("workshop");
            // No submit here: the program list must narrow from the typed text alone after the
            // idle.
            AppHost.idle(1000);
            assertShows(main, "Design systems workshop");
            assertFalse(texts(main).contains("Maps for all"));
        } finally {
            // Unfollows on the server, so the favorites list is empty for later tests.
            post("favorite", "user_id=101&type=module_content&ids=1902&favorite=0");
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void calendarGroupsEventsByDay() throws Exception {
        MainActivity main = openModule(33);
        View calendar = top(main).getView();
        TextView month = calendar.findViewById(R.id.fragment_calendar_current_month);
        // Moves one month per click, backward if the current year is past the target year and
        // forward otherwise, until the label names the target month. The loop is capped at 36
        // clicks.
        for (int i = 0; i < 36 && !month.getText().toString().equals("June 2027"); i++) {
            calendar.findViewById(new java.util.GregorianCalendar().get(java.util.Calendar.YEAR) > 2027
                    ? R.id.fragment_calendar_previous_month : R.id.fragment_calendar_next_month).performClick();
        }
        tapDay(calendar, 2027, java.util.Calendar.JUNE, 12);
        List<String> day = texts(main);
        // Calendar rows show the title and room on two lines of one text; the all-day event shows
        // its title alone.
        assertTrue(day.toString(), day.containsAll(java.util.Arrays.asList("Welcome breakfast\nHall", "Speaker rehearsal\nMain stage", "Expo open")));
        // An event on the next day must not appear on this day.
        assertFalse(day.toString(), day.contains("Closing party\nRooftop"));
        // the two-day expo sits in the all-day list, with its room under its title
        assertTrue(day.toString(), day.contains("Expo hall"));

        tapDay(calendar, 2027, java.util.Calendar.JUNE, 13);
        day = texts(main);
        assertTrue(day.toString(), day.containsAll(java.util.Arrays.asList("Closing party\nRooftop", "Expo open")));
        assertFalse(day.toString(), day.contains("Welcome breakfast\nHall"));

        // Clicking an event row opens its detail with its room and category.
        click(main, "Closing party\nRooftop");
        assertShows(main, "Rooftop", "Social");
        back(main);

        // a search from the calendar lists the matching events
        View bar = calendar.findViewById(R.id.fragment_calendar_search);
        bar.findViewById(R.id.search_bar_view_icon).performClick();
        ((TextView) bar.findViewById(R.id.search_bar_view_text_input)).setText("social");
        AppHost.idle(1000);
        // A calendar search lists matches in the program recycler view, so a category word finds
        // events whose titles lack it.
        assertShows(main, "Welcome breakfast");
        assertFalse(texts(main).contains("Speaker rehearsal"));
        androidx.recyclerview.widget.RecyclerView results = top(main).getView().findViewById(R.id.fragment_program_recycler_view);
        // Scrolls to the last result so the RecyclerView binds that row; rows never bound are not
        // in the view tree, so texts could not see them.
        results.scrollToPosition(results.getAdapter().getItemCount() - 1);
        AppHost.idle(500);
        assertShows(main, "Closing party");
    }

    /** Taps a day of the shown month in the calendar's month grid (six weeks from the Sunday before the 1st). */
    private static void tapDay(View calendar, int year, int month, int day) {
        com.haibin.calendarview.CalendarView view = calendar.findViewById(R.id.fragment_calendar_calendar_view);
        // The month grid is the first child of the calendar view's second child.
        View grid = ((ViewGroup) view.getChildAt(1)).getChildAt(0);
        // Cell index counts from the grid's first cell. DAY_OF_WEEK is 1 for Sunday, so if the 1st
        // is a Wednesday (4) then day 12 gives 3 + 11 = 14.
        int index = new java.util.GregorianCalendar(year, month, 1).get(java.util.Calendar.DAY_OF_WEEK) - 1 + day - 1;
        // Aims at the centre of a cell in a 7 by 6 grid; index 14 gives column 0 and row 2, so x
        // is 0.5/7 of the width and y is 2.5/6 of the height.
        float x = (index % 7 + 0.5f) * grid.getWidth() / 7, y = (index / 7 + 0.5f) * grid.getHeight() / 6;
        // A down and an up at the same point make a tap; both events use time zero.
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle(1000);
    }

    /** The phone's front camera, as the video call sees it. */
    private static void addFrontCamera(MainActivity main) {
        android.hardware.camera2.CameraCharacteristics camera = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics();
        org.robolectric.Shadows.shadowOf(camera).set(android.hardware.camera2.CameraCharacteristics.LENS_FACING, android.hardware.camera2.CameraCharacteristics.LENS_FACING_FRONT);
        // Adds the camera under id "1" to the camera service, facing front.
        org.robolectric.Shadows.shadowOf((android.hardware.camera2.CameraManager) main.getSystemService(android.content.Context.CAMERA_SERVICE)).addCamera("1", camera);
    }

}
