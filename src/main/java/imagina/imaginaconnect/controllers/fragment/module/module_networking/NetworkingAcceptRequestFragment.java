/*
 * Shows another participant's meeting request and lets the user accept or refuse it, depending on
 * how the screen was opened. The header is filled from the participant right away. setupData then
 * fetches the request details and shows or hides the message, the slot, the change-slot button and
 * the accept button from the response flags. The accept button sends accept_request or
 * refuse_request. On a recognised status the callback is told, a toast is shown and the screen
 * closes. The change-slot button replaces this screen with NetworkingRequestFragment for the same
 * participant, and back cancels through the callback.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_networking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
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

public class NetworkingAcceptRequestFragment extends Fragment implements MainActivity.CustomToolbarListener {
    private static final String PARTICIPANT_KEY = "Participant";
    private static final String FROM_ACCEPT_BUTTON_KEY = "FromAcceptButton";

    private RelativeLayout loader;

    /**
     * True opens the screen in accept mode. False relabels the main button as refuse and sends a
     * refusal.
     */
    private boolean fromAcceptButton = true;

    private NetworkingParticipant participant;

    private ImageView btBack;

    private TextView tvMeetingParticipantName,
            tvMeetingParticipantOrganization,
            tvMeetingParticipantPosition,
            tvMessageMeetingRequest,
            tvMeetingSlotLabel,
            tvMeetingRequest,
            tvMeetingDescription,
            tvTitleMessageMeetingRequest;

    private CircleSmartImageView ivMeetingParticipantProfile;

    private ImaginaCircularButton btAcceptMeetingRequest,
            btSendMeetingRequest;

    private NetworkingHelper.ActionCallback actionCallback;

    /**
     * Used on recreation, where participant and fromAcceptButton are restored in onCreate and
     * actionCallback stays null.
     */
    public NetworkingAcceptRequestFragment() {
    }

    private NetworkingAcceptRequestFragment(NetworkingParticipant participant, NetworkingHelper.ActionCallback actionCallback, boolean fromAcceptButton) {
        this.participant = participant;
        this.actionCallback = actionCallback;
        this.fromAcceptButton = fromAcceptButton;
    }

    /**
     * Defaults to accept mode.
     */
    public static NetworkingAcceptRequestFragment create(NetworkingParticipant participant, NetworkingHelper.ActionCallback actionCallback) {
        return NetworkingAcceptRequestFragment.create(participant, actionCallback, true);
    }

    public static NetworkingAcceptRequestFragment create(NetworkingParticipant participant, NetworkingHelper.ActionCallback actionCallback, boolean fromAccept) {
        return new NetworkingAcceptRequestFragment(participant, actionCallback, fromAccept);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Participant and fromAcceptButton are saved. After recreation actionCallback is null.
        outState.putParcelable(PARTICIPANT_KEY, participant);
        outState.putBoolean(FROM_ACCEPT_BUTTON_KEY, fromAcceptButton);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            participant = savedInstanceState.getParcelable(PARTICIPANT_KEY);
            // Falls back to accept mode if the key is missing.
            fromAcceptButton = savedInstanceState.getBoolean(FROM_ACCEPT_BUTTON_KEY, true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meeting_request_accept, container, false);

        initializeView(view);
        initOnClickListener();
        setupData();

        return view;
    }

    private void initializeView(View view) {
        loader = view.findViewById(R.id.loader);
        btBack = view.findViewById(R.id.btBack);

        tvMeetingParticipantName = view.findViewById(R.id.tvMeetingParticipantName);
        tvMeetingParticipantOrganization = view.findViewById(R.id.tvMeetingParticipantOrganization);
        tvMeetingParticipantPosition = view.findViewById(R.id.tvMeetingParticipantPosition);
        ivMeetingParticipantProfile = view.findViewById(R.id.ivMeetingParticipantProfile);

        btAcceptMeetingRequest = view.findViewById(R.id.btAcceptMeetingRequest);
        btSendMeetingRequest = view.findViewById(R.id.btSendMeetingRequest);
        tvMessageMeetingRequest = view.findViewById(R.id.tvMessageMeetingRequest);
        tvMeetingSlotLabel = view.findViewById(R.id.tvMeetingSlotLabel);
        tvMeetingDescription = view.findViewById(R.id.tvMeetingDescription);
        tvMeetingRequest = view.findViewById(R.id.tvMeetingRequest);
        tvTitleMessageMeetingRequest = view.findViewById(R.id.tvTitleMessageMeetingRequest);

        // Needs participant to be non-null, whether it came from the factory or from the saved
        // bundle.
        tvMeetingParticipantPosition.setText(participant.getPosition());
        tvMeetingParticipantOrganization.setText(participant.getOrganization());
        tvMeetingParticipantName.setText(participant.getTitle());
        ivMeetingParticipantProfile.setImageUrl(participant.getImage());

        // Keeps the loader drawn above the content until the request-information call finishes.
        loader.bringToFront();

        if (!fromAcceptButton)
            btAcceptMeetingRequest.setText(R.string.refuse_appointment);
    }

    private void initOnClickListener() {
        // Navigates back first and then reports the cancel. Without an activity, neither happens.
        btBack.setOnClickListener(view -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
                if (actionCallback != null)
                    actionCallback.onActionCancel();
            }
        });

        btSendMeetingRequest.setOnClickListener(view -> {
            if (getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // Pops this screen before pushing the request screen onto the container of the
                // currently selected tab, so the new screen takes its place instead of stacking
                // above it. The same participant and callback are passed along.
                mainActivity.onBackPressed();
                mainActivity.pushFragment(Tools.getCurrentContainer(mainActivity.getTabLayout().getSelectedTabPosition()), new NetworkingRequestFragment(participant, actionCallback));
            }
        });

        btAcceptMeetingRequest.setOnClickListener(view -> sendRequest());
    }

    private void setupData() {
        SynchronizationWebServices.getNetworkingRequestInformations(getContext(), participant.getId(), new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());

                        System.out.println("Response: " + jsonObject);

                        // Fields are read only when success is 1 and a "result" object exists.
                        // Otherwise the views keep their layout defaults.
                        if (!jsonObject.isNull("success") && jsonObject.getInt("success") == 1 && !jsonObject.isNull("result")) {
                            jsonObject = jsonObject.getJSONObject("result");

                            if (!jsonObject.isNull("message"))
                                tvMessageMeetingRequest.setText(jsonObject.getString("message"));
                            else {
                                // Without a message, the message title is hidden along with the
                                // text.
                                tvMessageMeetingRequest.setVisibility(View.GONE);
                                tvTitleMessageMeetingRequest.setVisibility(View.GONE);
                            }

                            if (!jsonObject.isNull("slot_label") && !jsonObject.getString("slot_label").isEmpty())
                                tvMeetingSlotLabel.setText(jsonObject.getString("slot_label"));
                            else {
                                // The message title is also hidden when the slot label is missing
                                // or empty, even if a message was shown above.
                                tvMeetingSlotLabel.setVisibility(View.GONE);
                                tvTitleMessageMeetingRequest.setVisibility(View.GONE);
                            }

                            if (!jsonObject.isNull("display_change_slot") && jsonObject.getInt("display_change_slot") == 1)
                                btSendMeetingRequest.setVisibility(View.VISIBLE);
                            else {
                                // With the change-slot button gone, the accept button is pinned to
                                // the bottom of its parent to take that place.
                                btSendMeetingRequest.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btAcceptMeetingRequest.getLayoutParams();
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                btAcceptMeetingRequest.setLayoutParams(layoutParams);
                            }

                            if (!jsonObject.isNull("description")) tvMeetingDescription.setText(jsonObject.getString("description"));

                            // For example, slot_is_available 0 with display_change_slot 1 hides
                            // accept and leaves change-slot as the only action. Any
                            // display_change_slot other than 1 shows accept. When
                            // display_change_slot is null, the button keeps its current
                            // visibility.
                            if (!jsonObject.isNull("slot_is_available") && jsonObject.getInt("slot_is_available") != 1
                                    && !jsonObject.isNull("display_change_slot") && jsonObject.getInt("display_change_slot") == 1)
                                btAcceptMeetingRequest.setVisibility(View.GONE);
                            else if (!jsonObject.isNull("display_change_slot") && jsonObject.getInt("display_change_slot") != 1)
                                btAcceptMeetingRequest.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The loader hides after any non-null body, even one that fails to parse.
                        // It is also hidden when the body is null or the call fails.
                        loader.setVisibility(View.GONE);
                    }
                } else {
                    loader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                loader.setVisibility(View.GONE);
            }
        });
    }

    private void sendRequest() {
        btAcceptMeetingRequest.startAnimation();

        //Si le boolean fromAcceptButton est vrai et à true alors l'utilisateur a cliqué sur accept, sinon il a cliqué sur refuse
        SynchronizationWebServices.sendNetworkingRequest(getActivity(), String.valueOf(participant.getId()), fromAcceptButton ? "accept_request" : "refuse_request", new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());

                        System.out.println("Request: " + jsonObject);

                        if (!jsonObject.isNull("success") && jsonObject.getInt("success") == 1 && !jsonObject.isNull("result")) {
                            jsonObject = jsonObject.getJSONObject("result");

                            // Only the three listed statuses count as done. Any other status, or a
                            // failed request, leaves the screen open with the button reset.
                            if (!jsonObject.isNull("request_status") && (jsonObject.getInt("request_status") == NetworkingHelper.Status.DEMAND_ACCEPTED.getValue() || jsonObject.getInt("request_status") == NetworkingHelper.Status.MEETING_PROGRAMED.getValue()
                                    || jsonObject.getInt("request_status") == NetworkingHelper.Status.SEND_DEMAND.getValue())) {
                                if (getContext() != null)
                                    NetworkingHelper.Companion.createValidationToast(getContext(), jsonObject.getString("request_message"), ContextCompat.getColor(getContext(), R.color.colorBlueMedium));
                                if (actionCallback != null)
                                    actionCallback.onActionDone(NetworkingHelper.Companion.convertIntToStatus(jsonObject.getInt("request_status")));
                                if (getActivity() != null) {
                                    getActivity().onBackPressed();
                                }
                            }
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The reset runs after every non-null body. A null body is reset below.
                        btAcceptMeetingRequest.resetAnimation();
                    }
                } else {
                    btAcceptMeetingRequest.resetAnimation();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A failed call stops and reverts the button animation instead of resetting it as
                // the response path does.
                btAcceptMeetingRequest.stopAnimation();
                btAcceptMeetingRequest.revertAnimation();
            }
        });
    }

    @Override
    public void enableCustomToolbar(MainActivity activity) {
        // This screen shows its own back button, so the activity's action bar is hidden whenever
        // it becomes the toolbar owner.
        if (activity != null && activity.getSupportActionBar() != null) activity.getSupportActionBar().hide();
    }
}
