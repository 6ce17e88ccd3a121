/*
 * Feeds a ViewPager one IntroPage fragment per layout in pages. getItem puts the layout id into a
 * new fragment's arguments under "layout", and IntroPage inflates whatever id it finds there.
 * Because the id travels in the arguments, a fragment the FragmentManager recreates after saving
 * state still shows the same page.
 */
package aaro.remembrall.android.intro;

import aaro.remembrall.android.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The four intro pages, one fragment each, in the order IntroActivity lists their layouts.
 */
public class IntroPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * getCount returns this array's length, so adding a layout here adds a page.
     */
    private static final int[] pages = {
            R.layout.intro_fragment_layout_1,
            R.layout.intro_fragment_layout_2,
            R.layout.intro_fragment_layout_3,
            R.layout.intro_fragment_layout_4
    };

    public IntroPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // The "layout" key must match the one IntroPage reads in onCreateView.
        args.putInt("layout", pages[position]);
        IntroPage page = new IntroPage();
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    /**
     * Shows the layout passed under "layout".
     */
    public static class IntroPage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the pager adds the returned view to its container
            // itself.
            return inflater.inflate(getArguments().getInt("layout"), container, false);
        }
    }
}
