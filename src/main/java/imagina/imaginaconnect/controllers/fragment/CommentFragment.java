/*
 * Shows the comments attached to a module content entry and lets the user post a new one.
 * setupData builds a Comment from the content's "contents" JSON, refills the list adapter and
 * shows or hides the input bar according to its configuration. The publish button is enabled only
 * while the text field is non-empty, and a click calls sendComment, which posts the text as a
 * timeline COMMENT action. On a success flag of 1 it clears the field, calls refresh(), reports
 * "commented" to the parent callback and hides the keyboard. While the view exists the window's
 * soft input mode is set to pan, and onPause puts back the saved mode.
 */
package imagina.imaginaconnect.controllers.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.adapter.CommentAdapter;
import imagina.imaginaconnect.controllers.adapter.TimelineRecyclerViewAdapter;
import imagina.imaginaconnect.models.entities.Comment;
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;
import imagina.imaginaconnect.ressources.utils.AbsFragment;
import imagina.imaginaconnect.ressources.utils.AbsModuleContentFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentFragment extends AbsModuleContentFragment {

    /**
     * Null when the no-argument constructor is used; dispatchComment checks for that before
     * calling it.
     */
    private ModuleContentFragment.RefreshModuleCallback refreshModuleCallback;
    private Comment comment;
    private ListView listViewComment;
    private ImaginaCircularButton btPublishComment;
    private EditText etComment;
    private RelativeLayout rlPublishCommentContainer;
    private CommentAdapter commentAdapter;
    /**
     * Overwritten in onViewCreated with the window's current mode so onPause can restore it; if no
     * activity was attached then, onPause applies pan.
     */
    private int previousSoftInput = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

    public CommentFragment(){
        super(R.layout.fragment_comment);
    }

    public CommentFragment(ModuleContent moduleContent, AbsFragment.AbsFragmentCallback absFragmentCallback, ModuleContentFragment.RefreshModuleCallback refreshModuleCallback){
        super(R.layout.fragment_comment, moduleContent, absFragmentCallback);
        this.refreshModuleCallback = refreshModuleCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            // The mode is read before it is replaced, otherwise onPause would have nothing but the
            // default to restore.
            previousSoftInput = getActivity().getWindow().getAttributes().softInputMode;
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null)
            getActivity().getWindow().setSoftInputMode(previousSoftInput);
    }

    @Override
    public void initializeViews(View view) {
        listViewComment = view.findViewById(R.id.listViewComment);
        btPublishComment = view.findViewById(R.id.buttonPublishComment);
        etComment = view.findViewById(R.id.etComment);
        rlPublishCommentContainer = view.findViewById(R.id.rlToolBarComment);
        // setupData fills this adapter, so initializeViews must run before setupData.
        commentAdapter = new CommentAdapter(getContext(), new ArrayList<>());
        listViewComment.setAdapter(commentAdapter);

        // Focus gain opens the keyboard on the field; focus loss hides it and drops the focus so
        // the field does not keep a caret.
        etComment.setOnFocusChangeListener((focusedView, hasFocus) -> {
            if (getActivity() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(inputMethodManager != null){
                    if(hasFocus){
                        inputMethodManager.showSoftInput(etComment, 0);
                    }
                    else {
                        inputMethodManager.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                        etComment.clearFocus();
                    }
                }
            }
        });
    }

    @Override
    public void initializeListeners() {
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an empty string disables publishing; text made only of spaces still enables
                // the button.
                if(etComment.getText().toString().isEmpty()){
                    btPublishComment.setEnabled(false);
                }
                else {
                    btPublishComment.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btPublishComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
    }

    @Override
    protected void setupData() {
        // optJSONObject yields null when "contents" is missing or not an object; then the list
        // keeps its current rows and only the loader is dismissed.
        JSONObject contentJson = moduleContent.object.optJSONObject("contents");
        if(contentJson != null){
            comment = new Comment(contentJson);
            // Clearing first keeps a repeated setupData call from listing the same comments twice.
            commentAdapter.clear();

            commentAdapter.addAll(comment.getComments());
            commentAdapter.notifyDataSetChanged();

            rlPublishCommentContainer.setVisibility(comment.getConfigurations().isDisplayCommentField() ? View.VISIBLE : View.GONE);
        }

        dismissLoader();
    }

    public void sendComment(){
        // The animation is stopped in the finally block of onResponse and in onFailure, so it ends
        // however the request finishes.
        btPublishComment.startAnimation();

        HashMap<String, String> parameters = new HashMap<>();
        // The key "comment" carries the field's raw text, with no trimming.
        parameters.put("comment", etComment.getText().toString());

        SynchronizationWebServices.sendTimelineActivityAction(getContext(), String.valueOf(moduleContent.id), TimelineRecyclerViewAdapter.PublicationAction.COMMENT.getValue(), parameters, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        JSONObject jsonAnswer = new JSONObject(response.body().string());
                        // getInt throws JSONException when "success" is missing; the catch then
                        // leaves the typed text in place.
                        int success = jsonAnswer.getInt("success");
                        if (success == 1) {
                            etComment.setText("");
                            // The field is cleared before the inherited refresh() runs; the parent
                            // is told afterwards through dispatchComment.
                            refresh();

                            dispatchComment();

                            // getCurrentFocus can be null when no view holds focus, in which case
                            // the keyboard is left alone.
                            View view = getActivity() != null ? getActivity().getCurrentFocus() : null;
                            if (view != null) {
                                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    btPublishComment.resetAnimation();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                btPublishComment.resetAnimation();
            }
        });
    }

    /**
     * Sends the "commented" event to the parent module, if a callback was given.
     */
    private void dispatchComment(){
        if(refreshModuleCallback != null){
            refreshModuleCallback.refreshModule("commented");
        }
    }
}
