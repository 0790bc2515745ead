/*
 * Base fragment that inflates a fixed layout and runs a setup sequence once the view exists.
 * Subclasses first bind views, then either restore saved state or attach listeners and load data.
 * An optional callback lets subclasses ask the host to hide its loader or refresh.
 */
package imagina.imaginaconnect.ressources.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class AbsFragment extends Fragment {

    public interface AbsFragmentCallback
    {
        void dismissLoader();
        void refresh();
    }

    private final int layoutId;
    private AbsFragmentCallback callback;

    /**
     * No callback is set here, so dismissLoader and refresh do nothing for fragments built this
     * way.
     */
    public AbsFragment( int layoutId )
    {
        this.layoutId = layoutId;
    }

    public AbsFragment( int layoutId, AbsFragmentCallback callback )
    {
        this.layoutId = layoutId;

        this.callback = callback;

    }

    @Nullable
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate( layoutId , container , false );
    }

    @Override
    public void onViewCreated( @NonNull View view , @Nullable Bundle savedInstanceState )
    {
        super.onViewCreated( view , savedInstanceState );

        initializeViews( view );
        onViewInitialized();

        // A non-null bundle means the fragment is being recreated, so restoreState replaces the
        // listener and data steps and must set them up itself.
        if( savedInstanceState != null )
        {
            restoreState( savedInstanceState );
        }
        else
        {
            initializeListeners();
            setupData();
        }


    }

    protected final void dismissLoader()
    {
        if( callback != null )
            callback.dismissLoader();
    }

    protected final void refresh()
    {
        if( callback != null )
            callback.refresh();
    }

    protected abstract void initializeViews(@NonNull View view );

    protected void onViewInitialized()
    {

    }

    protected abstract void initializeListeners();

    protected abstract void setupData();

    protected abstract void restoreState( Bundle savedInstanceState );

}
