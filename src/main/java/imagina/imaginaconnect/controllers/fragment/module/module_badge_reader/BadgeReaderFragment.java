/*
 * Lists the contacts scanned with the badge reader, with a search bar, an export dialog and a
 * button that opens the full-screen scanner. setupData parses the module JSON into a BadgeReader
 * and feeds its contacts, plus a trailing null entry, to BadgeReaderAdapter; tapping a contact
 * opens it in a ModuleContentFragment. The scan button's bottom margin follows the parent
 * ModuleFragment's header through OnMoveListener, registered in initializeListeners and removed in
 * onDestroy. A completed scan asks the BadgeReaderCallback to reload the module and then runs
 * setupData again.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_badge_reader;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.fragment.ModuleContentFragment;
import imagina.imaginaconnect.controllers.fragment.ModuleFragment;
import imagina.imaginaconnect.models.entities.BadgeReader;
import imagina.imaginaconnect.models.entities.module.module.Module;
import imagina.imaginaconnect.ressources.OnRefreshCallback;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.appbarlayout.OnMoveListener;
import imagina.imaginaconnect.ressources.search.SearchBarView;
import imagina.imaginaconnect.ressources.search.SearchEngine;
import imagina.imaginaconnect.ressources.ui.EmptyRecyclerView;
import imagina.imaginaconnect.ressources.ui.NoResultView;
import imagina.imaginaconnect.ressources.utils.AbsFragment;
import imagina.imaginaconnect.ressources.utils.AbsModuleFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BadgeReaderFragment extends AbsModuleFragment implements BadgeReaderFullScreenFragment.OnBadgeScanListener, OnMoveListener {
    private SearchBarView mSearchView;
    private EmptyRecyclerView mRecyclerView;
    private BadgeReaderAdapter mAdapter;
    private LinearLayout mButtonLaunchReader, mExportButton;
    private NoResultView noResultView;
    //Object
    private BadgeReader mBadgeReader;
    /**
     * A copy of mBadgeReader.contacts with a null appended when there is at least one contact,
     * which BadgeReaderAdapter draws as an invisible last row.
     */
    private List<BadgeReader.Contact> mAdapterArray;
    private final SearchEngine searchEngine = new SearchEngine();
    //Callback
    private BadgeReaderCallback mCallback;

    public BadgeReaderFragment() {
        super(R.layout.fragment_badge_reader);
    }

    public BadgeReaderFragment(Module module, final BadgeReaderCallback callback) {
        super(R.layout.fragment_badge_reader, module, callback);

        mCallback = callback;
    }

    @Override
    protected void initializeViews(View v) {
        mSearchView = v.findViewById(R.id.fragment_badge_reader_search_view);
        mRecyclerView = v.findViewById(R.id.fragment_badge_reader_recycler_view);
        mButtonLaunchReader = v.findViewById(R.id.fragment_badge_reader_button_scan);
        mExportButton = v.findViewById(R.id.fragment_badge_reader_export);
        //Add divider for list
        if (getContext() != null) {
            DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getContext(),
                                                                                    DividerItemDecoration.VERTICAL);
            mRecyclerView.addItemDecoration(mDividerItemDecoration);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        noResultView = v.findViewById(R.id.fragment_badge_reader_no_result);
        mRecyclerView.setEmptyView(noResultView);
    }

    @Override
    protected void initializeListeners() {
        Tools.roundBackgroundCorner(mButtonLaunchReader, getResources().getColor(R.color.colorBlueMedium),
                getResources().getDimension(R.dimen.button_auth_corner_radius));

        if (getParentFragment() instanceof ModuleFragment) {
            ModuleFragment fragment = (ModuleFragment) getParentFragment();
            fragment.addOnMoveListener(this);
        }

        mButtonLaunchReader.setOnClickListener(v -> {
            if (getActivity() instanceof MainActivity) {
                MainActivity activity = (MainActivity) getActivity();
                BadgeReaderFullScreenFragment fragment = new BadgeReaderFullScreenFragment();

                Bundle args = new Bundle();
                // The scanner gets the module's location and id plus the current customization,
                // and reports back through onBadgeScan because this fragment is set as its
                // listener.
                args.putInt("locationId", module.locationId);
                args.putInt("moduleId", module.id);
                args.putParcelable("customization", customization);

                fragment.setListener(this);
                fragment.setArguments(args);

                activity.pushFragment(Tools.getCurrentContainer(activity), fragment);
            }
        });
        mSearchView.setSearchListener(text -> {
            // Nothing is searched until setupData has built mBadgeReader and mAdapterArray; the
            // search runs over mAdapterArray together with the BadgeReader's contacts.
            if (mBadgeReader != null && mAdapterArray != null) {
                List results = searchEngine.search(mAdapterArray, text, mBadgeReader.contacts);

                mAdapter.clear();
                mAdapter.addAll(results);

                // With non-empty results a null is placed in mAdapterArray at index
                // results.size(), e.g. after 3 matches at index 3, the slot right after the last
                // match.
                if (results.size() > 0) {
                    mAdapterArray.add(results.size(), null);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        mExportButton.setOnClickListener(v -> {
            // Export needs loaded data; the dialog receives the BadgeReader's exports list.
            if (getFragmentManager() != null && mBadgeReader != null) {
                BadgeReaderExportFragment fragment = new BadgeReaderExportFragment(mBadgeReader.exports);
                fragment.show(getFragmentManager(), null);
            }
        });
    }

    @Override
    protected void setupData() {
        try {
            // contents sits under "result" when that key is present and non-null, otherwise
            // directly on module.object; a missing "contents" throws and skips the rest of the
            // setup, but the loader is still dismissed.
            JSONObject object = module.object.isNull("result") ? module.object : module.object.getJSONObject("result");
            mBadgeReader = new BadgeReader(object.getJSONObject("contents"));

            noResultView.setMessage(module.noResultText);
            noResultView.setImage(module.noResultImage);

            mAdapterArray = new ArrayList<>(mBadgeReader.contacts);
            if (mBadgeReader.contacts.size() > 0) {
                mAdapterArray.add(null);
            }

            mAdapter = new BadgeReaderAdapter(mAdapterArray, contact -> {
                if (getActivity() instanceof MainActivity) {
                    MainActivity activity = (MainActivity) getActivity();

                    activity.pushFragment(Tools.getCurrentContainer(activity),
                            new ModuleContentFragment(contact.id, module.locationId));
                }
            });

            mRecyclerView.setAdapter(mAdapter);

            if (getParentFragment() instanceof ModuleFragment) {
                ModuleFragment parentFragment = ((ModuleFragment) getParentFragment());
                int margin;
                // The starting margin mirrors onMove: scroll range minus the distance already
                // scrolled, e.g. range 200 and current scroll -50 give 150; a current scroll of -1
                // is treated as unscrolled and yields the full range.
                if (parentFragment.getModuleHeaderCurrentScroll() == -1) {
                    margin = parentFragment.getModuleHeaderScrollRange();
                } else {
                    margin = parentFragment.getModuleHeaderScrollRange() - Math.abs(parentFragment.getModuleHeaderCurrentScroll());
                }
                setButtonLaunchReaderBottomMargin(margin);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dismissLoader();
    }

    @Override
    public void onBadgeScan(int contactId) {
        System.out.println("Scan: " + contactId);

        if (mCallback != null) {
            // The module is reloaded through the callback, and setupData runs when the refresh
            // calls back, rebuilding the BadgeReader and the adapter.
            mCallback.refreshBadgeReader(module -> setupData());
        }
    }

    @Override
    public void onMove(int headerHeight, int headerPosition) {
        // The margin is the header height minus how far the header has moved, e.g. height 300 at
        // position -120 gives 180.
        setButtonLaunchReaderBottomMargin(headerHeight - Math.abs(headerPosition));
    }

    private void setButtonLaunchReaderBottomMargin(int margin) {
        // Applied only when the button's parent provides margin params; setting them back makes
        // the new margin take effect in layout.
        if (mButtonLaunchReader.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mButtonLaunchReader.getLayoutParams();

            params.bottomMargin = margin;

            mButtonLaunchReader.setLayoutParams(params);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getParentFragment() instanceof ModuleFragment) {
            ModuleFragment fragment = (ModuleFragment) getParentFragment();
            // Removes the listener added in initializeListeners so the parent stops calling this
            // fragment once it is destroyed.
            fragment.removeOnMoveListener(this);
        }
    }

    /**
     * Passed in the constructor; onBadgeScan calls refreshBadgeReader with a callback that reruns
     * setupData.
     */
    public interface BadgeReaderCallback extends AbsFragment.AbsFragmentCallback {
        void refreshBadgeReader(OnRefreshCallback callback);
    }
}
