/*
 * Loads one module content screen by id and shows it. The content comes first from the offline
 * store, otherwise from SynchronizationWebServices, and the JSON reply is parsed into a
 * ModuleContent. That fills the header, and a child fragment is chosen from the content's type
 * string and placed in the local container. Every later load (pull to refresh, a page refresh from
 * MainActivity, an error retry, an infinite-scroll page) goes back through getModuleContent.
 * resultGetModuleContent then sends the new content to the child's load-more callback or to a
 * registered refresh listener, or builds the child for the first time. A request counter makes
 * network replies act only while they are the latest, and failures swap the child for an
 * ErrorFragment whose retry restores the view.
 */
package imagina.imaginaconnect.controllers.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.database.AppDatabase;
import imagina.imaginaconnect.controllers.fragment.module.AuthenticationProcessFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_badge_reader.BadgeReaderContactFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_content.EventFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_content.FavoriteCategoryFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_content.InteractivityAnimationIdeaFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_content.InteractivityAnimationIdeaPropositionFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_content.InteractivityAnimationQuestionFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_content.InteractivityAnimationVoteFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_content.InteractivityWordCloudFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_content.RegistrationStepCategoryFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_content.RegistrationStepFormFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_content.RegistrationStepSummaryFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_content.RegistrationTicketFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_game.GameStepInformationFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_game.GameStepQuestionFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_game.GameStepQuizQuestionFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_networking.NetworkingAgendaFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_networking.NetworkingAgendaListFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_networking.NetworkingInformationFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_networking.NetworkingParticipantListFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_networking.NetworkingProfileFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_networking.NetworkingSignUpFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_networking.TwilioFragment;
import imagina.imaginaconnect.controllers.offline.OfflineManager;
import imagina.imaginaconnect.models.entities.Customization;
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent;
import imagina.imaginaconnect.models.entities.ModuleMessage;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.classes.ListFragments;
import imagina.imaginaconnect.ressources.search.FilterCriteria;
import imagina.imaginaconnect.ressources.ui.ImaginaMessage;
import imagina.imaginaconnect.ressources.ui.ImaginaMessageKt;
import imagina.imaginaconnect.ressources.ui.ModuleContentHeaderView;
import imagina.imaginaconnect.ressources.utils.AbsFragment;
import imagina.imaginaconnect.ressources.utils.AbsModuleContentFragment;
import imagina.imaginaconnect.ressources.utils.AbsRefreshFragment;
import imagina.imaginaconnect.ressources.utils.AbstractFragment;
import imagina.imaginaconnect.ressources.utils.OnRefreshFragmentListener;
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollCallback;
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollHolder;
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollManagerV2;
import imagina.imaginaconnect.ressources.utils.refresh.AutomaticPageRefreshKeeper;
import imagina.imaginaconnect.services.MessageReceiver;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements many host callbacks so the children built in loadType can talk back to it. Most
 * loader callbacks only hide the loading overlay, refresh callbacks re-run getModuleContent, and
 * the scroll calls are passed on to the current child when it supports them.
 */
public class ModuleContentFragment extends Fragment implements MainActivity.FragmentScrollListener,
        MainActivity.CustomToolbarListener,
        MainActivity.PersonalizeDesignListener,
        EventFragment.EventCallback,
        InteractivityAnimationVoteFragment.InteractivityAnimationCallback, AbstractFragment.AbstractFragmentCallback, AbsFragment.AbsFragmentCallback, MessageReceiver.OnPageRefreshListener, AbsRefreshFragment.Callback, ErrorFragment.ErrorFragmentCallback, InfiniteScrollHolder, InfiniteScrollManagerV2.OnLoadMoreContentListener {

    /**
     * Type string for which loadType shows a CommentFragment; it is also used directly as a case
     * label in that switch.
     */
    public static final String COMMENT_TYPE = "timeline_activity_comment";

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate. Only these three ids are written to
     * the saved state; itemType, data, datas and arguments are set only by the constructors.
     */
    private static final String MODULE_CONTENT_ID_KEY = "ModuleContentId";
    private static final String LOCATION_ID_KEY = "LocationId";
    private static final String SECONDARY_ITEM_ID_KEY = "secondary_item_id";

    private LinearLayout mainContainer;

    private ModuleContent moduleContent;
    private Customization customization;

    /**
     * tabPosition stays -1 until onAttach reads the selected tab. personalizeDesign compares it
     * with the current tab, so colors are applied only while this fragment's tab is shown.
     */
    private int moduleContentId, locationId, tabPosition = -1;
    private String itemType, data;
    /**
     * Zero when no constructor sets it; it is sent with every request and passed on to
     * AbsModuleContentFragment children.
     */
    private int secondaryItemId = 0;

    private ModuleContentHeaderView headerView;
    private RelativeLayout loader;
    private SwipeRefreshLayout refresher;

    /**
     * Fragment currently placed in moduleContentContainer or handed to MainActivity as an overlay.
     * loadType and launchErrorFragment set it, and scroll forwarding and page delivery read it.
     */
    private Fragment mChildFragment;

    private View headerBorder;
    /**
     * Set only for the video call type. It makes launchChildFragment hand the child to
     * MainActivity instead of the local container.
     */
    private boolean isOverlay = false;
    /**
     * True from a recreation in onCreate until the first result is handled. While it is set, a
     * result only dismisses the loader instead of creating a new child.
     */
    private boolean isRestoringState = false;
    /**
     * Extra constructor values. EventFragment receives the whole array, and the game step cases
     * scan it for a completion listener.
     */
    private Object[] datas;
    private Bundle arguments;
    /**
     * Set only by the question animation case. Once it is set, later results are handed to it
     * instead of rebuilding the child.
     */
    private OnRefreshFragmentListener<ModuleContent> onRefreshFragmentListener;
    private RefreshModuleCallback refreshModuleCallback;
    private ImaginaMessage message;

    /**
     * Page number sent with each request. It starts at 1; loadMoreContent resets or advances it,
     * and onLoadMoreContent sets it directly.
     */
    private int pagination = 1;
    /**
     * Last filter, search and formatted advanced search criteria. They are sent on every request,
     * plain refreshes included, and shouldResetPagination compares against them.
     */
    private String filterId;
    private String search;
    private String advancedSearchIds;
    /**
     * Tells resultGetModuleContent that the next result is an extra page for the child rather than
     * a full reload.
     */
    private boolean isLoadingMoreContent = false;
    /**
     * Last web call started. A new page request cancels it, and its onFailure then sees isCanceled
     * and shows no error.
     */
    private Call<ResponseBody> previousCall = null;
    /**
     * Incremented on each getModuleContent call. Callbacks capture the value and act only if it is
     * still the latest.
     */
    private int requestCount = 0;

    /**
     * Attached in onAttach and detached in onDetach. It is told to start notifying only when the
     * question animation type is loaded.
     */
    private final AutomaticPageRefreshKeeper automaticPageRefreshKeeper = AutomaticPageRefreshKeeper.create();

    /**
     * A no-argument constructor lets the platform recreate the fragment; the ids then come back
     * from the saved state in onCreate.
     */
    public ModuleContentFragment() {
    }

    public ModuleContentFragment(int moduleContentId) {
        this.moduleContentId = moduleContentId;
    }

    public ModuleContentFragment(int moduleContentId, int locationId) {
        this.moduleContentId = moduleContentId;
        this.locationId = locationId;
    }

    public ModuleContentFragment(int moduleContentId, int locationId, int secondaryItemId) {
        this.moduleContentId = moduleContentId;
        this.locationId = locationId;
        this.secondaryItemId = secondaryItemId;
    }

    public ModuleContentFragment(int moduleContentId, int locationId, Bundle arguments) {
        this.moduleContentId = moduleContentId;
        this.locationId = locationId;
        this.arguments = arguments;
    }

    public ModuleContentFragment(int moduleContentId, int locationId, String itemType) {
        this.moduleContentId = moduleContentId;
        this.locationId = locationId;
        this.itemType = itemType;
    }

    /**
     * With exactly three arguments whose third is a String, Java picks the itemType constructor,
     * because fixed-arity overloads are matched first. This one is reached when extra parameters
     * follow the String, or through create.
     */
    public ModuleContentFragment(int moduleContentId, int locationId, String data, Object... params) {
        this.moduleContentId = moduleContentId;
        this.locationId = locationId;
        this.data = data;
        this.datas = params;
    }

    /**
     * Used when the extra arguments fit no fixed-arity overload and do not start with a String.
     * For example, a single Bundle goes to the Bundle constructor and a single int to the
     * secondaryItemId one.
     */
    public ModuleContentFragment(int moduleContentId, int locationId, Object... params) {
        this.locationId = locationId;
        this.moduleContentId = moduleContentId;
        this.datas = params;
    }

    public ModuleContentFragment(int moduleContentId, String itemType) {
        this.moduleContentId = moduleContentId;
        this.itemType = itemType;
    }

    /**
     * Always lands on the data constructor, even with no extra params, because params is passed on
     * as one array argument.
     */
    public static ModuleContentFragment create(int moduleContentId, int locationId, String data, Object... params) {
        return new ModuleContentFragment(moduleContentId, locationId, data, params);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registers for page refreshes only when hosted by MainActivity. The tab selected at
        // attach time is then recorded for personalizeDesign.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).registerOnPageRefreshListener(this);
        }

        tabPosition = Tools.getSelectedTabPosition(getActivity());

        automaticPageRefreshKeeper.attach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Mirrors onAttach, so the activity no longer calls onPageRefresh on a detached fragment.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).unregisterOnPageRefreshListener(this);
        }

        automaticPageRefreshKeeper.detach();
    }

    @Override
    public void enableCustomToolbar(final MainActivity act) {
        System.out.println("Enable toolbar module content: " + (act == null));
        // The header view supplies the title and back button, so the activity's action bar is
        // hidden when one exists.
        if (act != null && act.getSupportActionBar() != null)
            act.getSupportActionBar().hide();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(MODULE_CONTENT_ID_KEY, moduleContentId);
        outState.putInt(LOCATION_ID_KEY, locationId);
        outState.putInt(SECONDARY_ITEM_ID_KEY, secondaryItemId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the fragment is being recreated. The saved ids replace whatever
        // the constructor set, and the flag keeps the first result from building a second child.
        if (savedInstanceState != null) {
            isRestoringState = true;

            moduleContentId = savedInstanceState.getInt(MODULE_CONTENT_ID_KEY);
            locationId = savedInstanceState.getInt(LOCATION_ID_KEY);
            secondaryItemId = savedInstanceState.getInt(SECONDARY_ITEM_ID_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_module_content, container, false);
        // Views must be bound before getModuleContent, because its results use refresher,
        // headerView and message.
        initializeView(view);
        getModuleContent();
        return view;
    }

    public void initializeView(View view) {
        loader = view.findViewById(R.id.rlLoader);
        refresher = view.findViewById(R.id.refreshModuleContent);
        // Pull to refresh reloads with isRefresh false, unlike onPageRefresh, which sends true.
        refresher.setOnRefreshListener(this::getModuleContent);

        mainContainer = view.findViewById(R.id.mainContainer);
        headerBorder = view.findViewById(R.id.fragment_module_content_header_border);
        message = view.findViewById(R.id.fragment_module_content_imagina_message);
        headerView = view.findViewById(R.id.fragment_module_content_header);
        // The header's back button defers to the activity's normal back handling when the fragment
        // is still attached.
        headerView.setOnBackPressedListener(() -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
    }

    private void getModuleContent() {
        getModuleContent(false);
    }

    private void getModuleContent(boolean isRefresh) {
        // Only the result of the latest request is shown.
        final int request = ++requestCount;
        AppDatabase.execute(() -> {
            if (getActivity() != null) {
                // A stored copy of this content id is used before the network. Its data field is
                // parsed as a full reply, the same form resultGetModuleContent stores in data.
                ModuleContent moduleContentOffline = OfflineManager.Companion.getInstance(getContext()).getModuleContentOffline(moduleContentId);
                if (moduleContentOffline != null && isAdded()) {
                    moduleContent = moduleContentOffline;
                    getActivity().runOnUiThread(() -> resultGetModuleContent(moduleContent.data));
                } else {
                    // Every filter, search and page value is sent, even for a plain refresh. The
                    // refresh flag is "1" only for page refreshes from MainActivity, and the
                    // returned call is kept so a later page request can cancel it.
                    previousCall = SynchronizationWebServices.getModuleContent(getActivity(), String.valueOf(moduleContentId), String.valueOf(locationId), itemType, secondaryItemId, data, pagination, filterId, advancedSearchIds, search, isRefresh ? "1" : "0", new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                Log.w("ModuleContentLoader", "onResponse -> isSuccessful = " + response.isSuccessful());
                                if (response.isSuccessful()) {
                                    if (isAdded() && response.body() != null && getActivity() != null) {
                                        // The body is read before switching to the UI thread; a
                                        // read failure lands in the IOException branch below.
                                        final String result = response.body().string();
                                        Log.w("ModuleContentLoader", "onResponse -> Result = " + result);
                                        getActivity().runOnUiThread(() -> {
                                            if (request == requestCount) {
                                                resultGetModuleContent(result);
                                            }
                                        });
                                    }
                                } else {
                                    launchErrorFragment();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        if (request == requestCount) {
                                            // The spinner is stopped here because
                                            // resultGetModuleContent, whose finally block normally
                                            // stops it, is not reached on this path.
                                            refresher.setRefreshing(false);
                                            launchErrorFragment();
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                            Log.w("ModuleContentLoader", "onFailure -> throwable = " + throwable);
                            // A call cancelled by a page request must not replace the screen with
                            // an error, and replies to older requests are ignored as well.
                            if (!call.isCanceled() && request == requestCount) {
                                launchErrorFragment();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Disables pull to refresh and hides the header so only the error view shows; ErrorFragment's
     * retry reaches refreshError, which undoes this. mChildFragment is replaced even when the
     * commit is skipped because state is already saved.
     */
    private void launchErrorFragment() {
        refresher.setEnabled(false);
        headerView.setVisibility(View.GONE);
        mChildFragment = new ErrorFragment(this);
        if (!isStateSaved() && isAdded()) {
            getChildFragmentManager().beginTransaction().replace(R.id.moduleContentContainer, mChildFragment).commit();
        }
    }

    private void pushErrorFragment() {
        refresher.setEnabled(false);
        if (!isStateSaved() && isAdded()) {
            getChildFragmentManager().beginTransaction().replace(R.id.moduleContentContainer, new ModuleErrorFragment(this::hideLoader)).commit();
        }
    }

    /**
     * Expects an object with success equal to 1 and a result object; any other success value, bad
     * JSON or a missing key shows the error screen. The finally block always stops the refresh
     * spinner and clears isRestoringState, so only the first result after recreation counts as a
     * restore.
     */
    private void resultGetModuleContent(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int success = json.getInt("success");
            if (success == 1) {
                moduleContent = new ModuleContent(json.getJSONObject("result"));
                initModuleContentHeader();
                customization = moduleContent.customization;

                // Save data for future offline mode.
                moduleContent.data = json.toString();
                // The authentication screen is pushed through MainActivity, but the rest of this
                // method still runs and builds the child beneath it.
                if (moduleContent.isAuthenticationRequired()) {
                    ((MainActivity) getActivity()).pushFragment(AuthenticationProcessFragment.create(moduleContent.getAuthenticationProcess(), locationId));
                }

                // Order matters. A pending page goes to the child with its page number, a question
                // animation gets the content through its listener, a first load builds the child,
                // and a restored fragment only drops its loader. If the child does not implement
                // InfiniteScrollCallback, isLoadingMoreContent stays true and the result falls
                // through to the later branches.
                if (isLoadingMoreContent && mChildFragment instanceof InfiniteScrollCallback) {
                    ((InfiniteScrollCallback) mChildFragment).onMoreContentLoaded(moduleContent, pagination);
                    isLoadingMoreContent = false;
                } else if (onRefreshFragmentListener != null) {
                    onRefreshFragmentListener.onRefresh(moduleContent);
                } else if (!isRestoringState) {
                    loadType();
                } else {
                    dismissLoader();
                }

                // Runs after any of the branches, so the message bar follows each new result.
                setupMessage();
            } else
                launchErrorFragment();
        } catch (JSONException e) {
            e.printStackTrace();
            launchErrorFragment();
        } finally {
            isRestoringState = false;
            refresher.setRefreshing(false);
        }
    }

    /**
     * Shows the message bar when the content carries a message and closes it otherwise, so a
     * refresh that drops the message also hides the bar.
     */
    private void setupMessage() {
        ModuleMessage messageJson = moduleContent.getMessage();
        if (messageJson != null) {
            ImaginaMessageKt.setup(message, messageJson, moduleContentId, moduleContent.locationId, refreshModuleCallback);
            message.show();
        } else {
            message.close();
        }
    }

    public void setImaginaMessageClickListener(RefreshModuleCallback callback) {
        // Does nothing until content with a message has been loaded.
        if (moduleContent != null && moduleContent.getMessage() != null) {
            ImaginaMessageKt.setOnClickListener(message, moduleContent.getMessage(), locationId, callback);
        }
    }

    private static boolean isNotNullOrEmpty(String str) {
        return str != null && !str.isEmpty();
    }

    private void initModuleContentHeader() {
        headerView.setImageUrl(moduleContent.image);
        headerView.setTitle(moduleContent.title);
        headerView.setSubtitle(moduleContent.subtitle);
    }

    /**
     * Builds exactly one child for moduleContent.type; an unknown type gets a ModuleErrorFragment
     * that only hides the loader. Most children receive this fragment as their callback, which is
     * how they later call dismissLoader, refresh and the other host methods. Colors are applied
     * first, since customization was set by the result just parsed.
     */
    private void loadType() {
        personalizeDesign();
        Fragment fragment = null;

        // Example: "event" and "program_agenda_event" both produce an EventFragment that also
        // receives datas.
        switch (moduleContent.type) {
            case "event":
            case "program_agenda_event":
                fragment = new EventFragment(moduleContent, this, datas);
                break;
            case "registration_step_summary":
                fragment = new RegistrationStepSummaryFragment(moduleContent, this);
                break;
            case "registration_step_category":
                fragment = new RegistrationStepCategoryFragment(moduleContent, this);
                break;
            case "registration_order_ticket":
                fragment = new RegistrationTicketFragment(moduleContent, this);
                break;
            case "registration_step_form":
                fragment = new RegistrationStepFormFragment(moduleContent, this);
                break;
            case "interactivity_idea_animation":
                fragment = new InteractivityAnimationIdeaFragment(moduleContent, this);
                break;
            case "game_step_quiz_question":
                fragment = new GameStepQuizQuestionFragment(moduleContent, this);
                // Only the first OnGameStepCompletedListener found in datas is attached; all other
                // values are skipped.
                if (datas != null && datas.length > 0) {
                    for (Object data : datas) {
                        if (data instanceof GameStepQuizQuestionFragment.OnGameStepCompletedListener) {
                            ((GameStepQuizQuestionFragment) fragment).setOnGameStepCompletedListener((GameStepQuizQuestionFragment.OnGameStepCompletedListener) data);
                            break;
                        }
                    }
                }
                break;
            case "game_step_information":
                fragment = new GameStepInformationFragment(moduleContent, this);
                // Same scan as the quiz question case, using the quiz question listener type.
                if (datas != null && datas.length > 0) {
                    for (Object data : datas) {
                        if (data instanceof GameStepQuizQuestionFragment.OnGameStepCompletedListener) {
                            ((GameStepInformationFragment) fragment).setOnGameStepCompletedListener((GameStepQuizQuestionFragment.OnGameStepCompletedListener) data);
                            break;
                        }
                    }
                }
                break;
            case "interactivity_vote_animation":
                fragment = new InteractivityAnimationVoteFragment(moduleContent, this);
                break;
            case "interactivity_word_cloud_animation":
                fragment = new InteractivityWordCloudFragment(moduleContent, this);
                break;
            case "interactivity_question_animation":
                // The only case that sets onRefreshFragmentListener and starts the refresh keeper,
                // so later results update this child rather than replacing it.
                final InteractivityAnimationQuestionFragment questionFragment = new InteractivityAnimationQuestionFragment(moduleContent, this);
                onRefreshFragmentListener = questionFragment;
                automaticPageRefreshKeeper.startNotifying(moduleContent.id, AutomaticPageRefreshKeeper.ItemType.MODULE_CONTENT);
                fragment = questionFragment;
                break;
            case "interactivity_idea_animation_proposition":
                fragment = new InteractivityAnimationIdeaPropositionFragment(moduleContent, this);
                break;
            case COMMENT_TYPE:
                fragment = new CommentFragment(moduleContent, this, refreshModuleCallback);
                break;
            case "networking_information":
                fragment = new NetworkingInformationFragment(moduleContent, this);
                break;
            case "networking_participants":
                fragment = new NetworkingParticipantListFragment(moduleContent, this);
                break;
            case "networking_participant_profile":
                fragment = new NetworkingProfileFragment(moduleContent, this, refreshModuleCallback);
                break;
            case "networking_participant_agenda":
                fragment = new NetworkingAgendaListFragment(moduleContent, this, refreshModuleCallback);
                break;
            case "networking_registration_form":
                fragment = new NetworkingSignUpFragment(moduleContent, this, refreshModuleCallback);
                break;
            case "favorite_category":
                fragment = new FavoriteCategoryFragment(moduleContent, this);
                break;
            case "badge_reader_contact":
                fragment = new BadgeReaderContactFragment(moduleContent);
                ((BadgeReaderContactFragment) fragment).setCallback(this);
                break;
            case "game_step_question":
                fragment = new GameStepQuestionFragment(moduleContent, this);
                // Same listener scan as the other game step cases.
                if (datas != null && datas.length > 0) {
                    for (Object data : datas) {
                        if (data instanceof GameStepQuizQuestionFragment.OnGameStepCompletedListener) {
                            ((GameStepQuestionFragment) fragment).setOnGameStepCompletedListener((GameStepQuizQuestionFragment.OnGameStepCompletedListener) data);
                            break;
                        }
                    }
                }
                break;
            case "networking_appointment_video_call":
                // The video call child gets no host callback and is not placed locally; isOverlay
                // sends it through launchOverlayFragment.
                TwilioFragment twillo = new TwilioFragment();
                twillo.setModuleContent(moduleContent);
                isOverlay = true;

                fragment = twillo;
                break;
            case "networking_appointment":
                fragment = new NetworkingAgendaFragment(moduleContent, this);
                break;
            default:
                System.err.println("Unrecognized type");
                fragment = new ModuleErrorFragment(this::hideLoader);
        }

        // Arguments given to the constructor become the child's arguments; datas is used only by
        // the cases above.
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        mChildFragment = fragment;
        // secondaryItemId is passed on only to children that extend AbsModuleContentFragment.
        if (fragment instanceof AbsModuleContentFragment) {
            ((AbsModuleContentFragment) fragment).setSecondaryItemId(secondaryItemId);
        }
        // Children that offer a header menu supply its options once, here, and receive its clicks.
        if (mChildFragment instanceof ModuleContentMenuListener) {
            ModuleContentMenuListener menuListener = (ModuleContentMenuListener) mChildFragment;
            headerView.setMenuOptions(menuListener.getMenuOptions(getResources()));
            headerView.setOnMenuClickedListener(menuListener);
        }
        launchChildFragment();
    }

    /**
     * Acts only when the child is an OverlayFragment and the host is MainActivity. It hands the
     * child to the activity and drops the last entry of the selected tab's fragment list. It then
     * updates the action bar and removes this fragment from the activity.
     */
    private void launchOverlayFragment() {
        if (isAdded() && !isStateSaved() && mChildFragment instanceof OverlayFragment) {
            if (getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.launchOverlayFragment((OverlayFragment) mChildFragment);
                ListFragments<Fragment> fragments = mainActivity.getListFragments().get(Tools.getStringTabFromPosition(mainActivity));
                if (fragments != null) {
                    fragments.remove(fragments.size() - 1);
                }
                mainActivity.chooseActionBar();
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            }
        }
    }

    /**
     * Commits are skipped while state is saved, so a result arriving then leaves the container as
     * it was.
     */
    private void launchChildFragment() {
        if (isOverlay) {
            launchOverlayFragment();
        } else if (!isStateSaved() && isAdded()) {
            getChildFragmentManager().beginTransaction().replace(R.id.moduleContentContainer, mChildFragment).commit();
        }
    }

    private void hideLoader() {
        loader.setVisibility(View.GONE);
    }

    /**
     * Several child callbacks only need the loading overlay removed once the child has shown its
     * content.
     */
    @Override
    public void reloadInteractivityAnimation() {
        hideLoader();
    }

    @Override
    public void dismissLoader() {
        hideLoader();
    }

    @Override
    public void refresh() {
        getModuleContent();
    }

    @Override
    public void reloadEvent() {
        hideLoader();
    }

    @Override
    public void personalizeDesign() {
        // Does nothing before the first result sets customization, or when this fragment's tab is
        // not the selected one. Each color is applied only when its value is present.
        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null && customization != null) {
            if (Tools.isCurrentTabSelected(getActivity(), tabPosition)) {
                if (customization.colorTabbar != null) {
                    mainActivity.modifyTabBackground(Customization.parseColor(customization.colorTabbar));
                }
                if (customization.colorItemTabbar != null) {
                    mainActivity.modifyTabIconColor(Customization.parseColor(customization.colorItemTabbar), Customization.parseColor(customization.colorItemTabbarSelected));
                }
                if (customization.colorBackground != null) {
                    modifyBackgroundColor(Customization.parseColor(customization.colorBackground));
                    // The header border takes the same background color as the main container.
                    headerBorder.setBackgroundColor(Customization.parseColor(customization.colorBackground));
                }
                headerView.personalizeColor(customization);
            }
        }
    }

    private void modifyBackgroundColor(int color) {
        mainContainer.setBackgroundColor(color);
    }

    @Override
    public boolean scrollIsOnTop() {
        // False when the child cannot report its scroll position.
        return mChildFragment instanceof MainActivity.FragmentScrollListener && ((MainActivity.FragmentScrollListener) mChildFragment).scrollIsOnTop();
    }

    @Override
    public void scrollToTop() {
        if (mChildFragment instanceof MainActivity.FragmentScrollListener) {
            ((MainActivity.FragmentScrollListener) mChildFragment).scrollToTop();
        }
    }

    @Override
    public void onPageRefresh() {
        // Page refreshes from MainActivity pass isRefresh true, so the request sends "1" as its
        // refresh flag.
        getModuleContent(true);
    }

    @Override
    public int getPageId() {
        // MainActivity's page refresh mechanism identifies this page by its module content id.
        return moduleContentId;
    }

    @Override
    public int getMinimumTimeReactualize() {
        // -1 until content has been loaded.
        return this.moduleContent != null ? this.moduleContent.getMinimumTimeReactualize() : -1;
    }

    /**
     * Must be set before loadType and setupMessage run, because the comment, profile, agenda,
     * sign-up and message setups read it at that moment.
     */
    public void setRefreshModuleCallback(RefreshModuleCallback refreshModuleCallback) {
        this.refreshModuleCallback = refreshModuleCallback;
    }

    @Override
    public void onRefresh() {
        Log.w("ModuleContentFragment", "onRefresh called!");
        getModuleContent();
    }

    @Override
    public void refreshError() {
        // Undoes launchErrorFragment and shows the loader before reloading; the reload builds a
        // new child only if no refresh listener is registered.
        refresher.setEnabled(true);
        headerView.setVisibility(View.VISIBLE);
        loader.setVisibility(View.VISIBLE);
        refresh();
    }

    /**
     * Cancels any call still in flight, then restarts at page 1 when the filter, search or
     * advanced criteria changed, or otherwise moves to the next page. Example: filter "3" and
     * search null both unchanged turn pagination 2 into 3; a search changed to "abc" sets it back
     * to 1. The comparison must run before the fields below are overwritten.
     */
    @Override
    public void loadMoreContent(String filterId, String search, List<FilterCriteria> advancedSearchIds) {
        if (previousCall != null) {
            previousCall.cancel();
        }

        boolean shouldResetPagination = shouldResetPagination(filterId, search, advancedSearchIds);
        if (shouldResetPagination) {
            pagination = 1;
        } else {
            pagination++;
        }

        this.filterId = filterId;
        this.search = search;
        this.advancedSearchIds = InfiniteScrollHolder.formatAdvancedSearchCriteriaList(advancedSearchIds);
        isLoadingMoreContent = true;

        getModuleContent();
    }

    /**
     * Unlike loadMoreContent, the page number and the already formatted criteria come from the
     * caller, so no reset check is made.
     */
    @Override
    public void onLoadMoreContent(int page, String filterId, String search, String advancedSearchIds) {
        if (previousCall != null) {
            previousCall.cancel();
        }

        pagination = page;

        this.filterId = filterId;
        this.search = search;
        this.advancedSearchIds = advancedSearchIds;
        isLoadingMoreContent = true;

        getModuleContent();
    }

    /**
     * To know if we should reset pagination;
     *
     * @param newFilterId           New filterId to compare to previous one done
     * @param newSearchCriteria     New search criteria to compare to previous one done
     * @param newAdvancedSearchList New advanced search criteria list to compare to previous one done
     * @return true if the previousValue is different to new one
     */
    private boolean shouldResetPagination(String newFilterId, String newSearchCriteria, List<FilterCriteria> newAdvancedSearchList) {

        // Short-circuits: once one value differs, the remaining values are not formatted or
        // compared.
        boolean shouldResetPagination = stringsAreDifferent(this.filterId, newFilterId);
        shouldResetPagination = shouldResetPagination || stringsAreDifferent(this.search, newSearchCriteria);
        shouldResetPagination = shouldResetPagination || stringsAreDifferent(this.advancedSearchIds, InfiniteScrollHolder.formatAdvancedSearchCriteriaList(newAdvancedSearchList));

        return shouldResetPagination;
    }

    /**
     * Check if previous parameter is different from the new one
     *
     * @param previousValue String value of a parameter that has been done in the last request
     * @param newValue      New value to compare to
     * @return true if the previousValue is different to new one
     */
    private boolean stringsAreDifferent(String previousValue, String newValue) {
        // Worked cases: null and null give false; null and "a" give true because "a".equals(null)
        // is false; "a" and null give true; "a" and "a" give false.
        return (previousValue != null || newValue != null) && // When both are null they are equal; when only one is null they are different
                (newValue == null || !newValue.equals(previousValue)); // Otherwise compare the values
    }

    /**
     * Passed to the comment, networking and message children, which hand back a module value of
     * any type through refreshModule.
     */
    public interface RefreshModuleCallback {
        <T> void refreshModule(T module);
    }

    /**
     * Implemented by children that add a header menu; loadType reads getMenuOptions once, when the
     * child is created.
     */
    public interface ModuleContentMenuListener extends ModuleContentHeaderView.OnMenuClickedListener {

        ModuleContentHeaderView.MenuOptions getMenuOptions(Resources resources);
    }

}
