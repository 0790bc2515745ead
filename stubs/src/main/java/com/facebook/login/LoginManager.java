// Stand-in for the Facebook SDK class LoginManager. The Facebook sign-in service is not here: every sign-in is
// refused, reported as an error to the callbacks registered on the caller's CallbackManager, on the main thread.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).register(callback);
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        ((CallbackManagerImpl) callbackManager).clear();
    }

    public void logInWithReadPermissions(Fragment fragment, CallbackManager callbackManager, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() ->
                ((CallbackManagerImpl) callbackManager).deliverError(new FacebookException("Facebook sign-in is not available")));
    }

    /** There is never a Facebook session to close. */
    public void logOut() {
    }
}
