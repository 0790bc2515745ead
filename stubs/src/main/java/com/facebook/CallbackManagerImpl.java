// Part of the Facebook SDK stand-in: the CallbackManager that the factory makes, holding the registered callbacks.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CallbackManagerImpl implements CallbackManager {

    private final List<FacebookCallback<LoginResult>> callbacks = new CopyOnWriteArrayList<>();

    public void register(FacebookCallback<LoginResult> callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void clear() {
        callbacks.clear();
    }

    public void deliverError(FacebookException error) {
        for (FacebookCallback<LoginResult> callback : callbacks) callback.onError(error);
    }

    /** No sign-in activity runs in the stand-in, so no result is ever for it. */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
