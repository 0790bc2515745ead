/*
 * Loads one module for a fragment and reports the outcome to an optional listener. The constructor
 * copies id, location and customization from the given module. These are saved with the instance
 * state, and on recreation restoreState reads them back and getModuleData fetches the module
 * again. A successful parse replaces module, then initializeListeners, setupData and
 * onModuleLoaded run in that order. Each failed outcome calls onLoadFailed if a listener is set
 * and the fragment is not detached.
 */
package imagina.imaginaconnect.ressources.utils;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import imagina.imaginaconnect.models.entities.Customization;
import imagina.imaginaconnect.models.entities.module.module.Module;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollCallback;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the loading of a module and ui operations related to modules
 */
public abstract class AbsModuleFragment extends AbsFragment implements InfiniteScrollCallback<Module> {

    private static final String TAG = "AbsModuleFragment";

    private static final String MODULE_ID_KEY = "module_id";
    private static final String LOCATION_ID_KEY = "location_id";
    private static final String CUSTOMIZATION_KEY = "customization";

    private int moduleId;
    private int locationId;


    /**
     * Replaced by each successful response; onMoreContentLoaded reads its data field.
     */
    public Module module;
    protected Customization customization;

    /**
     * Set through setOnModuleLoadedListener and may be null, so every use checks it first.
     */
    private OnModuleLoadedListener onModuleLoadedListener;

    private Call<ResponseBody> call;


    public AbsModuleFragment( int layoutId )
    {
        super( layoutId );
    }

    /**
     * The module must not be null here, as its fields are read without a check.
     */
    public AbsModuleFragment( int layoutId, Module module, AbsFragmentCallback callback )
    {
        super( layoutId, callback );

        this.module = module;

        customization = module.customization;

        this.moduleId = module.id;
        this.locationId = module.locationId;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Stops the pending request when the fragment leaves its host.
        if( call != null )
        {
            call.cancel();
        }
    }

    @Override
    public void onSaveInstanceState( @NonNull Bundle outState )
    {
        super.onSaveInstanceState( outState );

        outState.putInt( MODULE_ID_KEY, moduleId);
        outState.putInt( LOCATION_ID_KEY, locationId);

        // Customization is stored only when present, which is why restoreState checks containsKey
        // before reading it.
        if( customization != null )
            outState.putSerializable( CUSTOMIZATION_KEY, customization);
    }

    @Override
    protected void restoreState( Bundle savedInstanceState )
    {
        moduleId = savedInstanceState.getInt( MODULE_ID_KEY );
        locationId = savedInstanceState.getInt( LOCATION_ID_KEY );

        if( savedInstanceState.containsKey( CUSTOMIZATION_KEY ) )
            customization = (Customization) savedInstanceState.getSerializable( CUSTOMIZATION_KEY );

        // Listeners and data are not set up until this fetch succeeds, so a failed reload leaves
        // the fragment without them.
        getModuleData();
    }

    private void getModuleData()
    {
        // There is no id check, so a fragment that never received a module sends its default id of
        // 0.
        if( getContext() == null )
            return;

        // Only the module id and location id vary; the other arguments are fixed values.
        call = SynchronizationWebServices.getModule( getContext(),
                String.valueOf( moduleId ),
                String.valueOf( locationId ),
                null,
                1,
                null,
                null,
                null,
                "0",
                new Callback<ResponseBody>()
                {
                    @Override
                    public void onResponse( Call<ResponseBody> call , Response<ResponseBody> response )
                    {
                        try
                        {
                            if( response.body() != null)
                            {
                                JSONObject response_content = new JSONObject( response.body().string() );

                                if( response_content.getInt( "success" ) == 1 )
                                {
                                    // The payload is read from "result" when present; otherwise
                                    // the whole response object is parsed as the module.
                                    if( response_content.has( "result" ) )
                                    {
                                        module = new Module( response_content.getJSONObject( "result" ) );
                                    }
                                    else{
                                        module = new Module( response_content );
                                    }

                                    // Logged at warning level on each successful parse, whether or
                                    // not the fragment is still attached.
                                    Log.w( TAG, "Fragment data set!" + AbsModuleFragment.this);

                                    if( !isDetached() ) {

                                        initializeListeners();
                                        setupData();

                                        // Runs after setupData, so the listener sees the fragment
                                        // already populated with the new module.
                                        if (onModuleLoadedListener != null)
                                            onModuleLoadedListener.onModuleLoaded();

                                    }
                                }
                                else
                                {
                                    // A success flag other than 1 is reported as a failed load,
                                    // unlike a parse that succeeds.
                                    if( onModuleLoadedListener != null && !isDetached() )
                                        onModuleLoadedListener.onLoadFailed();
                                }

                            }
                            else
                            {
                                if( onModuleLoadedListener != null && !isDetached() )
                                    onModuleLoadedListener.onLoadFailed();
                            }

                        }
                        catch( IOException | JSONException e )
                        {
                            // Read or parse failures, including a missing "success" key, are
                            // reported to the listener as a failed load.
                            e.printStackTrace();

                            if( onModuleLoadedListener != null && !isDetached() )
                                onModuleLoadedListener.onLoadFailed();
                        }
                    }

                    @Override
                    public void onFailure( Call<ResponseBody> call , Throwable t )
                    {
                        Log.w( TAG, "Get module failed!" + AbsModuleFragment.this);
                        if( onModuleLoadedListener != null && !isDetached())
                            onModuleLoadedListener.onLoadFailed();
                    }

                } );
    }

    @Override
    public void onMoreContentLoaded( Module additionalContent , int page )
    {
        // Only logs the page and the module's data; nothing is merged into the module.
        Log.w( "InfiniteScrollCallback", "onMoreContentLoaded -> page="+page+", module.data=" + module.data);
    }

    /**
     * A listener set after the response has arrived misses that result.
     */
    protected final void setOnModuleLoadedListener( OnModuleLoadedListener listener )
    {
        onModuleLoadedListener = listener;
    }

    public interface OnModuleLoadedListener
    {
        void onModuleLoaded();
        void onLoadFailed();
    }

    /**
     * The base reports the module as complete by returning true; subclasses may override it.
     */
    public boolean isContentFullyLoaded()
    {
        return true;
    }
}
