/*
 * Keeps a per-tab navigation history for one fragment container, so each tab can hold a stack of
 * fragments while one fragment at a time is attached. Leaving a fragment by switching tabs or
 * opening a new one pushes an Item to the front of m_backStack. The Item holds the fragment's
 * class, arguments and instance state, and the stack is shared by all tabs. Returning rebuilds the
 * fragment from its Item by reflection with that state restored, and the adapter is told of each
 * tab and fragment change. The current tab, current Item and stack survive recreation through the
 * saved-state bundle.
 */
package com.melmevel.wallpapers.helper;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melmevel.wallpapers.utils.BundleUtils;

import java.util.Iterator;
import java.util.LinkedList;

public final class TabStackHelper {

    private static final String KEY_BACK_STACK = "KEY_BACK_STACK";
    private static final String KEY_CURRENT_TAB = "KEY_CURRENT_TAB";
    private static final String KEY_CURRENT_ITEM = "KEY_CURRENT_ITEM";

    public static final int INVALID_TAB = -1;

    public interface TabStackAdapter {
        int getTabContentResId();

        Fragment getFragment(int tab);

        void onChangedTab(int previousTab, int currentTab, Fragment visibleFragment);

        void onChangedFragment(Fragment fragment, boolean isCurrent);

        void onInitTab();
    }

    public interface TabFragmentListener {
        void onRelease();

        void onScrollTop();
    }

    private FragmentActivity m_activity;
    private TabStackAdapter m_tabStackAdapter;

    private Item m_currentItem;
    private Fragment m_currentFragment;

    /**
     * This stays INVALID_TAB until a tab is chosen, and is reset by onPurchaseStatusChanged and
     * onChangeDate. While it is invalid, onStart asks the adapter to set up tabs.
     */
    private int m_currentTab = INVALID_TAB;
    /**
     * The newest entry is first and tabs are mixed. Example: tab 0 shows A, and opening B pushes
     * A: [A0]. changeTab(1) shows root C and pushes B: [B0, A0]. changeTab(0) restores B and
     * pushes C: [C1, A0]. Back pops A0: [C1]. Back again finds nothing for tab 0, takes C1 and
     * switches to tab 1.
     */
    private LinkedList<Item> m_backStack = new LinkedList<>();

    /**
     * If the activity does not implement TabStackAdapter, setTabStackAdapter must be called before
     * any navigation, because every path calls the adapter.
     */
    public TabStackHelper(FragmentActivity activity) {
        m_activity = activity;
        if (m_activity instanceof TabStackAdapter) {
            m_tabStackAdapter = (TabStackAdapter) m_activity;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        restoreInstanceState(savedInstanceState);
    }

    /**
     * Both this and onChangeDate drop the current tab and fragment but keep the back stack. This
     * one goes through onStart, which then calls onInitTab; onChangeDate calls it directly.
     */
    public void onPurchaseStatusChanged() {
        m_currentTab = INVALID_TAB;
        m_currentFragment = null;
        onStart();
    }

    public void onChangeDate() {
        m_currentTab = INVALID_TAB;
        m_currentFragment = null;
        m_tabStackAdapter.onInitTab();
    }

    /**
     * There are three cases. With no tab yet, the adapter sets up tabs. A tracked fragment is
     * reported with isCurrent false. After recreation, when only the tab was restored, the
     * fragment the FragmentManager put back in the container is looked up and reported as current.
     */
    public void onStart() {
        if (m_currentTab == INVALID_TAB) {
            m_tabStackAdapter.onInitTab();
        } else if (m_currentFragment != null) {
            m_tabStackAdapter.onChangedFragment(m_currentFragment, false);
        } else {
            FragmentManager manager = m_activity.getSupportFragmentManager();
            manager.executePendingTransactions();
            m_currentFragment = manager.findFragmentById(m_tabStackAdapter.getTabContentResId());
            m_tabStackAdapter.onChangedFragment(m_currentFragment, true);
        }
    }

    /**
     * Returns true only when the back stack was empty, leaving the back press to the caller.
     */
    public boolean onBackPressed() {
        return !popBackStack();
    }

    public void onSaveInstanceState(Bundle outState) {
        saveInstanceState(outState);
    }

    public void onDestroy() {
        m_activity = null;
        m_currentItem = null;
        m_currentFragment = null;
        m_backStack = null;
    }

    public void changeTab(int tab) {
        int prevTab = m_currentTab;

        // Switching to another tab resumes that tab's newest entry, or else its root fragment from
        // the adapter unless that fragment is already added. Choosing the current tab again
        // unwinds it to its root, or asks the fragment to scroll to top when it is already there.
        if (m_currentTab == INVALID_TAB || m_currentTab != tab) {
            m_currentTab = tab;

            if (!gotoLast(tab)) {
                Fragment fragment = m_tabStackAdapter.getFragment(tab);

                if (fragment != null && !fragment.isAdded()) {
                    showFragment(fragment);
                }
            }

            m_tabStackAdapter.onChangedTab(prevTab, m_currentTab, m_currentFragment);
        } else {
            if (!gotoRoot(tab)) {
                if (m_currentFragment instanceof TabFragmentListener) {
                    ((TabFragmentListener) m_currentFragment).onScrollTop();
                }
            }
        }
    }

    /**
     * Unlike changeTab, a switch goes to the target tab's root and drops all of that tab's stacked
     * entries. When that root comes from the stack, the fragment being left is released rather
     * than pushed.
     */
    public void changeTabRoot(int tab) {
        int prevTab = m_currentTab;

        if (m_currentTab == INVALID_TAB || m_currentTab != tab) {
            m_currentTab = tab;

            if (!gotoRoot(tab)) {
                Fragment fragment = m_tabStackAdapter.getFragment(tab);

                if (fragment != null) {
                    showFragment(fragment);
                }
            }

            m_tabStackAdapter.onChangedTab(prevTab, m_currentTab, m_currentFragment);
        } else {
            if (!gotoRoot(tab)) {
                if (m_currentFragment instanceof TabFragmentListener) {
                    ((TabFragmentListener) m_currentFragment).onScrollTop();
                }
            }
        }
    }

    /**
     * The private overload pushes the outgoing fragment using the old m_currentItem, so the new
     * Item can only be built after it. The arguments are copied into a new Bundle.
     */
    public void showFragment(Fragment fragment) {
        FragmentManager manager = m_activity.getSupportFragmentManager();
        manager.executePendingTransactions();
        showFragment(manager, fragment, true);

        m_currentItem = new Item();
        m_currentItem.tab = m_currentTab;
        m_currentItem.fragmentClass = fragment.getClass().getName();
        Bundle argument = fragment.getArguments();
        m_currentItem.arguments = argument == null ? null : new Bundle(argument);
    }

    /**
     * True when no stacked entry belongs to the current tab.
     */
    public boolean isRoot() {
        for (Item item : m_backStack) {
            if (item.tab == m_currentTab) {
                return false;
            }
        }

        return true;
    }

    public Fragment getCurrentFragment() {
        return m_currentFragment;
    }

    public TabStackAdapter getTabStackAdapter() {
        return m_tabStackAdapter;
    }

    public void setTabStackAdapter(TabStackAdapter tabStackAdapter) {
        m_tabStackAdapter = tabStackAdapter;
    }

    /**
     * Removes every entry of the tab and shows the last one removed, which is the oldest and so
     * the tab's root. The current fragment is released, not pushed.
     */
    private boolean gotoRoot(int tab) {
        FragmentManager manager = m_activity.getSupportFragmentManager();
        manager.executePendingTransactions();
        Item item = popItem(tab, true);

        if (item == null) {
            return false;
        }

        showFragment(manager, item, false);
        return true;
    }

    /**
     * Removes only the tab's newest entry and shows it, pushing the current fragment so it can be
     * returned to.
     */
    private boolean gotoLast(int tab) {
        FragmentManager manager = m_activity.getSupportFragmentManager();
        manager.executePendingTransactions();
        Item item = popItem(tab, false);

        if (item == null) {
            return false;
        }

        showFragment(manager, item, true);
        return true;
    }

    /**
     * Prefers the current tab's newest entry. If that tab has none, it takes the newest entry of
     * any tab and switches to that tab. The current fragment is discarded, not pushed.
     */
    private boolean popBackStack() {
        if (m_backStack.isEmpty()) {
            return false;
        }

        FragmentManager manager = m_activity.getSupportFragmentManager();
        manager.executePendingTransactions();

        if ((m_currentItem = popItem(m_currentTab, false)) == null) {
            m_currentItem = m_backStack.removeFirst();
        }

        int prevTab = m_currentTab;
        m_currentTab = m_currentItem.tab;
        showFragment(manager, createFragment(m_currentItem), false);
        m_tabStackAdapter.onChangedTab(prevTab, m_currentTab, m_currentFragment);
        return true;
    }

    /**
     * Scans from newest to oldest. With isRoot false it stops at the first match; with isRoot true
     * it removes all matches and returns the last, oldest one. Returns null when nothing matches
     * or after onDestroy.
     */
    private Item popItem(int tab, boolean isRoot) {
        if (m_backStack == null) {
            return null;
        }

        Item popped = null;
        Iterator<Item> iterator = m_backStack.iterator();

        while (iterator.hasNext()) {
            Item next = iterator.next();

            if (next.tab == tab) {
                iterator.remove();
                popped = next;

                if (isRoot == false) {
                    break;
                }
            }
        }

        return popped;
    }

    private Fragment createFragment(Item item) {
        Fragment fragment = Fragment.instantiate(m_activity, item.fragmentClass, item.arguments);
        // savedState may be null, for example for an Item built by showFragment(Fragment) that was
        // never pushed. The fragment then starts without saved state.
        fragment.setInitialSavedState(item.savedState);
        return fragment;
    }

    private void showFragment(FragmentManager manager, Item item, boolean isLast) {
        showFragment(manager, createFragment(item), isLast);
        // This is set after the inner call, because that call's push must still save the outgoing
        // Item.
        m_currentItem = item;
    }

    /**
     * With isLast true, the outgoing fragment's state is saved into m_currentItem and pushed,
     * which relies on m_currentItem describing m_currentFragment. With isLast false, the outgoing
     * fragment gets onRelease instead. The commit is asynchronous, which is why callers flush
     * pending transactions before saving or looking up fragments.
     */
    private void showFragment(FragmentManager manager, Fragment fragment, boolean isLast) {
        if (isLast) {
            if (m_currentFragment != null) {
                m_currentItem.savedState = manager.saveFragmentInstanceState(m_currentFragment);
                m_backStack.addFirst(m_currentItem);
            }
        } else {
            if (m_currentFragment instanceof TabFragmentListener) {
                ((TabFragmentListener) m_currentFragment).onRelease();
            }
        }

        int containerViewId = m_tabStackAdapter.getTabContentResId();
        m_currentFragment = fragment;
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(containerViewId, m_currentFragment);
        transaction.commit();
        m_tabStackAdapter.onChangedFragment(m_currentFragment, true);
    }

    private void saveInstanceState(Bundle outState) {
        outState.putInt(KEY_CURRENT_TAB, m_currentTab);
        outState.putParcelable(KEY_CURRENT_ITEM, m_currentItem);
        BundleUtils.putParcelableLinkedList(outState, KEY_BACK_STACK, m_backStack);
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A bundle without the key gives INVALID_TAB, so onStart falls back to onInitTab.
            m_currentTab = savedInstanceState.getInt(KEY_CURRENT_TAB, INVALID_TAB);
            m_currentItem = savedInstanceState.getParcelable(KEY_CURRENT_ITEM);
            m_backStack = BundleUtils.getParcelableLinkedList(savedInstanceState, KEY_BACK_STACK);
        }
    }

    /**
     * The fields are read back in the order they are written: tab, class name, arguments, then
     * saved state.
     */
    private static class Item implements Parcelable {
        private int tab;
        private String fragmentClass;
        private Bundle arguments;
        private Fragment.SavedState savedState;

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };

        public Item() {

        }

        public Item(Parcel in) {
            tab = in.readInt();
            fragmentClass = in.readString();
            arguments = in.readBundle();
            // The SavedState class's own loader is passed so the nested parcelable can be rebuilt.
            savedState = in.readParcelable(Fragment.SavedState.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(tab);
            dest.writeString(fragmentClass);
            dest.writeBundle(arguments);
            dest.writeParcelable(savedState, 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

}
