/*
 * Displays a vote: it reads the vote's JSON from the module content and lists its propositions in
 * a RecyclerView, then sends the chosen answer ids to the web service. onCreateView wires the
 * views, the listener and the data in that order, so setupData can rely on the views and the
 * validate button already existing. The adapter owns the selection, and its selection listener
 * enables the validate button and greys unselected rows once the answer limit is reached. sendVote
 * joins the selected ids and shows the result through the activity or a toast. When the user has
 * already voted, a dialog sends them back instead.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_content;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.InteractivityAnimationVoteAdapter;
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent;
import imagina.imaginaconnect.models.entities.ToastMessage;
import imagina.imaginaconnect.models.entities.content_type.module_content.InteractivityAnimationVote;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;
import imagina.imaginaconnect.ressources.toast.ToastMessageManager;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The scroll listener methods let the hosting activity query and reset this list's scroll
 * position.
 */
public class InteractivityAnimationVoteFragment extends Fragment implements MainActivity.FragmentScrollListener {
    private TextView tvAnimationTitle;
    private RecyclerView recyclerView;
    private ImaginaCircularButton btValidate;
    private InteractivityAnimationVote interactivityAnimationVote;

    private InteractivityAnimationVoteAdapter adapter;
    private ModuleContent moduleContent;
    private InteractivityAnimationCallback callback;

    /**
     * Used when the framework recreates the fragment, so callback stays null and moduleContent
     * comes from the saved bundle.
     */
    public InteractivityAnimationVoteFragment() {
    }

    public InteractivityAnimationVoteFragment(ModuleContent moduleContent, InteractivityAnimationCallback callback) {
        this.moduleContent = moduleContent;
        this.callback = callback;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        moduleContent.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on both first creation and recreation, and passes the constructor value along with
        // the bundle to restoreState.
        moduleContent = ModuleContent.restoreState(savedInstanceState, moduleContent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interactivity_animation_vote, container, false);
        initializeView(view);
        initializeListeners();
        setupData();
        return view;
    }

    private void initializeView(View view) {
        tvAnimationTitle = view.findViewById(R.id.tvAnimationTitle);
        recyclerView = view.findViewById(R.id.recyclerInteractivityAnimation);
        btValidate = view.findViewById(R.id.btValidateAnimation);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void initializeListeners() {
        btValidate.setOnClickListener(view -> sendVote());
    }

    private void setupData() {
        try {
            // Goes ahead when either key holds a value. It prefers "result" and uses "contents"
            // only when "result" is null, so with both present the "result" branch wins.
            if (!moduleContent.object.isNull("result") || !moduleContent.object.isNull("contents")) {

                // For example, when "result" is null the vote is read from "contents". Otherwise
                // it is read from result.object.
                JSONObject contentObject = moduleContent.object.isNull("result") ? moduleContent.object.getJSONObject("contents") : moduleContent.object.getJSONObject("result").getJSONObject("object");

                interactivityAnimationVote = new InteractivityAnimationVote(contentObject);

                // The return skips building the list and also skips the reload callback below. The
                // dialog cannot be dismissed except by its button, which leaves the screen.
                if (interactivityAnimationVote.configurations.userHasVoted) {
                    new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                            .setTitle(R.string.already_voted)
                            .setMessage(R.string.impossible_participate_second_time)
                            .setCancelable(false).
                            setPositiveButton("Ok", (dialogInterface, i) -> {
                                if (getActivity() != null) getActivity().onBackPressed();
                            }).show();
                    return;
                }
                if (interactivityAnimationVote.configurations.propositionTitle != null)
                    tvAnimationTitle.setText(interactivityAnimationVote.configurations.propositionTitle);

                adapter = new InteractivityAnimationVoteAdapter(interactivityAnimationVote.propositions, interactivityAnimationVote.configurations.maxAnswerCount);
                // Runs on each selection change, so the button state and the row colours always
                // follow the adapter's current selection.
                adapter.setOnItemSelectedListener(selectedAnswer -> {
                    btValidate.setEnabled(adapter.getSelectedAnswer().size() > 0);
                    // With maxAnswerCount 2 and two answers picked, the unselected rows turn grey.
                    // Picking fewer turns them back to black. A limit of 0 never greys them.
                    if (interactivityAnimationVote.configurations.maxAnswerCount > 0 && adapter.getSelectedAnswer().size() == interactivityAnimationVote.configurations.maxAnswerCount)
                        changeViewColor(getResources().getColor(R.color.colorDisabled));
                    else
                        changeViewColor(Color.BLACK);
                });

                recyclerView.setAdapter(adapter);
            }
        } catch (JSONException e) {
            // After a parse error the list stays empty, but the callback below still fires.
            e.printStackTrace();
        }

        if (callback != null) callback.reloadInteractivityAnimation();
    }

    /**
     * Send the selected answers to the web service
     */
    private void sendVote() {
        btValidate.startAnimation();
        // The button is enabled only after a selection change leaves at least one answer, which
        // the joining helper needs.
        String  answers = interactivityItemToString(adapter.getSelectedAnswer());
        SynchronizationWebServices.sendInteractivityVoteAnimationAnswer(getContext(), answers, moduleContent.id, new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());

                        // The vote counts as accepted only when "success" is present and equal to
                        // 1. Any other value shows a fixed error toast and keeps the screen open.
                        if (!jsonObject.isNull("success") && jsonObject.getInt("success") == 1) {
                            if (getActivity() != null) {
                                // The confirmation appears only if the activity implements
                                // ToastMessageManager, but going back happens either way.
                                if (getActivity() instanceof ToastMessageManager)
                                    ((ToastMessageManager) getActivity()).show(ToastMessage.create(getActivity().getString(R.string.interactivity_vote_voted)
                                            , ContextCompat.getColor(getActivity(), R.color.colorBlueMedium)));
                                getActivity().onBackPressed();
                            }
                        } else {
                            if (getContext() != null)
                                Toast.makeText(getContext(), "Une erreur est survenue pendant l'envoi de vos données", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after every response, including one with a null body or a parse error, so
                // the button never stays in its loading state.
                btValidate.resetAnimation();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                btValidate.resetAnimation();
            }
        });
    }

    /**
     * Change recyclerview item color
     *
     * @param color the colour to turn items to
     */
    private void changeViewColor(int color) {
        // Only rows currently laid out have a holder. Off-screen rows are skipped and take their
        // colour from the adapter when rebound.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);

            if (holder == null) continue;

            // Selected rows keep their colour, so only the options still pickable are greyed or
            // restored.
            if (!adapter.getSelectedAnswer().contains(adapter.getItemAt(i)))
                ((TextView) holder.itemView.findViewById(R.id.animationCheckBoxTitle)).setTextColor(color);
        }
    }

    /**
     * Modify interactivity item list to string
     *
     * @param items selected items
     * @return result string
     */
    private String interactivityItemToString(List<InteractivityAnimationVote.Item> items) {
        // For items with ids 3 and 7 the builder holds "3,7," and the final substring drops the
        // trailing comma, giving "3,7". It expects at least one item.
        StringBuilder stringToSend = new StringBuilder();
        for (InteractivityAnimationVote.Item item : items)
            stringToSend.append(item.id).append(",");

        return stringToSend.substring(0, stringToSend.length() - 1);
    }

    @Override
    public boolean scrollIsOnTop() {
        // False for an empty or not yet laid out list, because there is no first child to measure.
        return recyclerView != null && recyclerView.getChildAt(0) != null && recyclerView.getChildAt(0).getTop() == 0;
    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null) recyclerView.smoothScrollToPosition(0);
    }

    public interface InteractivityAnimationCallback {
        void reloadInteractivityAnimation();
    }
}
