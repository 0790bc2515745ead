/*
 * Collects a feedback title and body, requires both to be non-empty, and posts them with the
 * stored user id, closing the screen when the server returns success 1. The current activity is
 * held in a static field from onCreateView to onDestroyView, so the static hideSoftKeyboard can
 * reach the input method service. setupUI walks the view tree and makes every non-text view hide
 * the keyboard when touched.
 */
package imagina.imaginaconnect.controllers.fragment.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.models.webservices.WebServices;
import imagina.imaginaconnect.ui.common.view_extension.FragmentKt;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackFragment extends Fragment {

    private EditText etTitle, etContent;
    private TextView btFeedbackSend;
    /**
     * Static so hideSoftKeyboard can be static. It is set in onCreateView and cleared in
     * onDestroyView, and hideSoftKeyboard does nothing while it is null.
     */
    private static Activity activity;
    private String title;
    private String content;

    public static void hideSoftKeyboard(){
        if(activity != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            // The decor view's token closes the keyboard whichever field holds focus. Flag 0 asks
            // for no special hiding behaviour.
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feedback,container,false);

        // Must be set before setupUI attaches touch handlers that call hideSoftKeyboard.
        activity = getActivity();

        initializeViews(v);

        onClickListener();

        setupUI(v);

        return v;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity = null;
    }

    private void initializeViews(View v) {
        etTitle = v.findViewById(R.id.edit_feedback_title);
        etContent = v.findViewById(R.id.edit_feedback);
        btFeedbackSend = v.findViewById(R.id.button_feedback);

        etTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        etContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

    }

    private void onClickListener() {
        btFeedbackSend.setOnClickListener(view -> {
            // The title is checked first. If it is empty, only the title shows an error and the
            // content is not checked. Valid text is copied into fields that sendFeedback reads.
            if(!TextUtils.isEmpty(etTitle.getText().toString())) {

                title = etTitle.getText().toString();

                if(!TextUtils.isEmpty(etContent.getText().toString())) {

                    content = etContent.getText().toString();

                    sendFeedback();

                } else etContent.setError(getResources().getText(R.string.field_not_empty));

            } else {
                etTitle.setError(getResources().getText(R.string.field_not_empty));
            }
        });

    }

    public void sendFeedback() {

        // The user id comes from the "Preferences" file under "userId", falling back to an empty
        // string when it was never stored.
        SynchronizationWebServices.getRetrofit().create(WebServices.class).sendFeedback(
                getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("userId",""),
                title, content).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // Retrofit gives a null body for non-2xx responses, so these end here without
                    // feedback and the screen stays open.
                    if (response.body() == null) return;

                    JSONObject jsonResponse = new JSONObject(response.body().string());

                    Log.i("JSON", "" + jsonResponse);

                    // Only success 1 closes the screen. Other values leave the text in place to
                    // edit and resend.
                    if (jsonResponse.getInt("success") == 1) FragmentKt.removeFragment(FeedbackFragment.this);

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed send is not re-sent; the screen stays open so it can be sent again.
                Log.e("JSON", "sendFeedback failed", t);
            }
        });
    }

    /**
     * Recurses depth-first through every child. The listener returns false, so touches still reach
     * each view's own handling. EditTexts are skipped, so tapping a field does not close its
     * keyboard.
     */
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                hideSoftKeyboard();
                return false;
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View tempView = ((ViewGroup) view).getChildAt(i);
                setupUI(tempView);
            }
        }
    }
}
