/*
 * Static helpers push fragments onto MainActivity's selected-tab stack, find the container for the
 * selected tab and reset the account tab to a profile screen. By default, pushFragment tags the
 * fragment with TAG and first removes earlier TAG-tagged fragments from the selected tab's stack,
 * so tagged screens don't pile up. pushProfileFragment pops the tab to its root, replaces the
 * container content, then refreshes the home and notification fragments. For any activity other
 * than MainActivity, the push helpers do nothing, and getContainerId returns launching_frame.
 */
package imagina.imaginaconnect.controllers.fragment.account;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.fragment.HomeFragmentV2;
import imagina.imaginaconnect.manager.navigation.NavigationTab;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ui.notification.NotificationCenterFragment;

import java.util.Stack;

public abstract class Util {
	
	/**
	 * ARGB values for opaque white and opaque black.
	 */
	public final static int COLOR = 0xFFFFFFFF;
	public final static int TEXT_COLOR = 0xFF000000;
	public final static String TAG = "ANONYMOUS_AUTHENTICATION";

	public static void pushFragment(Activity activity, Fragment fragment) {
		pushFragment(activity, fragment, TAG);
	}

	private static void pushFragment(Activity activity, Fragment fragment, String name) {
		pushFragment(activity, fragment, name, true);
	}

	/**
	 * With clear set to true, the selected stack's TAG-tagged fragments are dropped before the
	 * push, which goes to the selected tab under the given name.
	 */
	public static void pushFragment(Activity activity, Fragment fragment, String name, boolean clear) {
		getContainerId(activity);
		if (isMainActivity(activity)) {
			MainActivity mainActivity = (MainActivity) activity;
			if (clear)
				removeFragments(mainActivity);

			mainActivity.pushFragment(fragment, mainActivity.getSelectedNavigationTab(), 0, 0, name);
		}
	}

	/**
	 * Pushes through MainActivity's one-argument overload, with no tag and no clearing.
	 */
	public static void pushFragmentWithoutTag(Activity activity, Fragment fragment) {
		getContainerId(activity);
		if (isMainActivity(activity)) {
			MainActivity mainActivity = (MainActivity) activity;
			mainActivity.pushFragment(fragment);
		}
	}

	/**
	 * Removes matches from both the FragmentManager and the tab stack in one transaction; the i--
	 * after each removal keeps the index on the element that shifted into the freed slot, so with
	 * [A, T, T, B] both T entries go.
	 */
	private static void removeFragments(MainActivity mainActivity) {
		Stack<Fragment> fragments = mainActivity.getNavigationStack(mainActivity.getSelectedNavigationTab());

		FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i ++) {
			Fragment fragment = fragments.get(i);
			if (fragment != null && fragment.getTag() != null && fragment.getTag().equals(TAG)) {
				transaction.remove(fragment);
				fragments.remove(i--);
			}
		}

		// Committed once after the loop, even if nothing matched.
		transaction.commit();
	}

	public static void pushProfileFragment(MainActivity mainActivity, Fragment fragment) {
		Stack<Fragment> tabFragments = mainActivity.getNavigationStack(mainActivity.getSelectedNavigationTab());
		// Each removeFragment call shrinks this stack, so it runs until only the tab's root is left.
		while (tabFragments.size() > 1)
			mainActivity.removeFragment();

		// Relabels tab index 2 as My Account when it has a custom view.
		TabLayout.Tab accountTab = mainActivity.getTabLayout().getTabAt(2);
		if(accountTab != null) {
			if (accountTab.getCustomView() != null) {
				TextView title = accountTab.getCustomView().findViewById(R.id.text_tab);
				title.setText(R.string.my_account);
			}
		}

		// commitAllowingStateLoss lets the replace run even after the activity state was saved, at
		// the cost of that change being lost on restore.
		mainActivity.getSupportFragmentManager().beginTransaction().replace(getContainerId(mainActivity), fragment).commitAllowingStateLoss();

		// Refreshes every HomeFragmentV2 in the Home stack and every NotificationCenterFragment in
		// the Notifications stack.
		tabFragments = mainActivity.getNavigationStack(NavigationTab.Home);
		for (int i = 0; i < tabFragments.size(); i++) {
			if (tabFragments.get(i) instanceof HomeFragmentV2) {
				((HomeFragmentV2) tabFragments.get(i)).onRefresh();
			}
		}

		tabFragments = mainActivity.getNavigationStack(NavigationTab.Notifications);
		for (int i = 0; i < tabFragments.size(); i++) {
			if (tabFragments.get(i) instanceof NotificationCenterFragment)
				((NotificationCenterFragment) tabFragments.get(i)).refresh();
		}
	}

	public static boolean isMainActivity(Activity activity) {
		return activity instanceof MainActivity;
	}

	/**
	 * Defaults to launching_frame; in MainActivity, Tools.getCurrentContainer maps the selected
	 * tab position to its container.
	 */
	public static int getContainerId(Activity activity) {
		int container = R.id.launching_frame;

		if (isMainActivity(activity)) {
			MainActivity mainActivity = (MainActivity) activity;
			container = Tools.getCurrentContainer(mainActivity.getTabLayout().getSelectedTabPosition());
		}

		return container;
	}
}
