/*
 * Loads one module content item for a fragment and keeps enough identifiers to fetch it again
 * after recreation. A fragment built with content takes its id, location and customization from
 * it. On recreation, restoreState reads these from the bundle and getModuleContentData requests
 * the content, then runs initializeListeners and setupData once the response has been parsed. The
 * pending request is held in call so it can be cancelled when the fragment detaches.
 */
package imagina.imaginaconnect.ressources.utils;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.Customization;
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent;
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
 * Handles the loading of a module content and ui operations related to modules
 */
@SuppressWarnings( "FieldMayBeFinal" )
public abstract class AbsModuleContentFragment extends AbsFragment implements InfiniteScrollCallback<ModuleContent> {

    private static final String TAG = "AbsModuleContentFragment";

    private static final String MODULE_CONTENT_ID_KEY = "module_content_id";
    private static final String LOCATION_ID_KEY = "location_id";
    private static final String SECONDARY_ITEM_ID_KEY = "secondary_item_id";
    private static final String CUSTOMIZATION_KEY = "customization";

    /**
     * Sentinel for an unknown content id; getModuleContentData sends no request while
     * moduleContentId holds it.
     */
    private static final int NO_ID = Integer.MIN_VALUE;



    /**
     * Stays NO_ID when the one-argument constructor is used or the content passed in is null, and
     * that value is what gets saved and restored.
     */
    private int moduleContentId = NO_ID;

    protected ModuleContent moduleContent;
    protected Customization customization;
    private int locationId;
    private int secondaryItemId;

    private Call<ResponseBody> call;


    public AbsModuleContentFragment( int layoutId )
    {
        super( layoutId );
    }

    public AbsModuleContentFragment( int layoutId, ModuleContent moduleContent, AbsFragmentCallback callback )
    {
        super( layoutId, callback );

        this.moduleContent = moduleContent;

        if( moduleContent != null )
        {
            customization = moduleContent.customization;
            moduleContentId = moduleContent.id;
            locationId = moduleContent.locationId;
        }
    }

    @Override
    public void onDetach()
    {
        // Cancelling the pending request makes onFailure see isCanceled, so no error toast is
        // shown for it.
        super.onDetach();

        if( call != null )
        {
            call.cancel();
        }
    }

    /**
     * The base reports content as complete by returning true; subclasses may override it.
     */
    public boolean isContentFullyLoaded()
    {
        return true;
    }

    @Override
    public void onSaveInstanceState( @NonNull Bundle outState )
    {
        super.onSaveInstanceState( outState );

        outState.putInt( MODULE_CONTENT_ID_KEY , moduleContentId );
        outState.putInt( LOCATION_ID_KEY , locationId );
        outState.putInt( SECONDARY_ITEM_ID_KEY , secondaryItemId );

        // Customization is stored only when present, which is why restoreState checks containsKey
        // before reading it.
        if( customization != null )
            outState.putSerializable( CUSTOMIZATION_KEY , customization );
    }

    @Override
    protected void restoreState( Bundle savedInstanceState )
    {
        moduleContentId = savedInstanceState.getInt( MODULE_CONTENT_ID_KEY );
        locationId = savedInstanceState.getInt( LOCATION_ID_KEY );
        secondaryItemId = savedInstanceState.getInt( SECONDARY_ITEM_ID_KEY );

        if( savedInstanceState.containsKey( CUSTOMIZATION_KEY ) )
            customization = ( Customization ) savedInstanceState.getSerializable( CUSTOMIZATION_KEY );

        // Content is refetched rather than saved, so listeners and setupData run only after the
        // response arrives.
        getModuleContentData();
    }

    private void getModuleContentData()
    {
        // Without a context or a known id nothing is requested, and the fragment stays without
        // content or listeners.
        if( getContext() == null || moduleContentId == NO_ID )
            return;

        // Only the content id, location id and secondary item id vary here; the other arguments
        // are fixed values.
        call = SynchronizationWebServices.getModuleContent( getContext() , String.valueOf( moduleContentId ) , String.valueOf( locationId ) ,
                null , secondaryItemId , null , 1 , null , null ,
                null , "0" , new Callback<ResponseBody>() {

                    @Override
                    public void onResponse( Call<ResponseBody> call , Response<ResponseBody> response ) {

                        // A null body, as Retrofit gives for an unsuccessful status, skips
                        // everything, so no listeners are set.
                        if( response.body() != null ) {
                            try {
                                JSONObject response_content = new JSONObject( response.body().string() );

                                // A success flag other than 1 leaves moduleContent as it was, yet
                                // listeners and setupData still run below.
                                if( response_content.getInt( "success" ) == 1 ) {

                                    // The payload is read from "result" when present; otherwise
                                    // the whole response object is parsed as the content.
                                    if( response_content.has( "result" ) )
                                    {
                                        moduleContent = new ModuleContent( response_content.getJSONObject( "result" ) );
                                    }
                                    else{
                                        moduleContent = new ModuleContent( response_content );
                                    }
                                }

                                // Skipped when the fragment has been detached, so subclasses do
                                // not bind data to a view no longer shown.
                                if( !isDetached() ) {
                                    initializeListeners();
                                    setupData();
                                }

                            } catch( JSONException | IOException e ) {
                                // Read or parse failures, including a missing "success" key, are
                                // only printed; the fragment stays without listeners or data.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure( Call<ResponseBody> call , Throwable t ) {

                        // moduleContent is not saved, so setupData cannot run here; the error is shown instead.
                        if( !call.isCanceled() && getContext() != null )
                            Toast.makeText( getContext() , R.string.error_try_later , Toast.LENGTH_SHORT ).show();
                    }

                } );

    }

    /**
     * The base does nothing with extra pages; subclasses may override it.
     */
    @Override
    public void onMoreContentLoaded( ModuleContent additionalContent , int page )
    {

    }

    /**
     * The value is saved with instance state and sent with the request, so it must be set before
     * state is saved to survive recreation.
     */
    public void setSecondaryItemId( int secondaryItemId )
    {
        this.secondaryItemId = secondaryItemId;
    }
}
