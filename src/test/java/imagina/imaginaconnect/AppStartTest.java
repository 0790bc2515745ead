/*
 * Checks under Robolectric that starting the app with no session lands on LaunchingActivity with
 * both the sign-in and the create-account choices visible.
 */
package imagina.imaginaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherWithoutSessionShowsSignInAndCreateAccountChoices() throws Exception {
        AppHost.backend();
        Activity activity = AppHost.launch();

        assertEquals("imagina.imaginaconnect.controllers.LaunchingActivity", activity.getClass().getName());
        List<String> texts = AppHost.visibleTexts(activity);
        // The visible texts serve as the failure message, so a failing run shows what the screen
        // held instead.
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.already_account_sign_in)));
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.create_account)));
    }
}
