/*
 * Holds one shared instance of the main activity's toolbar and navigation drawer, set up per
 * activity in onCreate and released in onDestroy. onCreate finds the toolbar and installs it as
 * the support action bar. It then builds the drawer toggle on it, so the toggle drives the home
 * button and toolbar navigation clicks come back here as back presses. In between, screens set the
 * title, fade the toolbar, place content beside or under it, swap the drawer icon for a back arrow
 * and lock the drawer. The setters use the stored views, so none may run before onCreate or after
 * onDestroy.
 */
package com.melmevel.wallpapers.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melmevel.wallpapers.R;
import com.melmevel.wallpapers.utils.ViewUtils;

public final class MainActionBarHelper implements View.OnClickListener {

    @BindView(R.id.drawer_layout)
    DrawerLayout m_drawerLayout;

    @BindView(R.id.toolbar)
    Toolbar m_toolbar;

    private static final MainActionBarHelper INSTANCE = new MainActionBarHelper();

    private AppCompatActivity m_activity;
    private ActionBarDrawerToggle m_drawerToggle;

    private MainActionBarHelper() {

    }

    public static MainActionBarHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Toolbar navigation clicks are registered here in initDrawerLayout. When the drawer indicator
     * is disabled, the back arrow behaves as a back press.
     */
    @Override
    public void onClick(View view) {
        if (m_activity != null) {
            m_activity.onBackPressed();
        }
    }

    public void onCreate(AppCompatActivity activity) {
        m_activity = activity;
        ButterKnife.bind(activity);
        // The toolbar comes first because the toggle built in initDrawerLayout takes m_toolbar.
        initActionBar();
        initDrawerLayout();
    }

    /**
     * Returns true when an open start drawer was closed, so the caller treats the back press as
     * used up. Otherwise it returns false.
     */
    public boolean onBackPressed() {
        if (m_drawerLayout != null && m_drawerLayout.isDrawerOpen(GravityCompat.START)) {
            m_drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }

        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return m_drawerToggle.onOptionsItemSelected(item);
    }

    /**
     * Drops the activity, drawer, toggle and toolbar references so the singleton does not hold a
     * destroyed activity.
     */
    public void onDestroy() {
        m_activity = null;
        m_drawerLayout = null;
        m_drawerToggle = null;
        m_toolbar = null;
    }

    public void setDrawerIndicatorEnabled(boolean enabled) {
        m_drawerToggle.setDrawerIndicatorEnabled(enabled);

        // When disabled, a back arrow replaces the drawer icon. Re-enabling calls syncState so the
        // icon matches whether the drawer is open or closed.
        if (!enabled) {
            m_drawerToggle.setHomeAsUpIndicator(R.drawable.ic_action_arrow_back_white);
        } else {
            m_drawerToggle.syncState();
        }
    }

    public void setTitle(String title) {
        m_toolbar.setTitle(title);
    }

    public void setTitle(int titleRes) {
        m_toolbar.setTitle(titleRes);
    }

    public void setAlpha(final float alpha) {
        if (alpha > 0f) {
            m_toolbar.setVisibility(View.VISIBLE);
        } else {
            m_toolbar.setVisibility(View.INVISIBLE);
        }

        m_toolbar.setAlpha(alpha);
    }

    public void setAlpha(float alpha, int duration) {
        // There is nothing to animate when the toolbar is hidden and asked to stay hidden.
        // Otherwise it is made visible first so a fade-in can be seen, and a fade to 0 hides it
        // only when the animation ends.
        if (m_toolbar.getAlpha() == 0f && alpha == 0f) {
            return;
        } else {
            m_toolbar.setVisibility(View.VISIBLE);
        }

        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (alpha == 0f) {
                    m_toolbar.setVisibility(View.INVISIBLE);
                }
            }
        };

        m_toolbar.animate().setDuration(duration).alpha(alpha).setListener(listener).start();
    }

    public void setAlphaWithoutButtons(float alpha) {
        // Example: alpha 0.5 gives round(127.5) = 128. Only the background and title fade;
        // navigation and menu icons keep full opacity.
        int opacity = Math.round(255 * alpha);
        Drawable background = m_toolbar.getBackground();
        if (background != null) background.setAlpha(opacity);
        ViewUtils.setBackground(m_toolbar, background);
        m_toolbar.setTitleTextColor(Color.argb(opacity, 255, 255, 255));
    }

    public void setOverlayToolbar(boolean isOverlay) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_activity.findViewById(R.id.tab_content).getLayoutParams();
        // An anchor of 0 clears the BELOW rule, so tab_content takes the toolbar's space and the
        // now transparent toolbar sits over it. Otherwise content starts below a fully opaque
        // toolbar.
        layoutParams.addRule(RelativeLayout.BELOW, isOverlay ? 0 : R.id.toolbar);
        setAlphaWithoutButtons(isOverlay ? 0f : 1f);
    }

    public void setDrawerLock(boolean isLocked) {
        if (isLocked) {
            m_drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            m_drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    private void initActionBar() {
        m_toolbar = m_activity.findViewById(R.id.toolbar);
        m_activity.setSupportActionBar(m_toolbar);
        m_activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        m_activity.getSupportActionBar().setHomeButtonEnabled(true);
        m_activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        m_toolbar.setTitle(R.string.app_name);
    }

    private void initDrawerLayout() {
        m_drawerLayout = m_activity.findViewById(R.id.drawer_layout);
        m_drawerLayout.setDrawerShadow(R.drawable.shadow_start_drawer, GravityCompat.START);
        m_drawerToggle = new ActionBarDrawerToggle(m_activity, m_drawerLayout, m_toolbar, 0, 0);
        m_drawerToggle.setToolbarNavigationClickListener(this);
        m_drawerLayout.setDrawerListener(m_drawerToggle);
        // Matches the toggle icon to the drawer's current state once setup is done.
        m_drawerToggle.syncState();
    }
}
