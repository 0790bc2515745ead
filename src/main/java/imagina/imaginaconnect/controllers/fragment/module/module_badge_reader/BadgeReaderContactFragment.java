/*
 * Lists one contact's fields read from a ModuleContent payload and opens an editor for them.
 * setupData flattens the JSON "parts" into a single list where each Part is followed by its own
 * Fields, and that same list feeds BadgeReaderContactAdapter and, through the menu button, the
 * arguments of BadgeReaderEditContactFragment. This fragment registers itself as the editor's
 * listener and calls refresh when a save succeeds.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_badge_reader;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.fragment.ModuleContentFragment;
import imagina.imaginaconnect.models.entities.BadgeReader;
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.ui.EmptyRecyclerView;
import imagina.imaginaconnect.ressources.ui.ModuleContentHeaderView;
import imagina.imaginaconnect.ressources.utils.AbstractFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeReaderContactFragment extends AbstractFragment implements
        ModuleContentFragment.ModuleContentMenuListener, BadgeReaderEditContactFragment.OnBadgeReaderContactEditedListener {

    /**
     * Display order of the contact, e.g. Part A, A's fields, Part B, B's fields; filled by
     * setupData and handed to both the list adapter and the edit screen.
     */
    private final List<BadgeReader.Item> items = new ArrayList<>();

    private EmptyRecyclerView recyclerView;
    private BadgeReaderContactAdapter adapter;

    private ModuleContent moduleContent;

    public BadgeReaderContactFragment() {
        super(R.layout.fragment_badge_reader_contact);
    }

    public BadgeReaderContactFragment(ModuleContent moduleContent) {
        super(R.layout.fragment_badge_reader_contact);

        this.moduleContent = moduleContent;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The content goes into the bundle so onCreate can rebuild it when the fragment is
        // recreated through the no-argument constructor, which leaves moduleContent unset.
        moduleContent.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // restoreState gets both the saved bundle and the value set by the constructor, and its
        // result replaces the field.
        moduleContent = ModuleContent.restoreState(savedInstanceState, moduleContent);
    }

    @Override
    protected void initializeView(View view) {
        recyclerView = view.findViewById(R.id.badge_reader_contact_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setEmptyView(view.findViewById(R.id.badge_reader_contact_no_result_view));
    }

    @Override
    protected void initializeListeners() {
    }

    @Override
    protected void setupData() {
        try {
            // Two payload shapes are accepted: {"result": {"contents": ...}} or "contents" at the
            // top level; when "result" is null the object itself is used, and a missing "contents"
            // then makes getJSONObject throw.
            if (!moduleContent.object.isNull("result") || !moduleContent.object.isNull("contents")) {
                JSONObject result = moduleContent.object.isNull("result") ? moduleContent.object : moduleContent.object.getJSONObject("result");
                JSONObject contents = result.getJSONObject("contents");

                Log.w("Contact", contents.toString());

                if (!contents.isNull("parts")) {
                    JSONArray parts = contents.getJSONArray("parts");

                    BadgeReader.Part partObject;
                    for (int i = 0; i < parts.length(); i++) {
                        partObject = new BadgeReader.Part(parts.getJSONObject(i));

                        items.add(partObject);
                        items.addAll(partObject.getFields());
                    }
                }
            }

            // The adapter is attached even when no parts were found, so the list is set with zero
            // items; a JSONException skips the attach but still reaches dismissLoader.
            adapter = new BadgeReaderContactAdapter(items);
            recyclerView.setAdapter(adapter);
        } catch (JSONException err) {
            err.printStackTrace();
        }

        dismissLoader();
    }

    @Override
    public void onMenuClicked() {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();

            Bundle args = new Bundle();
            // The cast holds because items is created as an ArrayList; its entries must be
            // Parcelable to go into the bundle.
            args.putParcelableArrayList(BadgeReaderEditContactFragment.ITEMS_ARG_KEY, (ArrayList<? extends Parcelable>) items);
            args.putInt(BadgeReaderEditContactFragment.CONTACT_ID_ARG_KEY, moduleContent.id);

            BadgeReaderEditContactFragment fragment = new BadgeReaderEditContactFragment();
            fragment.setArguments(args);
            fragment.setOnBadgeReaderContactEditedListener(this);

            activity.pushFragment(Tools.getCurrentContainer(activity), fragment);
        }
    }

    @Override
    public ModuleContentHeaderView.MenuOptions getMenuOptions(Resources resources) {
        return new ModuleContentHeaderView.MenuOptions(R.drawable.icon_edit, true, (int) resources.getDimension(R.dimen.default_padding));
    }

    @Override
    public void onBadgeReaderContactEdited() {
        refresh();
    }
}
