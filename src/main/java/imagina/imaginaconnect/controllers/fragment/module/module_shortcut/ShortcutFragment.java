/*
 * Opens the screen that a shortcut module points to, in place of the shortcut itself. When created
 * with a module, the fragment removes itself from the fragment manager and drops the last entry of
 * the selected tab's fragment list. It then pushes a new fragment, chosen by the module's action
 * type, into the current container. It never keeps a view of its own, and its toolbar hook only
 * hides the action bar.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_shortcut;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.fragment.LocationFragment;
import imagina.imaginaconnect.controllers.fragment.ModuleContentFragment;
import imagina.imaginaconnect.models.entities.module.module.Module;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.classes.ListFragments;

public class ShortcutFragment extends Fragment implements MainActivity.CustomToolbarListener {

    private static final String TAG = "ShortcutFragment";

    private Module module;

    public ShortcutFragment() {
    }

    /**
     * The no-argument constructor leaves module null, which sends onCreate down the self-removal
     * branch.
     */
    public ShortcutFragment(Module module) {
        this.module = module;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Re-created by the system without its module: nothing to open, so just drop this placeholder.
        if (module == null) {
            if (getFragmentManager() != null)
                getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        Log.w(TAG, module.object.toString());

        if (!(getActivity() instanceof MainActivity))
            return;
        MainActivity activity = (MainActivity) getActivity();
        // Falls back to the activity's support manager when this fragment has no fragment manager
        // of its own.
        FragmentManager fm = getFragmentManager() != null ? getFragmentManager() : activity.getSupportFragmentManager();

        // Remove this shortcut fragment from the tabs
        fm.beginTransaction().remove(this).commit();
        String tabName = Tools.getStringTabFromPosition(activity.getTabLayout().getSelectedTabPosition());
        ListFragments<Fragment> listFragments = activity.getListFragments().get(tabName);

        // Assumes the tab's list ends with this shortcut, so removing the last entry keeps the
        // list in step with the fragment just removed.
        listFragments.remove(listFragments.size() - 1);

        // An action type not listed here pushes nothing, so the tab is left without this shortcut
        // and without a replacement.
        switch (module.actionType) {
            case "module_content":
                activity.pushFragment(Tools.getCurrentContainer(activity), new ModuleContentFragment(module.actionId, module.locationId));
                break;
            case "location":
                // Here actionId names the location to open, while the offline and welcome cases
                // below open the module's own locationId with a launch action.
                activity.pushFragment(Tools.getCurrentContainer(activity), LocationFragment.create(module.actionId));
                break;
            case "offline_mode":
                activity.pushFragment(Tools.getCurrentContainer(activity), LocationFragment.create(module.locationId, LocationFragment.LaunchAction.LAUNCH_OFFLINE_MODE));
                break;
            case "welcome_form":
                activity.pushFragment(Tools.getCurrentContainer(activity), LocationFragment.create(module.locationId, LocationFragment.LaunchAction.LAUNCH_WELCOME_FORM));
                break;
        }

    }

    @Override
    public void enableCustomToolbar(MainActivity mainActivity) {
        if (mainActivity.getSupportActionBar() != null)
            mainActivity.getSupportActionBar().hide();
    }
}
