/*
 * Binds a list of Friend entries to rows that show a photo, a name and a follow button, and
 * toggles following through a web call. getView styles the button from the item's followed flag
 * and stores that state and the row's position as button tags. A click reads the state tag, sends
 * "add" or "delete" through SynchronizationWebServices.sendFriend, and on a success reply applies
 * the new state to both the button and the item. Tapping the photo or the name hides the keyboard
 * and pushes a ProfileFragment onto MainActivity.
 */
package imagina.imaginaconnect.controllers.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.fragment.profile.ProfileFragment;
import imagina.imaginaconnect.models.entities.Friend;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FriendListAdapter extends ArrayAdapter<Friend> {

    private final Context context;
    /**
     * Kept only so its root view can be handed to the keyboard-hiding call when a photo or name is
     * tapped.
     */
    private final Fragment frag_source;

    public FriendListAdapter(Fragment fragment, ArrayList<Friend> follows) {
        // The resource id is 0 because getView inflates its own row layout.
        super(fragment.getContext(), 0, follows);
        this.context = fragment.getContext();
        this.frag_source = fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_account_friends, parent, false);
        }
        final Friend item = getItem(position);
        // Lookup view for data population
        CircleSmartImageView userImg = convertView.findViewById(R.id.followerImg);
        TextView followerNameTV = convertView.findViewById(R.id.followerName);
        final ImaginaCircularButton but = convertView.findViewById(R.id.followerButton);
        userImg.setImageUrl(item.photo);
        followerNameTV.setText(item.name);
        // followed is a string flag where "1" means followed and any other value means not
        // followed; a null value would throw here.
        if (item.followed.equals("1")) {
            but.setBackgroundColor(getContext().getResources().getColor(R.color.colorBlueDark));
            but.setText(R.string.follower);
            but.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            // This plain tag holds the follow state that clickButtonFollowProfile reads to choose
            // between "delete" and "add".
            but.setTag(1);
        } else {
            but.setBackgroundColor(getContext().getResources().getColor(R.color.colorBackground));
            but.setText(R.string.follow);
            but.setTextColor(ContextCompat.getColor(context, R.color.colorDarkGray));
            but.setTag(0);
        }
        // The keyed tag is rewritten on every bind, so once the row is recycled it holds the new
        // position, and the reply callback can tell whether the row still shows the friend it was
        // clicked for.
        but.setTag(R.id.followerButton, position);
        // The item id and the position are captured at bind time, so the click acts on the friend
        // shown when the row was last bound.
        but.setOnClickListener(v -> clickButtonFollowProfile(but, String.valueOf(item.id), position));
        onClickListener(followerNameTV, item.id);
        onClickListener(userImg, item.id);

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * The stored userId, which is empty if absent, only appears in followProfile's log line; the
     * request itself is built from profileId and the method.
     */
    public void clickButtonFollowProfile(ImaginaCircularButton but, String profileId, int position) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString("userId", "");

        if ((int) but.getTag() == 1) {
            //unfollow
            followProfile(userId, profileId, "delete", but, position);
        } else {
            //follow
            followProfile(userId, profileId, "add", but, position);
        }
        // The reply callback always ends this animation, either with revertAnimation on success or
        // with resetAnimation otherwise.
        but.startAnimation();
    }

    /**
     * Mirrors getView's two styles and also writes the item's followed flag, so a later rebind of
     * the row shows the same state.
     */
    private void setStateFollowProfile(int isFollowing, ImaginaCircularButton but, int position) {
        if (isFollowing == 1) {
            but.setBackgroundColor(getContext().getResources().getColor(R.color.colorBlueDark));
            but.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            but.setText(R.string.follower);
            but.setTag(1);
            getItem(position).followed = "1";
        } else {
            but.setBackgroundColor(getContext().getResources().getColor(R.color.colorBackground));
            but.setTextColor(ContextCompat.getColor(context, R.color.colorDarkGray));
            but.setText(R.string.follow);
            but.setTag(0);
            getItem(position).followed = "0";
        }
    }

    //call follow profile in ASYNC
    private void followProfile(String userId, String profileId, final String method, final ImaginaCircularButton but, final int position) {
        Log.i("param", userId + "," + profileId + "," + method);

        SynchronizationWebServices.sendFriend(getContext(), profileId, method, new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    JSONObject json;
                    // A missing body, a success value other than 1, or a parse error all reset the
                    // button and leave the item unchanged.
                    if (response.body() != null) {
                        json = new JSONObject(response.body().string());
                        Log.i("JSON", "" + json);
                        if (json.getInt("success") == 1) {
                            but.revertAnimation(() -> {
                                // The new state is the one the sent method asked for. If the row
                                // was recycled for another friend meanwhile, only this position's
                                // item is written and the rows are bound again.
                                int followed = method.equals("add") ? 1 : 0;
                                // For example, a click on position 3 whose row is rebound to
                                // position 7 before the reply arrives finds 7 in the tag, so only
                                // item 3 is updated and the list redraws.
                                if (Integer.valueOf(position).equals(but.getTag(R.id.followerButton)))
                                    setStateFollowProfile(followed, but, position);
                                else {
                                    getItem(position).followed = String.valueOf(followed);
                                    notifyDataSetChanged();
                                }
                                return null;
                            });
                        } else
                            but.resetAnimation();
                    } else {
                        but.resetAnimation();
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    but.resetAnimation();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A transport failure only restores the button; the request is not retried.
                but.resetAnimation();
            }
        });
    }

    /**
     * Casts the adapter's context to MainActivity, so the fragment must be hosted by that activity
     * or a ClassCastException follows.
     */
    private void pushUser(int userId) {
        ProfileFragment fragment = new ProfileFragment(userId);
        ((MainActivity) context).pushFragment(fragment);
    }

    public void onClickListener(View v, final int id) {
        v.setOnClickListener(v1 -> {
            // The keyboard is hidden before the profile page is pushed.
            MainActivity.hideKeyBoardMethod(context, frag_source.getView());
            pushUser(id);
        });
    }
}
