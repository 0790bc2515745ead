/*
 * Shows one module screen. It fetches the module's JSON by content id and location id, parses it
 * into a Module and a Customization, and fills a collapsible header. It then picks a child
 * fragment from module.type and places it in one of three ways: in a container, full screen, or
 * handed to MainActivity in place of this fragment. Later responses are routed in a fixed order:
 * page loads go to the child, then to a refresh listener or callback, and only when none of these
 * applies is the screen rebuilt. Shared fields hold the pagination, filter, search, advanced ids
 * and in-flight call, and all requests are built from them. isRestoringState is set when a saved
 * bundle exists and skips rebuilding the child once.
 */
package imagina.imaginaconnect.controllers.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.fragment.module.AuthenticationProcessFragment;
import imagina.imaginaconnect.controllers.fragment.module.NewInterestPointsFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_badge_reader.BadgeReaderFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_favorite.FavoritesFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_folder.FolderFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_form.FormFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_gallery.GalleryFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_game.GameFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_interactivity.InteractivityFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.MapFragmentV3;
import imagina.imaginaconnect.controllers.fragment.module.module_networking.NetworkingFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_notes.NotesFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_program.ProgramFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_program.ProgramFragmentV2;
import imagina.imaginaconnect.controllers.fragment.module.module_registration.RegistrationFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_reporting.ReportingFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_shortcut.ShortcutFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_streaming.StreamingFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_timeline.TimelineFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_web.WebFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_wiki.WikiFragment;
import imagina.imaginaconnect.controllers.offline.OfflineManager;
import imagina.imaginaconnect.models.entities.Customization;
import imagina.imaginaconnect.models.entities.module.module.Module;
import imagina.imaginaconnect.models.entities.ModuleMessage;
import imagina.imaginaconnect.models.entities.module.module.ModuleParameters;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.OnRefreshCallback;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.appbarlayout.OnFullyCollapsedListener;
import imagina.imaginaconnect.ressources.appbarlayout.OnFullyExpandedListener;
import imagina.imaginaconnect.ressources.appbarlayout.OnMoveListener;
import imagina.imaginaconnect.ressources.classes.ListFragments;
import imagina.imaginaconnect.ressources.favorite.Favorite;
import imagina.imaginaconnect.ressources.favorite.FavoriteType;
import imagina.imaginaconnect.ressources.favorite.FavoritesToolsKt;
import imagina.imaginaconnect.ressources.localization.LocalizationActivity;
import imagina.imaginaconnect.ressources.search.FilterCriteria;
import imagina.imaginaconnect.ressources.ui.ImaginaMessage;
import imagina.imaginaconnect.ressources.ui.ImaginaMessageKt;
import imagina.imaginaconnect.ressources.ui.ModuleHeaderView;
import imagina.imaginaconnect.ressources.ui.NoResultView;
import imagina.imaginaconnect.ressources.utils.AbsFragment;
import imagina.imaginaconnect.ressources.utils.AbsRefreshFragment;
import imagina.imaginaconnect.ressources.utils.OnRefreshFragmentListener;
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollCallback;
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollHolder;
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollManagerV2;
import imagina.imaginaconnect.ressources.utils.refresh.AutomaticPageRefreshKeeper;
import imagina.imaginaconnect.services.MessageReceiver;

import java.io.IOException;
import java.util.List;

import kotlin.Unit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModuleFragment extends Fragment implements
        MainActivity.FragmentScrollListener,
        MainActivity.PersonalizeDesignListener,
        MainActivity.CustomToolbarListener,
        WebFragment.WebCallback,
        TimelineFragment.TimelineCallback,
        BadgeReaderFragment.BadgeReaderCallback,
        AbsFragment.AbsFragmentCallback,
        ModuleContentFragment.RefreshModuleCallback,
        MessageReceiver.OnPageRefreshListener,
        AbsRefreshFragment.Callback,
        ProgramFragment.ProgramCallback,
        ErrorFragment.ErrorFragmentCallback,
        InfiniteScrollHolder,
        Toolbar.OnMenuItemClickListener,
        InfiniteScrollManagerV2.OnLoadMoreContentListener {

    private static final String TAG = "ModuleFragment";
    /**
     * Bundle keys under which onSaveInstanceState stores contentId, locationId and tabPosition,
     * read back in onCreate.
     */
    private static final String MODULE_ID_KEY = "ModuleId";
    private static final String LOCATION_ID_KEY = "LocationId";
    private static final String TAB_POSITION_KEY = "tab_position";
    /**
     * Module id sent to the web service; it is also returned by getPageId and used as the key for
     * the offline fallback. It stays 0 unless a constructor or a saved bundle sets it.
     */
    private int contentId = 0;
    /**
     * Starts as an empty Module, so the favorite handler and getMinimumTimeReactualize have an
     * object before the first response; it is replaced on each successful parse or offline
     * fallback.
     */
    private Module module = new Module();
    /**
     * Child chosen by loadType, or the ErrorFragment. Scroll, refresh and page-load calls are
     * forwarded to it only when it implements the matching interface.
     */
    private Fragment mChildFragment;
    private int locationId = 0;
    /**
     * True after onCreate receives a saved bundle. It skips the authentication push and loadType
     * in setupData, and is reset to false by setupData or loadType.
     */
    private boolean isRestoringState = false;
    /**
     * Tab that was selected when this fragment attached, or -1 when there is none.
     * personalizeDesign and enableCustomToolbar act only while this tab is the current one.
     */
    private int tabPosition = -1;
    private Customization customization;
    private ModuleHeaderView moduleHeaderView;
    private ImaginaMessage imaginaMessage;
    private NoResultView noResultView;
    private SwipeRefreshLayout refreshContent;
    private RelativeLayout llChildContainer;
    private CoordinatorLayout mainContainer;
    private View separator;
    private RelativeLayout rlLoader;
    /**
     * Set by refreshProgram or refreshTimeline and not reset afterwards, so every later response
     * that isn't a page load, and has no onRefreshFragmentListener, is passed here instead of
     * going through setupData.
     */
    private OnRefreshCallback onRefreshCallback;
    /**
     * Set only for the streaming type; it makes launchChildFragment hand the child to the activity
     * as an overlay.
     */
    private boolean isOverlay = false;
    private ModuleContentFragment.RefreshModuleCallback refreshModuleCallback;
    /**
     * One-based page number sent with each request. Pull to refresh and filter changes set it back
     * to 1, and loadMoreContent advances it by one.
     */
    private int pagination = 1;
    private OnRefreshFragmentListener<Module> onRefreshFragmentListener;
    /**
     * True while a page request is pending. It selects the onMoreContentLoaded branch in
     * resultGetContent and is cleared there or in onFailure.
     */
    private boolean isLoadingMoreContent = false;
    /**
     * filterId, search and advancedSearchIds are sent with every request, pull to refresh
     * included, and kept between calls so shouldResetPagination can compare new values against
     * them.
     */
    private String filterId;
    private String search;
    private String advancedSearchIds;
    /**
     * Latest request. Page loads cancel it before starting a new one so a stale page can't arrive
     * after the newer one; onFailure returns early for a cancelled call.
     */
    private Call<ResponseBody> previousCall = null;
    private final boolean mModuleAlreadyLoaded = false;
    /**
     * Attached to the context in onAttach and detached in onDetach; only timeline modules start
     * notifying through it, in loadType.
     */
    private final AutomaticPageRefreshKeeper automaticPageRefreshKeeper =
            AutomaticPageRefreshKeeper.create();

    /**
     * Used when the system recreates the fragment; contentId and locationId then come from the
     * saved bundle in onCreate.
     */
    public ModuleFragment() {
        // Required empty public constructor
    }

    public ModuleFragment(int moduleId) {
        contentId = moduleId;
    }

    /**
     * locationId is also copied into module.locationId by loadType when the server sends 0 or
     * less.
     */
    public ModuleFragment(int moduleId, int locationId) {
        contentId = moduleId;
        this.locationId = locationId;
    }

    /**
     * Registers for page refresh broadcasts and records the selected tab. onAttach runs before
     * onCreate, so a saved tab position overwrites this value on recreation.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.registerOnPageRefreshListener(this);
            if (mainActivity.getTabLayout() != null) {
                tabPosition = mainActivity.getTabLayout().getSelectedTabPosition();
            }
        }
        if (getActivity() instanceof LocalizationActivity) {
            LocalizationActivity localizationActivity = (LocalizationActivity) getActivity();
            localizationActivity.setUseLocalizationResources(true);
        }

        automaticPageRefreshKeeper.attach(context);
    }


    /**
     * Mirrors onAttach: it unregisters the page refresh listener and detaches the refresh keeper.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).unregisterOnPageRefreshListener(this);
        }

        automaticPageRefreshKeeper.detach();
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        // Only the ids and tab are saved; the module itself is fetched again after recreation.
        outState.putInt(MODULE_ID_KEY, contentId);
        outState.putInt(LOCATION_ID_KEY, locationId);
        outState.putInt(TAB_POSITION_KEY, tabPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_content_new_design, container, false);
        // Views are bound before getContent, because its response handlers write to the header,
        // loader and refresh views.
        initializeViews(view);
        onClickListener();
        // A fetch starts each time the view is created, including after a restore.
        getContent();
        return view;
    }

    /**
     * Binds the layout views into fields. insideSwipeRefreshLayout ties the header animation to
     * the swipe layout, and bringToFront keeps the loader drawn over the content until it is
     * hidden.
     */
    private void initializeViews(View view) {
        rlLoader = view.findViewById(R.id.rlLoader);
        refreshContent = view.findViewById(R.id.refreshContent);
        mainContainer = view.findViewById(R.id.mainModuleContainer);
        separator = view.findViewById(R.id.separator);
        llChildContainer = view.findViewById(R.id.llChildContainer);
        moduleHeaderView = view.findViewById(R.id.module_header_view);
        moduleHeaderView.getBaseAnimation().insideSwipeRefreshLayout(refreshContent, true);
        imaginaMessage = view.findViewById(R.id.fragment_module_imagina_message);
        noResultView = view.findViewById(R.id.module_no_result_view);
        rlLoader.bringToFront();
    }

    /**
     * Pull to refresh reloads page 1 with the current filter and search. The favorite button flips
     * the state before the request, updates the icon, then sends it, and undoes both on failure.
     */
    private void onClickListener() {
        refreshContent.setOnRefreshListener(() -> {
            // isLoadingMoreContent is not set here, so the result goes through the refresh
            // listeners or setupData rather than being appended as a page.
            pagination = 1;
            getContent();
        });
        moduleHeaderView.setFavoriteButtonClickListener(v -> {
            // The click can arrive after detach; without a context sendFavorite can't run, so
            // neither the model nor the icon changes.
            if (getContext() == null) return;

            final Favorite favorite = module.getFavorite();

            // Switch the value in the model
            favorite.setFavorite(!favorite.isFavorite());

            // Then, change the icon that is shown in the header
            moduleHeaderView.setFavoriteButtonImageResource(FavoritesToolsKt.getFavoriteDrawableFromState(favorite.isFavorite()));

            FavoritesToolsKt.sendFavorite(getContext(), FavoriteType.MODULE, module, favorite.isFavorite(), status -> {
                // A status of 1 means the request failed: revert the change
                if (status.intValue() == 1) {
                    // Switch in the model
                    favorite.setFavorite(!favorite.isFavorite());

                    // Switch in the UI
                    moduleHeaderView.setFavoriteButtonImageResource(FavoritesToolsKt.getFavoriteDrawableFromState(favorite.isFavorite()));
                }
                // The callback is a Kotlin function type, so the Java lambda must return Unit.
                return Unit.INSTANCE;
            });
        });
    }

    /**
     * Restores the ids after recreation and flags isRestoringState. tabPosition is overwritten
     * only when its key exists, otherwise the value from onAttach stays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isRestoringState = true;
            contentId = savedInstanceState.getInt(MODULE_ID_KEY);
            locationId = savedInstanceState.getInt(LOCATION_ID_KEY);
            if (savedInstanceState.containsKey(TAB_POSITION_KEY)) {
                tabPosition = savedInstanceState.getInt(TAB_POSITION_KEY, -1);
            }
        }
    }

    /**
     * Plain fetch used by the refresh callbacks; it sends "0" as the refresh flag.
     */
    private void getContent() {
        getContent(false);
    }

    /**
     * Requests the module with the current pagination, filter, advanced ids and search, and stores
     * the call in previousCall. The refresh flag is "1" only when fromRefresh is true, which only
     * onPageRefresh passes. Without a context, for example after detach, nothing is sent.
     */
    private void getContent(boolean fromRefresh) {
        if (getContext() == null) return;
        previousCall = SynchronizationWebServices.getModule(
                getContext(), String.valueOf(contentId), String.valueOf(locationId),
                null, pagination, filterId, advancedSearchIds, search,
                fromRefresh ? "1" : "0", new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        // A successful response with a body is parsed on the UI thread, and only
                        // while the fragment is added; a non-success status shows the
                        // ErrorFragment.
                        if (response.isSuccessful() && response.body() != null) {
                            if (isAdded() && getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    try {
                                        // string() reads the body; an IOException is only logged,
                                        // so the screen stays as it was.
                                        resultGetContent(response.body().string());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                });
                            }

                        } else {
                            launchErrorFragment();
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        // Cancellation comes from a newer page load replacing this call, so it is
                        // not an error, and isLoadingMoreContent stays true for the newer request.
                        if (call.isCanceled()) return;
                        isLoadingMoreContent = false;
                        if (getContext() != null) {
                            // On failure the cached module for contentId is used, and its stored
                            // JSON (module.data) is fed back through the same parsing path as a
                            // live response.
                            Module moduleOffline = OfflineManager.Companion.getInstance(getContext()).getModuleOffline(contentId);
                            if (moduleOffline != null) {
                                if (isAdded()) {
                                    module = moduleOffline;
                                    resultGetContent(module.data);
                                }
                            }
                        }
                        // The error screen is shown only when no usable module exists, for example
                        // with no offline copy and module still the initial empty one with id 0.
                        if (module == null || module.id == 0 || module.type.isEmpty()) {
                            launchErrorFragment();
                        }
                    }
                });
    }

    /**
     * Puts an ErrorFragment in the normal container, hides the header, disables pull to refresh
     * and removes the scrolling behaviour so the error view is not offset under the header.
     * refreshError restores all three.
     */
    private void launchErrorFragment() {
        refreshContent.setEnabled(false);
        mChildFragment = new ErrorFragment(this);
        moduleHeaderView.setVisibility(View.GONE);
        CoordinatorLayout.LayoutParams parms = (CoordinatorLayout.LayoutParams) llChildContainer.getLayoutParams();
        parms.setBehavior(null);
        launchChildFragment(false);
    }

    /**
     * A user counts as connected only if isConnected is true and isAnonymous is false in the
     * "Preferences" store; with no context the user counts as not connected. The result is true
     * only when the module needs authentication and the user is not connected.
     */
    private boolean shouldDisplayAuthenticationDialog() {
        SharedPreferences prefs = getContext() != null ? getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE) : null;
        boolean isConnectedOnApp = prefs != null && !prefs.getBoolean("isAnonymous", false) &&
                prefs.getBoolean("isConnected", false);
        return module.isAuthenticationRequired() && !isConnectedOnApp;
    }

    /**
     * Shows the server's message in a dialog that can't be dismissed by tapping outside; OK leaves
     * the screen through the activity's back handling.
     */
    private void displayAuthenticationPopup() {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog)
                    .setTitle(R.string.authentication)
                    .setMessage(module.getAuthenticationRequiredMessage())
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, (dialogInterface, i) -> getActivity().onBackPressed())
                    .show();
        }
    }

    /**
     * Returns null when the key is absent or its value is not a JSONObject (for example JSON null
     * or a string); otherwise it builds a Customization from that object.
     */
    private Customization getCustomizationFromJSON(JSONObject jsonObject) throws JSONException {
        Customization customization = null;
        if (jsonObject.has("customization")) {
            if (jsonObject.get("customization") instanceof JSONObject) {
                JSONObject customizationObject = jsonObject.getJSONObject("customization");
                customization = new Customization(customizationObject);
            }
        }
        return customization;
    }

    /**
     * Parses a response body or stored JSON, then dispatches it. success comes from "success" when
     * present; otherwise a payload with "contents" counts as 1 and anything else as 0. Example:
     * {"contents":[]} gives 1, and {"success":0} leads to the error screen.
     */
    private void resultGetContent(String result) {
        Log.w("ModuleFrag", "resultGetContent called!! isRestoringState=" + isRestoringState);
        try {
            System.out.println("MODULE data: " + result);

            JSONObject object = new JSONObject(result);
            int success = object.has("success") ? object.getInt("success") : object.has("contents") ? 1 : 0;

            if (success == 1) {
                // The module may be wrapped in "result" or be the top-level object; customization
                // is read from the same level as the module.
                if (object.has("result")) {
                    module = new Module(object.getJSONObject("result"));
                    customization = getCustomizationFromJSON(object.getJSONObject("result"));
                } else {
                    module = new Module(object);
                    customization = getCustomizationFromJSON(object);
                }
                // Pushes the authentication flow on a fresh load, but not while state is being
                // restored.
                if (module.requiredAuthentication() && !isRestoringState) {
                    ((MainActivity) getActivity()).pushFragment(
                            AuthenticationProcessFragment.create(module.getAuthenticationProcess(), locationId));
                }

                // module.data holds the full response JSON, the same form that onFailure passes
                // back in from the offline copy.
                module.data = object.toString();

                // A page load goes to the child so it can add page `pagination`. If the child is
                // not an InfiniteScrollCallback, isLoadingMoreContent stays true and the next
                // branches are tried. Next come the interactivity child's listener, then the
                // program or timeline callback, and setupData only when none of these is set.
                if (isLoadingMoreContent && mChildFragment instanceof InfiniteScrollCallback) {
                    ((InfiniteScrollCallback) mChildFragment).onMoreContentLoaded(module, pagination);
                    isLoadingMoreContent = false;
                } else if (onRefreshFragmentListener != null) {
                    onRefreshFragmentListener.onRefresh(module);
                } else if (onRefreshCallback != null) {
                    onRefreshCallback.onRefresh(module);
                } else {
                    setupData();
                }

            } else
                launchErrorFragment();
        } catch (JSONException e) {
            // Malformed JSON also ends on the error screen.
            e.printStackTrace();
            launchErrorFragment();
        }

        // The spinner is stopped on every path, errors included.
        refreshContent.setRefreshing(false);
    }

    /**
     * Rebuilds the header, message, parameters menu, label and colors from module. It then creates
     * the child, or, when restoring, only hides the loader and keeps the child restored with the
     * fragment's state. It ends by showing NoResultView when module has no content.
     */
    public void setupData() {
        Log.w("ModuleFrag", "setupData called!! isRestoringState=" + isRestoringState);
        moduleHeaderView.setImage(module.image);
        moduleHeaderView.setTitle(module.title);
        moduleHeaderView.setSubtitle(Tools.getLabelTypeDetailConnect(getContext(), module.type));

        // The favorite button is shown only when the server's favorite data asks for it.
        if (module.getFavorite().getDisplayFavorite()) {
            moduleHeaderView.setFavoriteButtonVisibility(ModuleHeaderView.Visibility.VISIBLE);
        } else {
            moduleHeaderView.setFavoriteButtonVisibility(ModuleHeaderView.Visibility.GONE);
        }

        moduleHeaderView.setFavoriteButtonImageResource(FavoritesToolsKt.getFavoriteDrawableFromState(module.getFavorite().isFavorite()));

        setupMessage();
        setupParameters();
        showLabel();

        moduleHeaderView.setupToolbarAnimation();
        // Colors are applied here and again at the start of loadType.
        personalizeDesign();

        if (!isRestoringState) {
            loadType();
        } else {
            dismissLoader();
            isRestoringState = false;
        }

        noResultView.setMessage(module.noResultText);
        noResultView.setImage(module.noResultImage);

        // The empty-state view is updated on every setupData, so it also disappears when a refresh
        // brings content.
        if (!module.hasContent()) {
            noResultView.setVisibility(View.VISIBLE);
        } else {
            noResultView.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing first keeps repeated setupData calls from adding the parameters menu twice.
     */
    private void setupParameters() {
        clearMenu();
        final ModuleParameters moduleParameters = module.getModuleParameters();
        if (moduleParameters != null && moduleParameters.getHasParameters()) {
            addMenu(R.menu.menu_module, this);
        }
    }

    /**
     * Shows the message banner when the module has one. A "module_parameters" action opens the
     * parameters dialog and is reported as handled; other actions are left to the banner. Without
     * a message the banner is closed, for example after a refresh removes it.
     */
    private void setupMessage() {
        ModuleMessage message = module.getMessage();
        if (message != null) {
            ImaginaMessageKt.setup(
                    imaginaMessage,
                    message,
                    module.id,
                    module.locationId,
                    action -> {
                        if (action.getContentType().equals("module_parameters")) {
                            launchModuleParameters();
                            return true;
                        }
                        return false;
                    },
                    refreshModuleCallback);
            imaginaMessage.show();
        } else {
            imaginaMessage.close();
        }
    }

    /**
     * Maps module.type to a child fragment. An unknown type gives null, and launchChildFragment
     * then places nothing. Every child except the shortcut gets this fragment as its callback.
     */
    private void loadType() {
        boolean hasStatusBar = true;
        // A location of 0 or less from the server is replaced by the one given to the constructor.
        if (module.locationId <= 0)
            module.locationId = locationId;
        personalizeDesign();
        Fragment fragment;
        switch (module.type) {
            // The interactivity child also becomes onRefreshFragmentListener, so later responses
            // go to it rather than rebuilding the screen.
            case "interactivity":
                InteractivityFragment interactivityFragment = new InteractivityFragment(module, this);
                fragment = interactivityFragment;
                onRefreshFragmentListener = interactivityFragment;
                break;
            case "form":
                fragment = new FormFragment(module, this);
                break;
            case "folder":
                fragment = new FolderFragment(module, this);
                break;
            // Map is the only type run full screen: the header is hidden and the child goes into
            // the full-screen frame.
            case "map":
                fragment = new MapFragmentV3(module, this);
                hasStatusBar = false;
                break;
            case "note":
                fragment = new NotesFragment(module, this);
                break;
            case "web":
                fragment = new WebFragment(module, this);
                break;
            case "wiki":
                fragment = new WikiFragment(module, this);
                break;
            case "program":
                fragment = new ProgramFragmentV2(module, this);
                break;
            case "timeline":
                // Timeline is the only type that starts automatic refresh notifications for this
                // module id.
                automaticPageRefreshKeeper.startNotifying(module.id, AutomaticPageRefreshKeeper.ItemType.MODULE);
                fragment = new TimelineFragment(module, this);
                break;
            case "game":
                fragment = new GameFragment(module, this);
                break;
            case "favorite":
                fragment = new FavoritesFragment(module, this);
                break;
            // Streaming is moved out to the activity as an overlay by launchOverlayFragment.
            case "streaming":
                fragment = new StreamingFragment(module, this);
                isOverlay = true;
                break;
            case "badge_reader":
                fragment = new BadgeReaderFragment(module, this);
                break;
            case "registration":
                fragment = new RegistrationFragment(module, this);
                break;
            case "gallery":
                fragment = new GalleryFragment(module, this);
                break;
            case "interest_points":
                fragment = new NewInterestPointsFragment(module, this);
                break;
            case "networking":
                fragment = new NetworkingFragment(module, this);
                break;
            // Built without a callback, because launchShortcutFragment replaces this fragment with
            // it.
            case "shortcut":
                fragment = new ShortcutFragment(module);
                break;
            case "reporting":
                fragment = new ReportingFragment(module, this);
                break;
            default:
                fragment = null;
        }
        mChildFragment = fragment;
        // !hasStatusBar is true only for the map type.
        launchChildFragment(!hasStatusBar);
        isRestoringState = false;
    }

    /**
     * Moves the child into the activity as an overlay, drops the last entry of the current tab's
     * fragment list, updates the action bar and removes this fragment. Nothing happens when the
     * module needs authentication or the activity is not MainActivity.
     */
    private void launchOverlayFragment() {
        if (!isAdded() || isStateSaved())
            return;
        if (mChildFragment instanceof OverlayFragment && getActivity() instanceof MainActivity
                && !module.requiredAuthentication()) {
            MainActivity activity = (MainActivity) getActivity();
            // The overlay gets this fragment's arguments, because it leaves this fragment's child
            // manager.
            mChildFragment.setArguments(getArguments());
            activity.launchOverlayFragment((OverlayFragment) mChildFragment);

            ListFragments<Fragment> listFragments = activity.getListFragments().get(Tools.getStringTabFromPosition(activity));
            if (listFragments != null && listFragments.size() > 0) {
                listFragments.remove(listFragments.size() - 1);
            }
            activity.chooseActionBar();

            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /**
     * Like the overlay case, this fragment removes itself from the tab's list and the fragment
     * manager, then the shortcut child is pushed as a normal page of the activity.
     */
    private void launchShortcutFragment() {
        if (!isAdded() || isStateSaved())
            return;
        if (mChildFragment instanceof ShortcutFragment && getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            ListFragments<Fragment> listFragments = activity.getListFragments().get(Tools.getStringTabFromPosition(activity));
            if (listFragments != null && listFragments.size() > 0) {
                listFragments.remove(listFragments.size() - 1);
            }
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            activity.pushFragment(mChildFragment);
        }
    }

    /**
     * Hides the header and removes the scrolling behaviour so the child fills the full-screen
     * frame.
     */
    private void launchFullScreenFragment() {
        moduleHeaderView.setVisibility(View.GONE);
        CoordinatorLayout.LayoutParams parms = (CoordinatorLayout.LayoutParams) llChildContainer.getLayoutParams();
        parms.setBehavior(null);
        // A child that already has arguments keeps them; otherwise it gets this fragment's
        // arguments.
        if (mChildFragment.getArguments() == null)
            mChildFragment.setArguments(getArguments());
        performChildTransaction(R.id.fragment_content_frame_fullscreen);
    }

    /**
     * Every launch needs an added fragment whose state is not yet saved, because committing a
     * transaction after state save throws IllegalStateException. A null child does nothing.
     */
    private void launchChildFragment(boolean fullScreen) {
        if (!isAdded() || isStateSaved())
            return;
        if (mChildFragment != null) {
            if (fullScreen) {
                launchFullScreenFragment();
            } else {
                if (isOverlay) {
                    launchOverlayFragment();
                } else if (mChildFragment instanceof ShortcutFragment) {
                    launchShortcutFragment();
                } else {
                    performChildTransaction(R.id.container_content);
                }
            }
        }
    }

    /**
     * replace removes whatever child was in that container, for example the ErrorFragment after
     * refreshError.
     */
    private void performChildTransaction(int container) {
        getChildFragmentManager().beginTransaction().replace(container, mChildFragment).commit();
    }

    private void showLabel() {
        moduleHeaderView.setLabel(module.getLabel());
    }

    /**
     * The callback argument is not stored, unlike in refreshProgram, so the result goes through
     * setupData or the existing listeners.
     */
    @Override
    public void refreshBadgeReader(OnRefreshCallback onRefreshCallback) {
        this.getContent();
    }

    @Override
    public void dismissLoader() {
        hideLoader();
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so the result is the height the content wants, not
     * its size on screen.
     */
    private int measureAvailableSpace() {
        mainContainer.measure(0, 0);
        return mainContainer.getMeasuredHeight();
    }

    @Override
    public int getAvailableSpace() {
        return measureAvailableSpace();
    }

    private void hideLoader() {
        rlLoader.setVisibility(View.GONE);
    }

    private void modifyHeaderBackgroundColor(int color) {
        moduleHeaderView.setBackgroundColor(color);
    }

    private void modifyHeaderTitleColor(int color) {
        moduleHeaderView.setTitleColor(color);
    }

    private void modifyHeaderSubtitleColor(int color) {
        moduleHeaderView.setSubtitleTextColor(color);
    }

    /**
     * The separator gets the same color as the container.
     */
    private void modifyBackgroundColor(int color) {
        mainContainer.setBackgroundColor(color);
        separator.setBackgroundColor(color);
    }

    /**
     * setupMessage passes this callback to the banner, so it must be set before the response
     * arrives to apply to that message.
     */
    public void setRefreshModuleCallback(ModuleContentFragment.RefreshModuleCallback refreshModuleCallback) {
        this.refreshModuleCallback = refreshModuleCallback;
    }

    /**
     * Rebinds the banner click with the given callback; it does nothing until a module with a
     * message has loaded. It passes the constructor's locationId, where setupMessage passes
     * module.id and module.locationId.
     */
    public void setImageMessageClickListener(ModuleContentFragment.RefreshModuleCallback refreshModuleCallback) {
        if (imaginaMessage != null && module.getMessage() != null) {
            ImaginaMessageKt.setOnClickListener(
                    imaginaMessage,
                    module.getMessage(),
                    locationId,
                    action -> {
                        if (action.getContentType().equals("module_parameters")) {
                            launchModuleParameters();
                            return true;
                        }
                        return false;
                    },
                    refreshModuleCallback);
        }
    }

    /**
     * Applies customization colors only when a customization exists and this fragment's tab is
     * selected, so a fragment in another tab does not recolor the shared tab bar. Each color is
     * applied only when its field is non-null.
     */
    @Override
    public void personalizeDesign() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null && customization != null && Tools.isCurrentTabSelected(getActivity(), tabPosition)) {
            if (customization.colorTabbar != null) mainActivity.modifyTabBackground(Customization.parseColor(customization.colorTabbar));

            if (customization.colorItemTabbar != null)
                mainActivity.modifyTabIconColor(Customization.parseColor(customization.colorItemTabbar),
                        Customization.parseColor(customization.colorItemTabbarSelected));

            if (customization.colorHeader != null) modifyHeaderBackgroundColor(Customization.parseColor(customization.colorHeader));

            if (customization.colorTitle != null) modifyHeaderTitleColor(Customization.parseColor(customization.colorTitle));

            if (customization.colorType != null) modifyHeaderSubtitleColor(Customization.parseColor(customization.colorType));

            if (customization.colorBackground != null) modifyBackgroundColor(Customization.parseColor(customization.colorBackground));
        }
    }

    /**
     * Stores the callback, then fetches; from then on every successful response that is not a page
     * load goes to it instead of setupData.
     */
    @Override
    public void refreshProgram(OnRefreshCallback onRefreshCallback) {
        this.onRefreshCallback = onRefreshCallback;
        getContent();
    }

    /**
     * Same routing as refreshProgram, for the timeline child.
     */
    @Override
    public void refreshTimeline(OnRefreshCallback onRefreshCallback) {
        this.onRefreshCallback = onRefreshCallback;
        getContent();
    }

    @Override
    public void refresh() {
        getContent();
    }

    /**
     * Pull to refresh stays disabled after collapsing until enableSwipeRefresh or refreshError
     * turns it back on.
     */
    @Override
    public void collapseHeader() {
        refreshContent.setEnabled(false);
        moduleHeaderView.collapseHeader();
    }

    /**
     * Hides the activity's action bar when this tab is selected, or during a restore regardless of
     * the tab.
     */
    @Override
    public void enableCustomToolbar(MainActivity mainActivity) {
        if (mainActivity != null && mainActivity.getSupportActionBar() != null)
            if (Tools.isCurrentTabSelected(getActivity(), tabPosition) || isRestoringState) {
                mainActivity.getSupportActionBar().hide();
            }
    }

    @Override
    public void onRefresh() {
        getContent();
    }

    /**
     * Reports top only when the header is fully expanded, or the child is a WebFragment whatever
     * the header state, and the child itself is at its top. A child without the listener interface
     * gives false.
     */
    @Override
    public boolean scrollIsOnTop() {
        if (moduleHeaderView.getBaseAnimation().isExpanded() || mChildFragment instanceof WebFragment)
            return mChildFragment instanceof MainActivity.FragmentScrollListener &&
                    ((MainActivity.FragmentScrollListener) mChildFragment).scrollIsOnTop();
        return false;
    }

    /**
     * Scrolls the child to the top, then expands the header without animation; it does nothing
     * when the child lacks the interface.
     */
    @Override
    public void scrollToTop() {
        if (moduleHeaderView != null && mChildFragment instanceof MainActivity.FragmentScrollListener) {
            ((MainActivity.FragmentScrollListener) mChildFragment).scrollToTop();
            moduleHeaderView.setExpanded(true, false);
        }
    }

    @Override
    public <T> void refreshModule(T object) {
        // Forwarded only to a child that implements the refresh interface; otherwise the object is
        // dropped.
        if (mChildFragment instanceof ModuleContentFragment.RefreshModuleCallback) {
            ((ModuleContentFragment.RefreshModuleCallback) mChildFragment).refreshModule(object);
        }
    }

    /**
     * Page refresh broadcasts are the only path that sends the refresh flag as "1".
     */
    @Override
    public void onPageRefresh() {
        getContent(true);
    }

    @Override
    public int getPageId() {
        return contentId;
    }

    @Override
    public int getMinimumTimeReactualize() {
        // -1 when there is no module.
        return module != null ? module.getMinimumTimeReactualize() : -1;
    }

    /**
     * Reverses launchErrorFragment, shows the loader over the error view and fetches again.
     */
    @Override
    public void refreshError() {
        refreshContent.setEnabled(true);
        moduleHeaderView.setVisibility(View.VISIBLE);
        CoordinatorLayout.LayoutParams parms = (CoordinatorLayout.LayoutParams) llChildContainer.getLayoutParams();
        parms.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        rlLoader.setVisibility(View.VISIBLE);
        refresh();
    }

    /**
     * Hides the header of the module.
     */
    public void hideModuleHeader() {
        moduleHeaderView.setVisibility(View.GONE);
    }

    public void enableSwipeRefresh(final boolean enable) {
        Log.w(TAG, "enableSwipeRefresh -> enable = " + enable);
        refreshContent.setEnabled(enable);
    }

    /**
     * Uses the explicit page and filters from InfiniteScrollManagerV2, cancels the pending call
     * and marks the request as a page load.
     */
    @Override
    public void onLoadMoreContent(int page, String filterId, String search, String advancedSearchIds) {
        Log.w("InfiniteScrollManager",
                "onLoadMoreContent from ModuleFragment -> page=" + page +
                        ", filterId=" + filterId + ", search=" + search + ", advancedSearchIds=" + advancedSearchIds);
        if (previousCall != null) previousCall.cancel();

        this.pagination = page;
        this.filterId = filterId;
        this.search = search;
        this.advancedSearchIds = advancedSearchIds;
        this.isLoadingMoreContent = true;
        getContent();
    }

    /**
     * Works out the page itself: back to 1 when the filter, search or advanced criteria changed,
     * otherwise the next page. Example: at page 2 with the same filters it asks for 3; a new
     * search "abc" asks for 1.
     */
    @Override
    public void loadMoreContent(@Nullable final String filterId,
                                @Nullable final String search,
                                @Nullable final List<FilterCriteria> advancedFiltersIds) {
        if (previousCall != null) previousCall.cancel();

        // This check must run before the fields below are overwritten, because it compares the new
        // values against them.
        if (shouldResetPagination(filterId, search, advancedFiltersIds)) {
            pagination = 1;
        } else {
            pagination++;
        }

        Log.w("InfiniteScrollHolder", "loadMoreContent -> " +
                "resetPagination?=" + shouldResetPagination(filterId, search, advancedFiltersIds) +
                ", pagination=" + pagination +
                ", filterId=" + filterId + ", advancedSearchIds=" +
                InfiniteScrollHolder.formatAdvancedSearchCriteriaList(advancedFiltersIds) + ", search=" + search);
        this.filterId = filterId;
        // The formatted string is stored so the next comparison uses the same format.
        this.advancedSearchIds = InfiniteScrollHolder.formatAdvancedSearchCriteriaList(advancedFiltersIds);
        this.search = search;
        this.isLoadingMoreContent = true;
        getContent();
    }

    /**
     * True when any of the three values counts as changed by stringsAreDifferent.
     */
    private boolean shouldResetPagination(@Nullable final String filterId,
                                          @Nullable final String search,
                                          @Nullable final List<FilterCriteria> advancedFiltersIds) {
        // If any of these params has changed, pagination starts again from the beginning.
        return stringsAreDifferent(this.filterId, filterId) ||
                stringsAreDifferent(this.search, search) ||
                stringsAreDifferent(this.advancedSearchIds, InfiniteScrollHolder.formatAdvancedSearchCriteriaList(advancedFiltersIds));
    }

    /**
     * True only when the new string is non-null and differs from the current one. Examples:
     * current "a", new null gives false; current null, new "a" gives true; both null gives false.
     */
    private boolean stringsAreDifferent(@Nullable final String currentString,
                                        @Nullable final String newString) {
        return !((currentString == null) && (newString == null)) && // If the strings are not both null
                (newString != null) && // If the new string is not null and...
                !newString.equals(currentString); // It is not equal to the current string
    }

    @Override
    public boolean onMenuItemClick(@NonNull MenuItem item) {
        // Only the parameters item is handled; returning false leaves other items to other
        // handlers.
        if (item.getItemId() == R.id.menu_module_parameters) {
            launchModuleParameters();
            return true;
        }
        return false;
    }

    /**
     * Opens the parameters dialog in the child fragment manager with the module id and the current
     * parameters.
     */
    private void launchModuleParameters() {
        ModuleParametersFragment.create(
                module.id,
                module.getModuleParameters())
                .show(getChildFragmentManager(), null);
    }

    /**
     * Passes through to the header's scroll animation; add and remove calls need the same listener
     * instance.
     */
    public void addOnMoveListener(@NonNull final OnMoveListener onMoveListener) {
        moduleHeaderView.getBaseAnimation().addOnMoveListener(onMoveListener);
    }

    public void addOnCollapsedListener(@NonNull final OnFullyCollapsedListener onFullyCollapsedListener) {
        moduleHeaderView.getBaseAnimation().addOnFullyCollapsedListener(onFullyCollapsedListener);
    }

    public void addOnExpandedListener(@NonNull final OnFullyExpandedListener onFullyExpandedListener) {
        moduleHeaderView.getBaseAnimation().addOnFullyExpandedListener(onFullyExpandedListener);
    }

    public void removeOnMoveListener(@NonNull final OnMoveListener onMoveListener) {
        moduleHeaderView.getBaseAnimation().removeOnMoveListener(onMoveListener);
    }

    public void removeOnCollapsedListener(@NonNull final OnFullyCollapsedListener onFullyCollapsedListener) {
        moduleHeaderView.getBaseAnimation().removeOnFullyCollapsedListener(onFullyCollapsedListener);
    }

    public void removeOnExpandedListener(@NonNull final OnFullyExpandedListener onFullyExpandedListener) {
        moduleHeaderView.getBaseAnimation().removeOnFullyExpandedListener(onFullyExpandedListener);
    }

    /**
     * The range comes from the header view itself, while the current offset comes from its
     * animation.
     */
    public int getModuleHeaderScrollRange() {
        return moduleHeaderView.getRealScrollRange();
    }

    public int getModuleHeaderCurrentScroll() {
        return moduleHeaderView.getBaseAnimation().getPreviousOffset();
    }

    /**
     * The menu lives in the header; setupParameters clears and re-adds it on each setupData.
     */
    public void addMenu(@MenuRes int menuRes, @NonNull final Toolbar.OnMenuItemClickListener listener) {
        moduleHeaderView.addMenu(menuRes, listener);
    }

    public void clearMenu() {
        moduleHeaderView.clearMenu();
    }

    /**
     * Passed straight to the header's animation.
     */
    public void setAutoManageParentState(boolean autoManageParentState) {
        moduleHeaderView.getBaseAnimation().setAutoManageParentState(autoManageParentState);
    }

    /**
     * Turns off the header's scroll animation; enableHeaderScrollAnimation turns it back on.
     */
    public void disableHeaderScrollAnimation() {
        moduleHeaderView.disableScrollAnimation();
    }

    public void enableHeaderScrollAnimation() {
        moduleHeaderView.enableScrollAnimation();
    }
}
