/*
 * Robolectric scenarios that drive MainActivity through the timeline, account, profile editing and
 * chat screens, and judge each outcome by the visible text of the view tree. The step helpers find
 * fragments by walking nested fragment managers, find and click views by their trimmed text, and
 * complete startActivityForResult requests by feeding results back into the activity. post and get
 * call the HTTP server whose base URL sits in the DeveloperMode.LOCAL_URL_PROPERTY system
 * property, both to act as another user and to read back what the app saved. Scenarios share that
 * server's data, so the follow toggles end by following again, restoring the earlier state.
 */
package imagina.imaginaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.fragment.profile.AccountFriendsFragment;
import imagina.imaginaconnect.controllers.fragment.profile.AccountLocationsFragment;
import imagina.imaginaconnect.controllers.fragment.profile.EditProfileFragment;
import imagina.imaginaconnect.controllers.fragment.profile.ProfileFragment;
import imagina.imaginaconnect.controllers.fragment.profile.chat.ProfileChatContactFragment;
import imagina.imaginaconnect.controllers.fragment.profile.chat.ProfileChatFragment;
import imagina.imaginaconnect.controllers.fragment.profile.chat.ProfileChatListFragment;
import imagina.imaginaconnect.controllers.fragment.setting.DeveloperMode;
import imagina.imaginaconnect.ui.module.ModuleFragment;
import imagina.imaginaconnect.ui.module.timeline.CommentFragmentV2;
import imagina.imaginaconnect.ui.module.timeline.TimelineFragmentV2;
import imagina.imaginaconnect.ui.module.timeline.TimelinePublicationFragment;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class TimelineProfileChatTest {

    /**
     * Text of a post that must already be on location 1's timeline; it is the row the like, report
     * and comment steps act on.
     */
    private static final String SAM_POST = "Doors are open, see you at the main stage!";

    // -- steps ------------------------------------------------------------------------------------

    /** Opens the timeline module of location 1 as its location screen does. */
    private static MainActivity openTimeline() throws Exception {
        // Every scenario begins from a freshly launched, signed-in activity, so no screen state
        // carries over between them.
        MainActivity main = (MainActivity) AppHost.launchSignedIn();
        // 11 and 1 are the same timeline and location ids that likeIsUndoneWhenTheServerRefusesIt
        // sends when it creates a post behind the app's back.
        main.pushFragment(ModuleFragment.Companion.newInstance(11, "", "", 1, null));
        AppHost.idle(3000);
        return main;
    }

    /** Shows the account tab and returns its screen. */
    private static Fragment accountTab(MainActivity main) {
        // Tab index 2 is the account tab; the idle lets its fragment attach before top reads it.
        main.getTabLayout().getTabAt(2).select();
        AppHost.idle(3000);
        return top(main);
    }

    private static Fragment top(MainActivity main) {
        // Returns whatever sits on top of the selected tab, so after a push it is the pushed
        // screen, which is how the ProfileFragment check works.
        return main.getFragment(main.getSelectedNavigationTab());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Depth-first: each fragment's children are searched before its later siblings, and the
        // first added match wins.
        for (Fragment f : fm.getFragments()) {
            // isAdded skips fragments that the manager still lists while they are being removed.
            if (type.isInstance(f) && f.isAdded()) return (T) f;
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        // Null only when no level holds a match; the overload below turns that into a failed
        // assertion.
        return null;
    }

    private static <T extends Fragment> T find(MainActivity main, Class<T> type) {
        // Asserting here lets callers chain requireView without a null check, and the message
        // names the missing screen.
        T f = find(main.getSupportFragmentManager(), type);
        assertNotNull(type.getSimpleName() + " not shown", f);
        return f;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so a GONE layout holding "Sam Lee"
        // adds nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are dropped and others are trimmed, which is why checks compare with exact,
        // unpadded strings.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** Clicks the shown view with this text, or its nearest clickable parent. */
    private static void click(View root, String text) {
        // Matching goes through withText, so only a visible view whose trimmed text equals the
        // argument exactly is found.
        View view = withText(root, text);
        // On failure the message lists every visible text, showing what the screen held instead.
        assertNotNull(text + " not in " + texts(root), view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        AppHost.idle(2000);
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Exact match after trimming; the first hit in depth-first order is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void tap(View view) {
        view.performClick();
        AppHost.idle(2000);
    }

    /** The timeline row that shows this text. */
    private static View row(MainActivity main, String text) {
        // A RecyclerView only holds views for laid-out positions, so each position is scrolled
        // into place before its children are searched.
        RecyclerView list = find(main, TimelineFragmentV2.class).requireView().findViewById(R.id.fragment_timeline_publication_list);
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            AppHost.idle(50);
            // With 30 items and 5 on screen, the row for position 20 exists as a child only after
            // scrolling near it.
            for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // Returned rows can be recycled by later taps, so scenarios call row again rather than
        // reuse an old view.
        throw new AssertionError(text + " not in the timeline");
    }

    private static String likes(View row) {
        // An empty string stands for zero likes, as the like scenarios treat it.
        return ((TextView) row.findViewById(R.id.timeline_item_footer_like)).getText().toString();
    }

    /** The publication sheet, opened from the timeline's bar. */
    private static View sheet(MainActivity main) {
        // The sheet is a DialogFragment, whose views live in the dialog's own window rather than
        // in the activity's view tree.
        return ((DialogFragment) find(main, TimelinePublicationFragment.class)).requireDialog().getWindow().getDecorView();
    }

    private static void publish(MainActivity main, String caption) {
        View sheet = sheet(main);
        ((EditText) sheet.findViewById(R.id.fragment_timeline_publication_content_input)).setText(caption);
        View submit = sheet.findViewById(R.id.fragment_timeline_publication_publish);
        // View.performClick runs the listener even on a disabled view, so the enabled state has to
        // be asserted before tapping.
        assertTrue("submit off for " + caption, submit.isEnabled());
        tap(submit);
    }

    private static void chooseItem(int which) {
        // The chooser is the latest AppCompat AlertDialog; its ListView rows are picked by
        // position.
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row view is built from the adapter and the position is passed as the id too; in
        // these flows position 0 starts an activity for a result and positions 2 and 3 open a
        // video link dialog.
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        AppHost.idle(1000);
    }

    private static void enterVideoLink(String url) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_add_video_url)).setText(url);
        // The positive button submits the link typed into dialog_add_video_url.
        tap(dialog.getButton(Dialog.BUTTON_POSITIVE));
    }

    /** A picture, as a gallery hands one back (a resource: the host decodes no files into views). */
    private static Uri pictureResource() {
        // The URI names the drawable by its numeric resource id under the app's package.
        return Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.drawable.icon_add_photo);
    }

    /** A picture file, as a gallery hands one back. */
    private static Uri pictureFile(String name) throws Exception {
        // Reusing a name overwrites the earlier file, so both photo and cover use the same 40x20
        // PNG.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Answers the request the screen started for a result, as the system app would. */
    private static Intent answer(MainActivity main, Intent data) {
        // Takes the oldest unanswered for-result request, so successive calls answer requests in
        // the order they were started.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", request);
        Shadows.shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, data);
        AppHost.idle(1000);
        // Callers here ignore the returned request intent.
        return request.intent;
    }

    /** Lets the crop stand-in the screen started crop, and hands its result back. */
    private static void crop(MainActivity main) {
        ShadowActivity.IntentForResult request = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("no crop started", request);
        // Builds the real crop activity from the intent main started and runs it through setup, so
        // its own code sets the result.
        Activity cropper = Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, request.intent).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(cropper);
        // Whatever result code and data the crop activity set are handed back unchanged to main.
        Shadows.shadowOf(main).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
        AppHost.idle(1000);
    }

    /** A call to the stand-in made by another party (another user's device). */
    private static JSONObject post(String path, String... fields) throws Exception {
        // Fields alternate name and value, so ("user_id", "101") becomes user_id=101; an odd count
        // throws on the missing value.
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        // The path is appended to the property's value with no separator added.
        String url = System.getProperty(DeveloperMode.LOCAL_URL_PROPERTY) + path;
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            // Every server answer is parsed as a JSON object; the scenarios read its "result"
            // member.
            return new JSONObject(response.body().string());
        }
    }

    private static JSONObject get(String path) throws Exception {
        String url = System.getProperty(DeveloperMode.LOCAL_URL_PROPERTY) + path;
        // Same as post but a plain GET, with any query carried in the path.
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    // -- jobs -------------------------------------------------------------------------------------

    @Test
    public void browseTimelineAndPublishText() throws Exception {
        MainActivity main = openTimeline();
        List<String> shown = texts(find(main, TimelineFragmentV2.class).requireView());
        assertTrue(shown.toString(), shown.contains(SAM_POST) && shown.contains("Sam Lee"));

        // The prompt is found through its string resource, so the lookup follows the app's locale.
        click(main.getWindow().getDecorView(), main.getString(R.string.write_here));
        publish(main, "Text from the timeline test");

        // The new row must carry the signed-in user's name, which also shows the publish reached
        // the list.
        assertTrue(texts(row(main, "Text from the timeline test")).contains("Alex Martin"));
    }

    @Test
    public void publishPhotoPositionVideoLinksAndPickedVideo() throws Exception {
        // Both permissions are granted up front so the picture and video flows get past their
        // permission checks.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        MainActivity main = openTimeline();
        View bar = find(main, TimelineFragmentV2.class).requireView();

        tap(bar.findViewById(R.id.fragment_timeline_publish_picture));
        // Picture chooser entry 1 starts an activity for a result, answered next with the resource
        // URI.
        chooseItem(1);
        answer(main, new Intent().setData(pictureResource()));
        publish(main, "Photo caption");
        assertNotNull(row(main, "Photo caption").findViewById(R.id.ivPhotoTimeline));

        // A position needs no picker; tapping it already attaches the position to the sheet.
        tap(bar.findViewById(R.id.fragment_timeline_publish_location));
        publish(main, "Position caption");
        assertNotNull(row(main, "Position caption").findViewById(R.id.mapTimeline));

        tap(bar.findViewById(R.id.fragment_timeline_publish_video));
        chooseItem(2);
        enterVideoLink("https://www.youtube.com/watch?v=abcdefghijk");
        publish(main, "Youtube caption");
        assertNotNull(row(main, "Youtube caption").findViewById(R.id.item_timeline_youtube_thumbnail));

        tap(bar.findViewById(R.id.fragment_timeline_publish_video));
        chooseItem(3);
        enterVideoLink("https://vimeo.com/76979871");
        publish(main, "Vimeo caption");
        assertNotNull(row(main, "Vimeo caption").findViewById(R.id.item_timeline_vimeo_preview));

        tap(bar.findViewById(R.id.fragment_timeline_publish_video));
        // Entry 0 also starts an activity for a result; the picture URI is handed back as the
        // picked video.
        chooseItem(0);
        answer(main, new Intent().setData(pictureResource()));
        publish(main, "Video caption");
        // An extra idle runs before the row is read.
        AppHost.idle(2000);
        assertNotNull(row(main, "Video caption").findViewById(R.id.item_timeline_media_preview));
    }

    @Test
    public void likeCommentDeleteOwnAndReportOthers() throws Exception {
        MainActivity main = openTimeline();
        View samRow = row(main, SAM_POST);
        // An empty count means 0, so a post with no likes must show "1" after one tap.
        int before = likes(samRow).isEmpty() ? 0 : Integer.parseInt(likes(samRow));
        tap(samRow.findViewById(R.id.timeline_item_footer_like));
        // The row is fetched again because the tap may have rebound or recycled the old view.
        assertEquals(String.valueOf(before + 1), likes(row(main, SAM_POST)));

        tap(row(main, SAM_POST).findViewById(R.id.timeline_item_header_settings));
        // The settings button opens a popup window, read from the application's latest one.
        TextView action = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_timeline_other_tv_action);
        // On another user's post the only action offered is reporting.
        assertEquals(main.getString(R.string.report_publication), action.getText().toString());
        tap(action);

        click(main.getWindow().getDecorView(), main.getString(R.string.write_here));
        publish(main, "Soon deleted");
        // On the user's own post the same popup offers deletion instead.
        tap(row(main, "Soon deleted").findViewById(R.id.timeline_item_header_settings));
        action = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_timeline_other_tv_action);
        assertEquals(main.getString(R.string.delete_publication), action.getText().toString());
        tap(action);
        // After deletion the text must be gone from every visible view of the timeline.
        assertFalse(texts(find(main, TimelineFragmentV2.class).requireView()).contains("Soon deleted"));

        tap(row(main, SAM_POST).findViewById(R.id.timeline_item_footer_comment));
        View comments = find(main, CommentFragmentV2.class).requireView();
        ((EditText) comments.findViewById(R.id.fragment_comment_input)).setText("Nice one");
        tap(comments.findViewById(R.id.fragment_comment_publish));
        RecyclerView list = find(main, CommentFragmentV2.class).requireView().findViewById(R.id.fragment_comment_recycler_view);
        // The new comment sits at the end, so the list is scrolled there before its laid-out views
        // are read.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.idle(500);
        assertTrue(texts(list).toString(), texts(list).contains("Nice one"));
    }

    @Test
    public void accountTabListsProfileAndFollowToggle() throws Exception {
        MainActivity main = (MainActivity) AppHost.launchSignedIn();
        // account is kept while screens are pushed and popped on top of it, and its buttons are
        // tapped again later.
        View account = accountTab(main).requireView();
        assertTrue(texts(account).contains("Alex Martin"));

        tap(account.findViewById(R.id.rlLocationsFollowProfile));
        assertTrue(texts(find(main, AccountLocationsFragment.class).requireView()).contains("Tech Summit"));
        // removeFragment pops the screen just opened, returning to the account tab before the next
        // tap.
        main.removeFragment();
        AppHost.idle(1000);

        tap(account.findViewById(R.id.rlFollowersProfile));
        assertTrue(texts(find(main, AccountFriendsFragment.class).requireView()).contains("Sam Lee"));
        main.removeFragment();
        AppHost.idle(1000);

        tap(account.findViewById(R.id.rlFollowProfile));
        click(find(main, AccountFriendsFragment.class).requireView(), "Sam Lee");
        View sam = top(main).requireView();
        assertTrue(top(main) instanceof ProfileFragment && texts(sam).contains("Sam Lee"));
        TextView follow = sam.findViewById(R.id.tvFollowProfile);
        // The follower string shows while Sam is followed; after unfollowing, the follow string
        // shows.
        assertEquals(main.getString(R.string.follower), follow.getText().toString());
        // Sam has one follower, and the unfollow dialog speaks of a person.
        assertEquals("Follower", ((TextView) sam.findViewById(R.id.tvTextFollowersProfile)).getText().toString());

        // Unfollowing asks first through a framework AlertDialog; following again below asks
        // nothing.
        tap(sam.findViewById(R.id.btFollowProfile));
        android.app.AlertDialog unfollow = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(unfollow.getWindow().getDecorView()).contains("Do you want to unfollow this person?"));
        tap(unfollow.getButton(Dialog.BUTTON_POSITIVE));
        assertEquals(main.getString(R.string.follow), follow.getText().toString());
        // Reading the server confirms the toggle was saved, not just redrawn.
        assertEquals(0, get("profile?user_id=101&profile_id=102").getJSONObject("result").getInt("followed"));

        // Following again restores the state the other scenarios expect.
        tap(sam.findViewById(R.id.btFollowProfile));
        assertEquals(main.getString(R.string.follower), follow.getText().toString());
        assertEquals(1, get("profile?user_id=101&profile_id=102").getJSONObject("result").getInt("followed"));
    }

    @Test
    public void followToggleOfAFriendRowRecycledDuringTheRequest() throws Exception {
        MainActivity main = (MainActivity) AppHost.launchSignedIn();
        // Following user 103 first makes the list hold two rows, Sam at position 0 and the other
        // at position 1.
        post("profile/friend", "user_id", "101", "friend_id", "103", "action", "add");
        tap(accountTab(main).requireView().findViewById(R.id.rlFollowProfile));
        ListView list = find(main, AccountFriendsFragment.class).requireView().findViewById(R.id.listFollow);
        View samRow = list.getChildAt(0);
        // Row 1's toggle is tapped and allowed to finish before the recycled-row sequence starts.
        tap(list.getChildAt(1).findViewById(R.id.followerButton));
        // Sam is unfollowed, and Sam's row is scrolled away and shows Noa before the answer comes.
        samRow.findViewById(R.id.followerButton).performClick();
        // Rebinding Sam's row view to position 1 before any idle mimics recycling while Sam's
        // request is still pending.
        list.getAdapter().getView(1, samRow, list);
        AppHost.idle(2000);
        // The answer must still be applied to Sam, both on the server and in the adapter's item 0.
        assertEquals(0, get("profile?user_id=101&profile_id=102").getJSONObject("result").getInt("followed"));
        assertEquals("0", ((imagina.imaginaconnect.models.entities.Friend) list.getAdapter().getItem(0)).followed);
        // samRow now shows position 1, whose toggle was already undone, so it must read follow.
        assertEquals(main.getString(R.string.follow), ((TextView) samRow.findViewById(R.id.followerButton)).getText().toString());
        // Sam is followed again so other scenarios find the earlier state.
        post("profile/friend", "user_id", "101", "friend_id", "102", "action", "add");
    }

    @Test
    public void editProfileWithPhotoAndCover() throws Exception {
        // Registering an activity for the image pick intent makes the intent resolve, so the pick
        // button can start it.
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
        ResolveInfo galleryApp = new ResolveInfo();
        galleryApp.activityInfo = new android.content.pm.ActivityInfo();
        galleryApp.activityInfo.packageName = "gallery";
        galleryApp.activityInfo.name = "gallery.Pick";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(gallery, galleryApp);
        MainActivity main = (MainActivity) AppHost.launchSignedIn();
        tap(accountTab(main).requireView().findViewById(R.id.btEditProfile));
        View edit = find(main, EditProfileFragment.class).requireView();

        // Photo and cover go through the same pick, answer and crop sequence in turn.
        for (int target : new int[]{R.id.ivImageEditProfile, R.id.ivCoverEditProfile}) {
            tap(edit.findViewById(target));
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.btPickPicture));
            // The pick dialog started an activity for a result, which is answered with the PNG
            // file.
            answer(main, new Intent().setData(pictureFile("profile.png")));
            crop(main);
        }
        ((EditText) edit.findViewById(R.id.etCityEditProfile)).setText("Lyon");
        tap(edit.findViewById(R.id.btValidEditProfile));

        assertTrue(top(main) instanceof ProfileFragment);
        // The server's copy shows both uploads and the city were saved.
        JSONObject profile = get("profile?user_id=101&profile_id=101").getJSONObject("result");
        assertEquals("Lyon", profile.getString("city"));
        assertTrue(profile.getString("image").contains("upload-"));
        assertTrue(profile.getString("cover").contains("upload-"));
    }

    @Test
    public void conversationsConversationPollingAndSending() throws Exception {
        MainActivity main = (MainActivity) AppHost.launchSignedIn();
        androidx.appcompat.widget.Toolbar toolbar = accountTab(main).requireView().findViewById(R.id.toolbar);
        // The first toolbar item's action view opens the conversation list.
        tap(toolbar.getMenu().getItem(0).getActionView());
        View list = find(main, ProfileChatListFragment.class).requireView();
        assertTrue(texts(list).contains("Sam Lee"));

        click(list, "Sam Lee");
        View chat = find(main, ProfileChatFragment.class).requireView();
        assertTrue(texts(chat).contains("Hi Alex, coffee at 10?"));

        // User 102 posts into conversation 9101, the one with Sam that is open on screen.
        post("conversation/message", "user_id", "102", "conversation_id", "9101", "message", "Polled answer");
        // Eleven seconds give the screen's polling time to fetch the new message without any user
        // action.
        AppHost.idle(11000);
        assertTrue(texts(chat).toString(), texts(chat).contains("Polled answer"));

        View input = chat.findViewById(R.id.chatInput);
        ((EditText) ((ViewGroup) input).getChildAt(0)).setText("Sent from the chat");
        tap(((ViewGroup) input).getChildAt(1));
        assertTrue(texts(chat).contains("Sent from the chat"));

        main.removeFragment();
        AppHost.idle(2000);
        // Back on the list, the conversation's preview must show the message just sent.
        assertTrue(texts(find(main, ProfileChatListFragment.class).requireView()).contains("Sent from the chat"));
    }

    @Test
    public void startConversationFromContacts() throws Exception {
        MainActivity main = (MainActivity) AppHost.launchSignedIn();
        androidx.appcompat.widget.Toolbar toolbar = accountTab(main).requireView().findViewById(R.id.toolbar);
        tap(toolbar.getMenu().getItem(0).getActionView());
        // The add button is an options menu item, clicked through the activity's shadow.
        Shadows.shadowOf(main).clickMenuItem(R.id.btAddConversation);
        AppHost.idle(2000);

        click(find(main, ProfileChatContactFragment.class).requireView(), "Noa Petit");
        View input = find(main, ProfileChatFragment.class).requireView().findViewById(R.id.chatInput);
        ((EditText) ((ViewGroup) input).getChildAt(0)).setText("Hello Noa");
        tap(((ViewGroup) input).getChildAt(1));

        // A fresh list fragment is pushed so the conversations are loaded again, including the new
        // one.
        main.pushFragment(new ProfileChatListFragment());
        AppHost.idle(2000);
        List<String> conversations = texts(top(main).requireView());
        assertTrue(conversations.toString(), conversations.contains("Noa Petit") && conversations.contains("Hello Noa"));
    }

    // -- rules ------------------------------------------------------------------------------------

    @Test
    public void likeIsUndoneWhenTheServerRefusesIt() throws Exception {
        MainActivity main = openTimeline();
        // The post is created on the server as user 101 in timeline 11 of location 1, and its id
        // is kept for deletion.
        String id = post("timeline/text", "user_id", "101", "timeline_id", "11", "location_id", "1", "title", "Gone soon")
                .getJSONObject("result").getString("activity_id");
        // Refreshing makes the post appear without reopening the screen.
        find(main, TimelineFragmentV2.class).refresh();
        AppHost.idle(2000);
        View gone = row(main, "Gone soon");
        assertEquals("", likes(gone));
        // The post is deleted behind the app's back, so the like below is refused by the server.
        post("timeline/activity", "user_id", "101", "activity_id", id, "action", "delete");

        tap(gone.findViewById(R.id.timeline_item_footer_like));
        // The count must be back to empty once the refusal arrives.
        assertEquals("", likes(row(main, "Gone soon")));
    }

    @Test
    public void cancelledVideoPickLeavesTheSheetAsItWas() throws Exception {
        // Only storage is granted; the video pick needs no camera.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = openTimeline();
        tap(find(main, TimelineFragmentV2.class).requireView().findViewById(R.id.fragment_timeline_publish_video));
        chooseItem(0);
        ShadowActivity.IntentForResult request = Shadows.shadowOf(main).getNextStartedActivityForResult();
        // A cancelled pick returns no data, which the sheet has to cope with.
        Shadows.shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        AppHost.idle(1000);

        View sheet = sheet(main);
        // Picture and position must remain available, since nothing was attached.
        assertTrue(sheet.findViewById(R.id.fragment_timeline_publication_publish_picture).isEnabled());
        assertTrue(sheet.findViewById(R.id.fragment_timeline_publication_publish_position).isEnabled());
    }

    @Test
    public void publicationSheetOffersOneAttachmentAtATime() throws Exception {
        MainActivity main = openTimeline();
        // Opening the sheet through the position button attaches a position right away.
        tap(find(main, TimelineFragmentV2.class).requireView().findViewById(R.id.fragment_timeline_publish_location));
        View sheet = sheet(main);
        View picture = sheet.findViewById(R.id.fragment_timeline_publication_publish_picture);
        View video = sheet.findViewById(R.id.fragment_timeline_publication_publish_video);
        View position = sheet.findViewById(R.id.fragment_timeline_publication_publish_position);
        View submit = sheet.findViewById(R.id.fragment_timeline_publication_publish);
        assertTrue(picture.isShown() && video.isShown() && position.isShown());
        // With a position attached, submit is enabled even though no caption has been typed.
        assertTrue(submit.isEnabled() && position.isEnabled());
        // While one attachment is present, the other attachment kinds are disabled.
        assertFalse(picture.isEnabled() || video.isEnabled());

        // Removing the attachment enables all three choices again, and with no caption and no
        // attachment, submit is disabled.
        tap(sheet.findViewById(R.id.fragment_timeline_publication_remove_content));
        assertTrue(picture.isEnabled() && video.isEnabled() && position.isEnabled());
        assertFalse(submit.isEnabled());
    }
}
