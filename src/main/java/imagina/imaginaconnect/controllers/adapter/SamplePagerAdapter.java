/*
 * Supplies the three pages of a tab pager: home, the notification center, and either the user's
 * profile or an anonymous-account page. Each fragment built in getItem is also pushed onto the
 * shared NavigationStack under its tab. instantiateItem and destroyItem keep a
 * position-to-fragment map of the pages that are currently live.
 */
package imagina.imaginaconnect.controllers.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import imagina.imaginaconnect.controllers.fragment.HomeFragmentV2;
import imagina.imaginaconnect.controllers.fragment.authentication.AnonymousAccountFragment;
import imagina.imaginaconnect.controllers.fragment.profile.ProfileFragment;
import imagina.imaginaconnect.manager.deeplink.DeepLinkData;
import imagina.imaginaconnect.manager.navigation.NavigationStack;
import imagina.imaginaconnect.manager.navigation.NavigationTab;
import imagina.imaginaconnect.ui.notification.NotificationCenterFragment;

public class SamplePagerAdapter extends FragmentPagerAdapter {
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    Context context;
    private final NavigationStack navigationStack;
    /**
     * Only read when page 2 is built for an anonymous user, so setting it later reaches that page
     * only if the page is built again.
     */
    private DeepLinkData deepLinkData;

    public void setDeepLinkData(DeepLinkData deepLinkData) {
        this.deepLinkData = deepLinkData;
    }

    public SamplePagerAdapter(FragmentManager fm, Context context, NavigationStack navigationStack, DeepLinkData deepLinkData) {
        super(fm);
        this.context = context;
        this.navigationStack = navigationStack;
        this.deepLinkData = deepLinkData;
    }

    @Override
    public Fragment getItem(int i) {
        Log.i("sample", "getitem");
        Fragment fragment;
        switch (i) {
            case 0:
                fragment = new HomeFragmentV2();
                navigationStack.push(NavigationTab.Home, fragment);
                break;
            case 1:
                fragment = new NotificationCenterFragment();
                navigationStack.push(NavigationTab.Notifications, fragment);
                break;
            case 2:
                SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                // A missing flag counts as a signed-in user.
                boolean isAnonymous = sharedPreferences.getBoolean("isAnonymous", false);
                if (isAnonymous) {
                    fragment = AnonymousAccountFragment.create(deepLinkData);
                } else {
                    String userId = sharedPreferences.getString("userId", "");
                    // For a signed-in user the stored userId must be numeric, since parseInt
                    // throws NumberFormatException on the empty default.
                    fragment = new ProfileFragment(Integer.parseInt(userId));
                }
                navigationStack.push(NavigationTab.Profile, fragment);
                break;

            // Unreachable while getCount returns 3, and this branch does not push onto the
            // navigation stack.
            default:
                fragment = new HomeFragmentV2();
                break;
        }
        return fragment;

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        // you can hold a reference to the fragment here.
        registeredFragments.put(position, f);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object o) {
        // The entry is dropped before the superclass detaches the fragment, so the map lists only
        // live pages.
        registeredFragments.remove(position);
        super.destroyItem(container, position, o);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells ViewPager that no page keeps its position, so notifyDataSetChanged
        // destroys and re-instantiates every page.
        return POSITION_NONE;
    }
}
