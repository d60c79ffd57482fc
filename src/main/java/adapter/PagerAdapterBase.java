package adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pager adapter that keeps the fragment of each page it has created. refreshPages keeps the
 * fragments that still fit their page and recreates the others.
 */
public abstract class PagerAdapterBase extends FragmentStatePagerAdapter {

    private final SparseArray<Fragment> pages = new SparseArray<>();

    public PagerAdapterBase(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * True when the fragment can no longer show the page at position, so it must be recreated.
     */
    public abstract boolean isFragmentOutdated(int position, Fragment fragment);

    /**
     * Called with each page's fragment when the page is created, and again for the fragments kept
     * by refreshPages.
     */
    public abstract void onFragmentInstantiated(int position, Fragment fragment);

    /**
     * The fragment of the page at position, or null while that page is not created.
     */
    public Fragment getExistingFragment(int position) {
        return pages.get(position);
    }

    public void refreshPages() {
        SparseArray<Fragment> before = pages.clone();
        notifyDataSetChanged();
        for (int i = 0; i < pages.size(); i++) {
            int position = pages.keyAt(i);
            Fragment fragment = pages.valueAt(i);
            // Newly created pages were already reported by instantiateItem.
            if (before.get(position) == fragment) {
                onFragmentInstantiated(position, fragment);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        pages.put(position, fragment);
        onFragmentInstantiated(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (pages.get(position) == object) {
            pages.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = pages.indexOfValue((Fragment) object);
        if (index < 0) {
            return POSITION_NONE;
        }
        int position = pages.keyAt(index);
        if (position >= getCount() || isFragmentOutdated(position, (Fragment) object)) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }
}
