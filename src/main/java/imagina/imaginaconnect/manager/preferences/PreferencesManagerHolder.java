package imagina.imaginaconnect.manager.preferences;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Implemented by the activities that own the app's {@link PreferencesManager}. A Java interface,
 * so that Kotlin reads the manager as the property {@code preferencesManager}.
 */
public interface PreferencesManagerHolder {

    PreferencesManager getPreferencesManager();

    /**
     * The stored user id, or defaultValue when there is none or it is not a number.
     */
    default long getUserIdAsLong(long defaultValue) {
        String userId = getPreferencesManager().getString(PreferencesManager.USER_ID_KEY, null);
        try {
            return userId != null ? Long.parseLong(userId) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The holder hosting fragment, or null when it is detached or hosted elsewhere.
     */
    @Nullable
    static PreferencesManagerHolder getPreferencesManagerHolder(Fragment fragment) {
        return fragment.getActivity() instanceof PreferencesManagerHolder
                ? (PreferencesManagerHolder) fragment.getActivity() : null;
    }

    static boolean isAnonymousUser(PreferencesManagerHolder holder) {
        return PreferencesManager.Companion.isAnonymousUser(holder.getPreferencesManager());
    }

    static boolean isDeveloper(PreferencesManagerHolder holder) {
        return PreferencesManager.Companion.isDeveloper(holder.getPreferencesManager());
    }
}
