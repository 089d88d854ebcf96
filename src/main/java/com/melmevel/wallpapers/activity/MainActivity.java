/*
 * Runs the app's single screen: a drawer of store links and other apps, a tab area showing the
 * gallery, and a banner plus interstitial and native ads. The shared store is restored before the
 * framework restores fragments, and then the drawer actions, the other-apps list, the push topic
 * and the ads are wired up. The other-apps list is fetched over the network into a list the
 * drawer's adapter shares, and it is redrawn when the response arrives. A day spinner in the
 * action bar stores a day offset in preferences and tells the tab helper to reload. Fragments
 * reach the ads through the public show methods.
 */
package com.melmevel.wallpapers.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.melmevel.wallpapers.R;
import com.melmevel.wallpapers.ads.AdCenter;
import com.melmevel.wallpapers.data.App;
import com.melmevel.wallpapers.fragment.GalleryFragment;
import com.melmevel.wallpapers.fragment.WallpapersFragment;
import com.melmevel.wallpapers.helper.MainActionBarHelper;
import com.melmevel.wallpapers.helper.TabStackHelper;
import com.melmevel.wallpapers.model.MainStore;
import com.melmevel.wallpapers.request.RequestManager;
import com.melmevel.wallpapers.system.AdCheckManager;
import com.melmevel.wallpapers.system.PreferencesManager;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements TabStackHelper.TabStackAdapter, WallpapersFragment.Callback
{
	/**
	 * One ad helper per activity; it shows the banner and holds the prepared interstitial that
	 * fragments later show through this activity.
	 */
	private AdCenter m_adCenter = new AdCenter();
	/**
	 * The helper calls back into this activity for the first tab, the fragment for each tab id,
	 * the content container and tab changes.
	 */
	private TabStackHelper m_tabStackHelper = new TabStackHelper(this);
	DrawerLayout m_drawerLayout;
	AdView m_banner_ad_view;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Before super.onCreate, which restores fragments that read their data files from the store's folder.
		MainStore.getInstance().onCreate(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// These views are looked up by id, so the click listeners below can be attached right
		// after the layout is set.
		ratingView = findViewById(R.id.drawer_rating);
		shareThisAppView = findViewById(R.id.drawer_share);
		moreWallpapersView = findViewById(R.id.drawer_more_wallpapers);
		moreAppsListView = findViewById(R.id.more_apps);
		bannerShareView = findViewById(R.id.banner_share);
		bannerShareCopyButton = findViewById(R.id.banner_share_copy_button);

		ButterKnife.bind(this);

		// The saved state lets the tab helper bring back its tab history after a recreation.
		m_tabStackHelper.onCreate(savedInstanceState);
		MainActionBarHelper.getInstance().onCreate(this);

		// Created before the adapter and the request below, because the response listener appends
		// to this same list and the adapter reads it.
		apps = new ArrayList<>();

		ratingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();

				String appPackageName = getApplicationContext().getPackageName();
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, appPackageName);
				FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("rating_drawer", bundle);

				try {
					// The market scheme opens the store app; if no app handles it, the catch opens
					// the same page over the web.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName + "&referrer=utm_source%3Dhouse%26utm_medium%3Drating_drawer")));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&referrer=utm_source%3Dhouse%26utm_medium%3Drating_drawer")));
				}
			}
		});

		shareThisAppView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// The referrer's medium tells the store where the link came from: share_drawer
				// here, and share_banner for both banner controls below.
				String fullappurl ="https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "&referrer=utm_source%3Dhouse%26utm_medium%3Dshare_drawer";
				ClipData clip = ClipData.newPlainText("label", "Get new Red Velvet wallpapers every day!\r\n("+fullappurl+")");
				clipboard.setPrimaryClip(clip);
				Toast.makeText(MainActivity.this, getString(R.string.action_complete_copy_link), Toast.LENGTH_SHORT).show();
			}
		});

		moreWallpapersView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getApplicationContext().getPackageName());
				FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("more_apps_drawer", bundle);

				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Sample+Studio"+ "&referrer=utm_source%3Dhouse%26utm_medium%3Dmore_apps_drawer")));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"+ "&referrer=utm_source%3Dhouse%26utm_medium%3Dmore_apps_drawer")));
				}
			}
		});

		bannerShareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				String fullappurl ="https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "&referrer=utm_source%3Dhouse%26utm_medium%3Dshare_banner";
				ClipData clip = ClipData.newPlainText("label", "Get new Red Velvet wallpapers every day!\r\n("+fullappurl+")");
				clipboard.setPrimaryClip(clip);
				Toast.makeText(MainActivity.this, getString(R.string.action_complete_copy_link), Toast.LENGTH_SHORT).show();
			}
		});

		// Does the same thing as the banner view's listener, so a tap on either copies the same
		// text and link.
		bannerShareCopyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				String fullappurl ="https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "&referrer=utm_source%3Dhouse%26utm_medium%3Dshare_banner";
				ClipData clip = ClipData.newPlainText("label", "Get new Red Velvet wallpapers every day!\r\n("+fullappurl+")");
				clipboard.setPrimaryClip(clip);
				Toast.makeText(MainActivity.this, getString(R.string.action_complete_copy_link), Toast.LENGTH_SHORT).show();
			}
		});

		appsAdapter = new AppsAdapter(this, apps);
		moreAppsListView.setAdapter(appsAdapter);


		// Asynchronous; the drawer list stays empty until the response arrives, and stays empty if
		// the request fails.
		requestMoreApps();
		initFCM();

		// The test-device configuration is set before the banner is requested on the next line, so
		// that request already uses it.
		addTestDevice();
		m_adCenter.showBanner(this, R.id.ad_view);

		m_adCenter.prepareInterstitialAd(this);

		m_drawerLayout = findViewById(R.id.drawer_layout);
		m_banner_ad_view = findViewById(R.id.ad_view);
		// While the drawer is open the banner is made INVISIBLE, which keeps its layout space, and
		// it is shown again when the drawer closes.
		m_drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(@NonNull View drawerView) {
				m_banner_ad_view.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onDrawerClosed(@NonNull View drawerView) {
				m_banner_ad_view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		});


		// Native ads are loaded only inside this completion callback, so the load starts after the
		// SDK reports that it is ready.
		MobileAds.initialize(this, new OnInitializationCompleteListener()
		{
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus)
			{
				AdCheckManager.getInstance().loadAdMobNativeAds(MainActivity.this);
			}
		});
	}

	private void initFCM()
	{
		// The topic is the package name without the shared prefix: for example,
		// "com.melmevel.wallpapers.redvelvet" subscribes to "redvelvet". The result of the
		// subscription is ignored.
		FirebaseMessaging.getInstance().subscribeToTopic(getPackageName().replace("com.melmevel.wallpapers.", "")).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {

			}
		});
	}

	private void addTestDevice()
	{
		// Devices with these ids get test ads for every request made after this configuration is
		// set.
		List<String> testDeviceIds = Arrays.asList("EE87D63866E0B709301AD469E9584D07", "1BBFD83C05818675096F935AE4F9E0A4");
		RequestConfiguration configuration =
			new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_items, menu);
		Spinner s = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.spinner));

		// The entry index is the number of days back, 0 to 5, which stays inside the 0 to 6 range
		// that UrlFactory.recent accepts.
		String str[]=new String[]{
				getString(R.string.dropdown_today),
				getString(R.string.dropdown_yesterday),
				getString(R.string.dropdown_2d),
				getString(R.string.dropdown_3d),
				getString(R.string.dropdown_4d),
				getString(R.string.dropdown_5d)
		};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.menu_item, str);
		adapter.setDropDownViewResource(R.layout.menu_item);

		// Resets the stored offset to 0 whenever the menu is built, so it matches the spinner's
		// first entry.
		PreferencesManager.getInstance().setSelectedWeekdayOffset(getApplicationContext(), 0);
		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				Log.d("test", "" + i);

				// The selected index is stored as the offset; for example, the "yesterday" entry
				// at index 1 stores 1, and then the tab helper reloads for that day.
				PreferencesManager.getInstance().setSelectedWeekdayOffset(getApplicationContext(), i);
				getTabStackHelper().onChangeDate();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{

			}
		});
		// The listener is attached before the adapter, so a selection event for the initial
		// position also goes through it.
		s.setAdapter(adapter);

		return true;
	}


	@Override
	protected void onStart()
	{
		// The tab helper's start runs before the framework's onStart.
		m_tabStackHelper.onStart();

		super.onStart();
	}

	ArrayList<NativeAd> nativeAdList = new ArrayList<NativeAd>();

	private AdLoader adLoader;

	@Override
	protected void onPause()
	{
		super.onPause();
		// Runs after the framework's pause, and pairs with the store's onCreate call made before
		// super.onCreate.
		MainStore.getInstance().onPause(this);
	}

	@Override
	public void onBackPressed()
	{
		// An open drawer is closed first, then the tab history goes back; only then the system's back.
		if (!MainActionBarHelper.getInstance().onBackPressed() && m_tabStackHelper.onBackPressed())
			super.onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onInitTab()
	{
		// The first tab is always the gallery.
		getTabStackHelper().changeTab(R.id.drawer_gallery);
	}

	@Override
	public Fragment getFragment(int tabId)
	{
		// Only the gallery id has a fragment; any other id returns null.
		if (tabId == R.id.drawer_gallery)
			return GalleryFragment.newInstance();

		return null;
	}

	@Override
	public void onChangedTab(int oldTabId, int newTabId, Fragment newFragment)
	{
		// Only the old tab's view is deselected. On the first change the old id is INVALID_TAB,
		// and the findViewById lookup is skipped.
		if(oldTabId != TabStackHelper.INVALID_TAB)
			findViewById(oldTabId).setSelected(false);
	}

	@Override
	public int getTabContentResId() {
		// The container where the tab helper places each tab's fragment.
		return R.id.tab_content;
	}

	@Override
	public void onChangedFragment(Fragment newFragment, boolean backStack) {
	}


	/**
	 * Used by the spinner listener to ask for a reload after the day changes.
	 */
	protected TabStackHelper getTabStackHelper() {
		return m_tabStackHelper;
	}

	ArrayList<App> apps;

	View ratingView;
	View shareThisAppView;
	View moreWallpapersView;
	RecyclerView moreAppsListView;
	View bannerShareView;
	Button bannerShareCopyButton;
	private AppsAdapter appsAdapter;

	/**
	 * Loads the list of other apps for the drawer through the app's shared request queue.
	 */
	protected void requestMoreApps()
	{
		JsonArrayRequest request = new JsonArrayRequest("https://files.sample-studio.example/wallpapers/apps.json",
				new Response.Listener<JSONArray>()
				{
					@Override
					public void onResponse(JSONArray response)
					{
						// Elements are parsed one at a time. An element with a missing key or a
						// value of the wrong type throws JSONException and is skipped, while the
						// other elements are still added.
						for (int i = 0; i < response.length(); i++)
						{
							try
							{
								JSONObject app = response.getJSONObject(i);
								App appData = new App();

								appData.setGroup(app.getString("group"));
								appData.setIcon(app.getString("icon"));
								appData.setPackageName(app.getString("package"));
								appData.setTitle(app.getString("title"));
								appData.setIsVisible(app.getBoolean("is_visible"));
								appData.setPortraitSize(app.getInt("portrait_size"));

								// Drops the entry for this app itself, so the drawer lists only
								// other apps.
								if(!appData.getPackageName().equals(getApplicationContext().getPackageName()))
									apps.add(appData);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						// Called once after the loop, because the adapter holds the same list
						// instance that the loop appended to.
						appsAdapter.notifyDataSetChanged();
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						// On failure the error is only logged and the list stays as it was, with
						// no retry.
						Log.e("Volley", error.toString());
					}
				});

		// Sent through the shared queue that Application set up with the application context.
		RequestManager.getInstance().addToRequestQueue(request);
	}

	/**
	 * Draws the drawer's other-apps list from the list passed in. It reads the live list on each
	 * bind, so it needs a notify after that list changes.
	 */
	private class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder>
	{
		Context context;
		List<App> mApps;

		public AppsAdapter(Context context, List<App> data)
		{
			this.context = context;
			mApps = data;
		}

		public class AppViewHolder extends RecyclerView.ViewHolder
		{
			LinearLayout container;

			TextView title;
			ImageView iconView;

			public AppViewHolder(View itemView)
			{
				super(itemView);
				// The item layout's root must be a LinearLayout, or this cast throws.
				container = (LinearLayout) itemView;

				title = itemView.findViewById(R.id.title);
				iconView = itemView.findViewById(R.id.icon);
			}
		}

		@Override
		public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View layout = LayoutInflater.from(context).inflate(R.layout.item_more_wallpapers, parent, false);
			return new AppViewHolder(layout);
		}

		@Override
		public void onBindViewHolder(AppViewHolder holder, int position)
		{
			holder.title.setText(mApps.get(position).getTitle());
			// Glide is given the application context, so the icon load is not tied to this
			// activity.
			Glide.with(getApplicationContext()).load(mApps.get(position).getIcon()).into(holder.iconView);

			// The listener is set again on every bind, because recycled holders would otherwise
			// keep the previous item's listener.
			holder.container.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

					Bundle bundle = new Bundle();
					// The analytics item id is the app's group, not its package name.
					bundle.putString(FirebaseAnalytics.Param.ITEM_ID, mApps.get(position).getGroup());
					mFirebaseAnalytics.logEvent("more_apps", bundle);

					String appPackageName = mApps.get(position).getPackageName();
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName + "&referrer=utm_source%3Dhouse%26utm_medium%3Ddrawer")));
					} catch (android.content.ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&referrer=utm_source%3Dhouse%26utm_medium%3Ddrawer")));
					}
				}
			});

			// Hidden entries keep their position in the list, but their row is set to GONE.
			if(mApps.get(position).getIsVisible())
				holder.container.setVisibility(View.VISIBLE);
			else
				holder.container.setVisibility(View.GONE);
		}

		@Override
		public int getItemCount()
		{
			return mApps.size();
		}
	}

	/**
	 * Fragments call this; the ad helper decides whether to show the ad, and afterAd is the work
	 * that follows it.
	 */
	public void showInterstitialAd(Fragment currentFragment, Runnable afterAd)
	{
		m_adCenter.showInterstitialAd(this, currentFragment, afterAd);
	}

	public void showRewardedInterstitialAd(Fragment currentFragment, Runnable afterAd)
	{
		m_adCenter.showRewardedInterstitialAd(this, currentFragment, afterAd);
	}

	@Override
	public void onOpenWallpapers(String groupCode, String groupName)
	{

	}

	/**
	 * Returns the live list, not a copy; it is empty until the other-apps request succeeds.
	 */
	public ArrayList<App> getMoreApps()
	{
		return apps;
	}
}
