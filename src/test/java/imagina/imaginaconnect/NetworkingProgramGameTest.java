package imagina.imaginaconnect;

import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class NetworkingProgramGameTest {

    /** Opens a module of location 1 as its location screen does, and returns the screen's texts. */
    private static MainActivity openModule(long moduleId) throws Exception {
        MainActivity main = (MainActivity) AppHost.launchSignedIn();
        main.pushFragment(ModuleFragment.Companion.newInstance(moduleId, "", "", 1, null));
        AppHost.idle(3000);
        return main;
    }

    private static Fragment top(MainActivity main) {
        return main.getFragment(main.getSelectedNavigationTab());
    }

    /** The texts shown by the screen on top of the current tab. */
    private static List<String> texts(MainActivity main) {
        List<String> texts = new ArrayList<>();
        collect(top(main).getView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || !view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) texts.add(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Clicks the shown view with this text, or its nearest clickable parent. */
    private static void click(Activity activity, String text) {
        View view = find(activity instanceof MainActivity ? top((MainActivity) activity).getView() : activity.getWindow().getDecorView(), text);
        assertNotNull(text + " not in " + (activity instanceof MainActivity ? texts((MainActivity) activity) : AppHost.visibleTexts(activity)), view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        AppHost.idle(2000);
    }

    private static View find(View view, String text) {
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
        View view = top(main).getView().findViewById(id);
        assertNotNull("no view " + id + " in " + texts(main), view);
        view.performClick();
        AppHost.idle(2000);
    }

    /** Posts a form to the backend stand-in as another user would (from another device). */
    private static String post(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + AppHost.backend().port() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    private static void dump(String label, MainActivity main) {
        System.out.println(label + " " + top(main).getClass().getSimpleName() + " " + texts(main));
    }



    @Test
    public void exploreProg() throws Exception {
        MainActivity main = openModule(19);
        dump("PROG", main);
        click(main, "Maps for all");
        dump("PROGE", main);
    }

    @Test
    public void exploreGame() throws Exception {
        MainActivity main = openModule(20);
        dump("GAME", main);
        click(main, "Start here");
        dump("GAMEI", main);
        clickId(main, R.id.fragment_game_step_information_next_step);
        dump("GAMEQ", main);
        click(main, "Blue");
        dump("GAMEQ2", main);
    }
}
