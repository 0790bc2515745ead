package imagina.imaginaconnect.ui.module.networking;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.models.entities.Customization;
import imagina.imaginaconnect.models.entities.module.networking.NetworkingParticipant;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;
import imagina.imaginaconnect.ui.common.resources.ResourcesKt;
import imagina.imaginaconnect.ui.common.view.SkeletonLoader;
import imagina.imaginaconnect.ui.common.view_extension.FragmentKt;
import imagina.imaginaconnect.ui.common.view_extension.ImageViewKt;
import imagina.imaginaconnect.ui.common.view_extension.ViewKt;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows a received meeting request and lets the user accept it, refuse it or propose another slot.
 * The outcome is reported through actionCallback.
 */
public class NetworkingAcceptRequestFragment extends Fragment implements MainActivity.CustomToolbarListener,
        MainActivity.FragmentScrollListener {

    private static final String PARTICIPANT_KEY = "Participant";
    private static final String CUSTOMIZATION_KEY = "Customization";

    private SkeletonLoader loader;

    private TextView tvMeetingDescription, tvMeetingChosenSlot, tvTitleMessageMeetingRequest, tvMeetingRequest, tvMessageMeetingRequest;

    private ImaginaCircularButton btRefuseMeetingRequest, btAcceptMeetingRequest, btSendMeetingRequest;

    private NetworkingParticipant participant;
    private ImageView btBack;
    private Customization customization;

    private NetworkingHelper.ActionCallback actionCallback;

    // ----------------
    // Setup
    // ----------------

    public NetworkingAcceptRequestFragment() {
    }

    /**
     * The callback is not stored in the arguments. A fragment the system re-creates through the
     * public constructor has no callback, which is why every use checks for null.
     */
    private NetworkingAcceptRequestFragment(NetworkingHelper.ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    /**
     * participant must not be null, because initializeView and both requests read it without a
     * check. If customization is null, the accept button is black.
     */
    public static NetworkingAcceptRequestFragment create(NetworkingParticipant participant, NetworkingHelper.ActionCallback actionCallback, Customization customization) {
        NetworkingAcceptRequestFragment fragment = new NetworkingAcceptRequestFragment(actionCallback);
        Bundle arguments = new Bundle();
        arguments.putParcelable(PARTICIPANT_KEY, participant);
        arguments.putParcelable(CUSTOMIZATION_KEY, customization);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the participant is saved; customization is restored only from the arguments.
        outState.putParcelable(PARTICIPANT_KEY, participant);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            participant = savedInstanceState.getParcelable(PARTICIPANT_KEY);
        }

        // This runs after the saved state is read, so the arguments overwrite it whenever they
        // exist.
        if (getArguments() != null) {
            participant = getArguments().getParcelable(PARTICIPANT_KEY);
            customization = getArguments().getParcelable(CUSTOMIZATION_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initializeView must run first, because it assigns the views that the listeners and the
        // response callbacks use.
        View rootView = inflater.inflate(R.layout.fragment_meeting_request_accept, container, false);

        initializeView(rootView);

        initOnClickListener();

        setupData();

        return rootView;
    }

    // ----------------
    // Initialization
    // ----------------

    private void initializeView(View view) {
        loader = view.findViewById(R.id.fragment_meeting_request_accept_loader);

        btBack = view.findViewById(R.id.fragment_meeting_request_accept_back);

        TextView tvName = view.findViewById(R.id.fragment_meeting_request_accept_title);
        TextView tvOrganization = view.findViewById(R.id.fragment_meeting_request_accept_organization);
        TextView tvPosition = view.findViewById(R.id.fragment_meeting_request_accept_position);

        ImageView ivPicture = view.findViewById(R.id.fragment_meeting_request_accept_image);

        this.btAcceptMeetingRequest = view.findViewById(R.id.fragment_meeting_request_accept_bt_accept);
        this.btRefuseMeetingRequest = view.findViewById(R.id.fragment_meeting_request_accept_bt_refuse);
        this.btSendMeetingRequest = view.findViewById(R.id.fragment_meeting_request_accept_bt_other_slot);


        ConstraintLayout clMeetingRequest = view.findViewById(R.id.fragment_meeting_request_accept_request_container);

        this.tvMeetingDescription = view.findViewById(R.id.fragment_meeting_request_accept_description);
        this.tvMeetingChosenSlot = view.findViewById(R.id.fragment_meeting_request_accept_chosen_slot);
        this.tvTitleMessageMeetingRequest = view.findViewById(R.id.fragment_meeting_request_accept_slot_label);
        this.tvMeetingRequest = view.findViewById(R.id.fragment_meeting_request_accept_message_label);
        this.tvMessageMeetingRequest = view.findViewById(R.id.fragment_meeting_request_accept_message);

        tvPosition.setText(participant.getPosition());
        tvOrganization.setText(participant.getOrganization());
        tvName.setText(participant.getTitle());

        // A null or empty position or organization collapses its row instead of leaving a blank
        // line.
        tvPosition.setVisibility(participant.getPosition() != null && !participant.getPosition().isEmpty() ? View.VISIBLE : View.GONE);
        tvOrganization.setVisibility(participant.getOrganization() != null && !participant.getOrganization().isEmpty() ? View.VISIBLE : View.GONE);

        ImageViewKt.loadImageAsCircle(ivPicture, participant.getImage());

        ViewKt.applyCardBackground(clMeetingRequest, ResourcesKt.getCompatColor(this, R.color.card_background_color),
                ResourcesKt.getDimension(this, R.dimen.card_corner_radius), ResourcesKt.getDimension(this, R.dimen.card_elevation), false);

        ViewKt.applyRoundBackground(btAcceptMeetingRequest, ResourcesKt.getDimension(this, R.dimen.small_corner_radius),
                customization != null ? Customization.parseColor(customization.getMainColor()) : Color.BLACK, 0, Color.WHITE);

        ViewKt.applyRoundBackground(btRefuseMeetingRequest, ResourcesKt.getDimension(this, R.dimen.small_corner_radius),
                ResourcesKt.getCompatColor(this, R.color.gray_color), 0, Color.WHITE);

        ViewKt.applyRoundBackground(this.btSendMeetingRequest, ResourcesKt.getDimension(this, R.dimen.small_corner_radius),
                ResourcesKt.getCompatColor(this, R.color.gray_color), 0, Color.WHITE);

        // Keeps the loader above the content until setupData hides it.
        loader.bringToFront();
    }

    private void initOnClickListener() {
        btBack.setOnClickListener(
                view -> {
                    // Leaving by the back button is reported to the caller as a cancel.
                    FragmentKt.removeFragment(this);
                    if (actionCallback != null) {
                        actionCallback.onActionCancel();
                    }
                }
        );
        this.btSendMeetingRequest.setOnClickListener(view -> {
            // This screen is removed and the request screen opens in "reschedule_request" mode for
            // the same participant and customization.
            FragmentKt.removeFragment(this);
            FragmentKt.pushFragment(this, NetworkingRequestFragment.Companion.create(participant, customization, "reschedule_request"));
        });
        this.btAcceptMeetingRequest.setOnClickListener(view -> sendRequest(this.btAcceptMeetingRequest, true));
        this.btRefuseMeetingRequest.setOnClickListener(view -> sendRequest(this.btRefuseMeetingRequest, false));
    }

    // ----------------
    // Setup
    // ----------------

    private void setupData() {

        // The loader is hidden once the call ends, with or without a body. A failed call or an
        // empty body leaves the layout defaults in place.
        SynchronizationWebServices.getNetworkingRequestInformations(getContext(), this.participant.getId(),
                new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.body() != null) {
                            try {

                                JSONObject jsonObjectResponse = new JSONObject(response.body().string());
                                System.out.println("Response: " + jsonObjectResponse);
                                // A success value other than 1, or no success value at all,
                                // changes nothing on screen.
                                if (jsonObjectResponse.isNull("success") || jsonObjectResponse.getInt("success") != 1) {
                                } else if (!jsonObjectResponse.isNull("result")) {
                                    JSONObject result = jsonObjectResponse.getJSONObject("result");
                                    if (!result.isNull("message")) {
                                        tvMessageMeetingRequest.setText(result.getString("message"));
                                    } else {
                                        tvMessageMeetingRequest.setVisibility(View.GONE);
                                        tvMeetingRequest.setVisibility(View.GONE);
                                    }

                                    // An empty slot_label hides the slot and its title just as a
                                    // missing one does.
                                    if (!result.isNull("slot_label") && !result.getString("slot_label").isEmpty()) {
                                        tvMeetingChosenSlot.setText(result.getString("slot_label"));
                                    } else {
                                        tvMeetingChosenSlot.setVisibility(View.GONE);
                                        tvTitleMessageMeetingRequest.setVisibility(View.GONE);
                                    }

                                    // The other-slot button appears only when display_change_slot
                                    // is 1.
                                    if (!result.isNull("display_change_slot") && result.getInt("display_change_slot") == 1) {
                                        btSendMeetingRequest.setVisibility(View.VISIBLE);
                                    } else {
                                        btSendMeetingRequest.setVisibility(View.GONE);
                                    }

                                    if (!result.isNull("description")) {
                                        tvMeetingDescription.setText(result.getString("description"));
                                    }

                                    // Accept is hidden when the slot is unavailable and a change
                                    // of slot is offered, and shown when no change is offered. If
                                    // a change is offered and the slot is available, or
                                    // display_change_slot is missing, accept keeps its current
                                    // visibility.
                                    if (!result.isNull("slot_is_available") && result.getInt("slot_is_available") != 1
                                            && !result.isNull("display_change_slot") && result.getInt("display_change_slot") == 1) {
                                        btAcceptMeetingRequest.setVisibility(View.GONE);
                                    } else if (!result.isNull("display_change_slot") && result.getInt("display_change_slot") != 1) {
                                        btAcceptMeetingRequest.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (JSONException | IOException exception) {
                                exception.printStackTrace();
                            } finally {
                                // Runs even when parsing fails, so any received body hides the
                                // loader.
                                loader.setVisibility(View.GONE);
                            }
                        } else {
                            loader.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        loader.setVisibility(View.GONE);
                    }
                });
    }

    // ----------------
    // Utils
    // ----------------

    private void sendRequest(ImaginaCircularButton button, boolean accept) {
        // The button animates until a response comes back. It is reset in finally once a body
        // arrives or below when the body is null, and stopped and reverted on failure.
        button.startAnimation();
        SynchronizationWebServices.sendNetworkingRequest(getActivity(), String.valueOf(participant.getId()),
                accept ? "accept_request" : "refuse_request",
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObjectResponse = new JSONObject(response.body().string());

                                System.out.println("Request: " + jsonObjectResponse);
                                if (jsonObjectResponse.isNull("success") || jsonObjectResponse.getInt("success") != 1) {
                                } else if (!jsonObjectResponse.isNull("result")) {
                                    JSONObject result = jsonObjectResponse.getJSONObject("result");
                                    // && binds tighter than ||, so the isNull check guards only
                                    // the DEMAND_ACCEPTED test. A missing request_status makes the
                                    // next getInt throw, and the catch below absorbs it. Any of
                                    // the three statuses closes the screen.
                                    if (!result.isNull("request_status")
                                            && result.getInt("request_status") == NetworkingHelper.Status.DEMAND_ACCEPTED.getValue()
                                            || result.getInt("request_status") == NetworkingHelper.Status.MEETING_PROGRAMED.getValue()
                                            || result.getInt("request_status") == NetworkingHelper.Status.SEND_DEMAND.getValue()) {
                                        // The toast is skipped when the fragment is no longer
                                        // attached to a context.
                                        if (getContext() != null) {
                                            NetworkingHelper.Companion.createValidationToast(getContext(),
                                                    result.getString("request_message"), ContextCompat.getColor(getContext(), R.color.colorBlueMedium));
                                        }
                                        if (actionCallback != null) {
                                            actionCallback.onActionDone(NetworkingHelper.Companion.convertIntToStatus(result.getInt("request_status")));
                                        }
                                        // Removal comes after the callback, so the caller receives
                                        // the new status before this screen goes away.
                                        FragmentKt.removeFragment(NetworkingAcceptRequestFragment.this);
                                    }
                                }
                            } catch (JSONException | IOException exception) {
                                exception.printStackTrace();
                            } finally {
                                button.resetAnimation();
                            }
                        } else {
                            button.resetAnimation();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        button.stopAnimation();
                        button.revertAnimation();
                    }
                });
    }

    // ----------------
    // Delegate
    // ----------------

    @Override
    public void enableCustomToolbar(MainActivity mainActivity) {
        // Hides the activity's action bar, since this screen draws its own back button.
        if (mainActivity != null && mainActivity.getSupportActionBar() != null) {
            mainActivity.getSupportActionBar().hide();
        }
    }

    @Override
    public boolean scrollIsOnTop() {
        // Always reports being at the top, and scrollToTop does nothing to match.
        return true;
    }

    @Override
    public void scrollToTop() {

    }

}
