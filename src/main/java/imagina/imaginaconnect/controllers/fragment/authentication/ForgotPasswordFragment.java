/*
 * Shows a password-reset form: the user types an email address, and the validate button, enabled
 * only while the address passes Tools.isValidEmail, sends it to
 * SynchronizationWebServices.sendAccountLostPassword. Colors and whether the blurred background
 * stays are read once from the arguments in onCreate, before onCreateView builds the views and
 * applies them through modifyColor. The server reply is parsed as JSON: a success flag of 1 swaps
 * the form for a confirmation message, and anything else shows a red error under the input. The
 * fragment hides the activity's action bar and relies on its own back button.
 */
package imagina.imaginaconnect.controllers.fragment.authentication;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.vansuita.gaussianblur.GaussianBlur;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment allowing user to ask for a forgot password email
 */
public class ForgotPasswordFragment extends Fragment implements MainActivity.CustomToolbarListener {

    /**
     * Argument keys read in onCreate; a caller puts these into the fragment's arguments bundle to
     * override the defaults, and any key left out keeps its default.
     */
    static final String COLOR_KEY = "color";
    static final String TEXT_COLOR_KEY = "text_color";
    static final String ENABLE_BACKGROUND_KEY = "enable_background";

    /*
       Views
     */
    private EditText mailInput;
    private AppCompatImageView backgroundImage;
    private TextView tvTitle;
    private TextView tvResult;
    private ImaginaCircularButton btValidate;
    private ImageView backButton;

    /**
     * Set to the darkTransparentBackground resource and white in onCreate, before onCreateView
     * runs and reads them through modifyColor.
     */
    private int color;
    private int textColor;
    /**
     * Stays true unless the arguments carry ENABLE_BACKGROUND_KEY; false makes modifyColor drop
     * the blurred image.
     */
    private boolean enableBackground = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        color = getResources().getColor(R.color.darkTransparentBackground);
        textColor = Color.WHITE;

        // Null when the fragment was created without arguments, in which case all three defaults
        // stay.
        Bundle extras = getArguments();
        if (extras != null) {
            if (extras.containsKey(COLOR_KEY)) {
                color = extras.getInt(COLOR_KEY);
            }
            if (extras.containsKey(TEXT_COLOR_KEY)) {
                textColor = extras.getInt(TEXT_COLOR_KEY);
            }

            if (extras.containsKey(ENABLE_BACKGROUND_KEY)) {
                enableBackground = extras.getBoolean(ENABLE_BACKGROUND_KEY);
            }
        }
    }

    // Create the View
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        // Listeners are attached after initializeViews because they use the fields it assigns.
        initializeViews(view);
        initializeListeners();

        return view;
    }

    // Initialize view elements
    private void initializeViews(final View view) {

        // Views assignation
        mailInput = view.findViewById(R.id.fragment_forgot_password_input_mail);
        btValidate = view.findViewById(R.id.fragment_forgot_password_button_validate);
        tvResult = view.findViewById(R.id.fragment_forgot_password_result_text);
        tvTitle = view.findViewById(R.id.fragment_forgot_password_title);
        backButton = view.findViewById(R.id.fragment_forgot_password_back_button);

        // Background blur background
        backgroundImage = view.findViewById(R.id.fragment_forgot_password_background_image);
        // Blurs the home background drawable into a bitmap each time the view is created;
        // modifyColor may clear it right after.
        Bitmap bitmap = GaussianBlur.with(getContext()).render(R.drawable.imagina_home_background);
        backgroundImage.setImageBitmap(bitmap);

        // Apply the background and text colors
        modifyColor(color, textColor);
    }

    private void initializeListeners() {
        // Back button: Pop fragment
        backButton.setOnClickListener(v -> {
            if (getActivity() != null) {
                // The keyboard is closed first, while the clicked view is still attached, then the
                // activity's back handling leaves this screen.
                Tools.closeKeyboard(getActivity(), v);
                getActivity().onBackPressed();
            }
        });

        // Mail edit text
        mailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Enable validation only for a valid email address
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checked on every keystroke, so the button turns off as soon as the text stops
                // being a valid address; any earlier result message is hidden because it refers to
                // the old text.
                btValidate.setEnabled(Tools.isValidEmail(s));
                tvResult.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Validate button: Forgot password request

        btValidate.setOnClickListener(v -> resetPassword());
    }

    /**
     * Forgot password request
     */
    private void resetPassword() {
        // Starts the button's progress animation; both callbacks below revert it, whatever the
        // outcome.
        btValidate.startAnimation();

        SynchronizationWebServices.sendAccountLostPassword(mailInput.getText().toString(), new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    // A null body makes string() throw, and a reply without an integer success
                    // field makes getInt throw; both land in the catch and show the try-later
                    // message. Only success == 1 counts as sent, and any other value is shown as
                    // an unknown account.
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.getInt("success") == 1)
                        setSuccess();
                    else
                        setError(R.string.account_not_exist);
                } catch (Exception e) {
                    e.printStackTrace();
                    setError(R.string.error_try_later);
                }
                btValidate.revertAnimation();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network or transport failure gets the same generic message as a parse error,
                // with the form left in place so the user can retry.
                setError(R.string.error_try_later);
                btValidate.revertAnimation();
            }
        });
    }

    /**
     * Called if the mail address message is sent
     */
    private void setSuccess() {
        // The input and button are hidden so the request cannot be sent again from this screen;
        // only the white confirmation text remains.
        mailInput.setVisibility(View.GONE);
        btValidate.setVisibility(View.GONE);
        tvResult.setText(R.string.email_sent_reset_password);
        tvResult.setTextColor(Color.WHITE);
        tvResult.setVisibility(View.VISIBLE);
    }

    /**
     * Called if something goes wrong
     *
     * @param resId String resource id
     */
    private void setError(int resId) {
        // Unlike setSuccess, the input and button stay visible, so the user can edit the address
        // and retry; typing hides this text again.
        tvResult.setVisibility(View.VISIBLE);
        tvResult.setTextColor(Color.RED);
        tvResult.setText(resId);
    }

    /*
        Views customization
     */

    /**
     * Apply the colors to the views
     */
    private void modifyColor(int background, int text) {

        // Without a background, the blurred bitmap and any drawable background are removed. The
        // mail input then gets a rounded background in the given colors, using the
        // default_edit_text_radius dimension and a final argument of 1.
        if (!enableBackground) {
            backgroundImage.setImageBitmap(null);
            backgroundImage.setBackground(null);
            int radius = (int) getResources().getDimension(R.dimen.default_edit_text_radius);
            Tools.roundBackgroundCorner(getContext(), mailInput, background, text, radius, 1);
        }

        // Applied in both cases: over the blurred bitmap when it is kept, or as the only fill when
        // it was cleared.
        backgroundImage.setBackgroundColor(background);
        tvTitle.setTextColor(text);
    }

    @Override
    public void enableCustomToolbar(MainActivity activity) {
        // Hides the activity's action bar while this screen is shown; the layout's own back button
        // takes over its navigation.
        if (activity.getSupportActionBar() != null)
            activity.getSupportActionBar().hide();
    }
}
