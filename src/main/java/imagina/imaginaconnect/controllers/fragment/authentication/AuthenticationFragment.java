/*
 * Presents a login screen that signs a user in by email and password, by Facebook, or by LinkedIn,
 * then sends the signed-in user onward. Settings passed to create are read back in onCreate. The
 * view is then built in onCreateView by initializeView, customPage, initializeListeners and
 * modifyColor, in that order, because each step uses fields or drawables set by the step before
 * it. The email and Facebook paths save the user's id and profile fields in the "Preferences"
 * shared preferences. Every success path then either notifies the registered
 * OnAuthenticationListener or, when none is set, shows a ProfileFragment inside MainActivity or
 * moves on to MainActivity. LinkedIn outcomes arrive asynchronously through onResultReceived, and
 * onActivityResult forwards login activity results to both the LinkedIn and Facebook handlers.
 */
package imagina.imaginaconnect.controllers.fragment.authentication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputEditText;
import com.vansuita.gaussianblur.GaussianBlur;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.fragment.NewLaunchingFragment;
import imagina.imaginaconnect.controllers.fragment.account.Util;
import imagina.imaginaconnect.controllers.fragment.profile.ProfileFragment;
import imagina.imaginaconnect.manager.deeplink.DeepLinkUserInformation;
import imagina.imaginaconnect.manager.login.LinkedinLoginManager;
import imagina.imaginaconnect.manager.login.impl.LinkedinLoginManagerImpl;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;
import imagina.imaginaconnect.ui.common.view_extension.FragmentKt;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tgio.rncryptor.RNCryptorNative;

/**
 * Implements CustomToolbarListener so MainActivity can ask it to hide the action bar, and
 * LinkedInResultReceiver so the LinkedIn manager attached in onAttach can report status codes back
 * through onResultReceived.
 */
public class AuthenticationFragment extends Fragment implements MainActivity.CustomToolbarListener, LinkedInResultReceiver {

    /**
     * These public keys are reused in the bundles built for InscriptionFirstStepFragment and
     * ForgotPasswordFragment, so the same names carry the colour and background settings into
     * those screens.
     */
    public final static String ENABLE_BACKGROUND_KEY = "enable_background";
    public final static String COLOR_KEY = "color";
    public final static String TEXT_COLOR_KEY = "text_color";
    /**
     * Private key, written only by create and read only in onCreate.
     */
    private static final String DEEP_LINK_USER_INFORMATION_KEY = "deep_link_user_information";
    /**
     * Radius and stroke in dp for the rounded social and validate buttons; modifyBackgroundColor
     * converts them to pixels.
     */
    private static final float buttonRadius = 30;
    private static final float strokeSize = 1;
    private LoginButton btFacebookLogin;
    private LinearLayout btFacebookContainer;
    private Button btBack;
    private LinearLayout btLinkedinLogin;
    private TextView tvError;
    private TextView tvForgotPassword;
    private TextView tvNoAccount;
    private TextView tvOr;
    private EditText etEmail;
    private TextInputEditText etPassword;
    private AppCompatImageView ivBackground;
    /**
     * Starts at the darkTransparentBackground colour in onCreate and is replaced by the COLOR_KEY
     * argument whenever that key is present, even when its value is 0.
     */
    private int color;
    private int textColor;
    /**
     * When false, modifyColor removes the blurred image and gives the text fields rounded borders
     * in the text colour.
     */
    private boolean enableBackground = true;
    private TextView tvTitle;
    private View leftOrBorder;
    private View rightOrBorder;
    private View separatorBtAuthentification;
    /**
     * Created in customPage; onActivityResult forwards every result to it, so it has to exist
     * before a Facebook login returns.
     */
    private CallbackManager callbackManager;
    /**
     * Shown when Facebook reports success and dismissed by the server response handlers in
     * getFacebookAuthentication.
     */
    private ProgressDialog progressDialog;
    /**
     * When present, its mail value prefills the email field in onCreateView.
     */
    private DeepLinkUserInformation deepLinkUserInformation;
    /**
     * Its loading animation starts on click, and every failing outcome of getAuthentication calls
     * resetAnimation so the button becomes usable again.
     */
    private ImaginaCircularButton btValidate;

    /**
     * Optional; when it is null, each success path navigates by itself instead of handing the user
     * id to a host.
     */
    private OnAuthenticationListener onAuthenticationListener;
    /**
     * Drives the progress and error dialogs that onResultReceived shows or hides for LinkedIn
     * statuses.
     */
    private final LinkedInDialogHelper linkedInDialogHelper = new LinkedInDialogHelper();

    /**
     * One manager per fragment instance, paired with this fragment in onAttach and unpaired in
     * onDetach.
     */
    private final LinkedinLoginManager linkedinLoginManager = LinkedinLoginManager.Factory.INSTANCE.create();


    /**
     * Lets a host receive the numeric id of the user who just signed in, instead of this fragment
     * navigating by itself.
     */
    public interface OnAuthenticationListener {
        void onAuthenticationSuccess(int userId);

        void onAuthenticationFailure();
    }

    /**
     * Stores every setting in the arguments bundle rather than in fields, so the values are
     * restored with the fragment and are read back in onCreate.
     */
    public static AuthenticationFragment create(int color, int textColor, boolean enableBackground, DeepLinkUserInformation deepLinkUserInformation) {
        AuthenticationFragment fragment = new AuthenticationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(COLOR_KEY, color);
        bundle.putInt(TEXT_COLOR_KEY, textColor);
        bundle.putBoolean(ENABLE_BACKGROUND_KEY, enableBackground);
        bundle.putParcelable(DEEP_LINK_USER_INFORMATION_KEY, deepLinkUserInformation);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Passes 0 for both colours, and onCreate finds COLOR_KEY present, so color becomes 0 (fully
     * transparent ARGB) instead of the dark default.
     */
    public static AuthenticationFragment create(DeepLinkUserInformation deepLinkUserInformation) {
        return create(0, 0, true, deepLinkUserInformation);
    }

    /**
     * Checks for null first, because getSupportActionBar returns null when the activity has no
     * action bar.
     */
    @Override
    public void enableCustomToolbar(MainActivity activity) {
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().hide();
        }
    }


    /**
     * Pairs the LinkedIn manager with this fragment before the superclass attach runs, and
     * onDetach unpairs it after the superclass detach, so the pairing covers the whole attached
     * lifetime.
     */
    @Override
    public void onAttach(Context context) {
        LinkedinLoginManagerImpl.Companion.attachLinkedinLoginManager(
            linkedinLoginManager,
            this
        );

        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LinkedinLoginManagerImpl.Companion.detachLinkedinLoginManager(
            linkedinLoginManager
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults are set first so that a missing or partial arguments bundle still leaves valid
        // colours.
        color = getResources().getColor(R.color.darkTransparentBackground);
        // Opaque white; this value is also what gets forwarded to the registration and password
        // screens.
        textColor = 0xFFFFFFFF;

        Bundle bundle = getArguments();
        // Each key is checked on its own, so a bundle that holds only some keys keeps the defaults
        // for the others.
        if (bundle != null) {
            if (bundle.containsKey(COLOR_KEY)) {
                color = bundle.getInt(COLOR_KEY);
            }

            if (bundle.containsKey(TEXT_COLOR_KEY)) {
                // The text colour argument is not applied; white is kept.
            }
            if (bundle.containsKey(ENABLE_BACKGROUND_KEY)) {
                enableBackground = bundle.getBoolean(ENABLE_BACKGROUND_KEY);
            }

            if (bundle.containsKey(DEEP_LINK_USER_INFORMATION_KEY)) {
                deepLinkUserInformation = bundle.getParcelable(DEEP_LINK_USER_INFORMATION_KEY);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_authentication_new_design, container, false);

        // ADJUST_PAN shifts the window so the focused field stays visible above the keyboard,
        // instead of resizing the layout.
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // initializeView has to run first, because every later step reads the view fields it
        // assigns.
        initializeView(v);
        customPage();
        initializeListeners();
        // Runs after customPage so that, with the background disabled, it can clear the blurred
        // bitmap set there and replace the white field backgrounds.
        modifyColor(color, textColor);
        if(deepLinkUserInformation != null){
            // Listeners are already registered at this point, so this setText fires the email
            // TextWatcher, which hides the error and recomputes whether the login button is
            // enabled.
            etEmail.setText(deepLinkUserInformation.getMail());
        }
        return v;
    }

    /**
     * Applies the host colours. The background colour is always set, and with the blur image kept
     * it sits behind that bitmap.
     */
    private void modifyColor(int color, int textColor) {
        if (!enableBackground) {
            ivBackground.setImageBitmap(null);
            ivBackground.setBackground(null);
            // With no image behind them, the fields get a rounded fill in the background colour
            // and a 1-unit border in the text colour.
            Tools.roundBackgroundCorner(etEmail, color, getResources().getDimension(R.dimen.default_edit_text_radius), textColor, 1);
            Tools.roundBackgroundCorner(etPassword, color, getResources().getDimension(R.dimen.default_edit_text_radius), textColor, 1);
        }
        ivBackground.setBackgroundColor(color);
        tvTitle.setTextColor(textColor);
        tvOr.setTextColor(textColor);
        leftOrBorder.setBackgroundColor(textColor);
        rightOrBorder.setBackgroundColor(textColor);
        tvForgotPassword.setTextColor(textColor);
        tvNoAccount.setTextColor(textColor);
        separatorBtAuthentification.setBackgroundColor(textColor);
    }

    /**
     * Only looks up views and sets the Facebook button label; no styling or listeners are added
     * here.
     */
    private void initializeView(View v) {
        btValidate = v.findViewById(R.id.btValidate);
        btFacebookLogin = v.findViewById(R.id.btFacebookLogin);
        btLinkedinLogin = v.findViewById(R.id.btLinkedinLogin);
        btBack = v.findViewById(R.id.btBack);
        // Replaces the Facebook LoginButton's default label with the app's own string.
        btFacebookLogin.setLoginText(getString(R.string.sign_in_with_facebook));
        tvNoAccount = v.findViewById(R.id.tvNoAccount);
        tvForgotPassword = v.findViewById(R.id.tvForgotPassword);
        tvError = v.findViewById(R.id.tvErrorAuthentification);
        etEmail = v.findViewById(R.id.etEmailAuthentification);
        ivBackground = v.findViewById(R.id.ivBackground);
        btFacebookContainer = v.findViewById(R.id.btFacebookContainer);
        tvTitle = v.findViewById(R.id.tvTitle);
        tvOr = v.findViewById(R.id.tvOr);
        leftOrBorder = v.findViewById(R.id.leftOrBorder);
        rightOrBorder = v.findViewById(R.id.rightOrBorder);
        separatorBtAuthentification = v.findViewById(R.id.separatorBtAuthentification);
        etPassword = v.findViewById(R.id.fragment_authentication_edit_password);
    }

    private void customPage() {
        // The two-argument overload takes its radius and stroke from the default edit-text and
        // auth-stroke dimension resources.
        modifyBackgroundColor(etPassword, 0xFFFFFFFF);
        modifyBackgroundColor(etEmail, 0xFFFFFFFF);
        modifyBackgroundColor(btLinkedinLogin, getResources().getColor(R.color.linkedin_color), buttonRadius, strokeSize);
        modifyBackgroundColor(btFacebookContainer, getResources().getColor(R.color.com_facebook_button_background_color), buttonRadius, strokeSize);
        modifyBackgroundColor(btValidate, getResources().getColor(R.color.colorBlueMedium), buttonRadius, strokeSize);
        // Blurs the home background drawable with GaussianBlur and shows it as the screen image.
        ivBackground.setImageBitmap(GaussianBlur
            .with(getContext())
            .render(R.drawable.imagina_home_background));
        // Sets the password field to the default typeface so it matches the email field rather
        // than any typeface its input type brings.
        etPassword.setTypeface(Typeface.DEFAULT);

        // The email permission is required, because the Graph callback below refuses any account
        // that returns no email.
        btFacebookLogin.setPermissions(Arrays.asList("public_profile", "email"));
        // Ties the Facebook login to this fragment, so its activity result comes back through this
        // fragment's onActivityResult.
        btFacebookLogin.setFragment(this);
        callbackManager = CallbackManager.Factory.create();
        // This dialog is shared by the Facebook flow only; LinkedIn uses linkedInDialogHelper
        // instead.
        progressDialog = LinkedinUtilsKt.getLinkedinProgressDialog(getContext());
    }

    private void initializeListeners() {
        // Inside MainActivity the fragment is removed through the FragmentKt helper; in any other
        // activity it is removed with a direct transaction.
        btBack.setOnClickListener(view -> {
            if(Util.isMainActivity(getActivity())) {
                FragmentKt.removeFragment(this);
            }
            else getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        });

        // Inside MainActivity this pushes the registration screen carrying the listener and the
        // colour settings. Elsewhere it clears the back stack and stacks NewLaunchingFragment
        // under a fresh registration screen that gets neither.
        tvNoAccount.setOnClickListener(view -> {
            int containerId = Util.getContainerId(getActivity());
            if (Util.isMainActivity(getActivity())) {
                InscriptionFirstStepFragment inscriptionFirstStepFragment = new InscriptionFirstStepFragment();
                inscriptionFirstStepFragment.setOnAuthenticationListener(onAuthenticationListener);

                Bundle bundle = new Bundle();
                bundle.putInt(COLOR_KEY, color);
                bundle.putInt(TEXT_COLOR_KEY, textColor);
                bundle.putBoolean(ENABLE_BACKGROUND_KEY, enableBackground);
                inscriptionFirstStepFragment.setArguments(bundle);

                Util.pushFragment(getActivity(), inscriptionFirstStepFragment);
            } else {
                // popBackStack is queued, not immediate, so the count stays fixed while the loop
                // runs; for example, 3 entries queue 3 pops, which empty the stack.
                for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); i++) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(containerId, new NewLaunchingFragment());
                // Added after NewLaunchingFragment in the same container, so the registration
                // screen is drawn on top of it; the single back-stack entry removes both together.
                fragmentTransaction.add(containerId, new InscriptionFirstStepFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        btLinkedinLogin.setOnClickListener(view -> LinkedinUtilsKt.connectWithLinkedin(this, linkedinLoginManager));

        // The animation starts before the connectivity check. When offline it is reset at once and
        // no request is sent.
        btValidate.setOnClickListener(view -> {
            btValidate.startAnimation();
            if (checkConnection()) {
                getAuthentication();
            } else {
                btValidate.resetAnimation();
            }
        });
        // Inside MainActivity the forgotten-password screen receives the colour settings; in other
        // activities it is added bare on top, with a back-stack entry.
        tvForgotPassword.setOnClickListener(view -> {
            if (Util.isMainActivity(getActivity())) {
                ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();

                Bundle bundle = new Bundle();
                bundle.putInt(COLOR_KEY, color);
                bundle.putInt(TEXT_COLOR_KEY, textColor);
                bundle.putBoolean(ENABLE_BACKGROUND_KEY, enableBackground);
                forgotPasswordFragment.setArguments(bundle);

                Util.pushFragment(getActivity(), forgotPasswordFragment, "ANONYMOUS_AUTHENTICATION", false);
            } else {
                int containerID = Util.getContainerId(getActivity());
                getActivity().getSupportFragmentManager().beginTransaction().add(containerID, new ForgotPasswordFragment()).addToBackStack(null).commit();
            }
        });


        // The Facebook session alone does not sign the user in: its profile is fetched through the
        // Graph API and then sent to the server by getFacebookAuthentication.
        btFacebookLogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.w("FacebookDebug", loginResult.toString());
                System.out.println("Facebook login result: " + loginResult.toString());
                // Shown before the Graph request and dismissed later by
                // getFacebookAuthentication's response or failure handlers.
                progressDialog.show();
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        (object, response) -> {
                            try {
                                Log.e("FacebookDebug", "GraphRequest -> " + object);
                                String email = "";
                                // An email counts as usable only if it is present, not JSON null,
                                // and not empty. For example, {"email": ""} and a missing email
                                // key both set this to false.
                                boolean emailIsNotNullOrEmpty = true;
                                if (!object.isNull("email")) {
                                    email = object.getString("email");
                                    if (email.equals("")) {
                                        emailIsNotNullOrEmpty = false;
                                    }
                                } else {
                                    emailIsNotNullOrEmpty = false;
                                }
                                // Birthday and gender are optional and default to "". id, the
                                // names and picture.data.url are read with getString, which throws
                                // JSONException when they are absent, and the catch below only
                                // logs that.
                                String birthday = object.isNull("birthday") ? "" : object.getString("birthday");
                                String gender = object.isNull("gender") ? "" : object.getString("gender");
                                String id = object.getString("id");
                                String firstName = object.getString("first_name");
                                String lastName = object.getString("last_name");
                                String photo = object.getJSONObject("picture").getJSONObject("data").getString("url");
                                if (emailIsNotNullOrEmpty) {
                                    getFacebookAuthentication(id, email, lastName, firstName, birthday, gender, photo);
                                } else {
                                    //Deconnexion à Facebook
                                    LoginManager.getInstance().logOut();

                                    //Affichage de l'alerte
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    builder.setTitle("Connexion avec votre compte Facebook impossible.");
                                    builder.setMessage("Nous ne parvenons pas à récupérer votre adresse email. Veuillez vous créer un compte via le formulaire Imagina.");
                                    builder.setCancelable(true);
                                    builder.setPositiveButton("Ok", (dialog, which) -> {
                                        dialog.cancel();
                                    });

                                    builder.create().show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });

                Bundle parameters = new Bundle();
                // Asks for exactly the fields read above; picture.type(large) returns a larger
                // picture whose URL is nested at picture.data.url.
                parameters.putString("fields", "id,first_name,last_name,email,gender,birthday,picture.type(large)");
                request.setParameters(parameters);
                // Runs off the caller's thread; the lambda above runs once the Graph response
                // arrives.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                System.out.println("Facebook on cancel ");
            }

            @Override
            public void onError(FacebookException exception) {
                System.out.println("Facebook exception: " + exception.getMessage());
            }
        });

        // Any edit to either field hides the current error and re-evaluates the validate button,
        // so a stale server error never stays visible next to changed input.
        etEmail.addTextChangedListener(
            new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    tvError.setVisibility(View.GONE);
                    enableOrNotLoginButton();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            }
        );

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvError.setVisibility(View.GONE);
                enableOrNotLoginButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Enables or disables the button and tints its background: SRC mode replaces the drawable's
     * colours with medium blue when enabled and dark blue when disabled.
     */
    private void enableOrNotLoginButton() {
        if (shouldEnableLoginButton()) {
            btValidate.setEnabled(true);
            btValidate.getBackground().setColorFilter(getResources().getColor(R.color.colorBlueMedium), PorterDuff.Mode.SRC);
        } else {
            btValidate.setEnabled(false);
            btValidate.getBackground().setColorFilter(null);
            btValidate.getBackground().setColorFilter(getResources().getColor(R.color.colorBlueDark), PorterDuff.Mode.SRC);
        }
    }

    private boolean shouldEnableLoginButton() {
        // Both fields only need one character each; whitespace counts, and no email format is
        // checked here.
        return etPassword.getText().length() > 0 && etEmail.getText().length() > 0;
    }

    private void modifyBackgroundColor(View v, int color) {
        modifyBackgroundColor(v, color, getResources().getDimension(R.dimen.default_edit_text_radius), getResources().getDimension(R.dimen.button_auth_stroke_size));
    }

    private void modifyBackgroundColor(View v, int color, float radius, float stroke) {
        // The background is mutated and then copied from its constant state, so recolouring one
        // view does not change other views that share the same drawable resource. The cast
        // requires the view's background to be a GradientDrawable.
        GradientDrawable background = (GradientDrawable) v.getBackground().mutate().getConstantState().newDrawable();
        background.setColor(color);
        // dp values are converted with the display density and truncated to int; for example,
        // radius 30 at density 2.0 gives 60 px and stroke 1 gives 2 px.
        background.setCornerRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            radius, getResources().getDisplayMetrics()));
        background.setStroke(
            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, stroke,
                getResources().getDisplayMetrics()), color);
        v.setBackground(background);
    }

    /**
     * Sends the typed login and an encrypted password to the web service. On success it saves the
     * profile and navigates; on failure it shows a field error or the old-account dialog, and in
     * either failing case resets the validate animation.
     */
    private void getAuthentication() {
        String login = etEmail.getText().toString();
        String password = etPassword.getText().toString();

        String encryptKey = "12345678901234567890123456789012";
        RNCryptorNative cryptor = new RNCryptorNative();
        // The password is encrypted with RNCryptor and the result is hex-encoded by Tools.toHex,
        // so the plain password is never passed to the web service.
        byte[] data = cryptor.encrypt(password, encryptKey);
        password = Tools.toHex(new String(data));

        SynchronizationWebServices.getAuthentification(getContext(), login, password, new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Stops when there is no body or the fragment is no longer attached, because
                    // the steps below need getActivity for preferences and navigation.
                    if (response.body() == null || getActivity() == null) {
                        btValidate.resetAnimation();
                        return;
                    }
                    // A ResponseBody can be read only once, so its text is taken here a single
                    // time and parsed.
                    JSONObject jsonObject = new JSONObject(response.body().string());

                    // Only a success value of exactly 1 counts; any other value goes to the error
                    // branch.
                    if (jsonObject.getInt("success") == 1) {
                        if (!jsonObject.isNull("result")) {
                            JSONObject result = jsonObject.getJSONObject("result");
                            SharedPreferences sp = getActivity().
                                getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            // The id is stored as a string, then parsed to int for
                            // SynchronizationWebServices so later requests carry the signed-in
                            // user.
                            editor.putString("userId", result.getString("id"));
                            editor.putString("copyPhoto", result.getString("copy_photo"));
                            editor.putString("userAvatar", result.getString("user_avatar"));
                            editor.putString("userTitle", result.getString("display_name"));
                            // Marks the session as a real, non-anonymous login for any code that
                            // reads these preferences.
                            editor.putBoolean("isAnonymous", false);
                            editor.putBoolean("isConnected", true);
                            editor.apply();

                            SynchronizationWebServices.setUserId(Integer.parseInt(result.getString("id")));

                            tvError.setVisibility(View.INVISIBLE);
                            // With a listener set, the host decides what happens next. Otherwise
                            // MainActivity shows the profile, and any other activity goes to
                            // either the notification permission screen or MainActivity.
                            if (onAuthenticationListener != null) {
                                onAuthenticationListener.onAuthenticationSuccess(result.getInt("id"));
                            } else {
                                if (Util.isMainActivity(getActivity())) {
                                    Util.pushProfileFragment(((MainActivity) getActivity()), new ProfileFragment(result.getInt("id")));
                                } else {
                                    if(NotificationPermissionFragment.shouldLaunchNotificationPermissionFragment()) {
                                        // Closes the keyboard before the permission screen is laid
                                        // over the launching frame.
                                        Tools.closeKeyboard(getView());

                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        fragmentManager.beginTransaction()
                                                .add(R.id.launching_frame, NotificationPermissionFragment.create())
                                                .commitAllowingStateLoss();
                                    } else {
                                        Intent intent = new Intent(getActivity(), MainActivity.class);
                                        getActivity().startActivity(intent);
                                        // Finishing the current activity keeps the back button
                                        // from returning to the login screen.
                                        getActivity().finish();
                                    }
                                }
                            }
                        } else {
                            // A success reply with a null result only resets the button; no error
                            // text is shown.
                            btValidate.resetAnimation();
                        }
                    } else {
                        // email_false and password_false show inline errors, old_account opens an
                        // update dialog, and any other error string shows nothing; every case then
                        // resets the button.
                        String error = jsonObject.getString("error");
                        if (error.equals("email_false")) {
                            tvError.setText(R.string.no_email_linked);
                            tvError.setVisibility(View.VISIBLE);
                        } else if (error.equals("password_false")) {
                            tvError.setText(R.string.wrong_password);
                            tvError.setVisibility(View.VISIBLE);
                        } else if (error.equals("old_account")) {
                            new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.updating_password)
                                .setMessage(R.string.update_password_with_security_improve)
                                .setCancelable(true)
                                .setPositiveButton(R.string.update_password, (dialog, which) -> {
                                    // Uses the same routing as the forgotten-password link, so an
                                    // old account goes through the password reset flow.
                                    if (Util.isMainActivity(getActivity())) {
                                        ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();

                                        Bundle bundle = new Bundle();
                                        bundle.putInt(COLOR_KEY, color);
                                        bundle.putInt(TEXT_COLOR_KEY, textColor);
                                        bundle.putBoolean(ENABLE_BACKGROUND_KEY, enableBackground);
                                        forgotPasswordFragment.setArguments(bundle);

                                        Util.pushFragment(getActivity(), forgotPasswordFragment, "ANONYMOUS_AUTHENTICATION", false);
                                    } else {
                                        int containerID = Util.getContainerId(getActivity());
                                        getActivity().getSupportFragmentManager().beginTransaction().add(containerID, new ForgotPasswordFragment()).addToBackStack(null).commit();
                                    }
                                }).show();

                        }
                        // Runs after every error branch, including unknown error strings.
                        btValidate.resetAnimation();
                    }


                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    btValidate.resetAnimation();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only resets the animation; no message is shown.
                btValidate.resetAnimation();
            }
        });
    }

    /**
     * A network that is still connecting counts as online, and no active network counts as
     * offline.
     */
    private boolean checkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Sends the Facebook profile to the server, which returns the app account. Results are saved
     * and routed as in the email flow, and the progress dialog opened in the Facebook callback is
     * dismissed here on most outcomes.
     */
    private void getFacebookAuthentication(String idFacebook, String email, String lastname, String name, String dateBirth,
                                           String gender, String avatar) {
        SynchronizationWebServices.getFacebookAuthentification(getContext(), idFacebook, email, lastname, name, dateBirth,
            gender, avatar, new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // With no body the method returns at once after logging, and the progress
                        // dialog stays open.
                        if (response.body() == null) {
                            Log.e("FacebookDebug", "onResponse is null");
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        Log.e("FacebookDebug", "onResponse -> " + jsonObject);
                        if (jsonObject.getInt("success") == 1) {
                            if (!jsonObject.isNull("result")) {
                                // When the fragment has been detached, nothing is saved and no
                                // navigation happens.
                                if (getActivity() != null) {
                                    JSONObject result = jsonObject.getJSONObject("result");
                                    SharedPreferences sp = getActivity().
                                        getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();

                                    editor.putString("userId", result.getString("id"));
                                    editor.putString("copyPhoto", result.getString("copy_photo"));
                                    editor.putString("userAvatar", result.getString("user_avatar"));
                                    editor.putString("userTitle", result.getString("display_name"));
                                    editor.putBoolean("isConnected", true);
                                    editor.putBoolean("isAnonymous", false);
                                    editor.apply();

                                    tvError.setVisibility(View.INVISIBLE);

                                    if (onAuthenticationListener != null) {
                                        // Dismissed before the host is notified, so no dialog is
                                        // left open over whatever the host shows next.
                                        progressDialog.dismiss();
                                        onAuthenticationListener.onAuthenticationSuccess(result.getInt("id"));
                                    } else {
                                        if (Util.isMainActivity(getActivity())) {
                                            Util.pushProfileFragment(((MainActivity) getActivity()), new ProfileFragment(Integer.parseInt(result.getString("id"))));
                                            progressDialog.dismiss();
                                        } else {
                                            Intent intent = new Intent(getActivity(), MainActivity.class);
                                            getActivity().startActivity(intent);
                                            getActivity().finish();
                                        }
                                    }
                                }
                            }
                        } else {
                            // A non-success reply only closes the progress dialog; no message is
                            // shown.
                            progressDialog.dismiss();
                        }


                    } catch (JSONException |IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On network failure the Facebook session is also ended, and the alert is
                    // shown only while a context is still available.
                    progressDialog.dismiss();
                    LoginManager.getInstance().logOut();
                    if (getContext() != null) {
                        new AlertDialog.Builder(getContext())
                                .setTitle(R.string.login_facebook_impossible)
                                .setCancelable(true)
                                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel())
                                .show();
                    }
                }
            });
    }

    /**
     * Both the LinkedIn helper and the Facebook callbackManager receive every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LinkedinUtilsKt.onActivityResult(this, requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResultReceived(int status, int userId) {
        // Status 0 takes the success route with the given user id, 4 shows the LinkedIn progress
        // dialog, 5 hides it, and any other value hides it and shows the error dialog.
        switch (status) {
            case 0:
                // Uses the same routing as the email and Facebook successes, but stores no
                // preferences itself.
                if (onAuthenticationListener != null) {
                    linkedInDialogHelper.dismissProgressDialog(getContext());
                    onAuthenticationListener.onAuthenticationSuccess(userId);
                } else {
                    if (Util.isMainActivity(getActivity())) {
                        linkedInDialogHelper.dismissProgressDialog(getContext());
                        Util.pushProfileFragment(((MainActivity) getActivity()), new ProfileFragment(userId));
                    } else {
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                }
                break;
            case 4:
                linkedInDialogHelper.showProgressDialog(getContext());
                break;
            case 5:
                linkedInDialogHelper.dismissProgressDialog(getContext());
                break;
            default:
                linkedInDialogHelper.dismissProgressDialog(getContext());
                linkedInDialogHelper.showErrorDialog(getContext());
                break;
        }
    }

    /**
     * The listener is read only when a flow completes or a registration screen is opened, so it
     * can be set at any point before then.
     */
    public void setOnAuthenticationListener(OnAuthenticationListener onAuthenticationListener) {
        this.onAuthenticationListener = onAuthenticationListener;
    }
}
