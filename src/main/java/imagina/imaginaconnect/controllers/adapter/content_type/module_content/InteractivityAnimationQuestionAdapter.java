/*
 * Binds question cards in an interactivity animation list and handles liking them. Each bind
 * clears the sender views and offsets the first card by the floating view height. Own questions
 * then show the current-user label with no like button, while other users' questions show the
 * sender (unless anonymous), the count and a like button. A like tap flips the item at once
 * through setLikeIcon and sends "like" or "dislike" to the web service. A second setLikeIcon call
 * flips it back if the reply is missing, unreadable, not success 1, or the call fails, and
 * actionRequest ignores repeat taps while a request is pending.
 */
package imagina.imaginaconnect.controllers.adapter.content_type.module_content;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.content_type.module_content.InteractivityAnimationQuestion;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;
import imagina.imaginaconnect.ressources.classes.URLImageView;
import imagina.imaginaconnect.ressources.utils.DefaultRecyclerViewAdapter;
import imagina.imaginaconnect.ressources.utils.DefaultViewHolder;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InteractivityAnimationQuestionAdapter
        extends DefaultRecyclerViewAdapter<InteractivityAnimationQuestion.Item> {

    private final Context context;
    /**
     * Keyed by question id cast to int. An entry is true while a reaction request for that
     * question is in flight and is set to false when its callback finishes.
     */
    private final SparseBooleanArray actionRequest = new SparseBooleanArray();
    /**
     * Top margin for the first row so it starts below the floating view. It stays 0 until
     * setFloatingViewHeight is called, and a new value only applies when row 0 is bound again.
     */
    private int floatingViewHeight = 0;


    public InteractivityAnimationQuestionAdapter(Context context,
                                                 List<InteractivityAnimationQuestion.Item> dataset,
                                                 int layoutId) {
        super(dataset, layoutId);
        this.context = context;
    }

    public void setFloatingViewHeight(int floatingViewHeight) {
        this.floatingViewHeight = floatingViewHeight;
    }

    @Override
    public void onBindViewHolder(@NonNull DefaultViewHolder<InteractivityAnimationQuestion.Item> holder, int position) {
        super.onBindViewHolder(holder, position);

        View view = holder.itemView;
        InteractivityAnimationQuestion.Item actualItem = getItemAt(position);

        RelativeLayout containerQuestion = view.findViewById(R.id.containerQuestion);
        // Each question supplies its own background colour string, and Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        Tools.roundBackgroundCorner(containerQuestion,
                Color.parseColor(actualItem.getBackgroundColor()),
                context.getResources().getDimension(R.dimen.interactivity_floating_container_radius));

        TextView tvNumberOfLike = view.findViewById(R.id.tvNumberOfLike);
        CircleSmartImageView ivSenderPhoto = view.findViewById(R.id.ivSenderPhoto);
        TextView tvSenderName = view.findViewById(R.id.tvSenderName);
        URLImageView ivIconLike = view.findViewById(R.id.ivIconLike);
        LinearLayout llIconLike = view.findViewById(R.id.llIconLike);

        // Sender views are cleared first because a recycled row may still show a previous
        // question's sender. Only other users' non-anonymous questions turn them back on.
        tvSenderName.setVisibility(View.GONE);
        ivSenderPhoto.setVisibility(View.GONE);
        tvSenderName.setText(null);
        ivSenderPhoto.setImageDrawable(null);

        // Only position 0 gets the floating view height; every other row is reset to 0 for the
        // case where row 0's view is recycled.
        if (position == 0){
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.topMargin = floatingViewHeight;
        }else {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.topMargin = 0;
        }

        // Own questions show no numeric count. setLikeText shows the current-user label in white,
        // or empty text when there are no likes, and the like icon is hidden with its click action
        // removed.
        if (actualItem.isOwnPublication()){
            setLikeText(actualItem.getLikeCount(), tvNumberOfLike, actualItem);
            tvNumberOfLike.setVisibility(View.VISIBLE);
            llIconLike.setOnClickListener(null);
            ivIconLike.setVisibility(View.GONE);
        }else {
            if (!actualItem.isAnonymous()){
                tvSenderName.setVisibility(View.VISIBLE);
                ivSenderPhoto.setVisibility(View.VISIBLE);
                tvSenderName.setText(actualItem.getUserTitle());
                ivSenderPhoto.setImageUrl(actualItem.getUserImage());
            }

            // Icon and count colour show whether the current user already likes the question.
            if (actualItem.getCurrentUserLike()){
                ivIconLike.setImageDrawable(context.getDrawable(R.drawable.button_like_timeline_selected));
                tvNumberOfLike.setTextColor(context.getResources().getColor(R.color.colorBlueDark));
            }else {
                ivIconLike.setImageDrawable(context.getDrawable(R.drawable.button_like_timeline));
                tvNumberOfLike.setTextColor(context.getResources().getColor(R.color.colorHeaderTextArticle));
            }

            // The lambda captures this bind's item and views. A tap while a request for the same
            // id is pending does nothing.
            llIconLike.setOnClickListener(view1 -> {
                if (!isActionAlreadySend((int) actualItem.getId())){
                    sendLike(actualItem, ivIconLike, tvNumberOfLike);
                }
            });

            // A count of zero hides the number rather than showing "0".
            if (actualItem.getLikeCount() == 0){
                tvNumberOfLike.setVisibility(View.GONE);
            }else {
                tvNumberOfLike.setVisibility(View.VISIBLE);
            }

            tvNumberOfLike.setText(String.valueOf(actualItem.getLikeCount()));

            ivIconLike.setVisibility(View.VISIBLE);
        }

        TextView tvQuestionTitle = view.findViewById(R.id.tvQuestionTitle);
        tvQuestionTitle.setText(actualItem.getContent());

        // The last card's container gets a big_margin bottom margin and the others are reset to 0.
        // The cast assumes the container sits in a LinearLayout.
        if (getItemCount() - 1 == position){
            LinearLayout.LayoutParams margin = (LinearLayout.LayoutParams) containerQuestion.getLayoutParams();
            margin.bottomMargin = (int) context.getResources().getDimension(R.dimen.big_margin);
        }else {
            LinearLayout.LayoutParams margin = (LinearLayout.LayoutParams) containerQuestion.getLayoutParams();
            margin.bottomMargin = 0;
        }
    }

    /**
     * nbOfLike is only tested for zero; the text shown is the item's current-user label, not the
     * count.
     */
    private void setLikeText(int nbOfLike, TextView tvLike, InteractivityAnimationQuestion.Item actualQuestion){
        tvLike.setTextColor(Color.WHITE);
        if (nbOfLike == 0){
            tvLike.setText("");
            tvLike.clearComposingText();
        }else {
            tvLike.setText(actualQuestion.getCurrentUserLabel());
        }
    }

    private boolean isActionAlreadySend(int idQuestion){
        return actionRequest.get(idQuestion);
    }

    private void sendLike(InteractivityAnimationQuestion.Item actualQuestion, URLImageView ivIconLike, TextView tvNumberOfLike) {
        // The question is marked as pending before anything else, so further taps are ignored
        // until the callback clears the mark.
        actionRequest.append((int) actualQuestion.getId(), true);
        // The toggle is applied before the request, so the action follows the new state. A
        // question that was not liked becomes liked and sends "like"; one that was liked sends
        // "dislike".
        setLikeIcon(actualQuestion, ivIconLike, tvNumberOfLike);

        String action;
        if (actualQuestion.getCurrentUserLike()){
            action = "like";
        }else {
            action = "dislike";
        }

        SynchronizationWebServices.sendInteractivityQuestionAnimationReaction(context, (int) actualQuestion.getId(), action, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Each failure path calls setLikeIcon again, which undoes the toggle. For example,
                // 3 likes and not liked becomes 4 and liked on tap, then returns to 3 and not
                // liked on a failed reply. Only a body whose success field is 1 keeps the new
                // state.
                if (response.body() != null) {
                    try {
                        JSONObject obj = new JSONObject(response.body().string());
                        if (obj.optInt("success") != 1) {
                            setLikeIcon(actualQuestion, ivIconLike, tvNumberOfLike);
                        }
                    } catch (JSONException | IOException e) {
                        setLikeIcon(actualQuestion, ivIconLike, tvNumberOfLike);
                    }
                }else {
                    setLikeIcon(actualQuestion, ivIconLike, tvNumberOfLike);
                }
                // The pending mark is cleared whatever the outcome, which lets the next tap send
                // again.
                actionRequest.append((int) actualQuestion.getId(), false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                setLikeIcon(actualQuestion, ivIconLike, tvNumberOfLike);
                actionRequest.append((int) actualQuestion.getId(), false);
            }
        });
    }

    /**
     * Toggles the item's like flag and moves its count by one, then updates the icon, colour,
     * visibility and text to match. It is used both for the immediate change and for undoing it,
     * so two calls in a row restore the original state.
     */
    private void setLikeIcon(InteractivityAnimationQuestion.Item actualQuestion, URLImageView ivIconLike, TextView tvNumberOfLike){
        if (actualQuestion.getCurrentUserLike()){
            ivIconLike.setImageDrawable(context.getDrawable(R.drawable.button_like_timeline));
            actualQuestion.setCurrentUserLike(false);
            actualQuestion.setLikeCount(actualQuestion.getLikeCount() - 1);
            tvNumberOfLike.setTextColor(context.getResources().getColor(R.color.colorHeaderTextArticle));
        }else {
            ivIconLike.setImageDrawable(context.getDrawable(R.drawable.button_like_timeline_selected));
            actualQuestion.setCurrentUserLike(true);
            actualQuestion.setLikeCount(actualQuestion.getLikeCount() + 1);
            tvNumberOfLike.setTextColor(context.getResources().getColor(R.color.colorBlueDark));
        }

        if (actualQuestion.getLikeCount() == 0){
            tvNumberOfLike.setVisibility(View.GONE);
        }else {
            tvNumberOfLike.setVisibility(View.VISIBLE);
        }

        tvNumberOfLike.setText(String.valueOf(actualQuestion.getLikeCount()));
    }
}
