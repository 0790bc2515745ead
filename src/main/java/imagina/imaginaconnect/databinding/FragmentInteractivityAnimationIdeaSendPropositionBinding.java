/*
 * Holds typed references to the form in the fragment_interactivity_animation_idea_send_proposition
 * layout: a title field and a description field, each with a label, and a validate button. Static
 * helpers inflate that layout or attach to a view already inflated from it. The overloads without
 * a component pass DataBindingUtil's default component to the deprecated variants, which call
 * ViewDataBinding with this layout id. No bindable variable is declared, so the class only carries
 * views.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;

/**
 * Each field is final and set once in the constructor from the view mapped for it.
 */
public abstract class FragmentInteractivityAnimationIdeaSendPropositionBinding extends ViewDataBinding {
    @NonNull
    public final ImaginaCircularButton fragmentInteractivityAnimationIdeaSendPropositionBtValidate;

    @NonNull
    public final EditText fragmentInteractivityAnimationIdeaSendPropositionEtDescription;

    @NonNull
    public final EditText fragmentInteractivityAnimationIdeaSendPropositionEtTitle;

    @NonNull
    public final TextView fragmentInteractivityAnimationIdeaSendPropositionTvDescription;

    @NonNull
    public final TextView fragmentInteractivityAnimationIdeaSendPropositionTvTitle;

    protected FragmentInteractivityAnimationIdeaSendPropositionBinding(Object _bindingComponent,
            View _root, int _localFieldCount,
            ImaginaCircularButton fragmentInteractivityAnimationIdeaSendPropositionBtValidate,
            EditText fragmentInteractivityAnimationIdeaSendPropositionEtDescription,
            EditText fragmentInteractivityAnimationIdeaSendPropositionEtTitle,
            TextView fragmentInteractivityAnimationIdeaSendPropositionTvDescription,
            TextView fragmentInteractivityAnimationIdeaSendPropositionTvTitle) {
        // The base must be built first; the field count tells it how many observable objects the
        // subclass watches.
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentInteractivityAnimationIdeaSendPropositionBtValidate = fragmentInteractivityAnimationIdeaSendPropositionBtValidate;
        this.fragmentInteractivityAnimationIdeaSendPropositionEtDescription = fragmentInteractivityAnimationIdeaSendPropositionEtDescription;
        this.fragmentInteractivityAnimationIdeaSendPropositionEtTitle = fragmentInteractivityAnimationIdeaSendPropositionEtTitle;
        this.fragmentInteractivityAnimationIdeaSendPropositionTvDescription = fragmentInteractivityAnimationIdeaSendPropositionTvDescription;
        this.fragmentInteractivityAnimationIdeaSendPropositionTvTitle = fragmentInteractivityAnimationIdeaSendPropositionTvTitle;
    }

    @NonNull
    public static FragmentInteractivityAnimationIdeaSendPropositionBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the default component; with attachToRoot true the inflated view is added to
        // root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentInteractivityAnimationIdeaSendPropositionBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object component) {
        // ViewDataBinding inflates this layout and returns its binding; root may be null, in which
        // case nothing is attached.
        return ViewDataBinding.<FragmentInteractivityAnimationIdeaSendPropositionBinding>inflateInternal(inflater, R.layout.fragment_interactivity_animation_idea_send_proposition, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentInteractivityAnimationIdeaSendPropositionBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Same as the two-argument form with the default component filled in.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentInteractivityAnimationIdeaSendPropositionBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent and attachToRoot false return the view detached, for the caller to place.
        return ViewDataBinding.<FragmentInteractivityAnimationIdeaSendPropositionBinding>inflateInternal(inflater, R.layout.fragment_interactivity_animation_idea_send_proposition, null, false, component);
    }

    @NonNull
    public static FragmentInteractivityAnimationIdeaSendPropositionBinding bind(@NonNull View view) {
        // Same as the two-argument bind with the default component filled in.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentInteractivityAnimationIdeaSendPropositionBinding bind(@NonNull View view,
            @Nullable Object component) {
        // The view is expected to be the root of this layout inflated through data binding;
        // otherwise the cast to this type does not hold.
        return (FragmentInteractivityAnimationIdeaSendPropositionBinding)bind(component, view, R.layout.fragment_interactivity_animation_idea_send_proposition);
    }
}
