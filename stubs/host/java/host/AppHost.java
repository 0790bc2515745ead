/*
 * Stands for the Android device that runs the app: Robolectric hosts it. Starts the backend stand-in
 * (backend.BackendServer), points the app's base-URL setting at it, launches the activity that the manifest's
 * MAIN/LAUNCHER intent names, and prints what the first screen shows. The tests reuse its steps.
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import imagina.imaginaconnect.controllers.fragment.setting.DeveloperMode;
import imagina.imaginaconnect.services.MessagingService;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private static BackendServer backend;

    /** Starts the backend stand-in once, points the app's settings at it, and hands the app its push token. */
    public static BackendServer backend() {
        if (backend == null) backend = BackendServer.start(0);
        pointAppAt(RuntimeEnvironment.getApplication(), backend.port());
        // The device's push service hands the app its token through the app's own messaging service.
        Robolectric.buildService(MessagingService.class).create().get().onNewToken("host-device-token");
        return backend;
    }

    /** The app's own base-URL setting: the LOCAL developer mode, at this machine's port. */
    public static void pointAppAt(Context context, int port) {
        System.setProperty(DeveloperMode.LOCAL_URL_PROPERTY, "http://127.0.0.1:" + port + "/");
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                .putString("developerMode", DeveloperMode.LOCAL.name())
                .putBoolean("developmentModeEnabled", true)
                .commit();
    }

    /** Stores the session that the app's sign-in stores (AuthenticationFragment) for the stand-in's demo account, then launches. */
    public static Activity launchSignedIn() throws ClassNotFoundException {
        backend();
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                .putString("userId", "101")
                .putString("userTitle", "Alex Martin")
                .putBoolean("isAnonymous", false)
                .putBoolean("isConnected", true)
                .commit();
        return launch();
    }

    /** Resolves the launcher activity from the manifest and starts it as the launcher would. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        String name = found.get(0).activityInfo.name;
        intent.setClassName(context, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(3000);
        return follow(activity);
    }

    /** Follows the activities that the current one started, as the system would, and returns the last. */
    public static Activity follow(Activity activity) throws ClassNotFoundException {
        Intent next;
        while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            activity = controller.get();
            idle(3000);
        }
        return activity;
    }

    /** Runs the main looper while background work (network, database) answers, for up to the given time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a person sees on the screen: every shown TextView's text (an empty field's hint), in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The words shown under a view: each text, or the hint of an empty field. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    @Test
    public void start() throws Exception {
        backend();
        Activity activity = launch();
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : visibleTexts(activity)) System.out.println("  " + text);
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        if (backend != null) backend.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
