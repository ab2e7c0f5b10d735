/*
 * Feeds the intro pager from a list of slide ids: the list size is the page count, and each page
 * is a new PermissionSlideFragment built from its slide id and the total number of slides.
 */
package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import app.permissions.slides.PermissionSlideFragment;

/**
 * Intro pager: one PermissionSlideFragment per slide id in the list.
 */
public class PageAdapter extends FragmentStatePagerAdapter {

    private final List<Integer> slides;

    public PageAdapter(FragmentManager fm, int behavior, List<Integer> items) {
        super(fm, behavior);
        slides = items;
    }

    @Override
    public Fragment getItem(int position) {
        return PermissionSlideFragment.newInstance(slides.get(position), slides.size());
    }

    @Override
    public int getCount() {
        return slides.size();
    }
}
