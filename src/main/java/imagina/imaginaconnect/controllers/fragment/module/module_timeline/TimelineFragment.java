/*
 * Shows a timeline module as a list, with an optional floating bar for adding publications.
 * setupData reads the module's JSON into a Timeline, applies its display settings, rebuilds the
 * adapter and configures infinite scroll. The list is refreshed by a scheduled task and by a
 * successful return from AddPublicationActivity. Both go through callback.refreshTimeline, which
 * replaces module and reruns setupData. Loading further pages is handed to the parent fragment,
 * and lifecycle events are forwarded to the map rows that are currently bound.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import imagina.imaginaconnect.PermissionsKt;
import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.AddPublicationActivity;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.adapter.TimelineRecyclerViewAdapter;
import imagina.imaginaconnect.models.entities.module.module.Module;
import imagina.imaginaconnect.models.entities.TimelineItem;
import imagina.imaginaconnect.models.entities.content_type.Timeline;
import imagina.imaginaconnect.ressources.ExtensionsKt;
import imagina.imaginaconnect.ressources.OnRefreshCallback;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;
import imagina.imaginaconnect.ressources.localization.LocalizationActivity;
import imagina.imaginaconnect.ressources.ui.EmptyRecyclerView;
import imagina.imaginaconnect.ressources.ui.FloatingScrollListener;
import imagina.imaginaconnect.ressources.ui.NoResultView;
import imagina.imaginaconnect.ressources.utils.AbsFragment;
import imagina.imaginaconnect.ressources.utils.AbsModuleFragment;
import imagina.imaginaconnect.ressources.utils.ImageDownloader;
import imagina.imaginaconnect.ressources.utils.OnSingleClickListener;
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollManagerV2;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class TimelineFragment extends AbsModuleFragment implements MainActivity.FragmentScrollListener, Button.OnClickListener, InfiniteScrollManagerV2.OnLoadMoreContentListener, TimelineRecyclerViewAdapter.OnTimelineActionPerformedListener {

    private ConstraintLayout rlAddPublication;
    private Button btAddPhoto;
    private Button btAddPosition;
    private Button btAddVideo;

    private EmptyRecyclerView mRecyclerView;
    private TimelineRecyclerViewAdapter mAdapter;
    private NoResultView noResultView;

    /**
     * Runs the periodic refresh on a single thread, and is shut down in onDestroy.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Ensures the refresh is scheduled only once, even though setupData runs again after every
     * refresh.
     */
    private boolean schedulerIsStarted = false;
    private final InfiniteScrollManagerV2 infiniteScrollManager = new InfiniteScrollManagerV2();
    private final ImageDownloader imageDownloader = new ImageDownloader();
    /**
     * Holds the photo URL to download once storage permission is granted.
     */
    private String pendingUrl = null;

    private TimelineCallback callback;

    /**
     * Stays null until setupData parses content; startPublicationActivity dereferences it without
     * a check.
     */
    private Timeline timeline;

    /**
     * Mirrors module.id and module.locationId, and is resent as extras to AddPublicationActivity.
     */
    private int timelineId;
    private int locationId;

    public interface TimelineCallback extends AbsFragment.AbsFragmentCallback {
        void refreshTimeline(OnRefreshCallback callback);
    }

    public TimelineFragment() {
        super(R.layout.fragment_timeline);
    }

    public TimelineFragment(Module module, TimelineCallback callback) {
        super(R.layout.fragment_timeline, module, callback);
        this.callback = callback;
        this.timelineId = module.id;
        this.locationId = module.locationId;
    }

    /**
     * With a value of 30, the first refresh runs after 30 seconds and each later one 30 seconds
     * after the previous run finishes; zero or a negative value schedules nothing. The task body
     * runs on the scheduler's thread.
     */
    private void startScheduler(int seconds) {
        if (seconds <= 0)
            return;

        schedulerIsStarted = true;
        scheduler.scheduleWithFixedDelay(
                () -> {
                    System.out.println("Timeline refresher called!");
                    if (callback != null) {
                        callback.refreshTimeline((m) -> {
                            module = m;
                            this.timelineId = module.id;
                            this.locationId = module.locationId;
                            setupData();
                        });
                    }

                },
                seconds,
                seconds,
                TimeUnit.SECONDS
        );
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the module in the same bundle that onCreate reads back through
        // Module.restoreState.
        module.saveState(outState);
        super.onSaveInstanceState(outState);
        // The SAVED state forwards outState to each bound map row.
        handleMapLifecycle(LifecycleState.SAVED, outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rebuilds the module after the system recreates the fragment through the no-argument
        // constructor; callback stays null in that case, so no refresh is wired.
        if (savedInstanceState != null) {
            module = Module.restoreState(savedInstanceState);
            this.timelineId = module.id;
            this.locationId = module.locationId;
        }
    }

    @Override
    protected void initializeViews(View rootView) {
        rlAddPublication = rootView.findViewById(R.id.llAddPublication);
        // The three action buttons are looked up inside the publication bar, not in the root view.
        btAddPhoto = rlAddPublication.findViewById(R.id.btTakePicture);
        btAddPosition = rlAddPublication.findViewById(R.id.btAddGeoposition);
        btAddVideo = rlAddPublication.findViewById(R.id.btTakeVideo);

        mRecyclerView = rootView.findViewById(R.id.fragment_timeline_recycler_view);
        noResultView = rootView.findViewById(R.id.fragment_timeline_no_result);
        // The empty view takes over whenever the list has no items.
        mRecyclerView.setEmptyView(noResultView);
    }

    @Override
    protected void initializeListeners() {
        // One shared single-click wrapper routes all four views to onClick.
        OnSingleClickListener clickListener = OnSingleClickListener.create(this);
        btAddPhoto.setOnClickListener(clickListener);
        btAddPosition.setOnClickListener(clickListener);
        btAddVideo.setOnClickListener(clickListener);
        rlAddPublication.setOnClickListener(clickListener);
        FloatingScrollListener floatingScrollListener = new FloatingScrollListener(rlAddPublication);
        floatingScrollListener.setMaxRange((int) getResources().getDimension(R.dimen.default_margin));
        mRecyclerView.addOnScrollListener(floatingScrollListener);
    }

    /*----------------------------------------------------
     | Public method
     |----------------------------------------------------*/
    @Override
    public void onClick(View view) {
        // The action codes passed on are 0 for the whole bar, 1 for photo, 2 for position and 3
        // for video.
        switch (view.getId()) {
            case R.id.btAddGeoposition:
                startPublicationActivity(2);
                break;

            case R.id.btTakePicture:
                startPublicationActivity(1);
                break;

            case R.id.btTakeVideo:
                startPublicationActivity(3);
                break;

            case R.id.llAddPublication:
                startPublicationActivity(0);
                break;
        }
    }

    private void startPublicationActivity(int action) {
        Intent intent = new Intent(getActivity(), AddPublicationActivity.class);
        intent.putExtra("location_id", locationId);
        intent.putExtra("timeline_id", timelineId);
        intent.putExtra("user_title", timeline.getConfigurations().getUserTitle());
        intent.putExtra("user_photo", timeline.getConfigurations().getUserPhoto());

        // Latitude and longitude stay 0, 0 when the host is not MainActivity or has no location
        // yet.
        double latitude = 0, longitude = 0;
        if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).getLocation() != null) {
            Location location = ((MainActivity) getActivity()).getLocation();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("action", action);

        intent.putExtra("display_position_action", timeline.getConfigurations().getDisplayPositionAction());
        intent.putExtra("display_photo_action", timeline.getConfigurations().getDisplayPhotoAction());
        intent.putExtra("display_video_action", timeline.getConfigurations().getDisplayVideoAction());

        // onActivityResult checks only the result code, not this request code 0.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void setupData() {
        try {
            noResultView.setMessage(module.noResultText);
            noResultView.setImage(module.noResultImage);

            infiniteScrollManager.setOnLoadMoreContentListener(this);

            // Accepts contents either wrapped or at the top level: {"result":{"contents":{…}}}
            // reads from result, while {"contents":{…}} reads from the object itself. When neither
            // is present, timeline keeps whatever an earlier call parsed.
            if (module.object != null && (!module.object.isNull("result") || !module.object.isNull("contents"))) {
                JSONObject json = module.object.isNull("result") ? module.object : module.object.getJSONObject("result");
                timeline = Timeline.createFromJson(json.getJSONObject("contents"));

                if (timeline.getConfigurations().getDisplayPublicationBar()) {
                    rlAddPublication.setVisibility(View.VISIBLE);
                } else {
                    rlAddPublication.setVisibility(View.GONE);
                }

                CircleSmartImageView ivImageAddPublication = rlAddPublication.findViewById(R.id.ivImageAddPublication);
                ivImageAddPublication.setImageUrl(timeline.getConfigurations().getUserPhoto());
            }

            if (timeline == null) {
                dismissLoader();
                return;
            }

            if (!schedulerIsStarted) {
                // Uses the timeline's reactualize setting, in seconds, as the refresh interval.
                startScheduler(timeline.getConfigurations().getTimeReactualize());
            }

            /*---------------------------------------------------------------------------
            | Infinite Scroll
            |----------------------------------------------------------------------------*/
            infiniteScrollManager.setup(module.getInfiniteScroll());
            // Paging stays off while the adapter is rebuilt, and is turned back on below only if
            // the module enables it and not everything is loaded yet.
            infiniteScrollManager.disableInfiniteScroll();

            mAdapter = new TimelineRecyclerViewAdapter(getContext(), module.locationId, module.customization, this);
            mAdapter.setInfiniteScrollManager(infiniteScrollManager);
            mAdapter.submitList(timeline.getActivities());
            mRecyclerView.setAdapter(mAdapter);

            if (module.getInfiniteScroll().getEnable() && !module.getInfiniteScroll().getAllLoaded())
                infiniteScrollManager.enableInfiniteScroll();

            ExtensionsKt.setVisibility(btAddPosition, timeline.getConfigurations().getDisplayPositionAction());
            ExtensionsKt.setVisibility(btAddPhoto, timeline.getConfigurations().getDisplayPhotoAction());
            ExtensionsKt.setVisibility(btAddVideo, timeline.getConfigurations().getDisplayVideoAction());

            if (timeline.getConfigurations().getDisplayPublicationBar()) {
                // The bar's height is only known after layout. With a height of 120 px and a
                // margin of 16 px, the adapter offset becomes 136 and the empty view's top margin
                // 152. Item 0 is redrawn so that it picks up the new offset.
                ExtensionsKt.getHeightAsync(rlAddPublication, height -> {
                    mAdapter.setFloatingViewHeight(height + (int) getResources().getDimension(R.dimen.default_margin));

                    if (mAdapter.getItemCount() > 0)
                        mAdapter.notifyItemChanged(0);

                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) noResultView.getLayoutParams();
                    layoutParams.topMargin = height + (int) getResources().getDimension(R.dimen.default_margin) * 2;
                    noResultView.setLayoutParams(layoutParams);

                    return Unit.INSTANCE;
                });

                // Keeps the bar drawn above the list it floats over.
                rlAddPublication.bringToFront();
            } else {
                // Without the bar, the first row needs no offset and the empty view gets a single
                // margin.
                mAdapter.setFloatingViewHeight(0);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) noResultView.getLayoutParams();
                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.default_margin);
                noResultView.setLayoutParams(layoutParams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dismissLoader();
    }

    @Override
    public void onLoadMoreContent(int page, String filterId, String search, String advancedSearchIds) {
        Log.w("TimelineInfinite", "onLoadMoreContent -> page=" + page);
        if (getParentFragment() instanceof InfiniteScrollManagerV2.OnLoadMoreContentListener) {
            // Posting to the list adds three placeholder rows after the current layout pass.
            mRecyclerView.post(() -> mAdapter.submitSkeletonLoader(3));
            ((InfiniteScrollManagerV2.OnLoadMoreContentListener) getParentFragment()).onLoadMoreContent(
                    page,
                    filterId,
                    search,
                    advancedSearchIds
            );
        }
    }

    @Override
    public void onMoreContentLoaded(Module module, int page) {
        super.onMoreContentLoaded(module, page);
        // Clears the placeholder rows before the new activities are appended.
        mAdapter.submitSkeletonLoader(0);
        // The module's allLoaded flag is passed straight to the scroll manager.
        infiniteScrollManager.hasMoreContentToLoad(module.getInfiniteScroll().getAllLoaded());
        Timeline timeline = Timeline.createFromJson(ExtensionsKt.getContentJSONObject(module));
        mAdapter.addItems(timeline.getActivities(), true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful publication triggers a refresh, which rebuilds the list through
        // setupData.
        if (resultCode == Activity.RESULT_OK) {
            if (callback != null) {
                callback.refreshTimeline((m) -> {
                    System.out.println("m.object: " + m.object);
                    module = m;
                    this.timelineId = module.id;
                    this.locationId = module.locationId;
                    setupData();
                });
            }
        }

        System.out.println("On activity result: requestCode: " + requestCode + ", resultCode: " + resultCode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handleMapLifecycle(LifecycleState.CREATE, savedInstanceState);
    }

    /**
     * Localized resources are switched off on attach, resume and stop, and back on at detach and
     * destroy.
     */
    private void useLocalizedResource(boolean useLocalizedResource) {
        if (getContext() instanceof LocalizationActivity) {
            ((LocalizationActivity) getContext()).setUseLocalizationResources(useLocalizedResource);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        useLocalizedResource(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        useLocalizedResource(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        handleMapLifecycle(LifecycleState.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        useLocalizedResource(false);
        handleMapLifecycle(LifecycleState.RESUME);
    }

    @Override
    public void onPause() {
        super.onPause();
        handleMapLifecycle(LifecycleState.PAUSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        useLocalizedResource(false);
        handleMapLifecycle(LifecycleState.STOP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        useLocalizedResource(true);
        handleMapLifecycle(LifecycleState.DESTROY);
        scheduler.shutdownNow();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        handleMapLifecycle(LifecycleState.LOW_MEMORY);
    }

    /*----------------------------------------------------
     | FragmentScrollListener interface
     |----------------------------------------------------*/
    @Override
    public boolean scrollIsOnTop() {
        // An empty list returns false, because no first child exists; otherwise true means the
        // list cannot scroll further up.
        return mRecyclerView != null && mRecyclerView.getChildAt(0) != null && !mRecyclerView.canScrollVertically(-1);
    }

    @Override
    public void scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    enum LifecycleState {
        CREATE, RESUME, START, PAUSE, STOP, DESTROY, SAVED, LOW_MEMORY
    }

    private void handleMapLifecycle(LifecycleState state) {
        handleMapLifecycle(state, null);
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, so only
     * visible map rows receive the event. Only SAVED, LOW_MEMORY and DESTROY act; the other states
     * are just logged. Nothing happens before the first setupData creates the adapter.
     */
    private void handleMapLifecycle(LifecycleState state, Bundle outState) {
        Log.w("TimelineMapAdapter", "HandleMapLifecycle -> " + state);
        if (mRecyclerView == null || mAdapter == null)
            return;

        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(i);

            if (viewHolder instanceof TimelineRecyclerViewAdapter.MapTimelineViewHolder) {
                TimelineRecyclerViewAdapter.MapTimelineViewHolder mapTimelineViewHolder = (TimelineRecyclerViewAdapter.MapTimelineViewHolder) viewHolder;

                switch (state) {
                    case SAVED:
                        mapTimelineViewHolder.onSaveInstanceState(outState);
                        break;

                    case LOW_MEMORY:
                        mapTimelineViewHolder.onLowMemory();
                        break;

                    case DESTROY:
                        mapTimelineViewHolder.onDestroy();
                        break;
                }
            }
        }
    }

    @Override
    public void onTimelineActionPerformed(TimelineRecyclerViewAdapter.TimelineAction action, TimelineItem item) {
        // Downloads at once when storage permission is held. Otherwise it keeps the URL and
        // requests permission, and onRequestPermissionsResult finishes the download.
        if (action == TimelineRecyclerViewAdapter.TimelineAction.DOWNLOAD_IMAGE) {
            if (getContext() != null && item != null) {
                if (PermissionsKt.isStoragePermissionEnabled(getContext())) {
                    imageDownloader.download(getContext(), item.photo);
                    pendingUrl = null;
                } else {
                    pendingUrl = item.photo;
                    PermissionsKt.requestStoragePermission(this);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Reacts only to request code 2, and downloads the kept URL when the first result is
        // granted.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (getContext() != null && pendingUrl != null) {
                    imageDownloader.download(getContext(), pendingUrl);
                }
            }
        }
    }
}
