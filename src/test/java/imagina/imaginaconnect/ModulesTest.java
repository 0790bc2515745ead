/*
 * Robolectric tests for the modules a location page opens, run through a signed-in MainActivity
 * against the local backend reached by AppHost. Each test opens a module by id with open() or
 * pushes a ModuleContentFragment, then settles. Server failure is simulated with unreachable(),
 * which points the app at a port where nothing answers. The backend's data is read, and in one
 * test modified, by reflection through state() and formQuestion(). Helpers find views by their
 * shown text, climb to the tappable ancestor or list row, and locate fragments either on top of
 * the activity or nested inside a module.
 */
package imagina.imaginaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import imagina.imaginaconnect.controllers.EditNoteActivity;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.PlayerActivity;
import imagina.imaginaconnect.controllers.fragment.ErrorFragment;
import imagina.imaginaconnect.controllers.fragment.module.AuthenticationProcessFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_content.FavoriteCategoryFragment;
import imagina.imaginaconnect.controllers.fragment.setting.DeveloperMode;
import imagina.imaginaconnect.controllers.offline.OfflineManager;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.search.SearchBarView;
import imagina.imaginaconnect.ui.module.ModuleFragment;
import imagina.imaginaconnect.ui.module.form.FormFragment;
import imagina.imaginaconnect.ui.module.game.GameStepInformationFragment;
import imagina.imaginaconnect.ui.module.interactivity.idea.InteractivityAnimationIdeaPropositionFragment;
import imagina.imaginaconnect.ui.module.interactivity.question.InteractivityQuestionFragment;
import imagina.imaginaconnect.ui.module.interactivity.vote.InteractivityVoteFragment;
import imagina.imaginaconnect.ui.module.interactivity.word_cloud.InteractivityWordCloudFragment;
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment;
import imagina.imaginaconnect.ui.module.notes.NotesFragment;
import imagina.imaginaconnect.ui.module.registration.RegistrationStepCategoryFragment;
import imagina.imaginaconnect.ui.module.streaming.StreamingFragment;
import imagina.imaginaconnect.ui.module.web.WebFragmentV2;

/** Part 3: the modules a location page opens (ui ModuleFragment / ModuleContentFragment) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ModulesTest {

    /**
     * The signed-in activity that every helper and lookup works through; it is set again before
     * each test.
     */
    private MainActivity main;

    /**
     * Launches a fresh signed-in MainActivity before each test.
     */
    @Before
    public void signIn() throws Exception {
        main = (MainActivity) AppHost.launchSignedIn();
    }

    // -- jobs ----------------------------------------------------------------------------------

    @Test
    public void moduleOpensWithHeaderMessageAndItsAnimations() {
        // Module 12 shows its title, message, favourite star and four animations.
        ModuleFragment module = open(12);
        List<String> texts = texts(module.getView());
        assertTrue(texts.toString(), texts.contains("Live"));
        assertTrue(texts.toString(), texts.contains("Vote before noon."));
        assertTrue(texts.toString(), texts.containsAll(List.of("Ask the speaker", "Best talk", "Ideas box", "One word")));
        assertTrue(module.getView().findViewById(R.id.fragment_module_favorite).isShown());

        // a closed message stays closed until the module reloads, at its period of 60 s
        module.getView().findViewById(R.id.imagina_message_button_close).performClick();
        // Two seconds after closing, the message is still hidden.
        AppHost.idle(2000);
        assertFalse(texts(module.getView()).contains("Vote before noon."));
        // A further 59 s brings the total to 61 s, past the 60 s reload, so the message is back.
        AppHost.idle(59000);
        assertTrue(texts(module.getView()).contains("Vote before noon."));
    }

    @Test
    public void moduleMessageWithAMalformedColourStillShowsItsText() throws Exception {
        // The background colour is not valid hex, while the border colour is.
        imagina.imaginaconnect.models.entities.module.module.ModuleMessage message = imagina.imaginaconnect.models.entities.module.module.ModuleMessage.createFromJson(new org.json.JSONObject(
                "{\"title\": \"Notice\", \"content\": \"Doors open at nine.\", \"color\": {\"background\": \"#GGGGGG\", \"border\": \"#94B9D3\"}}"));
        imagina.imaginaconnect.ressources.ui.ImaginaMessage view = new imagina.imaginaconnect.ressources.ui.ImaginaMessage(main);
        // Runs setup with the malformed colour; the check below needs its text to be set even so.
        imagina.imaginaconnect.ressources.ui.ImaginaMessageKt.setup(view, message, 1, 1);
        assertEquals("Doors open at nine.", ((TextView) view.findViewById(R.id.imagina_message_content)).getText().toString());
    }

    @Test
    public void guestOpeningAModuleBehindSignInGetsTheAuthenticationStep() throws Exception {
        // Creates a guest account with an empty POST straight to the backend, outside the app.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:" + AppHost.backend().port() + "/account/anonymous").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().close();
        String body = new String(c.getInputStream().readAllBytes());
        // Reads the digits after "id", whether the id is sent as a number or as a string.
        java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"id\":\\s*\"?(\\d+)").matcher(body);
        assertTrue(body, id.find());
        // commit writes synchronously, so the app sees the guest id and isAnonymous flag as soon
        // as the module opens.
        main.getSharedPreferences("Preferences", 0).edit().putString("userId", id.group(1)).putBoolean("isAnonymous", true).commit();
        SynchronizationWebServices.setUserId(Integer.parseInt(id.group(1)));
        ModuleFragment module = open(23);
        // top throws unless an AuthenticationProcessFragment is among the activity's fragments.
        top(AuthenticationProcessFragment.class);
        // The module itself loads no child screen for the guest.
        assertTrue(module.getChildFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void moduleFallsBackToItsOfflineCopyWhenTheServerFails() {
        // Stores place 1 offline before the server is cut off.
        OfflineManager.Companion.getInstance(main).download(1, null);
        settle();
        unreachable(() -> {
            ModuleFragment module = open(16);
            assertNotNull(find(module, NotesFragment.class));
            // Under failure, module 16 still shows NotesFragment and its heading, which come from
            // the offline copy.
            assertTrue(texts(module.getView()).contains("My notes"));
            // Under the same failure, module 31 shows ErrorFragment.
            assertNotNull(find(open(31), ErrorFragment.class));
        });
        OfflineManager.Companion.getInstance(main).delete(1, null);
        settle();
    }

    @Test
    public void folderWhoseNextPageFailsShowsItsOfflineCopyOnce() {
        OfflineManager.Companion.getInstance(main).download(1, null);
        settle();
        // The folder's first page loads while the server still answers.
        ModuleFragment module = open(14);
        unreachable(() -> {
            // Asks for page 2 while the server is unreachable.
            find(module, imagina.imaginaconnect.ui.module.folder.FolderFragment.class).onLoadMoreContent(2, null, null, null);
            settle();
            // An exact list match, so the offline entries appear once, with no duplicates.
            assertEquals(List.of("Website", "About"), moduleTitles(module.getView()));
        });
        OfflineManager.Companion.getInstance(main).delete(1, null);
        settle();
    }

    @Test
    public void contentThatCannotLoadShowsTheErrorScreen() {
        unreachable(() -> {
            // Content 1211 is pushed while the server is unreachable.
            ModuleContentFragment content = ModuleContentFragment.Companion.create(1211, "", "", null, 1L, 0L, "", "", null);
            main.pushFragment(content);
            settle();
            assertNotNull(find(content, ErrorFragment.class));
            // The loader is hidden once the error screen shows.
            assertFalse(content.getView().findViewById(R.id.fragment_module_content_loader).isShown());
        });
    }

    @Test
    public void favoriteStarTurnsBackWhenTheServerCannotBeReached() {
        ImageView star = open(12).getView().findViewById(R.id.fragment_module_favorite);
        // Compares stars by the resource id their drawable was created from.
        int before = shadowOf(star.getDrawable()).getCreatedFromResId();
        unreachable(() -> {
            star.performClick();
            // The star changes at once on tap, before any server reply.
            assertTrue(before != shadowOf(star.getDrawable()).getCreatedFromResId());
            settle();
            // After the failed request settles, the star is back to its first drawable.
            assertEquals(before, shadowOf(star.getDrawable()).getCreatedFromResId());
        });
    }

    @Test
    public void voteIsSentWithinItsMaximumAndASecondVisitSaysAlreadyVoted() {
        ModuleFragment module = open(12);
        click(module.getView(), "Best talk");
        ModuleContentFragment content = top(ModuleContentFragment.class);
        assertNotNull(find(content, InteractivityVoteFragment.class));
        // Picks one proposition.
        click(content.getView(), "Maps for all");
        // one answer at most: the other propositions are locked
        assertFalse(textView(content.getView(), "Opening keynote").isEnabled());
        // Sends the vote.
        content.getView().findViewById(R.id.btValidateAnimation).performClick();
        settle();

        // Opening the same vote again shows the already_voted dialog.
        click(module.getView(), "Best talk");
        assertTrue(dialogTexts().toString(), dialogTexts().contains(main.getString(R.string.already_voted)));
    }

    @Test
    public void questionIsAskedAndAnotherIsLikedOrUnliked() {
        click(open(12).getView(), "Ask the speaker");
        View page = top(ModuleContentFragment.class).getView();
        assertNotNull(find(top(ModuleContentFragment.class), InteractivityQuestionFragment.class));
        assertEquals(page.getContext().getString(R.string.send), ((TextView) page.findViewById(R.id.btSendQuestion)).getText().toString());
        ((EditText) page.findViewById(R.id.etUserQuestion)).setText("Where is room B?");
        page.findViewById(R.id.btSendQuestion).performClick();
        settle();
        // The input is emptied once the question is sent.
        assertEquals("", ((EditText) page.findViewById(R.id.etUserQuestion)).getText().toString());
        assertTrue(texts(page).contains("Where is room B?"));
        View row = row(page, "Will the slides be shared?");
        // The like count goes from 2 to 1 after one tap, so the user had already liked this
        // question and the tap removes that like.
        assertEquals("2", ((TextView) row.findViewById(R.id.tvNumberOfLike)).getText().toString());
        row.findViewById(R.id.llIconLike).performClick();
        settle();
        assertEquals("1", ((TextView) row(page, "Will the slides be shared?").findViewById(R.id.tvNumberOfLike)).getText().toString());
    }

    @Test
    public void likeThatCannotReachTheServerIsTakenBack() {
        click(open(12).getView(), "Ask the speaker");
        View page = top(ModuleContentFragment.class).getView();
        // Keeps the count as shown before the tap that cannot reach the server.
        String before = ((TextView) row(page, "Will the slides be shared?").findViewById(R.id.tvNumberOfLike)).getText().toString();
        unreachable(() -> {
            row(page, "Will the slides be shared?").findViewById(R.id.llIconLike).performClick();
            settle();
        });
        // After the failure the row shows the same count again; the row is looked up anew because
        // the list may have rebound.
        assertEquals(before, ((TextView) row(page, "Will the slides be shared?").findViewById(R.id.tvNumberOfLike)).getText().toString());
    }

    @Test
    public void ideasAreListedAndAnIdeaOpensWithItsVoteButtons() {
        click(open(12).getView(), "Ideas box");
        View page = top(ModuleContentFragment.class).getView();
        // The idea list shows both the module's description and an existing idea.
        assertTrue(texts(page).toString(), texts(page).containsAll(List.of("Propose ideas for next year.", "Hands-on sessions in the afternoon.")));
        // Tapping an idea opens its own page, which has a comment header.
        click(page, "Hands-on sessions in the afternoon.");
        assertNotNull(top(ModuleContentFragment.class).getView().findViewById(R.id.item_interactivity_idea_comment_header_for));
    }

    @Test
    public void wordCloudTakesUpToItsMaximumOfWordsOnce() {
        ModuleFragment module = open(12);
        click(module.getView(), "One word");
        View page = top(ModuleContentFragment.class).getView();
        assertNotNull(find(top(ModuleContentFragment.class), InteractivityWordCloudFragment.class));
        EditText word = page.findViewById(R.id.fragment_word_cloud_et_word);
        View validate = page.findViewById(R.id.fragment_word_cloud_bt_validate);
        // Four words keep validate disabled, while two enable it.
        word.setText("maps open data design");
        assertFalse(validate.isEnabled());
        word.setText("maps design");
        assertTrue(validate.isEnabled());
        validate.performClick();
        settle();
        // The backend's words collection must now hold both submitted words.
        assertTrue(state("words"), state("words").contains("\"word\":\"maps\"") && state("words").contains("\"word\":\"design\""));

        click(module.getView(), "One word");
        // A second opening shows the animation_already_participate dialog.
        assertTrue(dialogTexts().toString(), dialogTexts().contains(main.getString(R.string.animation_already_participate)));
    }

    @Test
    public void formIsSubmittedAndShowsItsValidation() {
        ModuleFragment module = open(13);
        // The first EditText in the form takes the free-text answer; "Good" answers the choice
        // question.
        View form = find(module, FormFragment.class).getView();
        ((EditText) first(form, EditText.class)).setText("The maps talk");
        click(form, "Good");
        form.findViewById(R.id.fragment_form_validate).performClick();
        settle();
        // Both texts must be in the latest dialog that is still showing.
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("Thank you", "Your answers are saved.")));
    }

    @Test
    public void formWithoutItsRequiredAnswersIsNotSent() {
        // Only the choice is answered and the text is left empty, so the form is refused.
        View form = find(open(13), FormFragment.class).getView();
        click(form, "Good");
        form.findViewById(R.id.fragment_form_validate).performClick();
        settle();
        assertTrue(dialogTexts().toString(), dialogTexts().contains(main.getString(R.string.form_not_completed)));
        assertFalse(dialogTexts().contains("Thank you"));
    }

    @Test
    public void requiredChoiceAnsweredOnlyByAWrittenAnswerIsSent() {
        // formQuestion returns the backend's own JSON object, so these edits change what the app
        // loads next. Here question 3 becomes required and gets one additional answer field.
        com.google.gson.JsonObject topics = formQuestion(13, "3");
        topics.addProperty("required", "true");
        topics.addProperty("nb_additional_answers", 1);
        try {
            View form = find(open(13), FormFragment.class).getView();
            ((EditText) first(form, EditText.class)).setText("The maps talk");
            click(form, "Good");
            ((EditText) form.findViewById(R.id.item_form_additional_answer_input)).setText("Open data");
            settle();
            form.findViewById(R.id.fragment_form_validate).performClick();
            settle();
            assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("Thank you", "Your answers are saved.")));
        } finally {
            // Runs even when an assertion fails; it sets required to "false" and removes the extra
            // field.
            topics.addProperty("required", "false");
            topics.remove("nb_additional_answers");
        }
    }

    @Test
    public void folderListsItsChildModules() {
        List<String> texts = texts(open(14).getView());
        // The folder shows its category and its two child modules.
        assertTrue(texts.toString(), texts.containsAll(List.of("Practical", "Website", "About")));
    }

    @Test
    public void ideaIsProposedAndListed() {
        click(open(12).getView(), "Ideas box");
        View page = top(ModuleContentFragment.class).getView();
        // Sends a new idea through the header bar.
        send(page, "A quiet room for calls.");
        View list = page.findViewById(R.id.fragment_interactivity_animation_idea_list);
        assertTrue(texts(list).toString(), texts(list).contains("A quiet room for calls."));
    }

    @Test
    public void ideaCannotBeSentBeforeItIsTyped() {
        click(open(12).getView(), "Ideas box");
        View page = top(ModuleContentFragment.class).getView();
        View send = page.findViewById(R.id.item_interactivity_idea_header_bt_send);
        // The send button stays disabled while the field is empty and enables once text is typed.
        assertFalse(send.isEnabled());
        ((EditText) page.findViewById(R.id.item_interactivity_idea_header_et_comment)).setText("A quiet room for calls.");
        assertTrue(send.isEnabled());
    }

    @Test
    public void ideaIsCommented() {
        click(open(12).getView(), "Ideas box");
        click(top(ModuleContentFragment.class).getView(), "Hands-on sessions in the afternoon.");
        View idea = top(ModuleContentFragment.class).getView();
        // Sends a comment on the opened idea.
        send(idea, "Yes, with laptops.");
        View list = idea.findViewById(R.id.fragment_interactivity_animation_idea_proposition_list);
        assertTrue(texts(list).toString(), texts(list).contains("Yes, with laptops."));
    }

    @Test
    public void commentFieldIsEmptiedOnceTheCommentIsSent() {
        click(open(12).getView(), "Ideas box");
        click(top(ModuleContentFragment.class).getView(), "Hands-on sessions in the afternoon.");
        View idea = top(ModuleContentFragment.class).getView();
        send(idea, "Yes, with projectors.");
        assertEquals("", ((EditText) idea.findViewById(R.id.item_interactivity_idea_header_et_comment)).getText().toString());
        // After sending, the field is empty and send is disabled again.
        assertFalse(idea.findViewById(R.id.item_interactivity_idea_header_bt_send).isEnabled());
    }

    @Test
    public void folderSearchAndFiltersNarrowItsList() {
        View folder = open(14).getView();
        // The Info tab narrows the list to one module.
        tab(folder, "Info");
        assertEquals(List.of("About"), moduleTitles(folder));
        // Tapping the search icon opens the text input used below.
        searchBar(folder).findViewById(R.id.search_bar_view_icon).performClick();
        ((EditText) searchBar(folder).findViewById(R.id.search_bar_view_text_input)).setText("web");
        settle();
        // The typed filter "web" leaves only Website.
        assertEquals(List.of("Website"), moduleTitles(folder));
    }

    @Test
    public void folderFavoritesAreFilteredSentByMailAndUnstarred() {
        View folder = open(14).getView();
        // Stars the Website row, which adds the favourites filter tab.
        row(folder, "Website").findViewById(R.id.item_module_favorite).performClick();
        settle();
        tab(folder, main.getString(R.string.my_favorites));
        assertEquals(List.of("Website"), moduleTitles(folder));
        folder.findViewById(R.id.fragment_folder_export_favorite).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_delete_account_current_password)).setText("me@example.org");
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        // The backend's mails collection must now contain the address.
        assertTrue(state("mails"), state("mails").contains("me@example.org"));
        // the last favourite unstarred: the filter goes and the server forgets it
        row(folder, "Website").findViewById(R.id.item_module_favorite).performClick();
        settle();
        // With no favourite left, the my_favorites tab text is no longer shown.
        assertFalse(texts(folder).contains(main.getString(R.string.my_favorites)));
        // No favourite with id 17 remains in the backend's favorites collection.
        assertFalse(state("favorites"), state("favorites").contains("\"id\":17"));
    }

    @Test
    public void starredModuleIsListedInItsFavoritesCategory() {
        // Stars module 12 before opening the favourites module, 21.
        open(12).getView().findViewById(R.id.fragment_module_favorite).performClick();
        settle();
        ModuleFragment favorites = open(21);
        click(favorites.getView(), "Modules");
        FavoriteCategoryFragment category = find(top(ModuleContentFragment.class), FavoriteCategoryFragment.class);
        List<String> texts = texts(category.getView());
        // The Modules category lists both Live and Program.
        assertTrue(texts.toString(), texts.containsAll(List.of("Live", "Program")));
    }

    @Test
    public void favoritesCategorySearchNarrowsItsList() {
        // The star toggles, so it is tapped only when 12 is not yet a favourite. The closing brace
        // in the match keeps ids such as 120 from matching.
        if (!state("favorites").contains("\"id\":12}")) open(12).getView().findViewById(R.id.fragment_module_favorite).performClick();
        settle();
        click(open(21).getView(), "Modules");
        View category = find(top(ModuleContentFragment.class), FavoriteCategoryFragment.class).getView();
        searchBar(category).findViewById(R.id.search_bar_view_icon).performClick();
        ((EditText) searchBar(category).findViewById(R.id.search_bar_view_text_input)).setText("live");
        settle();
        // The search "live" keeps Live and removes Program.
        assertTrue(texts(category).toString(), texts(category).contains("Live") && !texts(category).contains("Program"));
    }

    @Test
    public void webWikiShortcutAndDynamicModulesShowTheirContent() {
        // Module 17 loads its page URL into the first WebView inside WebFragmentV2.
        WebView web = first(find(open(17), WebFragmentV2.class).getView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("media/page.html"));
        // Modules 18 and 30 show their own text content.
        assertTrue(texts(open(18).getView()).contains("History"));
        assertTrue(texts(open(30).getView()).contains("Doors open at 9:00."));
        open(28);
        // Module 28 opens content with a vote screen on top.
        assertNotNull(find(top(ModuleContentFragment.class), InteractivityVoteFragment.class));
    }

    @Test
    public void wikiPhoneNumberIsDialledWithItsCountryCode() {
        // Tapping the number starts a DIAL intent with a tel: URI that keeps the country code.
        click(open(18).getView(), "+33100000000");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+33100000000", dial.getDataString());
    }

    @Test
    public void webPageIntentLinkOpensTheAppItNames() {
        WebView web = first(find(open(17), WebFragmentV2.class).getView(), WebView.class);
        // Registers an app for this browsable, package-bound intent, so the app's lookup finds
        // something to start.
        Intent meeting = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://meet.example/join/42"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage("example.meet");
        android.content.pm.ResolveInfo app = new android.content.pm.ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "example.meet";
        app.activityInfo.name = "example.meet.Join";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(meeting, app);

        // An intent: URI naming both the https scheme and the package.
        android.net.Uri link = android.net.Uri.parse("intent://meet.example/join/42#Intent;scheme=https;package=example.meet;end");
        // The WebViewClient must claim the link by returning true, rather than letting the WebView
        // load it.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return link; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Map.of(); }
        }));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull("no app opened", started);
        assertEquals("example.meet", started.getPackage());
        // The started intent targets the named package and carries the https form of the link.
        assertEquals("https://meet.example/join/42", started.getDataString());
    }

    @Test
    public void noteTextIsWrittenInEditNoteActivity() {
        View notes = open(16).getView();
        // then cleared again, which leaves the stored note as found
        for (String text : new String[]{"Meet Sam at 3", ""}) {
            notes.findViewById(R.id.fragment_notes_button_edit_notes).performClick();
            Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(EditNoteActivity.class.getName(), started.getComponent().getClassName());
            EditNoteActivity editor = Robolectric.buildActivity(EditNoteActivity.class, started).setup().get();
            ((EditText) editor.findViewById(R.id.activity_edit_note_et_input)).setText(text);
            // The home (up) tap makes the editor set its result.
            shadowOf(editor).clickMenuItem(android.R.id.home);
            shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
            settle();
            // The notes view shows exactly the text that was written, including the empty one.
            assertEquals(text, ((TextView) notes.findViewById(R.id.fragment_notes_text_notes)).getText().toString());
        }
    }

    @Test
    public void galleryListsItsPartsAndOpensVideosInThePlayer() {
        View gallery = open(25).getView();
        List<String> texts = texts(gallery);
        // The gallery lists each of its parts by title.
        assertTrue(texts.toString(), texts.containsAll(List.of("Photos", "Floor plan", "Interview", "Teaser", "Keynote", "Workshop")));
        click(gallery, "Teaser");
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // Building PlayerActivity from the intent must not throw.
        Robolectric.buildActivity(PlayerActivity.class, player).setup();
    }

    @Test
    public void streamingOpensAsAnOverlayThatMinimizes() {
        // Module 22 places its ModuleFragment as an overlay, found below among the activity's
        // fragments.
        open(22);
        ModuleFragment overlay = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ModuleFragment && ((ModuleFragment) f).isOverlay()) overlay = (ModuleFragment) f;
        assertNotNull(overlay);
        assertNotNull(find(overlay, StreamingFragment.class));
        assertTrue(texts(overlay.getView()).contains("The stream starts soon"));
        overlay.minimize();
        settle();
        // After minimize, the overlay is no longer fullscreen.
        assertFalse(overlay.isFullscreen());
        RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) main.findViewById(R.id.overlayFrame).getLayoutParams();
        // The overlay frame gets an ABOVE rule, which is non-zero once it names an anchor view.
        assertTrue(frame.getRule(RelativeLayout.ABOVE) != 0);
    }

    // -- rules ---------------------------------------------------------------------------------

    @Test
    public void contentsOpenTheScreenOfTheirType() {
        // The two arrays are matched by index: each content id must produce the screen type at the
        // same position.
        long[] ids = {2401, 1211, 2001};
        Class<?>[] screens = {RegistrationStepCategoryFragment.class, InteractivityAnimationIdeaPropositionFragment.class, GameStepInformationFragment.class};
        for (int i = 0; i < ids.length; i++) {
            ModuleContentFragment content = ModuleContentFragment.Companion.create(ids[i], "", "", null, 1L, 0L, "", "", null);
            main.pushFragment(content);
            settle();
            assertNotNull(screens[i].getSimpleName(), find(content, screens[i]));
        }
    }

    // -- steps ---------------------------------------------------------------------------------

    /** Opens a module as the location page does: a ModuleFragment pushed through MainActivity's navigation. */
    private ModuleFragment open(long moduleId) {
        // Only the module id varies; the other arguments stay fixed for all tests.
        ModuleFragment fragment = ModuleFragment.Companion.newInstance(moduleId, "", "", 1L, null);
        main.pushFragment(fragment);
        settle();
        return fragment;
    }

    /** Types into the page's publication bar and sends. */
    private static void send(View page, String text) {
        ((EditText) page.findViewById(R.id.item_interactivity_idea_header_et_comment)).setText(text);
        // Sends after typing, then settles so the reply is listed.
        page.findViewById(R.id.item_interactivity_idea_header_bt_send).performClick();
        settle();
    }

    /** The one search bar the page shows. */
    private static SearchBarView searchBar(View root) {
        // Fails unless exactly one shown SearchBarView is on the page.
        List<SearchBarView> shown = new ArrayList<>();
        for (SearchBarView bar : all(root, SearchBarView.class)) if (bar.isShown()) shown.add(bar);
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /** Taps the search bar's filter tab that shows the text. */
    private static void tab(View root, String text) {
        com.google.android.material.tabs.TabLayout tabs = searchBar(root).findViewById(R.id.search_bar_view_tab_filters);
        // Clicks every tab whose text matches. If none matches, nothing is clicked and the call
        // only settles.
        for (int i = 0; i < tabs.getTabCount(); i++) if (text.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).view.performClick();
        settle();
    }

    /** The titles of the module rows a list shows. */
    private static List<String> moduleTitles(View root) {
        List<String> out = new ArrayList<>();
        // Keeps only shown TextViews with the item_module_title id, in layout order and untrimmed.
        for (TextView t : all(root, TextView.class)) if (t.getId() == R.id.item_module_title && t.isShown()) out.add(t.getText().toString());
        return out;
    }

    /** A collection of the stand-in's state, as JSON. */
    private static String state(String collection) {
        try {
            // Reads the static field S of backend.Api by reflection and calls its arr method with
            // the collection name. Reflection errors become AssertionError.
            java.lang.reflect.Field f = Class.forName("backend.Api").getDeclaredField("S");
            f.setAccessible(true);
            java.lang.reflect.Method arr = f.getType().getDeclaredMethod("arr", String.class);
            arr.setAccessible(true);
            return String.valueOf(arr.invoke(f.get(null), collection));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A question of a form module, as the stand-in keeps it. */
    private static com.google.gson.JsonObject formQuestion(long moduleId, String questionId) {
        try {
            java.lang.reflect.Field f = Class.forName("backend.Api").getDeclaredField("S");
            f.setAccessible(true);
            java.lang.reflect.Method arr = f.getType().getDeclaredMethod("arr", String.class);
            arr.setAccessible(true);
            // Walks modules, then contents.parts, then list_questions, and compares question ids
            // as strings. It returns the live object, so callers' changes reach the backend.
            for (com.google.gson.JsonElement m : (com.google.gson.JsonArray) arr.invoke(f.get(null), "modules"))
                if (m.getAsJsonObject().get("id").getAsLong() == moduleId)
                    for (com.google.gson.JsonElement part : m.getAsJsonObject().getAsJsonObject("contents").getAsJsonArray("parts"))
                        for (com.google.gson.JsonElement q : part.getAsJsonObject().getAsJsonArray("list_questions"))
                            if (questionId.equals(q.getAsJsonObject().get("id").getAsString())) return q.getAsJsonObject();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Reached when the module or the question is missing.
        throw new AssertionError("no question " + questionId + " in module " + moduleId);
    }

    /** Runs the steps with the app's base-URL setting on a port where nothing answers. */
    private void unreachable(Runnable steps) {
        // The app setting and SynchronizationWebServices' base URL are both changed before the
        // steps run.
        AppHost.pointAppAt(main, 1);
        SynchronizationWebServices.changeBaseURL(DeveloperMode.LOCAL);
        try {
            steps.run();
        } finally {
            // Runs even when a step throws, calling AppHost.backend() and applying LOCAL again
            // before later steps continue.
            AppHost.backend();
            SynchronizationWebServices.changeBaseURL(DeveloperMode.LOCAL);
        }
    }

    /** Lets the server answer and the screen lay out (frames only run when the looper's clock moves). */
    private static void settle() {
        // Each round runs AppHost.idle(200) and moves the main looper 50 ms, so one settle moves
        // the looper clock 8 × 50 = 400 ms.
        for (int i = 0; i < 8; i++) {
            AppHost.idle(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private <T> T top(Class<T> type) {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // Scans from the end of the fragment list, so the most recently added match wins. It
        // throws if there is none.
        for (int i = fragments.size() - 1; i >= 0; i--) if (type.isInstance(fragments.get(i))) return type.cast(fragments.get(i));
        throw new AssertionError("no " + type.getSimpleName() + " in " + fragments);
    }

    private static <T> T find(Fragment parent, Class<T> type) {
        // Depth-first search through child fragment managers that returns the first match in
        // pre-order, or null when nothing matches.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f, type);
            if (inner != null) return inner;
        }
        return null;
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty list when there is no dialog or the latest one is no longer showing.
        return dialog == null || !dialog.isShowing() ? List.of() : texts(dialog.getWindow().getDecorView());
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // Collects only TextViews that are shown and not empty, with the text trimmed.
        for (TextView t : all(root, TextView.class)) if (t.isShown() && t.getText().length() > 0) out.add(t.getText().toString().trim());
        return out;
    }

    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Walks the view tree in pre-order and includes the root itself when it matches the type.
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    private static <T extends View> T first(View root, Class<T> type) {
        List<T> found = all(root, type);
        // Fails when no view of the type exists; otherwise returns the first in pre-order.
        if (found.isEmpty()) throw new AssertionError("no " + type.getSimpleName());
        return found.get(0);
    }

    private static TextView textView(View root, String text) {
        // Returns the first shown TextView whose text equals the given text exactly; otherwise
        // fails and lists the shown texts.
        for (TextView t : all(root, TextView.class)) if (t.isShown() && text.contentEquals(t.getText())) return t;
        throw new AssertionError("no \"" + text + "\" in " + texts(root));
    }

    /** The list row (direct child of a RecyclerView) that shows the text. */
    private static View row(View root, String text) {
        // The text must sit inside a RecyclerView row; the loop climbs parents until the next
        // parent is the RecyclerView.
        View v = textView(root, text);
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Taps the text as a person would: the nearest view that reacts to a tap. */
    private static void click(View root, String text) {
        View v = textView(root, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle();
    }
}
