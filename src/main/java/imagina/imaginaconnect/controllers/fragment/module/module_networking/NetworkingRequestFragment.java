/*
 * Shows a screen for asking a networking participant for a meeting, loads the request settings
 * from the server and sends the request. onCreateView finds the views, attaches the listeners and
 * then calls setupData, whose response decides whether the message form and the slot picker
 * appear. The slot picker is pushed as NetworkingChooseSlotFragment and reports the choice back
 * through onSessionSlotSelected. The send button's enabled state is recomputed by canSendRequest
 * after each text change and each slot choice. sendMeetingRequest posts the request, and
 * onResponseSuccess notifies the ActionCallback and pops the screen once the server reports the
 * demand as sent.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_networking;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingParticipant;
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingRequest;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.ExtensionsKt;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the toolbar listener so the action bar can be hidden for this screen, and the slot
 * listener so NetworkingChooseSlotFragment can hand the chosen slot back to this instance.
 */
public class NetworkingRequestFragment extends Fragment implements
        MainActivity.CustomToolbarListener,
        NetworkingChooseSlotFragment.OnSessionSlotSelectedListener {

    /**
     * Bundle key under which onSaveInstanceState stores the participant and onCreate reads it
     * back.
     */
    private static final String PARTICIPANT_KEY = "Participant";
    private TextView tvMessage, tvExplication, tvSelectedSlot;
    private EditText etMessage;
    private ImaginaCircularButton btValidate;
    private RelativeLayout loader;
    private ImageView btBack;
    /**
     * Must be non-null by the time onCreateView runs, because initializeView, setupData and the
     * send calls all read it. It comes from the two-argument constructor or from the saved bundle.
     */
    private NetworkingParticipant participant;
    /**
     * Stays null until setupData's response is parsed. The slot picker only becomes visible after
     * this is set, and canSendRequest and sendMeetingRequest test it for null.
     */
    private NetworkingRequest networkingRequest;
    /**
     * Set only by onSessionSlotSelected, and null until the user picks a slot.
     */
    private NetworkingRequest.MeetingRequestSlot selectedSlot;
    private TextView tvMeetingParticipantName;
    private TextView tvMeetingParticipantPosition;
    private TextView tvMeetingParticipantOrganization;
    private CircleSmartImageView ivMeetingParticipantProfile;
    /**
     * May be null. It is told of a cancel from the back button and of the new status once a
     * request is sent; it is not kept in the saved bundle.
     */
    private NetworkingHelper.ActionCallback actionCallback;

    /**
     * Used when the fragment is recreated. In that case participant is restored in onCreate, and
     * actionCallback stays null.
     */
    public NetworkingRequestFragment() {
        // Required empty public constructor
    }

    public NetworkingRequestFragment(NetworkingParticipant participant, NetworkingHelper.ActionCallback actionCallback) {
        this.participant = participant;
        this.actionCallback = actionCallback;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the participant is saved. networkingRequest and selectedSlot are rebuilt by a new
        // setupData call and a new slot choice.
        outState.putParcelable(PARTICIPANT_KEY, participant);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the participant before onCreateView needs it.
            participant = savedInstanceState.getParcelable(PARTICIPANT_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meeting_request, container, false);

        if (getActivity() != null) {
            // Pan mode moves the window so the focused message field stays visible above the
            // keyboard, instead of resizing the layout.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // Views must be found before the listeners are attached to them. setupData comes last
        // because its callback writes into these views.
        initializeView(view);
        initOnClickListener();

        setupData();

        return view;
    }

    private void initializeView(View view) {
        tvMessage = view.findViewById(R.id.tvMeetingRequestMessage);
        tvExplication = view.findViewById(R.id.tvMeetingRequestExplication);
        etMessage = view.findViewById(R.id.etMessage);
        tvSelectedSlot = view.findViewById(R.id.tvSelectedSlot);
        btValidate = view.findViewById(R.id.btSendMeetingRequest);
        loader = view.findViewById(R.id.loader);
        btBack = view.findViewById(R.id.btBack);
        tvMeetingParticipantName = view.findViewById(R.id.tvMeetingParticipantName);
        tvMeetingParticipantOrganization = view.findViewById(R.id.tvMeetingParticipantOrganization);
        tvMeetingParticipantPosition = view.findViewById(R.id.tvMeetingParticipantPosition);
        ivMeetingParticipantProfile = view.findViewById(R.id.ivMeetingParticipantProfile);

        // Participant details come straight from the passed object, so they show before any server
        // response arrives.
        tvMeetingParticipantName.setText(participant.getTitle());
        tvMeetingParticipantPosition.setText(participant.getPosition());
        tvMeetingParticipantOrganization.setText(participant.getOrganization());

        ivMeetingParticipantProfile.setImageUrl(participant.getImage());

        // Keeps the loader on top of the form until a setupData callback hides it.
        loader.bringToFront();

        // Converts dp to pixels for the current screen. At density 2.0 the radius is 20 px; at
        // density 1.5 the 1 dp border is 1.5, which the int cast truncates to 1 px.
        final float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        final int borderSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        // The slot field and the message field get the same white fill, rounded corners and gray
        // border.
        Tools.roundBackgroundCorner(tvSelectedSlot, Color.WHITE, radius, getResources().getColor(R.color.colorMediumGray), borderSize);
        Tools.roundBackgroundCorner(etMessage, Color.WHITE, radius, getResources().getColor(R.color.colorMediumGray), borderSize);
    }

    private void initOnClickListener() {
        btValidate.setOnClickListener(view -> sendMeetingRequest());
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Re-checked on every keystroke, so when a message is required the button enables
                // as soon as the text is non-empty and disables again when it is cleared.
                btValidate.setEnabled(canSendRequest());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Pops this screen first and then reports the cancel. Both happen only while an activity
        // is attached.
        btBack.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
                if (actionCallback != null) {
                    actionCallback.onActionCancel();
                }
            }
        });

        // The picker gets the participant id, the parts of the loaded request and this fragment as
        // its listener, so the choice returns through onSessionSlotSelected.
        tvSelectedSlot.setOnClickListener((v -> {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).pushFragment(NetworkingChooseSlotFragment
                        .create(participant.getId(), networkingRequest.getParts(), this));
            }
        }));

        // Hides the soft keyboard when the message field loses focus. getContext() is cast to
        // Activity for the system service lookup.
        etMessage.setOnFocusChangeListener((view, focused) -> {
            if (!focused) {
                Activity activity = (Activity) getContext();
                if (activity != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
    }

    private void setupData() {
        SynchronizationWebServices
                .getNetworkingAvailableSlotsForParticipants(getContext(),
                        participant.getId(),
                        new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                // The response can arrive after the user has left the screen, so
                                // views are touched only while the fragment is still added and the
                                // body exists.
                                if (getContext() != null &&
                                        isAdded() &&
                                        !isDetached() &&
                                        response.body() != null) {
                                    try {
                                        // string() consumes the response body, so it is read
                                        // exactly once here.
                                        JSONObject jsonObject = new JSONObject(response.body().string());

                                        // Anything other than success equal to 1 leaves the form
                                        // unconfigured, and the finally block still hides the
                                        // loader.
                                        if (!jsonObject.isNull("success")
                                                && jsonObject.getInt("success") == 1) {

                                            if (!jsonObject.isNull("result")) {
                                                networkingRequest = NetworkingRequest
                                                        .create(jsonObject.getJSONObject("result"));
                                                tvExplication.setText(networkingRequest.getConfigurations().getDescription());
                                                // The message field and its label appear only when
                                                // the configuration asks for them. A required
                                                // message also changes the label through
                                                // setRequiredText.
                                                if (networkingRequest.getConfigurations().getDisplayMessageForm()) {
                                                    tvMessage.setVisibility(View.VISIBLE);
                                                    etMessage.setVisibility(View.VISIBLE);
                                                    if (networkingRequest.getConfigurations().getMessageRequired()) {
                                                        ExtensionsKt.setRequiredText(tvMessage);
                                                    }
                                                }
                                                // When the user has to pick a slot, the picker is
                                                // shown and the button starts disabled until
                                                // canSendRequest passes. Otherwise the button keeps
                                                // its current state.
                                                if (networkingRequest.getConfigurations().getUserChooseSlot()) {
                                                    tvSelectedSlot.setVisibility(View.VISIBLE);
                                                    btValidate.setEnabled(false);
                                                }
                                            }
                                        }

                                    } catch (JSONException | IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        // Runs whether parsing succeeded or threw, so the loader
                                        // never stays over the form once a body was received.
                                        loader.setVisibility(View.GONE);
                                    }
                                } else if (getContext() != null &&
                                        isAdded() &&
                                        !isDetached()) {
                                    // The body is null but the fragment is still attached: hide
                                    // the loader anyway, and leave the form unconfigured.
                                    loader.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                if (getContext() != null &&
                                        isAdded() &&
                                        !isDetached()) {
                                    // Network failure: only the loader is hidden, and
                                    // networkingRequest stays null, so canSendRequest stays false.
                                    loader.setVisibility(View.GONE);
                                }
                            }
                        });
    }

    /**
     * A slot must be selected when the configuration lets the user choose one; the message must be
     * non-empty only when the configuration requires it. For example, with no message required, a
     * selected slot and empty text, this returns true; with a slot to choose and none selected, it
     * returns false whatever the text. It returns false until setupData has set networkingRequest.
     */
    private boolean canSendRequest() {
        return networkingRequest != null &&
                (selectedSlot != null || !networkingRequest.getConfigurations().getUserChooseSlot()) &&
                (networkingRequest.getConfigurations().getMessageRequired()
                        && etMessage.getText().length() > 0
                        || !networkingRequest.getConfigurations().getMessageRequired());
    }

    private void sendMeetingRequest() {
        // Taps before the configuration has loaded do nothing.
        if (networkingRequest == null) {
            return;
        }
        // Three cases. A slot choice is required and the chosen id is not -1: send that id. A slot
        // choice is required but the id is -1: nothing is sent and the button is restored. No slot
        // choice is configured: send -1 as the slot id.
        if (networkingRequest.getConfigurations().getUserChooseSlot()
                && selectedSlot.getId() != -1) {

            // The button animates while the request is in flight. On failure it is stopped and
            // reverted so it can be tapped again.
            btValidate.startAnimation();
            SynchronizationWebServices
                    .sendNetworkingRequest(getActivity(),
                            String.valueOf(participant.getId()),
                            "send_request",
                            selectedSlot.getId(),
                            etMessage.getText().toString(),
                            new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    // Every HTTP response goes to onResponseSuccess. With Retrofit
                                    // an unsuccessful status has a null body, which that method
                                    // skips.
                                    onResponseSuccess(response);
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    btValidate.stopAnimation();
                                    btValidate.revertAnimation();
                                }
                            });
        } else if (networkingRequest.getConfigurations().getUserChooseSlot()) {
            // Restores the button without a network call.
            btValidate.stopAnimation();
            btValidate.revertAnimation();
        } else {
            btValidate.startAnimation();
            SynchronizationWebServices
                    .sendNetworkingRequest(getActivity(),
                            String.valueOf(participant.getId()),
                            "send_request",
                            -1,
                            etMessage.getText().toString(),
                            new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    onResponseSuccess(response);
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    btValidate.stopAnimation();
                                    btValidate.revertAnimation();
                                }
                            });
        }
    }

    /**
     * The screen closes only when success is 1, result is present and request_status equals the
     * DEMAND_SENT value. Then a toast shows the server's request_message, the callback receives
     * the converted status and the activity pops this screen. Any other status or a parse error
     * leaves the screen open.
     */
    private void onResponseSuccess(Response<ResponseBody> response) {
        if (response.body() != null) {
            try {
                JSONObject jsonObject = new JSONObject(response.body().string());

                if (!jsonObject.isNull("success")
                        && jsonObject.getInt("success") == 1) {

                    if (!jsonObject.isNull("result")) {
                        JSONObject resut = jsonObject.getJSONObject("result");

                        if (!resut.isNull("request_status") &&
                                resut.getInt("request_status") == NetworkingHelper.Status.DEMAND_SENT.getValue()) {

                            if (getContext() != null) {
                                NetworkingHelper.Companion.createValidationToast(getContext(),
                                        resut.getString("request_message"),
                                        ContextCompat.getColor(getContext(), R.color.colorBlueMedium));
                            }

                            if (actionCallback != null) {
                                actionCallback.onActionDone(NetworkingHelper.Companion.convertIntToStatus(resut.getInt("request_status")));
                            }

                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached for every outcome, including a null body and parse errors, so the button always
        // leaves its loading state.
        btValidate.resetAnimation();
    }

    @Override
    public void enableCustomToolbar(MainActivity mainActivity) {
        // Hides the activity's action bar while this screen is shown. The screen's own btBack
        // handles going back.
        if (mainActivity != null && mainActivity.getSupportActionBar() != null) {
            mainActivity.getSupportActionBar().hide();
        }
    }

    @Override
    public void onSessionSlotSelected(NetworkingRequest.MeetingRequestSlot slot) {
        // Stores the choice that canSendRequest and sendMeetingRequest read, and shows its label
        // in the slot field.
        selectedSlot = slot;
        tvSelectedSlot.setText(slot.getLabel());

        for (NetworkingRequest.MeetingRequestPart part : networkingRequest.getParts()) {
            for (NetworkingRequest.MeetingRequestSlot partSlot : part.getSlotList()) {
                // Ids are compared across every part. The match is flagged through the passed slot
                // object, and any other slot still flagged from an earlier choice is cleared.
                if (partSlot.getId() == slot.getId()) {
                    slot.setSelected(true);
                } else if (partSlot.getSelected()) {
                    partSlot.setSelected(false);
                }
            }
        }

        // A new slot can satisfy the slot rule, so the button's state is recomputed here as well
        // as on text changes.
        btValidate.setEnabled(canSendRequest());
    }
}
