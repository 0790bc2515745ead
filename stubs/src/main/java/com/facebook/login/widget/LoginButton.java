// Stand-in for the Facebook SDK class LoginButton: a button that starts a sign-in with LoginManager, which the
// stand-in refuses.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

    private List<String> permissions = new ArrayList<>();
    private Fragment fragment;
    private CallbackManager callbackManager;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the SDK button, which starts sign-in on any click, this one calls LoginManager only
     * after registerCallback has supplied a callback manager.
     */
    @Override
    public boolean performClick() {
        if (callbackManager != null) LoginManager.getInstance().logInWithReadPermissions(fragment, callbackManager, permissions);
        return super.performClick();
    }

    public void setLoginText(String text) {
        setText(text);
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = new ArrayList<>(permissions);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }
}
