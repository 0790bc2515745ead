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
import imagina.imaginaconnect.controllers.PdfViewerActivity;
import imagina.imaginaconnect.controllers.PlayerActivity;
import imagina.imaginaconnect.controllers.fragment.module.AuthenticationProcessFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_content.FavoriteCategoryFragment;
import imagina.imaginaconnect.controllers.offline.OfflineManager;
import imagina.imaginaconnect.ui.module.ModuleFragment;
import imagina.imaginaconnect.ui.module.form.FormFragment;
import imagina.imaginaconnect.ui.module.notes.NotesFragment;
import imagina.imaginaconnect.ui.module.interactivity.question.InteractivityQuestionFragment;
import imagina.imaginaconnect.ui.module.interactivity.vote.InteractivityVoteFragment;
import imagina.imaginaconnect.ui.module.interactivity.word_cloud.InteractivityWordCloudFragment;
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment;
import imagina.imaginaconnect.ui.module.streaming.StreamingFragment;
import imagina.imaginaconnect.ui.module.web.WebFragmentV2;

/** Part 3: the modules a location page opens (ui ModuleFragment / ModuleContentFragment) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ModulesTest {

    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        main = (MainActivity) AppHost.launchSignedIn();
    }

    // -- jobs ----------------------------------------------------------------------------------



    @Test
    public void moduleFallsBackToItsOfflineCopyWhenTheServerFails() {
        OfflineManager.Companion.getInstance(main).download(1, null);
        settle();
        AppHost.pointAppAt(main, 1);
        ModuleFragment module = open(16);
        assertNotNull(find(module, NotesFragment.class));
        assertTrue(texts(module.getView()).contains("My notes"));
    }










    @Test
    public void noteTextIsWrittenInEditNoteActivity() {
        View notes = open(16).getView();
        notes.findViewById(R.id.fragment_notes_button_edit_notes).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(EditNoteActivity.class.getName(), started.getComponent().getClassName());
        EditNoteActivity editor = Robolectric.buildActivity(EditNoteActivity.class, started).setup().get();
        ((EditText) editor.findViewById(R.id.activity_edit_note_et_input)).setText("Meet Sam at 3");
        shadowOf(editor).clickMenuItem(android.R.id.home);
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        settle();
        assertTrue(texts(notes).contains("Meet Sam at 3"));
    }


    @Test
    public void streamingOpensAsAnOverlayThatMinimizes() {
        open(22);
        ModuleFragment overlay = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ModuleFragment && ((ModuleFragment) f).isOverlay()) overlay = (ModuleFragment) f;
        assertNotNull(overlay);
        assertNotNull(find(overlay, StreamingFragment.class));
        assertTrue(texts(overlay.getView()).contains("The stream starts soon"));
        overlay.minimize();
        settle();
        assertFalse(overlay.getView().findViewById(R.id.fragment_module_title).isShown());
    }

    // -- steps ---------------------------------------------------------------------------------

    /** Opens a module as the location page does: a ModuleFragment pushed through MainActivity's navigation. */
    private ModuleFragment open(long moduleId) {
        ModuleFragment fragment = ModuleFragment.Companion.newInstance(moduleId, "", "", 1L, null);
        main.pushFragment(fragment);
        settle();
        return fragment;
    }

    /** Lets the server answer and the screen lay out (frames only run when the looper's clock moves). */
    private static void settle() {
        for (int i = 0; i < 8; i++) {
            AppHost.idle(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private <T> T top(Class<T> type) {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) if (type.isInstance(fragments.get(i))) return type.cast(fragments.get(i));
        throw new AssertionError("no " + type.getSimpleName() + " in " + fragments);
    }

    private static <T> T find(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f, type);
            if (inner != null) return inner;
        }
        return null;
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? List.of() : texts(dialog.getWindow().getDecorView());
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (TextView t : all(root, TextView.class)) if (t.isShown() && t.getText().length() > 0) out.add(t.getText().toString().trim());
        return out;
    }

    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    private static <T extends View> T first(View root, Class<T> type) {
        List<T> found = all(root, type);
        if (found.isEmpty()) throw new AssertionError("no " + type.getSimpleName());
        return found.get(0);
    }

    private static TextView textView(View root, String text) {
        for (TextView t : all(root, TextView.class)) if (t.isShown() && text.contentEquals(t.getText())) return t;
        throw new AssertionError("no \"" + text + "\" in " + texts(root));
    }

    /** The list row (direct child of a RecyclerView) that shows the text. */
    private static View row(View root, String text) {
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
