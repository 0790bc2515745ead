/*
 * Error screen for a module that, as soon as its view is initialized, asks its callback to reload
 * the module; listener setup and data setup do nothing.
 */
package imagina.imaginaconnect.controllers.fragment;

import android.view.View;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.utils.AbstractFragment;

public class ModuleErrorFragment extends AbstractFragment {

    /**
     * Null with the no-argument constructor, so no reload is requested.
     */
    private ModuleErrorCallback callback;

    public ModuleErrorFragment() {
        super(R.layout.fragment_module_error);
    }

    public ModuleErrorFragment(ModuleErrorCallback callback){
        super(R.layout.fragment_module_error);
        this.callback = callback;
    }

    @Override
    protected void initializeView(View view) {
        if (callback != null) {
            callback.reloadModuleError();
        }
    }

    @Override
    protected void initializeListeners() {

    }

    @Override
    protected void setupData() {

    }

    public interface ModuleErrorCallback {
        void reloadModuleError();
    }
}
