/*
 * Simpler base fragment that inflates a layout and then runs view binding, listener setup and data
 * setup inside onCreateView. These three steps run every time a view is created, with no separate
 * path for saved state. Its callback is attached after construction through setCallback and is
 * declared Serializable.
 */
package imagina.imaginaconnect.ressources.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.Serializable;

public abstract class AbstractFragment extends Fragment
{

    private final int mLayoutId;
    private AbstractFragmentCallback mCallback;

    public AbstractFragment( int layoutId )
    {
        mLayoutId = layoutId;
    }

    @Nullable
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState )
    {
        View view = inflater.inflate( mLayoutId , container , false );

        // These run before onCreateView returns, while getView is still null, so subclasses must
        // look up children on the passed view.
        initializeView( view );
        initializeListeners();
        setupData();


        return view;
    }

    public final void setCallback( AbstractFragmentCallback callback )
    {
        mCallback = callback;
    }

    protected final void dismissLoader()
    {
        if( mCallback != null )
            mCallback.dismissLoader();
    }

    protected final void refresh()
    {
        if( mCallback != null )
            mCallback.refresh();
    }

    protected abstract void initializeView( View view );

    protected abstract void initializeListeners();

    protected abstract void setupData();

    public interface AbstractFragmentCallback extends Serializable
    {
        void dismissLoader();
        void refresh();
    }
}
