/*
 * Serves a ViewPager from a list of fragments and a parallel list of titles, appended together in
 * page order. The two public constructors choose the fragment manager, either the activity's
 * support manager or the fragment's child manager. setPrimaryItem records the page the ViewPager
 * shows, so getCurrentFragment returns null until the first call.
 */
package app.pager;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : ViewPager 的 Fragment 适配器，只有当前页会进入 resumed 状态
 */
public class AppPagerAdapter<F extends Fragment> extends FragmentPagerAdapter {

    private final List<F> fragments = new ArrayList<>();
    private final List<CharSequence> titles = new ArrayList<>();
    /** The page shown now, as reported by setPrimaryItem. */
    private F currentFragment;

    public AppPagerAdapter(FragmentActivity activity) {
        this(activity.getSupportFragmentManager());
    }

    public AppPagerAdapter(Fragment fragment) {
        this(fragment.getChildFragmentManager());
    }

    private AppPagerAdapter(FragmentManager manager) {
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(F fragment) {
        addFragment(fragment, null);
    }

    public void addFragment(F fragment, CharSequence title) {
        fragments.add(fragment);
        // Titles stay index-aligned with fragments; addFragment(fragment) stores a null title for
        // that page.
        titles.add(title);
        // Makes the ViewPager read the new count and show the added page.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public F getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast is unchecked because the ViewPager passes the page object as Object. Calling
        // super afterwards still lets the base class update which fragment is resumed.
        if (currentFragment != object) currentFragment = (F) object;
        super.setPrimaryItem(container, position, object);
    }

    public F getCurrentFragment() {
        return currentFragment;
    }

    /** The position of the first page of this class, or -1 when there is none. */
    public int indexOf(Class<?> fragmentClass) {
        if (fragmentClass == null) return -1;
        for (int i = 0; i < fragments.size(); i++) {
            // Compares exact class names, so a subclass does not match. With pages [A, B, A],
            // looking up A returns 0.
            if (fragmentClass.getName().equals(fragments.get(i).getClass().getName())) return i;
        }
        return -1;
    }
}
