/*
 * Robolectric tests that drive the media side of modules through a signed-in MainActivity: note
 * pictures and audio recordings, gallery items handed to an outside app or an in-app viewer, and
 * Vimeo and YouTube streaming overlays. Each test opens a module by id with open(), which pushes a
 * ModuleFragment and calls settle(). Child screens such as the recorder, the note editor and the
 * players are built separately from the intent MainActivity started, and their result is fed back
 * with receiveResult. Tests that change the stored note or an offline copy undo that change before
 * they end.
 */
package imagina.imaginaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import imagina.imaginaconnect.controllers.AudioRecorderActivity;
import imagina.imaginaconnect.controllers.EditNoteActivity;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.PdfViewerActivity;
import imagina.imaginaconnect.controllers.PlayerActivity;
import imagina.imaginaconnect.controllers.VimeoPlayerActivity;
import imagina.imaginaconnect.controllers.YoutubeActivity;
import imagina.imaginaconnect.controllers.offline.OfflineManager;
import imagina.imaginaconnect.ui.module.ModuleFragment;
import imagina.imaginaconnect.ui.module.streaming.VimeoFragment;
import imagina.imaginaconnect.ui.module.streaming.YoutubeFragment;

/** Part 3, media side: note pictures and recordings, gallery PDF / YouTube / Vimeo, Vimeo and YouTube streams. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MediaModulesTest {

    private MainActivity main;

    /**
     * Runs before each test, so every test starts from a freshly launched, signed-in MainActivity.
     */
    @Before
    public void signIn() throws Exception {
        main = (MainActivity) AppHost.launchSignedIn();
    }

    // -- jobs ----------------------------------------------------------------------------------

    @Test
    public void notePictureIsPickedFromTheGalleryAndShown() {
        // Module 16 shows the notes screen, with one list for pictures and one for recordings.
        View notes = open(16).getView();
        pickPicture(notes);
        RecyclerView pictures = notes.findViewById(R.id.fragment_notes_recycler_pictures);
        // One pick gives a count of 2. The record list holds 1 item when nothing is recorded, so
        // each list counts one more than its stored entries, and the picked picture sits at
        // position 1.
        assertEquals(2, pictures.getAdapter().getItemCount());
        ImageView shown = pictures.getChildAt(1).findViewById(R.id.reporting_adapter_image);
        // The row's drawable must be a BitmapDrawable holding a decoded bitmap, here from the 8x8
        // PNG that pickPicture registered.
        assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
        // leave the stored note as found
        pictures.getChildAt(1).findViewById(R.id.reporting_adapter_icon_delete).performClick();
        // Lets the deletion finish before the next test signs in and reads the same stored note.
        settle();
    }

    @Test
    public void noteTextPicturesAndRecordingAreKeptForTheNextVisitAndLaunch() throws Exception {
        // Stores text, two pictures and one recording, removes one picture, and then checks that
        // everything is still there both on reopening and after a relaunch.
        View notes = open(16).getView();
        writeNote(notes, "Ask about the venue");
        pickPicture(notes);
        pickPicture(notes);
        // Without this grant, a tap on record only asks for the permission and records nothing.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent started = startRecorder(notes);
        AudioRecorderActivity recorder = Robolectric.buildActivity(AudioRecorderActivity.class, started).setup().get();
        // The first tap starts recording and the second stops it; save then returns the path in
        // the record_path extra.
        recorder.findViewById(R.id.activity_audio_recorder_button_record).performClick();
        recorder.findViewById(R.id.activity_audio_recorder_button_record).performClick();
        recorder.findViewById(R.id.activity_audio_recorder_button_save).performClick();
        // what the microphone wrote (Robolectric's recorder writes no file)
        java.nio.file.Files.write(java.nio.file.Paths.get(shadowOf(recorder).getResultIntent().getStringExtra("record_path")), new byte[]{1, 2, 3});
        // Hands the recorder's result back to MainActivity as if the recorder had finished on its
        // own.
        shadowOf(main).receiveResult(started, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        settle();
        ((RecyclerView) notes.findViewById(R.id.fragment_notes_recycler_pictures)).getChildAt(1)
                .findViewById(R.id.reporting_adapter_icon_delete).performClick();
        // Two pictures minus one leaves one stored picture, which is why each visit below expects
        // a count of 2.
        settle();

        // Visit 0 reopens the module in the same activity, and visit 1 relaunches, so the second
        // pass must read the note back from storage.
        for (int visit = 0; visit < 2; visit++) {
            if (visit == 1) main = (MainActivity) AppHost.launchSignedIn();
            notes = open(16).getView();
            assertTrue(texts(notes).contains("Ask about the venue"));
            RecyclerView pictures = notes.findViewById(R.id.fragment_notes_recycler_pictures);
            RecyclerView records = notes.findViewById(R.id.fragment_notes_recycler_records);
            assertEquals(2, pictures.getAdapter().getItemCount());
            assertEquals(2, records.getAdapter().getItemCount());
            // Row 1 is the saved recording, and tapping it starts PlayerActivity.
            records.getChildAt(1).performClick();
            Intent player = shadowOf(main).getNextStartedActivity();
            String url = player.getStringExtra(PlayerActivity.EXTRA_URL);
            // The URL must point at the loopback HTTP address; the message argument shows the real
            // URL if the check fails.
            assertTrue(url, url.startsWith("http://127.0.0.1:"));
            PlayerActivity playing = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
            // The player's current media item must carry exactly the URL from the extra, so the
            // player loaded what it was given.
            assertEquals(url, ((PlayerView) playing.findViewById(R.id.playerView)).getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        }

        // leave the stored note as found
        writeNote(notes, "");
        ((RecyclerView) notes.findViewById(R.id.fragment_notes_recycler_pictures)).getChildAt(1)
                .findViewById(R.id.reporting_adapter_icon_delete).performClick();
        ((RecyclerView) notes.findViewById(R.id.fragment_notes_recycler_records)).getChildAt(1)
                .findViewById(R.id.adapter_add_item_audio_iv_delete).performClick();
        // Clears the text and deletes the remaining picture and recording, then settles so the
        // removals are stored.
        settle();
    }

    @Test
    public void noteRecordingIsMadeInTheRecorderListedAndPlayed() {
        // Records and saves one clip, then checks that it is listed and opens in PlayerActivity.
        View notes = open(16).getView();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent started = startRecorder(notes);
        AudioRecorderActivity recorder = Robolectric.buildActivity(AudioRecorderActivity.class, started).setup().get();
        View record = recorder.findViewById(R.id.activity_audio_recorder_button_record);
        record.performClick();
        record.performClick();
        // After a start and a stop, the play button is enabled, which shows a recording is held.
        assertTrue(recorder.findViewById(R.id.activity_audio_recorder_button_play).isEnabled());
        recorder.findViewById(R.id.activity_audio_recorder_button_save).performClick();
        // Save ends the recorder, so the result is complete before it is handed back.
        assertTrue(recorder.isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        settle();

        RecyclerView records = notes.findViewById(R.id.fragment_notes_recycler_records);
        assertEquals(2, records.getAdapter().getItemCount());
        records.getChildAt(1).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // Only the extension of the URL is checked here, because Robolectric's recorder writes no
        // audio data.
        assertTrue(player.getStringExtra(PlayerActivity.EXTRA_URL), player.getStringExtra(PlayerActivity.EXTRA_URL).endsWith(".m4a"));
    }

    @Test
    public void galleryPdfIsHandedToTheDevicePdfViewer() throws Exception {
        // Registers an outside activity for VIEW intents on http data, so the app's intent
        // resolves to something.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        // no copy kept on the device (the app's database outlives a test)
        OfflineManager.Companion.getInstance(main).delete(1, null);
        settle();
        click(open(25).getView(), "Floor plan");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the path of the data URI is checked, so the host and port the app uses do not
        // matter.
        assertEquals("/media/plan.pdf", view.getData().getPath());
    }

    @Test
    public void galleryYoutubeVideoPlaysInTheYoutubePlayer() {
        click(open(25).getView(), "Keynote");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(YoutubeActivity.class.getName(), started.getComponent().getClassName());
        // The player is built from the started intent and then settled, so whatever it loads later
        // has time to appear.
        YoutubeActivity player = Robolectric.buildActivity(YoutubeActivity.class, started).setup().get();
        settle();
        // The container's shown texts must include this exact string taken from the gallery item.
        assertTrue(texts(player.findViewById(R.id.activity_youtube_container)).contains("aaaaaaaaaaa"));
    }

    @Test
    public void galleryVimeoVideoPlaysInTheVimeoPlayer() {
        click(open(25).getView(), "Workshop");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VimeoPlayerActivity.class.getName(), started.getComponent().getClassName());
        VimeoPlayerActivity player = Robolectric.buildActivity(VimeoPlayerActivity.class, started).setup().get();
        WebView web = player.findViewById(R.id.activity_vimeo_player_view);
        // The WebView must have loaded the item's Vimeo page as its URL.
        assertEquals("https://vimeo.com/100000000", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void vimeoStreamPlaysItsLinkInThePage() {
        // Module 41 opens as an overlay, and the Vimeo fragment is found anywhere in its child
        // fragments.
        ModuleFragment overlay = overlay(41);
        VimeoFragment vimeo = find(overlay, VimeoFragment.class);
        assertNotNull(vimeo);
        WebView web = vimeo.getView().findViewById(R.id.fragment_vimeo_web_view);
        // The page is loaded as HTML data rather than a URL, so the check looks for the player
        // address inside the src attribute.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("src=\"https://player.vimeo.com/video/100000001\""));
        assertTrue(texts(overlay.getView()).contains("Vimeo live"));
    }

    @Test
    public void youtubeStreamPlaysItsVideo() {
        // Module 42 opens as an overlay with a YoutubeFragment among its child fragments.
        ModuleFragment overlay = overlay(42);
        assertNotNull(find(overlay, YoutubeFragment.class));
        List<String> texts = texts(overlay.getView());
        assertTrue(texts.toString(), texts.containsAll(List.of("YouTube live", "bbbbbbbbbbb")));
    }

    // -- rules ---------------------------------------------------------------------------------

    @Test
    public void recorderGivesBackNothingWithoutASavedRecording() {
        View notes = open(16).getView();
        // no microphone permission yet: a tap on record asks for it and records nothing
        Intent started = startRecorder(notes);
        AudioRecorderActivity recorder = Robolectric.buildActivity(AudioRecorderActivity.class, started).setup().get();
        recorder.findViewById(R.id.activity_audio_recorder_button_record).performClick();
        // The first requested permission in the recorder's last request must be RECORD_AUDIO.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(recorder).getLastRequestedPermission().requestedPermissions[0]);
        recorder.findViewById(R.id.activity_audio_recorder_button_save).performClick();
        // Saving with no recording gives RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());

        // recorded, then Back: the recording is dropped
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A new recorder is built from the same intent after the grant, so the permission is
        // already held when it starts.
        recorder = Robolectric.buildActivity(AudioRecorderActivity.class, started).setup().get();
        recorder.findViewById(R.id.activity_audio_recorder_button_record).performClick();
        recorder.findViewById(R.id.activity_audio_recorder_button_back).performClick();
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
        // Feeds the cancellation with null data, as the recorder gave back nothing.
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        settle();
        // Only the list's single base item remains, so no recording was added.
        assertEquals(1, ((RecyclerView) notes.findViewById(R.id.fragment_notes_recycler_records)).getAdapter().getItemCount());
    }

    @Test
    public void recordingCanBePlayedAfterTheRecorderWasLeftWhileRecording() {
        View notes = open(16).getView();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        org.robolectric.android.controller.ActivityController<AudioRecorderActivity> recorder =
                Robolectric.buildActivity(AudioRecorderActivity.class, startRecorder(notes)).setup();
        recorder.get().findViewById(R.id.activity_audio_recorder_button_record).performClick();
        // Pauses and resumes the recorder while it is still recording, with no stop tap in
        // between.
        recorder.pause().resume();
        // The play button is enabled after resume even though stop was never tapped.
        assertTrue(recorder.get().findViewById(R.id.activity_audio_recorder_button_play).isEnabled());
    }

    @Test
    public void pictureOfTwoStoredPlacesStaysWhenOneOfThemIsDeleted() throws Exception {
        // Noa's session: she sees both places, and their timelines show the same picture
        imagina.imaginaconnect.models.webservices.SynchronizationWebServices.setUserId(103);
        // The offline store is a single instance shared across the app.
        OfflineManager offline = OfflineManager.Companion.getInstance(main);
        java.lang.reflect.Field store = OfflineManager.class.getDeclaredField("context");
        store.setAccessible(true);
        // The store writes into the files of its private context, which is read by reflection.
        // Both places list the picture under this same file name.
        java.io.File shared = ((android.content.Context) store.get(offline)).getFileStreamPath("m-timeline.png");
        try {
            storeOffline(offline, 1);
            // Storing place 1 alone must create the shared file.
            assertTrue(shared.exists());
            storeOffline(offline, 2);
            offline.delete(2, null);
            settle();
            // Deleting place 2 must keep the file, because place 1 still uses it.
            assertTrue(shared.exists());
        } finally {
            // Runs even when an assertion fails, so no offline copy of place 1 is left for later
            // tests.
            offline.delete(1, null);
            settle();
        }
    }

    @Test
    public void storedPdfOpensInTheAppAndAYoutubeLinkWithoutVideoIsRefused() throws Exception {
        // Stores place 1 first, so the gallery finds a local copy of the PDF.
        OfflineManager.Companion.getInstance(main).download(1, null);
        settle();
        View gallery = open(25).getView();
        click(gallery, "Floor plan");
        Intent started = shadowOf(main).getNextStartedActivity();
        // With a stored copy, the floor plan opens in the app's own PdfViewerActivity instead of
        // an outside viewer.
        assertEquals(PdfViewerActivity.class.getName(), started.getComponent().getClassName());
        PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, started).setup().get();
        // The viewer stays open, so it accepted the stored file.
        assertFalse(viewer.isFinishing());
        // the stored floor plan is a real one-page PDF (Robolectric has no PdfRenderer to draw it); the offline
        // store keeps its copies in the files of the context it was first made with
        java.lang.reflect.Field store = OfflineManager.class.getDeclaredField("context");
        store.setAccessible(true);
        // The file name comes from Tools.guessFileName on the url extra. ISO-8859-1 maps every
        // byte to one character, so the PDF markers can be searched as text.
        String pdf = new String(java.nio.file.Files.readAllBytes(((android.content.Context) store.get(OfflineManager.Companion.getInstance(main)))
                .getFileStreamPath(imagina.imaginaconnect.ressources.Tools.guessFileName(started.getStringExtra("url"))).toPath()), "ISO-8859-1");
        // Checks the PDF header and a page count of 1; the message argument prints the whole file
        // if the check fails.
        assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.contains("/Count 1"));

        click(gallery, "Summit channel");
        // No activity is started for this item; the app shows a toast instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.cant_load_youtube_video), ShadowToast.getTextOfLatestToast());
        // Removes the stored copy of place 1 again.
        OfflineManager.Companion.getInstance(main).delete(1, null);
        settle();
    }

    @Test
    public void vimeoStreamItemsOpenOnlyOnceThePlayerPageHasLoaded() {
        ModuleFragment overlay = overlay(41);
        WebView web = find(overlay, VimeoFragment.class).getView().findViewById(R.id.fragment_vimeo_web_view);
        click(overlay.getView(), "Satisfaction");
        // Before the page has finished loading, the tap opens nothing and the overlay stays
        // fullscreen.
        assertNull(moduleShown(13));
        assertTrue(overlay.isFullscreen());

        // Calls the WebViewClient's onPageFinished directly, which is what marks the player page
        // as loaded.
        web.getWebViewClient().onPageFinished(web, "about:blank");
        click(overlay.getView(), "Satisfaction");
        assertNotNull(moduleShown(13));
        // Once loaded, the same tap opens module 13 and takes the overlay out of fullscreen.
        assertFalse(overlay.isFullscreen());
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

    /** Opens a streaming module, which shows itself as the overlay. */
    private ModuleFragment overlay(long moduleId) {
        open(moduleId);
        // Scans the activity's top-level fragments and returns the first ModuleFragment that
        // reports isOverlay. It throws if there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ModuleFragment && ((ModuleFragment) f).isOverlay()) return (ModuleFragment) f;
        throw new AssertionError("no overlay");
    }

    /**
     * Goes through the picker as a person would: tap add_photo, receive the GET_CONTENT request,
     * and answer it with a content URI.
     */
    private void pickPicture(View notes) {
        click(notes, main.getString(R.string.add_photo));
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a small 8x8 bitmap as PNG, so the app has real image bytes to decode.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A fresh stream is registered on each call, so the app's content resolver reads these
        // bytes when it opens the URI.
        shadowOf(main.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        settle();
    }

    /**
     * Writes the note text through EditNoteActivity and hands its result back to MainActivity.
     */
    private void writeNote(View notes, String text) {
        notes.findViewById(R.id.fragment_notes_button_edit_notes).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        EditNoteActivity editor = Robolectric.buildActivity(EditNoteActivity.class, started).setup().get();
        ((EditText) editor.findViewById(R.id.activity_edit_note_et_input)).setText(text);
        // The editor sets its result when the home (up) item is tapped, so that tap comes before
        // the result is read.
        shadowOf(editor).clickMenuItem(android.R.id.home);
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        settle();
    }

    /**
     * Taps add_record and returns the for-result intent, after checking that it targets
     * AudioRecorderActivity.
     */
    private Intent startRecorder(View notes) {
        click(notes, main.getString(R.string.add_record));
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AudioRecorderActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Returns the non-overlay ModuleFragment whose module_id argument matches, or null if there is
     * none. requireArguments throws if such a fragment has no arguments.
     */
    private ModuleFragment moduleShown(long moduleId) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ModuleFragment && !((ModuleFragment) f).isOverlay() && f.requireArguments().getLong("module_id") == moduleId)
                return (ModuleFragment) f;
        return null;
    }

    /** Stores a place for offline use and waits until its download ends. */
    private static void storeOffline(OfflineManager offline, int locationId) {
        // A one-element array, so the anonymous listener can set the flag.
        boolean[] ended = {false};
        offline.download(locationId, new OfflineManager.OnDownloadListener() {
            @Override public void onDownloadProgress(int currentDownload, int totalDownload) { }
            @Override public void onDownloadSuccessful() { ended[0] = true; }
            @Override public void onDownloadError() { ended[0] = true; }
        });
        // Settles up to 30 times and stops early once the download succeeds or fails. If it never
        // ends, the loop just runs out and does not fail.
        for (int i = 0; i < 30 && !ended[0]; i++) settle();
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

    /**
     * Depth-first search through child fragment managers that returns the first match in
     * pre-order, or null when nothing matches.
     */
    private static <T> T find(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f, type);
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Collects only TextViews that are shown and not empty, with the text trimmed.
     */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (TextView t : all(root, TextView.class)) if (t.isShown() && t.getText().length() > 0) out.add(t.getText().toString().trim());
        return out;
    }

    /**
     * Walks the view tree in pre-order and includes the root itself when it matches the type.
     */
    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    /** Taps the text as a person would: the nearest view that reacts to a tap. */
    private static void click(View root, String text) {
        View v = null;
        // Takes the first shown TextView whose text equals the given text exactly.
        for (TextView t : all(root, TextView.class)) if (v == null && t.isShown() && text.contentEquals(t.getText())) v = t;
        if (v == null) throw new AssertionError("no \"" + text + "\" in " + texts(root));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle();
    }
}
