/*
 * Shows a user's profile screen. It fetches the profile JSON by id, builds a Profile from it, and
 * fills a collapsing app bar, counters, bio, interest chips, social-network icons and action
 * buttons. The id comes from a constructor, from the arguments bundle read in onCreate, or from
 * saved state. onCreateView builds the views and wires the listeners, then either calls getProfile
 * or, for a fake profile, renders the given Profile at once. A successful fetch runs
 * resultGetProfile, then setupData, which ends with setupToolbar and the message badge; failures
 * swap an ErrorFragment into a child container whose view id is generated once and kept across
 * recreation.
 */
package imagina.imaginaconnect.controllers.fragment.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.AppBarLayout;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.fragment.ErrorFragment;
import imagina.imaginaconnect.controllers.fragment.SettingFragment;
import imagina.imaginaconnect.controllers.fragment.WebViewFragment;
import imagina.imaginaconnect.controllers.fragment.profile.chat.ProfileChatFragment;
import imagina.imaginaconnect.controllers.fragment.profile.chat.ProfileChatListFragment;
import imagina.imaginaconnect.manager.navigation.NavigationTab;
import imagina.imaginaconnect.models.entities.profile.Profile;
import imagina.imaginaconnect.models.entities.profile.SocialNetwork;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.models.webservices.WebServices;
import imagina.imaginaconnect.ressources.LocalizationHelperKt;
import imagina.imaginaconnect.ressources.appbarlayout.BaseAppBarLayoutAnimation;
import imagina.imaginaconnect.ressources.appbarlayout.CenterViewAnimation;
import imagina.imaginaconnect.ressources.appbarlayout.CoverImageAnimation;
import imagina.imaginaconnect.ressources.appbarlayout.ResizeImageAnimation;
import imagina.imaginaconnect.ressources.appbarlayout.TextColorAnimation;
import imagina.imaginaconnect.ressources.classes.ButtonUI;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;
import imagina.imaginaconnect.ressources.classes.NonScrollListView;
import imagina.imaginaconnect.ressources.classes.URLImageView;
import imagina.imaginaconnect.ressources.search.Filter;
import imagina.imaginaconnect.services.MessageReceiver;
import imagina.imaginaconnect.ui.common.view_extension.FragmentKt;

import java.io.IOException;
import java.util.Stack;

import okhttp3.ResponseBody;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends Fragment implements EditProfileFragment.OnRefreshProfileListener,
        MainActivity.CustomToolbarListener, MainActivity.FragmentScrollListener, MessageReceiver.OnPageRefreshListener,
        ErrorFragment.ErrorFragmentCallback {

    /**
     * Key for the arguments boolean read in onCreate; when it is true, setupToolbar removes the
     * navigation icon instead of offering a back button.
     */
    public static final String HAS_NO_BACK_BUTTON = "has_back_button";

    private static final String PROFILE_ID_KEY = "user_id";
    private static final String CONTAINER_ID_KEY = "container_id";
    /**
     * Sentinel meaning the child container has no view id yet; getMinimumTimeReactualize also
     * returns it when no profile is loaded.
     */
    private static final int NO_ID_SET = -1;

    /**
     * Hides the activity's action bar so only this fragment's own Toolbar inside the AppBarLayout
     * is shown; does nothing if the activity or its action bar is null.
     */
    @Override
    public void enableCustomToolbar(MainActivity mainActivity) {
        if (mainActivity != null && mainActivity.getSupportActionBar() != null) {
            mainActivity.getSupportActionBar().hide();
        }
    }

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    protected Profile profile;

    /**
     * When true, the Profile came from the constructor, no web request is made and the follow
     * button stays hidden.
     */
    private boolean isFakeProfile = false;

    protected int page = 1;
    private int profileId;
    /**
     * Millisecond timestamp of the last refresh started by onPageRefresh; the initial 0 lets the
     * first call through.
     */
    private long lastCallTime = 0;
    /**
     * Read from shared preferences in onCreateView; comparing it with profileId decides whether
     * the screen shows the user's own profile.
     */
    private int currentUserId;
    /**
     * The fragment the activity's manager holds under R.id.container_account; it is handed to
     * EditProfileFragment as previousFragment.
     */
    private Fragment currentFragment;
    /**
     * When overload is true and overloadedProfile is non-null, overloadProfile takes position and
     * organization from overloadedProfile instead of the fetched profile.
     */
    private boolean overload = false;
    private Profile overloadedProfile = null;
    /**
     * Dispatches app-bar offset changes to a set of animations that are later looked up by
     * class-name strings such as "CenterViewAnimation".
     */
    private BaseAppBarLayoutAnimation baseAnimation;
    /**
     * True while a follow or unfollow request is in flight; follow taps are ignored until the
     * callback clears it, so only one request runs at a time.
     */
    private boolean isFollowRequestSent = false;
    /**
     * View id given to the inflated child container; generated once in setupUI, then saved and
     * restored with the instance state.
     */
    private int currentContainerId = NO_ID_SET;
    /**
     * Only assigned when the own-profile menu is inflated in setupToolbar, so for other profiles
     * setMessageBadge returns early.
     */
    private TextView messageBadge;
    private boolean forceNoBackButton = false;

    private URLImageView ivCover;
    private CircleSmartImageView ivImage;
    private TextView tvTitle, tvPosition, tvOrganization, tvBio, tvCountFollow, tvCountFollowers, tvCountLocationsFollow,
            tvTextFollow, tvTextFollowers, tvTextLocationsFollow, tvTitleBio, tvTitleInterests, tvTitleSocialNetworks,
            tvButtonFollow;
    private FlowLayout flInterests, flSocialNetworks;
    private ImageView ivButtonFollow;
    private LinearLayout btFollow, btMessage, btSettings, btEdit, llActionsProfile, llActionsCurrentProfile;
    private NonScrollListView lvActivities;
    private NestedScrollView scrollView;
    private RelativeLayout rlFollow, rlFollowers, rlLocationsFollow, rlLoader;
    private SwipeRefreshLayout refresh;

    /**
     * When non-null, these local URIs take precedence over the profile's image and cover URLs in
     * setupData.
     */
    private Uri mCoverUri;
    private Uri mProfileUri;

    /**
     * Kept so refreshError can remove the error screen before fetching again.
     */
    private ErrorFragment errorFragment;
    private OnFollowListener onFollowListener;

    /**
     * Receives the outcome of a follow request once the server answers; onFollowSuccess gets the
     * new followed state.
     */
    public interface OnFollowListener {
        void onFollowSuccess(int profileId, boolean followState);
        void onFollowFailure(int profileId);
    }

    //region Constructor
    public ProfileFragment() {
        // required empty constructor
    }

    /**
     * @param profileId : This fragment will use this id to display {@link Profile}
     *                  informations about the current profile.
     */
    public ProfileFragment(int profileId) {
        this.profileId = profileId;
    }

    /**
     * The overload fields set here, and the Profile set by the next constructor, are not written
     * to the saved state; if the framework recreates the fragment through the empty constructor,
     * only profileId and the container id come back.
     */
    public ProfileFragment(int profileId, Profile overloadedProfile, boolean overload) {
        this.profileId = profileId;
        this.overload = overload;
        this.overloadedProfile = overloadedProfile;
    }

    public ProfileFragment(Profile profile, boolean isFakeProfile) {
        this.profile = profile;
        this.isFakeProfile = isFakeProfile;
    }

    public int getCurrentContainerId() {
        return currentContainerId;
    }

    /**
     * Puts the id and back-button flag in the arguments bundle, which survives recreation and is
     * read back in onCreate.
     */
    public static ProfileFragment create(int profileId, boolean hasNoBackButton) {
        //bundle avec l'user id n√©cessaire
        ProfileFragment profileFragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PROFILE_ID_KEY, profileId);
        bundle.putBoolean(HAS_NO_BACK_BUTTON, hasNoBackButton);
        profileFragment.setArguments(bundle);
        return profileFragment;
    }
    //endregion

    //region Override
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Values in the arguments override a profileId passed to a constructor, but only when
        // their keys are present.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(HAS_NO_BACK_BUTTON)) {
                forceNoBackButton = bundle.getBoolean(HAS_NO_BACK_BUTTON);
            }
            if (bundle.containsKey(PROFILE_ID_KEY)) {
                this.profileId = bundle.getInt(PROFILE_ID_KEY);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null) {
            // The user id is stored as a string in preferences and parsed here.
            currentUserId = Integer.parseInt(getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("userId", ""));
            // This runs before this fragment's view exists, so it searches the activity's fragment
            // manager, not the child manager.
            currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_account);
        }
        if (savedInstanceState != null) {
            // profileId is saved as a string in onSaveInstanceState and parsed back; if the key is
            // absent, the default "0" gives id 0.
            profileId = Integer.parseInt(savedInstanceState.getString("profileId", "0"));
            // Restoring the container id before setupUI makes it reuse the same id instead of
            // generating a new one, so child fragments saved against that id find their container
            // again.
            currentContainerId = savedInstanceState.getInt(CONTAINER_ID_KEY, NO_ID_SET);
        }
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        setupUI(view);
        Log.w("ProfileFragDebug","Fragment id -> " + getId() + ", currentContainerId -> " + currentContainerId + ", R.id.container_account -> " + R.id.container_account);

        appBarLayout.setEnabled(false);

        onClickListener();

        // Anonymous sessions cannot follow, so the button is hidden before any data arrives.
        if (isAnonymous()) {
            btFollow.setVisibility(View.GONE);
        }
        // For a fake profile the constructor already supplied the data, so setupData runs directly
        // and the loader is detached, because no fetch will ever dismiss it.
        if (!isFakeProfile) {
            getProfile();
        } else {
            setupData();
            btFollow.setVisibility(View.GONE);
            if(rlLoader.getParent() != null) {
                ((ViewGroup)rlLoader.getParent()).removeView(rlLoader);
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("profileId", String.valueOf(profileId));
        outState.putInt(CONTAINER_ID_KEY, currentContainerId);
        super.onSaveInstanceState(outState);
    }
    //endregion

    //region call webService
    //send webService request for get Profiles
    private void getProfile() {
        // No request is made while the fragment is detached; each fetch resets page to 1.
        if (getActivity() != null) {
            page = 1;
            SynchronizationWebServices.getProfile(getActivity(), profileId, new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            // The isAdded check stops a late response from touching views or
                            // resources after the fragment has left its activity.
                            if (isAdded()) {
                                resultGetProfile(response.body().string());
                            }
                        } else {
                            // A non-2xx status or a null body shows the error screen.
                            launchErrorFragment();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The swipe spinner is stopped after every response, including when reading
                    // the body throws IOException.
                    refresh.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    launchErrorFragment();
                    refresh.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Replaces the child container with an ErrorFragment that reports back to this fragment.
     * commitAllowingStateLoss is used because the network callback may arrive after the state has
     * been saved, when a plain commit would throw.
     */
    private void launchErrorFragment() {
        if (isAdded()) {
            errorFragment = new ErrorFragment(this);
            getChildFragmentManager().beginTransaction().replace(currentContainerId, errorFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void dismissLoader() {
        rlLoader.setVisibility(View.GONE);
    }

    @Override
    public void refreshError() {
        rlLoader.setVisibility(View.VISIBLE);
        if (errorFragment != null) {
            getChildFragmentManager().beginTransaction().remove(errorFragment).commit();
        }
        getProfile();
    }

    //return the result of your webservices
    private void resultGetProfile(String resource) {
        try {
            JSONObject jsonObject = new JSONObject(resource);

            // The server wraps data as {"success": 1, "result": {...}}; any other success value
            // shows the error screen.
            if (jsonObject.getInt("success") == 1) {
                // With success 1 and a null result, nothing is rendered, but the loader is still
                // dismissed below.
                if (!jsonObject.isNull("result")) {
                    JSONObject result = jsonObject.getJSONObject("result");
                    profile = new Profile(result);
                    // Only for the user's own profile: offer a language switch if the profile's
                    // language differs from the current one, and store the developer flag in
                    // preferences.
                    if (profileId == currentUserId && getContext() != null) {
                        String languageToLoad = profile.getConfigurations().getLanguage();
                        if (!LocalizationHelperKt.isCurrentLanguage(getContext(), languageToLoad)) {
                            LocalizationHelperKt.displayLanguageDetectedDialog(getActivity(), languageToLoad);
                        }
                        getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                                .putBoolean("isDeveloper", profile.getConfigurations().isDeveloper())
                                .apply();
                    }
                    setupData();
                }
            } else {
                launchErrorFragment();
            }
            // Reached on both the success and the error branch; a JSONException skips it, which
            // leaves the loader visible.
            dismissLoader();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //definite value for all ui widget
    private void setupUI(View view) {
        //layout for loader view
        rlLoader = view.findViewById(R.id.rlLoader);

        //swipe layout for reload profile content
        refresh = view.findViewById(R.id.refreshProfile);

        //cover and profile picture
        ivCover = view.findViewById(R.id.ivCoverProfile);
        ivImage = view.findViewById(R.id.ivImageProfile);

        //first two line
        tvPosition = view.findViewById(R.id.tvPositionProfile);
        tvOrganization = view.findViewById(R.id.tvOrganizationProfile);

        //button
        llActionsProfile = view.findViewById(R.id.llActionsProfile);
        llActionsCurrentProfile = view.findViewById(R.id.llActionsCurrentProfile);
        btFollow = view.findViewById(R.id.btFollowProfile);
        btMessage = view.findViewById(R.id.btMessageProfile);
        btSettings = view.findViewById(R.id.btSettingsProfile);
        btEdit = view.findViewById(R.id.btEditProfile);
        ivButtonFollow = view.findViewById(R.id.ivFollowProfile);
        tvButtonFollow = view.findViewById(R.id.tvFollowProfile);

        //layout for each section of netWork button
        rlFollow = view.findViewById(R.id.rlFollowProfile);
        rlFollowers = view.findViewById(R.id.rlFollowersProfile);
        rlLocationsFollow = view.findViewById(R.id.rlLocationsFollowProfile);

        //counter share
        tvCountFollow = view.findViewById(R.id.tvCountFollowProfile);
        tvCountFollowers = view.findViewById(R.id.tvCountFollowersProfile);
        tvCountLocationsFollow = view.findViewById(R.id.tvCountLocationsFollowProfile);

        //text share
        tvTextFollow = view.findViewById(R.id.tvTextFollowProfile);
        tvTextFollowers = view.findViewById(R.id.tvTextFollowersProfile);
        tvTextLocationsFollow = view.findViewById(R.id.tvTextLocationsFollowProfile);

        //bio
        tvTitleBio = view.findViewById(R.id.tvTitleBioProfile);
        tvBio = view.findViewById(R.id.tvBioProfile);

        //interests
        tvTitleInterests = view.findViewById(R.id.tvTitleInterestsProfile);
        flInterests = view.findViewById(R.id.flInterestsProfile);

        //social network
        tvTitleSocialNetworks = view.findViewById(R.id.tvTitleSocialNetworksProfile);
        flSocialNetworks = view.findViewById(R.id.flSocialNetworksProfile);

        lvActivities = view.findViewById(R.id.lvActivitiesProfile);

        tvTitle = view.findViewById(R.id.fragment_profile_title);
        toolbar = view.findViewById(R.id.toolbar);

        appBarLayout = view.findViewById(R.id.app_bar);

        // Only the title-color and image-resize animations are created here; CenterViewAnimation
        // and CoverImageAnimation are added later by setupToolbar once the toolbar has a measured
        // height.
        baseAnimation = new BaseAppBarLayoutAnimation(new TextColorAnimation(tvTitle), new ResizeImageAnimation(ivImage));
        baseAnimation.insideSwipeRefreshLayout(refresh, true);

        appBarLayout.addOnOffsetChangedListener(baseAnimation);

        // A new id is generated only when none was restored, keeping the container id stable
        // across recreation.
        if (currentContainerId == NO_ID_SET) {
            currentContainerId = View.generateViewId();
        }

        // Gives the inflated placeholder container the unique id, so that child transactions such
        // as launchErrorFragment target this fragment's own container.
        view.findViewById(R.id.container_account).setId(currentContainerId);

        scrollView  = view.findViewById(R.id.scrollViewProfile);
    }

    //setupUI listener to the profile widgets
    private void onClickListener() {
        // The friend and location lists receive both ids as strings plus a mode word, "follow" or
        // "followers".
        rlFollow.setOnClickListener((View view) -> pushFragment(new AccountFriendsFragment(String.valueOf(profileId),
                String.valueOf(currentUserId),"follow")));
        rlFollowers.setOnClickListener((View view) -> pushFragment(new AccountFriendsFragment(String.valueOf(profileId),
                String.valueOf(currentUserId),"followers")));
        rlLocationsFollow.setOnClickListener((View view) -> pushFragment(new AccountLocationsFragment(String.valueOf(profileId),
                String.valueOf(currentUserId),"follow")));
        btSettings.setOnClickListener((View view) -> pushFragment(new SettingFragment()));
        btMessage.setOnClickListener((View view) -> pushFragment(new ProfileChatFragment(profileId, this)));
        // Tapping follow while a request is pending does nothing. If the profile is already
        // followed, a dialog confirms the unfollow first; otherwise the request is sent at once.
        btFollow.setOnClickListener((View view) -> {
            if (!isFollowRequestSent) {
                if (getContext() != null) {
                    if (profile.followed) {
                        new MaterialDialog.Builder(getContext())
                                .title(profile.title)
                                .content(R.string.want_unfollow_person)
                                .positiveText(R.string.to_unfollow)
                                .negativeText(R.string.cancel)
                                .onPositive((dialog, which) -> {
                                    // The button is switched to the style of the expected new
                                    // state before the request; followProfile's callbacks re-apply
                                    // the style that matches the server's answer.
                                    ButtonUI.setupTextFollow(btFollow, ivButtonFollow, tvButtonFollow);
                                    followProfile();
                                })
                                .onNegative((dialog, which) -> {
                                    //nothing
                                })
                                .show();
                    } else {
                        ButtonUI.setupTextFollowed(btFollow, ivButtonFollow, tvButtonFollow);
                        followProfile();
                    }
                }
            }
        });
        btEdit.setOnClickListener((View view) -> {
            // Registering this fragment as the listener makes EditProfileFragment able to trigger
            // onRefreshProfile, which refetches the profile after an edit.
            EditProfileFragment fragmentEdit = new EditProfileFragment(profile);
            fragmentEdit.setListener(this);
            fragmentEdit.previousFragment = currentFragment;
            pushFragment(fragmentEdit);
        });
        // A swipe-to-refresh refetches the whole profile; getProfile's callbacks stop the spinner.
        refresh.setOnRefreshListener(this::getProfile);
    }

    /**
     * Navigation goes through MainActivity's own stack; under any other activity the push is
     * silently skipped.
     */
    private <T extends Fragment> void pushFragment(T fragment) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).pushFragment(fragment);
        }
    }

    //display content for all ui widget
    private void setupData() {
        // Expands the header without animation so every render, including a refresh, starts from
        // the full cover.
        appBarLayout.setExpanded(true, false);

        //image
        if (mProfileUri != null) {
            // A local profile image is decoded into a bitmap and handed to the resize animation
            // rather than to ivImage; if the animation is missing or the fragment is detached,
            // nothing is set.
            try {
                ResizeImageAnimation animation = (ResizeImageAnimation) baseAnimation.getAnimation("ResizeImageAnimation");
                if (animation != null && getActivity() != null) {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), mProfileUri);
                    animation.setImage(bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            ivImage.setImageUrl(profile.image);
        }

        //cover
        if (mCoverUri != null) {
            ivCover.setImageURI(mCoverUri);
        } else {
            ivCover.setImageUrl(profile.cover);
        }

        //first two line
        overloadProfile();

        // Visibility follows the text that overloadProfile just set, so a null or empty position
        // or organization takes no space.
        if (tvPosition.getText() != null && tvPosition.getText().length() != 0) {
            tvPosition.setVisibility(View.VISIBLE);
        } else {
            tvPosition.setVisibility(View.GONE);
        }

        if (tvOrganization.getText() != null && tvOrganization.getText().length() != 0) {
            tvOrganization.setVisibility(View.VISIBLE);
        } else {
            tvOrganization.setVisibility(View.GONE);
        }

        //cover layer
        ivImage.setBorderWidth(15);
        // The white border is only applied while a Context is available; the border width is set
        // regardless.
        if (getContext() != null) {
            ivImage.setBorderColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }

        //counters
        tvCountFollow.setText(String.valueOf(profile.countFollow));
        tvCountFollowers.setText(String.valueOf(profile.countFollowers));
        tvCountLocationsFollow.setText(String.valueOf(profile.countLocationsFollow));
        // The singular label is used for 0 and 1, the plural only above 1: countFollow 1 shows the
        // singular string, 2 shows the plural.
        if (profile.countFollow > 1) {
            tvTextFollow.setText(getResources().getString(R.string.subscriptions));
        } else {
            tvTextFollow.setText(getResources().getString(R.string.subscription));
        }
        if (profile.countFollowers > 1) {
            tvTextFollowers.setText(getResources().getString(R.string.followers));
        } else {
            tvTextFollowers.setText(getResources().getString(R.string.one_follower));
        }
        if (profile.countLocationsFollow > 1) {
            tvTextLocationsFollow.setText(getResources().getString(R.string.followed_places));
        } else {
            tvTextLocationsFollow.setText(getResources().getString(R.string.followed_place));
        }

        //bio
        tvBio.setText(profile.about);

        //interests
        flInterests.removeAllViews();
        // removeAllViews above makes a refresh rebuild the chips instead of appending duplicates.
        for (int i = 0; i < profile.listInterests.size(); i++) {
            Filter interest = profile.listInterests.get(i);
            ViewGroup layout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.item_interest, flInterests, false);
            LinearLayout llInterest = layout.findViewById(R.id.llInterest);
            TextView tvValueInterest = layout.findViewById(R.id.tvValueInterest);
            tvValueInterest.setText(interest.getValue());
            // Each chip gets its own GradientDrawable; a radius of 100 rounds the ends into a pill
            // for chips up to 200px tall.
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(100f);
            shape.setColor(Color.parseColor("#9A9A9A"));
            llInterest.setBackground(shape);
            flInterests.addView(layout);
        }

        //social networks
        flSocialNetworks.removeAllViews();
        for (int i = 0; i < profile.listSocialNetworks.size(); i++) {
            SocialNetwork socialNetwork = profile.listSocialNetworks.get(i);
            // Networks with isDisplay false are skipped, which is why section visibility below
            // uses the child count and not the list size.
            if (socialNetwork.isDisplay()) {
                ViewGroup layout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.item_social_network, flSocialNetworks, false);
                URLImageView ivSocialNetwork = layout.findViewById(R.id.ivSocialNetwork);
                ivSocialNetwork.setImageUrl(socialNetwork.image);
                // The opened URL is the network's prefix joined directly to the stored link.
                ivSocialNetwork.setOnClickListener((View view) -> pushFragment(new WebViewFragment(socialNetwork.getPrefix() + socialNetwork.link)));
                flSocialNetworks.addView(layout);
            }
        }

        // On the user's own profile, settings and edit replace follow and message. INVISIBLE
        // rather than GONE keeps the hidden row's space in the layout.
        if (profileId == currentUserId) {
            llActionsProfile.setVisibility(View.INVISIBLE);
            llActionsCurrentProfile.setVisibility(View.VISIBLE);
            ButtonUI.setupTextSettings(btSettings);
            ButtonUI.setupTextEdit(btEdit);
        } else {
            if (profile.hasMessage) {
                ButtonUI.setupTextMessage(btMessage);
                btMessage.setVisibility(View.VISIBLE);
                // With a message button, follow shares the row, so it only gets small side
                // margins.
                LinearLayout.LayoutParams btFollowParams = (LinearLayout.LayoutParams) btFollow.getLayoutParams();
                btFollowParams.setMarginStart(10);
                btFollowParams.setMarginEnd(5);
                btFollow.setLayoutParams(btFollowParams);
            } else {
                btMessage.setVisibility(View.GONE);
                LinearLayout.LayoutParams btFollowParams = (LinearLayout.LayoutParams) btFollow.getLayoutParams();
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Without a message button, follow is centered with a third of the screen width on
                // each side: on a 1080px-wide display, 360px margins leave 360px for the button.
                int width = size.x/3;
                btFollowParams.setMarginStart(width);
                btFollowParams.setMarginEnd(width);
                btFollow.setLayoutParams(btFollowParams);
            }
            llActionsProfile.setVisibility(View.VISIBLE);
            llActionsCurrentProfile.setVisibility(View.INVISIBLE);
            if (profile.followed) {
                ButtonUI.setupTextFollowed(btFollow, ivButtonFollow, tvButtonFollow);
            } else {
                ButtonUI.setupTextFollow(btFollow, ivButtonFollow, tvButtonFollow);
            }
        }

        // An empty about text hides both the bio title and the bio text.
        if (profile.about.equals("")) {
            tvBio.setVisibility(View.GONE);
            tvTitleBio.setVisibility(View.GONE);
        } else {
            tvBio.setVisibility(View.VISIBLE);
            tvTitleBio.setVisibility(View.VISIBLE);
        }
        if (profile.listInterests.isEmpty()) {
            tvTitleInterests.setVisibility(View.GONE);
            flInterests.setVisibility(View.GONE);
        } else {
            tvTitleInterests.setVisibility(View.VISIBLE);
            flInterests.setVisibility(View.VISIBLE);
        }
        // Depends on the social-network loop above having already added only the networks that are
        // displayed.
        if (flSocialNetworks.getChildCount() == 0) {
            tvTitleSocialNetworks.setVisibility(View.GONE);
            flSocialNetworks.setVisibility(View.GONE);
        } else {
            tvTitleSocialNetworks.setVisibility(View.VISIBLE);
            flSocialNetworks.setVisibility(View.VISIBLE);
        }
        if (profile.listActivities.isEmpty()) {
            lvActivities.setVisibility(View.GONE);
        } else {
            lvActivities.setVisibility(View.VISIBLE);
        }

        // The toolbar is set up last because it needs the loaded title, and the badge must come
        // after it because messageBadge is only assigned while the own-profile menu is inflated.
        setupToolbar();
        setMessageBadge(profile.messageNotificationCount);
    }

    private void overloadProfile() {
        // Both conditions are required; otherwise the fetched profile's values are used.
        if (overload && overloadedProfile != null) {
            tvPosition.setText(overloadedProfile.position);
            tvOrganization.setText(overloadedProfile.organization);
        } else {
            tvPosition.setText(profile.position);
            tvOrganization.setText(profile.organization);
        }
    }

    //follow or unfollow a profile on tap on followButton
    private void followProfile() {
        // Set before sending so further taps are ignored until a callback resets it.
        isFollowRequestSent = true;
        WebServices webServices = SynchronizationWebServices.getRetrofit().create(WebServices.class);
        // The request asks the server to remove the follow if currently followed and to add it
        // otherwise; profile.followed itself only changes once the server reports success.
        String state = profile.followed ? "delete" : "add";

        webServices.sendFriend(String.valueOf(currentUserId), String.valueOf(profileId), state)
            .enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getInt("success") == 1) {
                                // Only a success value of 1 flips the local state and notifies the
                                // listener with the new value.
                                profile.followed = !profile.followed;
                                invokeFollowSuccess(profileId, profile.followed);
                            } else {
                                // On a refusal the state is unchanged, so the button style that
                                // matches it is restored.
                                if (profile.followed) {
                                    ButtonUI.setupTextFollowed(btFollow, ivButtonFollow, tvButtonFollow);
                                } else {
                                    ButtonUI.setupTextFollow(btFollow, ivButtonFollow, tvButtonFollow);
                                }
                                invokeFollowFailed(profileId);

                            }
                        } else {
                            invokeFollowFailed(profileId);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        invokeFollowFailed(profileId);
                    } finally {
                        // Runs on every onResponse path, including exceptions: the button is
                        // re-styled from profile.followed and the in-flight flag is cleared.
                        if (profile.followed) {
                            ButtonUI.setupTextFollowed(btFollow, ivButtonFollow, tvButtonFollow);
                        } else {
                            ButtonUI.setupTextFollow(btFollow, ivButtonFollow, tvButtonFollow);
                        }
                        isFollowRequestSent = false;
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure leaves followed unchanged, so the optimistic button style
                    // is undone and a new tap is allowed again.
                    if (profile.followed) {
                        ButtonUI.setupTextFollowed(btFollow, ivButtonFollow, tvButtonFollow);
                    } else {
                        ButtonUI.setupTextFollow(btFollow, ivButtonFollow, tvButtonFollow);
                    }
                    invokeFollowFailed(profileId);
                    isFollowRequestSent = false;
                }
            });
    }

    /**
     * Both notifiers are no-ops when no listener has been set through setOnFollowListener.
     */
    private void invokeFollowFailed(int profileId) {
        if (onFollowListener != null) {
            onFollowListener.onFollowFailure(profileId);
        }
    }

    private void invokeFollowSuccess(int profileId, boolean followStatus) {
        if (onFollowListener != null) {
            onFollowListener.onFollowSuccess(profileId, followStatus);
        }
    }

    //setup now toolbar
    private void setupToolbar() {
        tvTitle.setText(profile.title);

        CenterViewAnimation textViewAnimation = (CenterViewAnimation) baseAnimation.getAnimation("CenterViewAnimation");
        //need reset
        if (textViewAnimation == null) {
            // On the first render, the centering animation is built from the toolbar's measured
            // height and the title's margins; later renders reset the existing one instead of
            // adding another.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvTitle.getLayoutParams();
            baseAnimation.addAnimation(new CenterViewAnimation(tvTitle, -1, toolbar.getMeasuredHeight(), layoutParams.topMargin, layoutParams.bottomMargin));
        } else {
            textViewAnimation.reset();
        }

        // The menu is cleared first, so refreshes don't stack duplicate menu items.
        toolbar.getMenu().clear();

        if (forceNoBackButton) {
            toolbar.setNavigationIcon(null);
        } else if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            Stack<Fragment> profileFragments = mainActivity.getNavigationStack(NavigationTab.Profile);
            // The back button shows when the Profile tab's stack holds more than one fragment and
            // this one is not at its bottom.
            if (profileFragments != null && profileFragments.size() > 1 && profileFragments.indexOf(this) != 0) {
                toolbar.setNavigationIcon(R.drawable.back_toolbar);
                toolbar.setNavigationOnClickListener(v -> FragmentKt.removeFragment(ProfileFragment.this));
            }
            // Independently, when the selected tab is not at position 2 and that tab's stack holds
            // more than one fragment, the back button also shows, even if the first check did not
            // add it.
            if (mainActivity.getTabLayout().getSelectedTabPosition() != 2) {
                Stack<Fragment> fragments = mainActivity.getNavigationStack(mainActivity.getSelectedNavigationTab());
                if (fragments != null && fragments.size() > 1) {
                    toolbar.setNavigationIcon(R.drawable.back_toolbar);
                    toolbar.setNavigationOnClickListener(v -> FragmentKt.removeFragment(ProfileFragment.this));
                }
            }
        }

        //display chat action and menu on toolbar on the user's own profile
        if (profileId == currentUserId) {
            // The chat entry and message badge exist only on the user's own profile.
            toolbar.inflateMenu(R.menu.menu_profile);

            // The chat entry is the first menu item. Its custom action view holds the badge and
            // handles clicks itself, because a custom action view consumes the taps the menu-item
            // listener would otherwise receive.
            MenuItem item = toolbar.getMenu().getItem(0);
            View actionView = item.getActionView();
            messageBadge = actionView.findViewById(R.id.message_badge);

            actionView.setOnClickListener((View view) -> {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity)getActivity()).pushFragment(new ProfileChatListFragment(this));
                }
            });

            toolbar.setOnMenuItemClickListener(menuItem -> {
                if (menuItem.getItemId() == R.id.btChatProfile && getActivity() instanceof MainActivity) {
                    ((MainActivity)getActivity()).pushFragment(new ProfileChatListFragment(this));
                }
                return true;
            });
        }

        // Animate the cover
        ivCover.setListener(new URLImageView.OnLoadFinishedListener() {
            @Override
            public void onLoadFinished(Drawable drawable) {
                // The loaded drawable is copied through its constant state and mutated, so any
                // change the animations make doesn't alter other drawables that share its state.
                Drawable updatedDrawable = drawable.getConstantState().newDrawable().mutate();
                if (updatedDrawable instanceof BitmapDrawable && getContext() != null) {
                    CoverImageAnimation coverImageAnimation = (CoverImageAnimation) baseAnimation.getAnimation("CoverImageAnimation");
                    // The first successful load adds the cover animation for ivCover; later loads
                    // only pass the new bitmap to the existing animation.
                    if (coverImageAnimation == null) {
                        baseAnimation.addAnimation(new CoverImageAnimation(ivCover, toolbar.getMeasuredHeight()));
                    } else {
                        Bitmap cover = ((BitmapDrawable) updatedDrawable).getBitmap();
                        coverImageAnimation.setImage(cover);
                    }
                }
            }

            @Override
            public void onLoadFailed(String error) {
                // Without a cover image, the title's end color is set equal to its start color, so
                // collapsing the bar no longer changes the title color.
                TextColorAnimation textColorAnimation = (TextColorAnimation) baseAnimation.getAnimation("TextColorAnimation");
                textColorAnimation.setEndColor(textColorAnimation.getStartColor());
            }
        });
        // The cover URL is set again after the listener is attached, so this load reports to the
        // listener set above.
        ivCover.setImageUrl(profile.cover);
    }

    private void setMessageBadge(int nbMessage) {
        if (messageBadge == null) {
            return;
        }

        // Counts above 9 show "+9", 1 to 9 show the number, and zero or negative counts hide the
        // badge: 12 gives "+9", 3 gives "3".
        if (nbMessage > 9) {
            messageBadge.setText("+9");
            messageBadge.setVisibility(View.VISIBLE);
        } else if (nbMessage > 0) {
            messageBadge.setText(String.valueOf(nbMessage));
            messageBadge.setVisibility(View.VISIBLE);
        } else {
            messageBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Detached fragments count as not anonymous.
     */
    private boolean isAnonymous() {
        if (getContext() != null) {
            return getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE).getBoolean("isAnonymous", false);
        }
        return false;
    }

    //refresh profile if needed
    @Override
    public void onRefreshProfile() {
        // Called by EditProfileFragment through OnRefreshProfileListener; it performs a full
        // refetch.
        getProfile();
    }

    @Override
    public void scrollToTop() {
        // Scrolls the content to the top and expands the app bar with animation.
        scrollView.smoothScrollTo(0, 0);
        appBarLayout.setExpanded(true, true);
    }

    @Override
    public int getMinimumTimeReactualize() {
        // The value is treated as seconds by onPageRefresh, which multiplies it by 1000. It is -1
        // while no profile is loaded, so refreshes are not throttled then.
        return profile != null ? profile.getConfigurations().getMinimumTimeReactualize() : NO_ID_SET;
    }

    @Override
    public boolean scrollIsOnTop() {
        // Always reports that the content is not scrolled to the top.
        return false;
    }

    @Override
    public void onPageRefresh() {
        // Throttles refreshes: with a 30 s minimum and the last call at 100000 ms, a call at
        // 120000 ms is dropped (100000 + 30000 > 120000), while one at 131000 ms goes through and
        // updates lastCallTime.
        if (lastCallTime + (getMinimumTimeReactualize() * 1000) > System.currentTimeMillis()) {
            return;
        }
        lastCallTime = System.currentTimeMillis();
        getProfile();
    }

    @Override
    public int getPageId() {
        // Always reports -1 as this page's id.
        return -1;
    }

    /**
     * The listener only receives outcomes of follow requests made after it is set.
     */
    public void setOnFollowListener(OnFollowListener onFollowListener) {
        this.onFollowListener = onFollowListener;
    }

    public void refresh() {
        // Public entry for outside callers; it performs the same full refetch as a
        // swipe-to-refresh.
        getProfile();
    }

}
