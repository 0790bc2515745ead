/*
 * Runs the first sign-up screen: the user types an email that a web service checks before the name
 * step opens, or signs up with Facebook or LinkedIn instead. onCreate reads the colours, the
 * background flag and an optional deep-link email from the fragment arguments. onCreateView then
 * finds the views, styles them and wires the listeners in a fixed order. Navigation depends on the
 * host activity: inside MainActivity it goes through Util helpers or MainActivity itself, and
 * elsewhere it adds fragments to R.id.launching_frame with manual transactions. A successful
 * social sign-in goes to onAuthenticationListener when one is set, otherwise to the profile screen
 * or to a fresh MainActivity.
 */
package imagina.imaginaconnect.controllers.fragment.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Annotation;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.vansuita.gaussianblur.GaussianBlur;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.fragment.NewLaunchingFragment;
import imagina.imaginaconnect.controllers.fragment.WebViewFragment;
import imagina.imaginaconnect.controllers.fragment.account.Util;
import imagina.imaginaconnect.controllers.fragment.profile.ProfileFragment;
import imagina.imaginaconnect.manager.deeplink.DeepLinkUserInformation;
import imagina.imaginaconnect.manager.login.LinkedinLoginManager;
import imagina.imaginaconnect.manager.login.impl.LinkedinLoginManagerImpl;
import imagina.imaginaconnect.models.entities.InscriptionInformations;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.models.webservices.WebServices;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;
import imagina.imaginaconnect.services.NotificationHelper;
import imagina.imaginaconnect.ui.common.view_extension.FragmentKt;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing CustomToolbarListener lets MainActivity hide its action bar while this screen
 * shows. Implementing LinkedInResultReceiver lets the LinkedIn login manager, attached in
 * onAttach, report progress and outcome to onResultReceived.
 */
public class InscriptionFirstStepFragment extends Fragment implements MainActivity.CustomToolbarListener, LinkedInResultReceiver {
    private LoginButton btFacebook;
    private LinearLayout btFacebookContainer;
    private LinearLayout btLinkedin;
    private ImaginaCircularButton btContinue;
    private Button btBack;
    private EditText etMail;
    private TextView tvAlreadyHaveAccount;
    private TextView tvConditions;
    private CallbackManager callbackManager;
    private AppCompatImageView backgroundImage;
    private TextView tvTitle;
    /**
     * Starts as true and is overwritten only when the arguments carry ENABLE_BACKGROUND_KEY. When
     * false, modifyMainContainerBackgroundColor removes the blurred image and draws a plain
     * colour.
     */
    private boolean enableBackground = true;
    private View bottomBorder;
    private View leftOrBorder;
    private View rightOrBorder;
    private TextView tvOr;
    /**
     * Set only from the arguments and may stay null. When it holds data, onCreateView prefills the
     * email and triggers the continue flow. It is also passed on to InscriptionNameFragment.
     */
    private DeepLinkUserInformation deepLinkUserInformation;

    /**
     * May be null; it is set only through setOnAuthenticationListener. Successful Facebook or
     * LinkedIn sign-ins call it, and it is handed on to the AuthenticationFragment and
     * InscriptionNameFragment pushed inside MainActivity.
     */
    private AuthenticationFragment.OnAuthenticationListener onAuthenticationListener;
    private final LinkedInDialogHelper linkedInDialogHelper = new LinkedInDialogHelper();
    /**
     * One manager per fragment instance. It is tied to this fragment between onAttach and onDetach
     * and is passed to the LinkedIn helpers when the LinkedIn button is tapped.
     */
    private final LinkedinLoginManager linkedinLoginManager = LinkedinLoginManager.Factory.INSTANCE.create();

    /**
     * Filled in onCreate: first the defaults darkTransparentBackground and white, then any values
     * from the arguments.
     */
    private int color;
    private int textColor;
    /**
     * The public keys are reused when this screen builds the arguments for AuthenticationFragment,
     * so the same colours and background flag carry over to the login screen.
     */
    public static final String COLOR_KEY = "color";
    public static final String TEXT_COLOR_KEY = "text_color";
    public static final String ENABLE_BACKGROUND_KEY = "enable_background";
    private static final String DEEP_LINK_USER_INFORMATION = "deep_link_user_information";

    /**
     * Stores every option, so onCreate finds all four keys and uses none of its defaults.
     */
    public static InscriptionFirstStepFragment create(DeepLinkUserInformation deepLinkUserInformation, int color, int textColor, boolean enableBackground) {
        InscriptionFirstStepFragment fragment = new InscriptionFirstStepFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(DEEP_LINK_USER_INFORMATION, deepLinkUserInformation);
        arguments.putInt(COLOR_KEY, color);
        arguments.putInt(TEXT_COLOR_KEY, textColor);
        arguments.putBoolean(ENABLE_BACKGROUND_KEY, enableBackground);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Stores only the deep-link data. The missing colour and background keys make onCreate keep
     * its defaults: a dark transparent background, white text and the blurred image.
     */
    public static InscriptionFirstStepFragment create(DeepLinkUserInformation deepLinkUserInformation) {
        InscriptionFirstStepFragment fragment = new InscriptionFirstStepFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(DEEP_LINK_USER_INFORMATION, deepLinkUserInformation);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Registers this fragment as the receiver of the manager's results for as long as it stays
        // attached; onDetach undoes the registration after super.onDetach.
        LinkedinLoginManagerImpl.Companion.attachLinkedinLoginManager(linkedinLoginManager, this);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LinkedinLoginManagerImpl.Companion.detachLinkedinLoginManager(linkedinLoginManager);
    }

    /**
     * The window token comes from the focused view, so the method returns without doing anything
     * when no view has focus or the input service is missing.
     */
    private static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() == null || inputMethodManager == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void enableCustomToolbar(MainActivity mainActivity) {
        if (mainActivity.getSupportActionBar() != null) {
            mainActivity.getSupportActionBar().hide();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The defaults are set before the arguments are read, and every key is checked with
        // containsKey. For example, create(info) leaves COLOR_KEY out, so color stays
        // darkTransparentBackground instead of getInt returning 0, which would be fully
        // transparent.
        color = getResources().getColor(R.color.darkTransparentBackground);
        textColor = Color.WHITE;
        final Bundle arguments = getArguments();
        if (arguments != null){
            if (arguments.containsKey(COLOR_KEY)){
                color = arguments.getInt(COLOR_KEY);
            }
            if (arguments.containsKey(TEXT_COLOR_KEY)){
                textColor = arguments.getInt(TEXT_COLOR_KEY);
            }
            if (arguments.containsKey(ENABLE_BACKGROUND_KEY)){
                enableBackground = arguments.getBoolean(ENABLE_BACKGROUND_KEY);
            }
            if (arguments.containsKey(DEEP_LINK_USER_INFORMATION)) {
                // From API 33 the typed getParcelable overload is used; older releases only have
                // the untyped one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    deepLinkUserInformation = arguments.getParcelable(DEEP_LINK_USER_INFORMATION, DeepLinkUserInformation.class);
                } else {
                    deepLinkUserInformation = arguments.getParcelable(DEEP_LINK_USER_INFORMATION);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inscription_first_step_new_design, container, false);

        // The order matters: initialize fills the fields the other steps use. customPage draws the
        // conditions text in white, and modifyMainContainerBackgroundColor then redraws it in
        // textColor.
        initialize(view);
        customPage();
        onClickListener();
        setupUI(view);

        modifyMainContainerBackgroundColor(color,textColor);

        // setText fires the TextWatcher, which enables the button for a valid address.
        // performClick then runs the same path as a tap, so a prefilled deep-link email goes
        // straight to the server check.
        if (deepLinkUserInformation != null && deepLinkUserInformation.isNotEmpty()) {
            etMail.setText(deepLinkUserInformation.getMail());
            btContinue.performClick();
        }

        return view;
    }

    public void initialize(View view) {
        btFacebook = view.findViewById(R.id.btFacebookLogin);
        btLinkedin = view.findViewById(R.id.btLinkedinLogin);
        // Replaces the Facebook button's default caption with the sign-up wording.
        btFacebook.setLoginText(getString(R.string.sign_up_with_facebook));
        btContinue = view.findViewById(R.id.btContinue);
        btBack = view.findViewById(R.id.btBack);
        etMail = view.findViewById(R.id.etEmailInscription);
        tvAlreadyHaveAccount = view.findViewById(R.id.tvAlreadyHaveAccount);
        tvConditions = view.findViewById(R.id.tvConditions);
        btFacebookContainer = view.findViewById(R.id.btFacebookContainer);
        backgroundImage = view.findViewById(R.id.ivBackgroundImage);
        tvTitle = view.findViewById(R.id.tvTitle);
        bottomBorder = view.findViewById(R.id.view_border_already_registered);
        leftOrBorder = view.findViewById(R.id.leftOrBorder);
        rightOrBorder = view.findViewById(R.id.rightOrBorder);
        tvOr = view.findViewById(R.id.tvOr);
    }

    /**
     * Prepares the views once per view creation. The continue button starts disabled until the
     * TextWatcher sees a valid address. callbackManager is created here, before onClickListener
     * registers the Facebook callback on it and before onActivityResult forwards results to it.
     */
    public void customPage() {
        //Disable the continue button
        btContinue.setEnabled(false);

        // Change the linkedin and facebook button color and shape
        float buttonAuthCorner = getResources().getDimension(R.dimen.button_auth_corner_radius);
        Tools.roundBackgroundCorner(btLinkedin, getResources().getColor(R.color.linkedin_color), buttonAuthCorner);
        Tools.roundBackgroundCorner(btFacebookContainer, getResources().getColor(R.color.com_facebook_button_background_color), buttonAuthCorner);

        // The blurred bitmap is drawn on every view creation and is cleared again by
        // modifyMainContainerBackgroundColor when enableBackground is false.
        backgroundImage.setImageBitmap(GaussianBlur.with(getContext()).render(R.drawable.imagina_home_background));

        // Change email EditText shape and background
        Tools.roundBackgroundCorner(etMail, Color.WHITE, getResources().getDimension(R.dimen.default_edit_text_radius));

        // Keep the soft keyboard hidden
        if(getActivity() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Facebook permissions
        btFacebook.setPermissions(Arrays.asList("public_profile", "email"));
        // Tying the login button to this fragment sends the Facebook login result to this
        // fragment's onActivityResult, which hands it to callbackManager.
        btFacebook.setFragment(this);
        callbackManager = CallbackManager.Factory.create();
        tvConditions.setClickable(true);

        setupConditionsText(Color.WHITE);
    }

    /**
     * getText keeps the annotation markup of the string resource as Annotation spans. Each span
     * with key "style" gets bold, a clickable WebLinkSpan and the given colour over the same
     * character range. The value "terms_of_use" selects the terms page, and any other value
     * selects the privacy page. The builder copies the text, so the positions read from text match
     * in builder.
     */
    private void setupConditionsText(int textColor) {
        SpannedString text = (SpannedString) getText(R.string.cgu_privacy_annotated);
        Annotation[] spans = text.getSpans(0, text.length(), Annotation.class);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        for (Annotation annotation : spans) {
            if (annotation.getKey().equals("style")) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), text.getSpanStart(annotation), text.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new WebLinkSpan(annotation.getValue().equals("terms_of_use")), text.getSpanStart(annotation), text.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(textColor), text.getSpanStart(annotation), text.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        tvConditions.setText(builder);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod. The
        // transparent highlight hides the selection tint that would otherwise flash over a tapped
        // link.
        tvConditions.setMovementMethod(LinkMovementMethod.getInstance());
        tvConditions.setHighlightColor(Color.TRANSPARENT);
    }

    private boolean isMainActivity() {
        return getActivity() instanceof MainActivity;
    }

    /**
     * Inside MainActivity the target is the container of the currently selected tab. In any other
     * host it is R.id.launching_frame.
     */
    private int getContainerId() {
        int containerId;
        if (isMainActivity()) {
            MainActivity mainActivity = (MainActivity) getActivity();
            containerId = Tools.getCurrentContainer(mainActivity, mainActivity.getTabLayout().getSelectedTabPosition());
        } else {
            containerId = R.id.launching_frame;
        }
        return containerId;
    }

    public void onClickListener() {
        // Re-checks the address on every edit. A valid address enables the button and tints it
        // medium blue; anything else disables it and tints it dark blue. PorterDuff SRC replaces
        // the background's colour entirely instead of blending with it.
        etMail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (Tools.isValidEmail(s)) {
                    btContinue.setEnabled(true);
                    btContinue.getBackground().setColorFilter(getResources().getColor(R.color.colorBlueMedium), PorterDuff.Mode.SRC);
                } else {
                    btContinue.setEnabled(false);
                    btContinue.getBackground().setColorFilter(null);
                    btContinue.getBackground().setColorFilter(getResources().getColor(R.color.colorBlueDark), PorterDuff.Mode.SRC);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Inside MainActivity the fragment is removed through the FragmentKt helper. Elsewhere it
        // is removed with a plain transaction that adds no back-stack entry.
        btBack.setOnClickListener(view -> {
            if (Util.isMainActivity(getActivity())) {
                FragmentKt.removeFragment(this);
            } else if (getActivity() != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            }
        });

        btLinkedin.setOnClickListener(view -> {
            // Starts the LinkedIn flow. Its outcome comes back through onActivityResult and then
            // onResultReceived.
            LinkedinUtilsKt.connectWithLinkedin(this, linkedinLoginManager);
        });

        tvAlreadyHaveAccount.setOnClickListener(view -> {
            // The container is read before branching. Inside MainActivity, an
            // AuthenticationFragment carrying the same listener, colours and background flag is
            // pushed. Elsewhere, one popBackStack is queued per existing entry; pops run
            // asynchronously, so the count stays stable during the loop. With three entries, three
            // pops are queued. NewLaunchingFragment and AuthenticationFragment are then added in
            // one transaction that is recorded as a single back-stack entry.
            final int currentContainerId = getContainerId();
            if (isMainActivity()) {
                AuthenticationFragment authenticationFragment = new AuthenticationFragment();
                authenticationFragment.setOnAuthenticationListener(onAuthenticationListener);
                final Bundle bundle = new Bundle();
                bundle.putInt(COLOR_KEY, color);
                bundle.putInt(TEXT_COLOR_KEY, textColor);
                bundle.putBoolean(ENABLE_BACKGROUND_KEY, enableBackground);
                authenticationFragment.setArguments(bundle);
                Util.pushFragment(getActivity(), authenticationFragment);
            } else if (getActivity() != null) {
                for(int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); ++i) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(currentContainerId, new NewLaunchingFragment());
                fragmentTransaction.add(currentContainerId, new AuthenticationFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        //continue to the inscription name fragment.
        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkError first strips whitespace and validates, and only a passing address
                // starts the button animation and the server request. The server's success value
                // selects the path: 1 opens the name step, and any other value marks the field
                // with email_already_linked. After a parsed reply, a JSON or IO error, or a
                // network failure, the button animation is stopped and reverted so it can be
                // tapped again.
                if (checkError()) {
                    btContinue.startAnimation();
                    //Call web service to verify the email
                    WebServices webServices = SynchronizationWebServices.getRetrofit().create(WebServices.class);
                    Call call = webServices.getEmailVerification(etMail.getText().toString());
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                if (response.body() != null) {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    int success = jsonObject.getInt("success");

                                    //If the email is not used
                                    if (success == 1) {
                                        InscriptionInformations inscriptionInformations = new InscriptionInformations(etMail.getText().toString());

                                        // Inside MainActivity the name step gets the
                                        // authentication listener and a callback that forces white
                                        // and black colours once its view exists, and it is pushed
                                        // without a tag. Elsewhere it is added only while the
                                        // fragment state is not saved, because committing after
                                        // onSaveInstanceState throws IllegalStateException.
                                        if (Util.isMainActivity(getActivity())) {
                                            final InscriptionNameFragment inscriptionNameFragment =
                                                    InscriptionNameFragment.create(inscriptionInformations, deepLinkUserInformation);
                                            inscriptionNameFragment.setOnAuthenticationListener(onAuthenticationListener);
                                            inscriptionNameFragment.setOnViewInitializeListener(() -> {
                                                inscriptionNameFragment.modifyColor(Color.WHITE, Color.BLACK);
                                            });
                                            Util.pushFragmentWithoutTag(getActivity(), inscriptionNameFragment);
                                        } else if (getActivity() != null && !isStateSaved()) {
                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                    .add(getContainerId(), InscriptionNameFragment.create(inscriptionInformations, deepLinkUserInformation))
                                                    .addToBackStack(null)
                                                    .commit();
                                        }
                                    } else {
                                        etMail.setError(getString(R.string.email_already_linked));
                                    }
                                    btContinue.stopAnimation();
                                    btContinue.revertAnimation();
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                btContinue.stopAnimation();
                                btContinue.revertAnimation();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            btContinue.stopAnimation();
                            btContinue.revertAnimation();
                        }
                    });
                }
            }
        });

        // Makes the whole styled container act as the Facebook LoginButton by forwarding the tap
        // to it.
        btFacebookContainer.setOnClickListener(view -> btFacebook.performClick());

        //login with facebook
        btFacebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // After Facebook login, a Graph "me" request fetches the profile fields listed
                // below. A null object logs the user out and shows the email error dialog.
                // birthday and gender are optional and default to "". id, first_name, last_name
                // and picture.data.url are read with getString or getJSONObject, so a missing one
                // throws JSONException, which is only printed.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        (object, response) -> {
                            try   {
                                //no user data returned by Facebook
                                if(object==null) {
                                    LoginManager.getInstance().logOut();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    builder.setTitle(R.string.login_facebook_impossible);
                                    builder.setMessage(R.string.unable_retrieve_email);
                                    builder.setCancelable(true);
                                    builder.setPositiveButton(R.string.ok,(dialog, which) -> dialog.cancel());
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                } else {
                                    boolean isEmailExist = false;
                                    // isEmailExist is true only for a present, non-empty email.
                                    // For example, "email": null leaves email at "", so the user
                                    // is logged out and shown the dialog instead of being sent to
                                    // the server.
                                    String email = "";
                                    //get the UserInfo from Facebook
                                    if(!object.isNull("email")) {
                                        email = object.getString("email");
                                        if (!email.equals(""))
                                            isEmailExist = true;
                                    }
                                    String birthday="";
                                    if(!object.isNull("birthday"))
                                        birthday = object.getString("birthday");
                                    String gender="";
                                    if(!object.isNull("gender"))
                                        gender = object.getString("gender");

                                    String idFacebook= object.getString("id");
                                    String firstName= object.getString("first_name");
                                    String lastName= object.getString("last_name");
                                    JSONObject profile= object.getJSONObject("picture");
                                    JSONObject data= profile.getJSONObject("data");
                                    String userAvatar=data.getString("url");
                                    if(isEmailExist){
                                        //Pass all this informations and connect the user
                                        getFacebookAuthentification(idFacebook,email,lastName,firstName,birthday,gender,userAvatar);
                                    } else {
                                        //Without an email, log the user out and show an alert dialog
                                        LoginManager.getInstance().logOut();
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                        builder.setTitle(R.string.login_facebook_impossible);
                                        builder.setMessage(R.string.unable_retrieve_email);
                                        builder.setCancelable(true);
                                        builder.setPositiveButton(R.string.ok,(dialog, which) -> dialog.cancel());
                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                Bundle parameters = new Bundle();
                // The field list must cover everything the callback reads; picture.type(large) is
                // what yields the nested picture.data.url value.
                parameters.putString("fields", "id,first_name,last_name,email,gender,birthday,picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();
            }

            //if the login has been canceled
            @Override
            public void onCancel() {

            }

            //if there is an error with the login
            @Override
            public void onError(FacebookException error) {
            }
        });
    }

    /**
     * Walks the whole view tree recursively. Every view except an EditText gets a touch listener
     * that hides the keyboard. The listener returns false, so the touch still reaches the view's
     * own handling.
     */
    private void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                hideSoftKeyboard(getActivity());
                return false;
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    private Boolean checkError() {
        boolean proceed = true;

        // remove whitespace from the email EditText
        etMail.setText(etMail.getText().toString().replaceAll("\\s+",""));
        // Matches only when nothing is left after the whitespace was removed.
        if (etMail.getText().toString().matches("")) {
            etMail.setError(getResources().getText(R.string.field_not_empty));
            proceed = false;
        } else if (!Tools.isValidEmail(etMail.getText())) {
            etMail.setError(getResources().getText(R.string.email_invalid));
            proceed = false;
        } else
            etMail.setError(null);
        return proceed;
    }

    /**
     * Sends the Facebook profile, this device's notification token and the platform name to the
     * server. The session is stored and navigation starts only when success is 1, result is
     * present and the fragment still has an activity; in every other case the response is ignored.
     */
    private void getFacebookAuthentification(String idFacebook, String mail,String lastName,String firstName,String birthday,String gender,String photo) {

        WebServices webServices = SynchronizationWebServices.getRetrofit().create(WebServices.class);
        Call call = webServices.getFacebookAuthentification(idFacebook, mail, lastName, firstName, birthday, gender, photo, NotificationHelper.getDeviceToken(getContext()), "android");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        int success = jsonObject.getInt("success");

                        //If there is no error
                        if (success == 1) {
                            if (!jsonObject.isNull("result")) {
                                if (getActivity() != null) {
                                    JSONObject facebookInfos = jsonObject.getJSONObject("result");

                                    // Records the signed-in user and marks the session connected
                                    // and not anonymous. apply writes to disk in the background,
                                    // so the values are already visible in memory to code that
                                    // runs next.
                                    SharedPreferences preferences = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("userId", facebookInfos.getString("id"));
                                    editor.putString("copyPhoto", facebookInfos.getString("copy_photo"));
                                    editor.putString("userAvatar", facebookInfos.getString("user_avatar"));
                                    editor.putString("userTitle", facebookInfos.getString("display_name"));
                                    editor.putBoolean("isConnected", true);
                                    editor.putBoolean("isAnonymous", false);
                                    editor.apply();

                                    if (onAuthenticationListener != null) {
                                        // The id is read as an int for the listener and parsed
                                        // from its string form for ProfileFragment. Without a
                                        // listener or MainActivity host, the activity restarts as
                                        // MainActivity and finishes itself.
                                        onAuthenticationListener.onAuthenticationSuccess(facebookInfos.getInt("id"));
                                    } else if (Util.isMainActivity(getActivity())) {
                                        Util.pushProfileFragment((MainActivity) getActivity(), new ProfileFragment(Integer.parseInt(facebookInfos.getString("id"))));
                                    } else {
                                        Intent intent = new Intent(getActivity(), MainActivity.class);
                                        getActivity().startActivity(intent);
                                        getActivity().finish();
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure logs out of Facebook so the next tap starts a fresh login. The
                // dialog is shown only while the fragment still has a context.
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
     * Every activity result goes first to the LinkedIn handler and then to the Facebook
     * callbackManager, which was created in customPage when the view was built.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LinkedinUtilsKt.onActivityResult(this, requestCode, resultCode, data);
        //allow to login using Facebook button
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResultReceived(int resultCode, int userId) {
        switch (resultCode) {
            case 0:
                if (onAuthenticationListener != null) {
                    linkedInDialogHelper.dismissProgressDialog(getContext());
                    onAuthenticationListener.onAuthenticationSuccess(userId);
                } else if (Util.isMainActivity(getActivity())) {
                    linkedInDialogHelper.dismissProgressDialog(getContext());
                    Util.pushProfileFragment((MainActivity) getActivity(), new ProfileFragment(userId));
                } else {
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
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
        }
    }

    /**
     * A non-static inner class, so a tap can reach the fragment's getActivity and getContainerId.
     * The flag chooses between the terms page and the privacy page. The page opens in a
     * WebViewFragment pushed through MainActivity, or added with a back-stack entry in other
     * hosts.
     */
    private class WebLinkSpan extends ClickableSpan {
        private final boolean isTermsOfUse;

        WebLinkSpan(boolean isTermsOfUse) {
            this.isTermsOfUse = isTermsOfUse;
        }

        @Override
        public void onClick(@NonNull View widget) {
            final WebViewFragment webViewFragment = new WebViewFragment(isTermsOfUse ? "https://sample-company.example/terms/" : "https://sample-company.example/privacy/");
            if (getActivity() != null) {
                if (isMainActivity()) {
                    ((MainActivity) getActivity()).pushFragment(webViewFragment);
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(getContainerId(), webViewFragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // Only the underline is turned off. The colour and bold weight come from the
            // ForegroundColorSpan and StyleSpan set over the same range in setupConditionsText.
            ds.setUnderlineText(false);
        }
    }

    /**
     * With the background disabled, the blurred bitmap and the view background are cleared, and
     * the email field is restyled with the given colours. In every case the colour becomes the
     * image view's background, which sits behind the blurred bitmap when one is shown. The titles,
     * the dividers and the conditions spans are recoloured with colorText, replacing the white set
     * by customPage.
     */
    private void modifyMainContainerBackgroundColor(int colorBackground, int colorText) {
        if (!enableBackground) {
            backgroundImage.setImageBitmap(null);
            backgroundImage.setBackground(null);
            if (getContext() != null) {
                Tools.roundBackgroundCorner(getContext(), etMail, colorBackground, colorText, getResources().getDimension(R.dimen.default_edit_text_radius), 1f);
            }
        }

        backgroundImage.setBackgroundColor(colorBackground);
        tvConditions.setTextColor(colorText);
        tvAlreadyHaveAccount.setTextColor(colorText);
        tvTitle.setTextColor(colorText);
        setupConditionsText(colorText);
        bottomBorder.setBackgroundColor(colorText);
        leftOrBorder.setBackgroundColor(colorText);
        rightOrBorder.setBackgroundColor(colorText);
        tvOr.setTextColor(colorText);
    }

    /**
     * Replaces any earlier listener; passing null makes sign-ins fall back to the profile screen
     * or a MainActivity restart. It needs to be set before a sign-in completes to take effect.
     */
    public void setOnAuthenticationListener(AuthenticationFragment.OnAuthenticationListener onAuthenticationListener) {
        this.onAuthenticationListener = onAuthenticationListener;
    }
}
