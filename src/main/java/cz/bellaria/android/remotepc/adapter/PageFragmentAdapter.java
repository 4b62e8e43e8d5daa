package cz.bellaria.android.remotepc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Pages held by position. getItem gives null for a position that has no fragment yet.
 */
public class PageFragmentAdapter extends FragmentPagerAdapter {

    private final SparseArray<Fragment> fragments = new SparseArray<>();
    private final SparseArray<String> titles = new SparseArray<>();

    public PageFragmentAdapter(FragmentManager manager) {
        super(manager);
    }

    public void addFragment(Fragment fragment, int position, String title) {
        fragments.put(position, fragment);
        titles.put(position, title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * After a recreation the FragmentManager shows the fragment it restored, not the one added
     * here, so that one is kept as the page's fragment.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
