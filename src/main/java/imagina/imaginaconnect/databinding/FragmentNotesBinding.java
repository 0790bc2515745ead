/*
 * Gives typed access to the views of the fragment_notes layout: a NestedScrollView root and, below
 * it, title TextViews, a notes TextView, an edit ImageView and two RecyclerViews. Instances come
 * from the static inflate overloads, which inflate R.layout.fragment_notes, or from bind on an
 * existing view of that layout. DataBindingUtil.getDefaultComponent() is filled in wherever no
 * component is passed. The class only stores the views; FragmentNotesBindingImpl decides which
 * view goes to which field.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import imagina.imaginaconnect.R;

public abstract class FragmentNotesBinding extends ViewDataBinding {
    @NonNull
    public final ImageView fragmentNotesButtonEditNotes;

    /**
     * These are two separate RecyclerViews, so each needs its own adapter and layout manager.
     */
    @NonNull
    public final RecyclerView fragmentNotesRecyclerPictures;

    @NonNull
    public final RecyclerView fragmentNotesRecyclerRecords;

    /**
     * FragmentNotesBindingImpl fills this with bindings[0], so it is the layout's root.
     */
    @NonNull
    public final NestedScrollView fragmentNotesScroll;

    @NonNull
    public final TextView fragmentNotesTextNotes;

    @NonNull
    public final TextView fragmentNotesTextNotesTitle;

    @NonNull
    public final TextView fragmentNotesTextPhotosTitle;

    @NonNull
    public final TextView fragmentNotesTextRecordsTitle;

    /**
     * Four TextView parameters in a row, and two RecyclerViews, share types. Their order must
     * match the casts in FragmentNotesBindingImpl, or a field gets the wrong view without any
     * compile error.
     */
    protected FragmentNotesBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView fragmentNotesButtonEditNotes, RecyclerView fragmentNotesRecyclerPictures,
            RecyclerView fragmentNotesRecyclerRecords, NestedScrollView fragmentNotesScroll,
            TextView fragmentNotesTextNotes, TextView fragmentNotesTextNotesTitle,
            TextView fragmentNotesTextPhotosTitle, TextView fragmentNotesTextRecordsTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentNotesButtonEditNotes = fragmentNotesButtonEditNotes;
        this.fragmentNotesRecyclerPictures = fragmentNotesRecyclerPictures;
        this.fragmentNotesRecyclerRecords = fragmentNotesRecyclerRecords;
        this.fragmentNotesScroll = fragmentNotesScroll;
        this.fragmentNotesTextNotes = fragmentNotesTextNotes;
        this.fragmentNotesTextNotesTitle = fragmentNotesTextNotesTitle;
        this.fragmentNotesTextPhotosTitle = fragmentNotesTextPhotosTitle;
        this.fragmentNotesTextRecordsTitle = fragmentNotesTextRecordsTitle;
    }

    @NonNull
    public static FragmentNotesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentNotesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // root and attachToRoot act as in LayoutInflater.inflate.
        return ViewDataBinding.<FragmentNotesBinding>inflateInternal(inflater, R.layout.fragment_notes, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentNotesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentNotesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Detached inflation: no parent and no attachment.
        return ViewDataBinding.<FragmentNotesBinding>inflateInternal(inflater, R.layout.fragment_notes, null, false, component);
    }

    public static FragmentNotesBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentNotesBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast is valid only when view was inflated from fragment_notes.
        return (FragmentNotesBinding)bind(component, view, R.layout.fragment_notes);
    }
}
