/*
 * Shows a tab strip over a ViewPager of wallpaper pages: one "All" page plus one per entry of
 * Custom.MEMBERS, or four numbered album pages when that array is empty. The first time a position
 * is requested, the adapter creates the page through a callback and records its class name and
 * arguments in m_fragmentInfos. Later requests build a fresh instance from that record. The
 * records are saved with the fragment's state and read back in onViewCreated before the adapter is
 * attached. The shared toolbar gets a group title and is kept above the content.
 */
package com.melmevel.wallpapers.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.melmevel.wallpapers.Custom;
import com.melmevel.wallpapers.R;
import com.melmevel.wallpapers.helper.MainActionBarHelper;
import com.melmevel.wallpapers.helper.TabStackHelper;
import com.melmevel.wallpapers.view.SlidingTabLayout;

public class GalleryFragment extends Fragment implements TabStackHelper.TabFragmentListener {

    private static final String KEY_FRAGMENT_INFOS = "KEY_FRAGMENT_INFOS";

    SlidingTabLayout m_tabs;

    ViewPager m_viewPager;

    /**
     * Keyed by page position. Each entry holds only the class name and arguments of the page first
     * created there, not the instance or its view state.
     */
    private SparseArray<FragmentInfo> m_fragmentInfos = new SparseArray<>();



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        m_viewPager = view.findViewById(R.id.view_pager);
        m_tabs = view.findViewById(R.id.tabs);
        ButterKnife.bind(this, view);

        // The toolbar must already exist, so MainActionBarHelper.onCreate has to have run for the
        // hosting activity.
        MainActionBarHelper.getInstance().setTitle(String.format(getString(R.string.wallpapers_in_title), Custom.GROUP_NAME));
        MainActionBarHelper.getInstance().setOverlayToolbar(false);

        // This has to happen before the adapter is built, so that getItem finds the restored
        // records instead of calling the callback.
        if (savedInstanceState != null) {
            m_fragmentInfos = savedInstanceState.getSparseParcelableArray(KEY_FRAGMENT_INFOS);
        }

        TabsAdapter tabAdapter = new TabsAdapter(getChildFragmentManager());
        m_viewPager.setAdapter(tabAdapter);
        m_viewPager.setCurrentItem(0);
        m_viewPager.setOffscreenPageLimit(0);

        m_tabs.setCustomTabView(R.layout.item_tab, R.id.name);
        // Unselected tabs get white at alpha 0x75 (117 of 255, about 46 percent), and the selected
        // tab gets solid white.
        m_tabs.setTabTextColors(0x75FFFFFF, Color.WHITE);
        m_tabs.setViewPager(m_viewPager);
    }

    /**
     * TabStackHelper calls this and onScrollTop on the current fragment. This page does nothing
     * for either.
     */
    @Override
    public void onRelease() {

    }

    @Override
    public void onScrollTop() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSparseParcelableArray(KEY_FRAGMENT_INFOS, m_fragmentInfos);
    }

    public static Fragment newInstance() {
        return new GalleryFragment();
    }

    /**
     * Example: the first call for position 2 runs the callback, which gives
     * WallpapersFragment.newInstance(2), and stores its class and arguments. A second call for 2
     * returns a new instance built from that record, not the same object.
     */
    private Fragment getFragment(int position, FragmentCallback callback) {
        FragmentInfo info = m_fragmentInfos.get(position);

        if (info == null) {
            Fragment fragment = callback.createFragment(position);
            m_fragmentInfos.put(position, new FragmentInfo(fragment));
            return fragment;
        } else {
            return getFragment(info);
        }
    }

    /**
     * Builds the page by reflection from the stored class name, carrying over only the stored
     * arguments.
     */
    private Fragment getFragment(FragmentInfo info) {
        return Fragment.instantiate(getActivity(), info.clazz, info.argument);
    }

    private class TabsAdapter extends FragmentStatePagerAdapter {

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Example: three members give 4 pages, with position 0 as "All"; no members gives four
            // album pages.
            if (Custom.MEMBERS.length == 0) return 4;
            return Custom.MEMBERS.length + 1;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position, new FragmentCallback() {
                @Override
                public Fragment createFragment(int position) {
                    return WallpapersFragment.newInstance(position);
                }
            });
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (Custom.MEMBERS.length == 0) {
                return "Album " + (position + 1);
            }

            // Positions shift by one for the leading "All" page, so position 2 is titled
            // MEMBERS[1].
            if (position == 0) {
                return "All";
            } else {
                return Custom.MEMBERS[position - 1];
            }
        }
    }

    /**
     * The parcel constructor reads the fields in the same order writeToParcel writes them.
     */
    private static class FragmentInfo implements Parcelable {
        private String clazz;
        private Bundle argument;

        public static final Creator<FragmentInfo> CREATOR = new Creator<FragmentInfo>() {
            @Override
            public FragmentInfo createFromParcel(Parcel in) {
                return new FragmentInfo(in);
            }

            @Override
            public FragmentInfo[] newArray(int size) {
                return new FragmentInfo[size];
            }
        };

        public FragmentInfo(Fragment fragment) {
            clazz = fragment.getClass().getName();
            argument = fragment.getArguments();
        }

        private FragmentInfo(Parcel in) {
            clazz = in.readString();
            argument = in.readBundle();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(clazz);
            dest.writeBundle(argument);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Supplies the page for a position only on its first request.
     */
    interface FragmentCallback {
        Fragment createFragment(int position);
    }

}
