package com.melmevel.wallpapers.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melmevel.wallpapers.R;
import com.melmevel.wallpapers.UrlFactory;
import com.melmevel.wallpapers.activity.MainActivity;
import com.melmevel.wallpapers.adapter.MergeRecyclerAdapter;
import com.melmevel.wallpapers.adapter.StaticViewAdapter;
import com.melmevel.wallpapers.adapter.WallpapersAdapter;
import com.melmevel.wallpapers.data.App;
import com.melmevel.wallpapers.data.Wallpaper;
import com.melmevel.wallpapers.data.Wallpapers;
import com.melmevel.wallpapers.model.DataUtils;
import com.melmevel.wallpapers.model.WallpapersData;
import com.melmevel.wallpapers.system.AdCheckManager;
import com.melmevel.wallpapers.system.DownloadsManager;
import com.melmevel.wallpapers.system.ExifUtils;
import com.melmevel.wallpapers.system.FragmentUtils;
import com.melmevel.wallpapers.system.G;
import com.melmevel.wallpapers.system.GUtils;
import com.melmevel.wallpapers.system.MediaScanner;
import com.melmevel.wallpapers.system.PreferencesManager;
import com.melmevel.wallpapers.system.RatingDialog;
import com.melmevel.wallpapers.system.RequestCode;
import com.melmevel.wallpapers.system.ToastUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.apache.commons.io.FileUtils;

public class WallpapersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Spacing between grid cells in dp, passed with the span count to GUtils.updateWallpapers in
     * onCreateView.
     */
    private static final float GRID_SPACE_DP = 1.0f;
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_DATA_URL = "KEY_DATA_URL";
    /**
     * Argument key for the feed index; newInstance stores the value under it and getDataUrl reads
     * it back to build the request URL.
     */
    private static final String KEY_DATA_POSITION = "KEY_DATA_POSITION";
    private static final int ID_DOWNLOAD = 103;
    private static final int ID_SET_AS = 104;
    private static final int ID_NOTIFICATION = 105;

    public static final int NATIVE_ROTATION_NUM = 5;
    public static final int INHOUSE_ROTATION_NUM = 5;

    /**
     * Result sink for downloadImage: onComplete receives the copied file and the content Uri
     * returned by MediaScanner.scanFile, and onException receives whatever stopped the Glide load,
     * the copy or the scan. Neither is called once the fragment is destroyed.
     */
    interface SimpleDownloadListener {
        void onComplete(File file, Uri uri);

        void onException(Exception e);

    }

    /**
     * These view fields are also assigned by findViewById in onViewCreated, so they hold the
     * inflated views after that callback whether or not a binder runs.
     */
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout m_swipeRefreshLayout;
    @BindView(R.id.list)
    RecyclerView m_listView;
    @BindView(R.id.progress)
    ProgressWheel m_progressView;

    /**
     * Rewarded ad ready for a premium click; while it is null the premium handlers act at once
     * without asking the user.
     */
    private RewardedInterstitialAd m_rewardedInterstitialAd;
    /**
     * Ad shown before a free download or set-as; it is set to null after each show, and a null
     * value makes the handlers skip the ad.
     */
    private InterstitialAd m_interstitialAd;
    /**
     * Holds the Glide target of the latest downloadImage call; each call replaces it.
     */
    private SimpleTarget m_downloadTarget;
    /**
     * Wallpaper the current download or set-as acts on; downloadImage and copyFile read it instead
     * of taking a parameter, so every click handler assigns it before starting.
     */
    private Wallpaper m_wallpaper;
    /**
     * Native ad and in-house app lists, fetched in onCreate and handed to the adapter through
     * getAdMobNativeAdsList and getInHouseAdsList.
     */
    private ArrayList<NativeAd> m_adMobNativeAds;
    private ArrayList<App> m_inhouseAds;

    private FirebaseAnalytics m_firebaseAnalytics;

    protected StaggeredGridLayoutManager m_layout;
    protected MergeRecyclerAdapter m_mergeAdapter;

    /**
     * Gives static views, as judged by StaticViewAdapter.isStaticView on m_adapter's view type,
     * the full row width and every other item one column; with 2 spans a static view gets 2 and a
     * wallpaper 1.
     */
    private GridLayoutManager.SpanSizeLookup m_spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            if (StaticViewAdapter.isStaticView(m_adapter.getItemViewType(position))) {
                return m_layout.getSpanCount();
            }

            return 1;
        }
    };

    /**
     * Volley success path: drops the result if the fragment is already destroyed, since its views
     * may be gone, then hides the progress wheel and defers to the onResponse hook.
     */
    protected Response.Listener<Wallpapers> m_response = new Response.Listener<Wallpapers>() {
        @Override
        public void onResponse(Wallpapers response) {
            if (FragmentUtils.isDestroyed(WallpapersFragment.this)) {
                return;
            }

            m_progressView.stopSpinning();
            m_progressView.setVisibility(View.GONE);
            WallpapersFragment.this.onResponse(response);
            // Only a pull-to-refresh leaves the layout refreshing, so this stops that spinner and
            // returns the list to its top so the reloaded feed shows from the start.
            if (m_swipeRefreshLayout.isRefreshing()) {
                m_swipeRefreshLayout.setRefreshing(false);
                m_listView.scrollToPosition(0);
            }
        }
    };

    /**
     * Error counterpart of m_response with the same destroyed check and teardown, so a failed
     * refresh also stops the spinner instead of leaving it running.
     */
    protected Response.ErrorListener m_errorResponse = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (FragmentUtils.isDestroyed(WallpapersFragment.this)) {
                return;
            }

            m_progressView.stopSpinning();
            m_progressView.setVisibility(View.GONE);
            WallpapersFragment.this.onErrorResponse(error);
            if (m_swipeRefreshLayout.isRefreshing()) {
                m_swipeRefreshLayout.setRefreshing(false);
                m_listView.scrollToPosition(0);
            }
        }
    };

    /**
     * Adapter whose positions mix wallpapers and ad slots; view type and row content both come
     * from getBackground, the count comes from the fragment's getItemCount, and clicks are
     * forwarded to the fragment's handlers.
     */
    private WallpapersAdapter m_adapter = new WallpapersAdapter() {

        @Override
        public int getItemViewType(int position) {


            // Picks the row layout from the entry flags in this order: native ad, AdMob native ad,
            // in-house ad, then premium or plain wallpaper. The layout resource id doubles as the
            // view type, so onCreateViewHolder receives it back unchanged.
            if (getBackground(position).isNativeAd()) {

                return R.layout.item_background_native_ads;
            } else if (getBackground(position).isAdMobNativeAd()) {
                return R.layout.item_background_admob_native_ads;
            } else if (getBackground(position).isInhouseAd()) {
                return R.layout.item_background_inhouse_ads;
            } else {
                if (getBackground(position).getIsPremium()) {
                    return R.layout.item_premium_wallpaper;
                } else {
                    return R.layout.item_wallpaper;
                }
            }
        }

        @Override
        public int getItemCount() {
            return WallpapersFragment.this.getItemCount();
        }

        @Override
        public WallpapersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Delegates to the WallpapersAdapter overload with the fragment's inflater; viewType
            // is one of the layout ids chosen in getItemViewType.
            return onCreateViewHolder(getLayoutInflater(), parent, viewType);
        }

        @Override
        public void onBindViewHolder(final WallpapersAdapter.ViewHolder holder, int position) {

            // Each bind starts an interstitial load when none is held and AdCheckManager reports
            // none in flight; the flag is raised before the request so the binds that follow do
            // not start another. Both operands are plain getters, so & evaluates the same as &&
            // here.
            if (getInterstitialAd() == null & !AdCheckManager.getInstance().getIsLoadingInterstitial()) {
                AdCheckManager.getInstance().setIsLoadingInterstitial(true);

                AdCheckManager.getInstance().requestNewInterstitial(getActivity(),

                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                // Lowering the flag on failure lets a later bind try again.
                                AdCheckManager.getInstance().setIsLoadingInterstitial(false);

                            }

                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                super.onAdLoaded(interstitialAd);
                                AdCheckManager.getInstance().setIsLoadingInterstitial(false);

                                // The new ad is kept for the click handlers and added to
                                // AdCheckManager's list; the rebind caused by notifyDataSetChanged
                                // then sees a held ad and requests nothing.
                                m_interstitialAd = interstitialAd;
                                AdCheckManager.getInstance().addInterstitialAdsList(m_interstitialAd);

                                m_adapter.notifyDataSetChanged();

                            }
                        }

                );
            }


            // Same scheme for the rewarded ad: one request at a time, guarded by AdCheckManager's
            // rewarded loading flag and started only while m_rewardedInterstitialAd is null.
            boolean needRewarded = getRewardedInterstitialAd() == null;
            if (!AdCheckManager.getInstance().getIsLoadingRewardedInterstitial() & needRewarded) {
                AdCheckManager.getInstance().setIsLoadingRewardedInterstitial(true);

                AdCheckManager.getInstance().requestNewRewardedInterstitial(getActivity(),

                        new RewardedInterstitialAdLoadCallback() {

                            @Override
                            public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                                super.onAdLoaded(rewardedInterstitialAd);
                                AdCheckManager.getInstance().setIsLoadingRewardedInterstitial(false);

                                // Stored in the field that getRewardedInterstitialAd returns, and
                                // added to AdCheckManager's interstitial list; the rebind lets
                                // rows read the new value.
                                m_rewardedInterstitialAd = rewardedInterstitialAd;
                                AdCheckManager.getInstance().addInterstitialAdsList(m_rewardedInterstitialAd);


                                m_adapter.notifyDataSetChanged();

                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                AdCheckManager.getInstance().setIsLoadingRewardedInterstitial(false);


                            }
                        }

                );
            }


            // Binding runs after the ad checks and uses the entry from getBackground, so ad slots
            // bind as ad rows and the rest as wallpapers.
            onBindViewHolder(getContext(), getBackground(position), holder, position);
        }

        // The four click hooks forward to the fragment's protected handlers, which subclasses can
        // override.
        @Override
        protected void onClickDownload(View view, Wallpaper wallpaper) {
            WallpapersFragment.this.onClickDownload(view, wallpaper);
        }

        @Override
        protected void onClickSetAs(View view, Wallpaper wallpaper) {
            WallpapersFragment.this.onClickSetAs(view, wallpaper);
        }

        @Override
        protected void onClickPremiumDownload(View view, Wallpaper wallpaper) {
            WallpapersFragment.this.onClickPremiumDownload(view, wallpaper);
        }

        @Override
        protected void onClickPremiumSetAs(View view, Wallpaper wallpaper) {
            WallpapersFragment.this.onClickPremiumSetAs(view, wallpaper);
        }

        // Every 6th item is an ad slot (every 12th an AdMob native ad, otherwise in-house)
        private Wallpaper getBackground(int position) {

            // Before the feed has loaded there are no entries to map, so null is returned.
            if (m_data.isLoaded() == false) {
                return null;
            }

            int adOffset = 0;
            int adFlagCount = 0;
            // The flag is set to true here, so whenever data is loaded every position goes through
            // the ad-slot arithmetic below.
            m_hasInHouseAds = true;
            if (m_hasInHouseAds) {
                adOffset = 1;
                // adFlagCount is the number of ad slots up to this position: position 6 gives (6 +
                // 1) / 6 = 1, so it maps to wallpaper index 6 - 1 = 5.
                adFlagCount = (position + adOffset) / 6;
            }

            // Slots fall where position + 1 is a multiple of 6: position 5 gives 6, not a multiple
            // of 12, so an in-house slot; position 11 gives 12, so an AdMob slot. Each slot is a
            // fresh Wallpaper carrying only its ad flag.
            if (m_hasInHouseAds
                    && (position + adOffset) % 6 == 0) {
                Wallpaper wallpaper = new Wallpaper();
                if ((position + adOffset) % 12 == 0) {
                    wallpaper.setIsAdMobNativeAd(true);
                } else {
                    wallpaper.setIsInhouseAd(true);
                }
                return wallpaper;

            } else {
                // Wallpaper rows subtract the slots before them: position 4 gives 4 - 0 = 4 and
                // position 10 gives 10 - 1 = 9.
                return m_data.getWallpapersList().get(position - adFlagCount);
            }

        }

        @Override
        protected ArrayList<NativeAd> getAdMobNativeAdsList() {
            return m_adMobNativeAds;
        }

        @Override
        protected ArrayList<App> getInHouseAdsList() {
            return m_inhouseAds;
        }


        @Override
        protected InterstitialAd getInterstitialAd() {
            return m_interstitialAd;
        }

        @Override
        protected RewardedInterstitialAd getRewardedInterstitialAd() {
            return m_rewardedInterstitialAd;
        }

        @Override
        protected ArrayList<com.facebook.ads.NativeAd> getNativeAdsList() {
            // No Facebook native ads are supplied; the adapter receives null for this list.
            return null;
        }


    };

    /**
     * Feed state and request owner: loaded in onCreate, saved in onPause, requested in loadData,
     * invalidated on refresh and cancelled in onDestroy.
     */
    protected WallpapersData m_data = new WallpapersData();

    private boolean m_isAvailableFacebookAds = false;
    /**
     * Read by getBackground, which sets it to true just before testing it.
     */
    private boolean m_hasInHouseAds = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get data
        m_data.load(this);

        // Analytics instance used by onClickDownloadHelper to log each finished download.
        m_firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        m_adMobNativeAds = AdCheckManager.getInstance().getAdMobNativeAdList();

        // The host activity must be MainActivity, or this cast throws; the download failure path
        // makes the same cast.
        m_inhouseAds = ((MainActivity) getActivity()).getMoreApps();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Display and grid settings are updated before inflating; onViewCreated later reads the
        // span count from G.wallpapers when it builds the layout manager.
        GUtils.updateDisplay(this);

        GUtils.updateWallpapers(getSpanCount(), GRID_SPACE_DP);

        return inflater.inflate(R.layout.fragment_recent, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are looked up directly here, which fills the annotated fields.
        m_swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        m_listView = view.findViewById(R.id.list);
        m_progressView = view.findViewById(R.id.progress);

        m_swipeRefreshLayout.setOnRefreshListener(this);

        // A vertical staggered grid, so cells may differ in height; its span count is read from
        // G.wallpapers rather than from getSpanCount() directly.
        m_layout = new StaggeredGridLayoutManager(G.wallpapers.spanCount, StaggeredGridLayoutManager.VERTICAL);
        m_listView.setLayoutManager(m_layout);

        m_mergeAdapter = new MergeRecyclerAdapter();
        m_mergeAdapter.add(m_adapter);
        m_listView.setAdapter(m_mergeAdapter);

        // RecyclerView keeps only the last adapter it is given, so the rows come straight from
        // m_adapter; m_mergeAdapter holds m_adapter but does not drive the list.
        m_listView.setAdapter(m_adapter);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Requests the feed on every start, so returning to the fragment reloads it; results
        // arrive through m_response or m_errorResponse.
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // save data
        m_data.save(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels outstanding feed requests; the isDestroyed checks in the listeners cover any
        // that still call back.
        m_data.cancelRequests();
    }

    @Override
    public void onRefresh() {
        // Invalidation comes before loadData so the new request starts from reset data; the
        // refresh spinner is stopped by whichever listener answers.
        m_data.invalidate();
        loadData();
    }

    /**
     * Downloads the current m_wallpaper; on success it logs a download event, confirms with a
     * toast, offers the rating dialog and rebinds the list.
     */
    public void onClickDownloadHelper(final Wallpaper wallpaper) {
        downloadImage(new SimpleDownloadListener() {
            @Override
            public void onComplete(File file, Uri uri) {

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, wallpaper.getId());
                // The category is the data URL's file name between the last '/' and the last '.',
                // so a/b/name.json gives name. The URL needs a '.' after its last '/', or
                // substring throws.
                int startName = getDataUrl().lastIndexOf("/") + 1;
                int endName = getDataUrl().lastIndexOf(".");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, getDataUrl().substring(startName, endName));
                m_firebaseAnalytics.logEvent("download", bundle);

                Toast.makeText(getContext(), R.string.action_download_success, Toast.LENGTH_SHORT).show();
                RatingDialog.showDialog(getContext());
                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onException(Exception e) {

                MainActivity mainActivity = (MainActivity) getActivity();
                // On failure the stored interstitial-ad chance drops by one: a stored 3 becomes 2,
                // as --count decrements before the value is passed on.
                int count = PreferencesManager.getInstance().getInterstitialAdChance(mainActivity);
                PreferencesManager.getInstance().setInterstitialAdChance(mainActivity, --count);

                Toast.makeText(getContext(), R.string.action_download_failure, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Saves the image as a download does, then offers it to other apps through a chooser for
     * ACTION_ATTACH_DATA.
     */
    public void onClickSetAsHelper(final Wallpaper wallpaper) {
        downloadImage(new SimpleDownloadListener() {
            @Override
            public void onComplete(File file, Uri uri) {
                // The Uri from MediaScanner is sent as both data and stream, with a read grant so
                // the chosen app can open it; the chooser's result comes back under
                // RequestCode.SET_AS.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA) //
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) //
                        .setDataAndType(uri, "image/*") //
                        .putExtra(Intent.EXTRA_STREAM, uri);

                Intent chooser = Intent.createChooser(intent, getString(R.string.action_set_as));

                startActivityForResult(chooser, RequestCode.SET_AS);
                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onException(Exception e) {
                Toast.makeText(getContext(), R.string.action_download_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void loadData() {
        // The wheel is made visible only if it was never hidden; the listeners set it to GONE
        // after the first answer, so later loads such as a refresh leave it hidden and show the
        // swipe spinner instead.
        if (m_progressView.getVisibility() != View.GONE) {
            m_progressView.setVisibility(View.VISIBLE);
        }

        m_data.request(getDataUrl(), m_response, m_errorResponse);
    }

    protected String getDataUrl() {
        // Needs the arguments set by newInstance; without them getArguments() is null and this
        // call throws.
        Log.d("test", "position : " + getArguments().getInt(KEY_DATA_POSITION));

        // The feed URL combines the position argument with the weekday offset chosen in
        // preferences, so a changed preference changes which URL the next load uses.
        int weekdayOffset = PreferencesManager.getInstance().getSelectedWeekdayOffset(getContext());

        return UrlFactory.recent(getArguments().getInt(KEY_DATA_POSITION), weekdayOffset);
    }

    /**
     * Hook for subclasses after a successful load; the base version only rebinds the list with the
     * new data.
     */
    protected void onResponse(Wallpapers response) {
        m_adapter.notifyDataSetChanged();
    }

    /**
     * Hook for subclasses on a failed load; the base version adds nothing to the teardown in
     * m_errorResponse.
     */
    protected void onErrorResponse(VolleyError error) {

    }

    /**
     * Every five wallpapers are followed by an ad slot, so the list holds size / 5 slots more than the feed.
     */
    protected int getItemCount() {
        // For example 10 wallpapers give 10 + 2 = 12 rows, and 4 give 4 + 0 = 4.
        return m_data.getSize() + m_data.getSize() / 5;
    }

    /**
     * Takes an index into the feed itself, not an adapter position, since adapter positions
     * include ad slots.
     */
    protected Wallpaper getWallpaper(int position) {
        return m_data.getWallpaper(position);
    }

    protected void onClickDownload(View view, final Wallpaper wallpaper) {

        // Set first because the download path reads m_wallpaper, not the argument.
        m_wallpaper = wallpaper;


        // With no interstitial ready the download starts at once.
        if (m_interstitialAd == null) {
            onClickDownloadHelper(wallpaper);

        } else {


            // The callback is set right after show(), and the download is triggered by dismissal
            // only. An ad shows once, so it is dropped; until the next one loads, downloads start
            // at once.
            m_interstitialAd.show(getActivity());
            m_interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    onClickDownloadHelper(wallpaper);
                }
            });
            m_interstitialAd = null;

            // The loading flag is raised before the request so adapter binds do not start a second
            // load; both callbacks lower it again.
            AdCheckManager.getInstance().setIsLoadingInterstitial(true);

            AdCheckManager.getInstance().requestNewInterstitial(
                    getActivity(),

                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            AdCheckManager.getInstance().setIsLoadingInterstitial(false);
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            super.onAdLoaded(interstitialAd);
                            // The loaded ad fills the cleared field, so the next free click shows
                            // it before acting.
                            m_interstitialAd = interstitialAd;
                            AdCheckManager.getInstance().addInterstitialAdsList(m_interstitialAd);
                            m_adapter.notifyDataSetChanged();
                            AdCheckManager.getInstance().setIsLoadingInterstitial(false);
                        }
                    }

            );


        }


    }

    /**
     * Same ad gate as onClickDownload, ending in the set-as chooser instead of a plain download.
     */
    protected void onClickSetAs(View view, final Wallpaper wallpaper) {

        m_wallpaper = wallpaper;


        if (m_interstitialAd == null) {
            onClickSetAsHelper(wallpaper);

        } else {
            // The set-as flow starts only when the ad is dismissed, and the field is cleared
            // straight after show so the same ad is not shown again.
            m_interstitialAd.show(getActivity());
            m_interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    onClickSetAsHelper(wallpaper);
                }
            });
            m_interstitialAd = null;

            // Raises the loading flag for the replacement request, as onClickDownload does.
            AdCheckManager.getInstance().setIsLoadingInterstitial(true);

            AdCheckManager.getInstance().requestNewInterstitial(
                    getActivity(),

                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            AdCheckManager.getInstance().setIsLoadingInterstitial(false);
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            super.onAdLoaded(interstitialAd);
                            m_interstitialAd = interstitialAd;
                            AdCheckManager.getInstance().addInterstitialAdsList(m_interstitialAd);
                            m_adapter.notifyDataSetChanged();
                            AdCheckManager.getInstance().setIsLoadingInterstitial(false);
                        }
                    }

            );

        }
    }

    /**
     * Premium actions are gated by the rewarded ad: without one the file downloads at once and a
     * rewarded ad is requested for later; with one the user is asked first.
     */
    protected void onClickPremiumDownload(View view, final Wallpaper wallpaper) {
        m_wallpaper = wallpaper;

        if (m_rewardedInterstitialAd == null) {
            onClickDownloadHelper(wallpaper);
            AdCheckManager.getInstance().requestNewRewardedInterstitial(getActivity(), new RewardedInterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);

                }

                @Override
                public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                    super.onAdLoaded(rewardedInterstitialAd);

                    // A loaded ad is stored and the list rebinds, so the next premium click goes
                    // through the prompt.
                    m_rewardedInterstitialAd = rewardedInterstitialAd;
                    AdCheckManager.getInstance().addInterstitialAdsList(m_rewardedInterstitialAd);

                    m_adapter.notifyDataSetChanged();

                }
            });
        } else {
            // Declining the prompt only closes the dialog; nothing is downloaded.
            new MaterialDialog.Builder(getContext())
                    .title(R.string.rewarded_request_title)
                    .content(R.string.rewarded_request_description)
                    .backgroundColorRes(R.color.white)
                    .contentColorRes(R.color.black)
                    .titleColorRes(R.color.black)
                    .positiveColor(R.color.gnt_blue)
                    .negativeColor(R.color.grey_600)
                    .negativeText(android.R.string.no)
                    .positiveText(android.R.string.yes)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            // If the field was cleared after the prompt opened, an ad is taken
                            // from AdCheckManager's rewarded list at a random index.
                            if (m_rewardedInterstitialAd == null) {
                                m_rewardedInterstitialAd = AdCheckManager.getInstance().getRewardedInterstitialAdsList().get(
                                        new Random().nextInt(AdCheckManager.getInstance().getInterstitialAdsList().size()));
                            }
                            // The download runs from the reward callback, so closing the ad before
                            // the reward is earned saves nothing.
                            m_rewardedInterstitialAd.show(getActivity(), new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                    // Handle the reward.

                                    onClickDownloadHelper(wallpaper);
                                }
                            });

                            // Registered after show(); a dismissal does nothing itself, while a
                            // failure to show tells the user and downloads anyway.
                            m_rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();

                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.

                                    super.onAdFailedToShowFullScreenContent(adError);

                                    ToastUtils.makeInfoToast(
                                            getActivity(),
                                            Toast.LENGTH_LONG,
                                            R.string.rewarded_error_not_prepared,
                                            getString(R.string.app_name)).show();

                                    onClickDownloadHelper(wallpaper);

                                }
                            });

                            // A replacement is requested at once, and when it loads it overwrites
                            // the field with the fresh ad.
                            AdCheckManager.getInstance().requestNewRewardedInterstitial(getActivity(), new RewardedInterstitialAdLoadCallback() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    super.onAdFailedToLoad(loadAdError);

                                }

                                @Override
                                public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                                    super.onAdLoaded(rewardedInterstitialAd);

                                    m_rewardedInterstitialAd = rewardedInterstitialAd;
                                    AdCheckManager.getInstance().addInterstitialAdsList(m_rewardedInterstitialAd);

                                    m_adapter.notifyDataSetChanged();

                                }
                            });
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        }
                    })
                    .cancelable(true).show();
        }
    }

    /**
     * Same rewarded gate as onClickPremiumDownload, ending in the set-as chooser instead of a
     * plain download.
     */
    protected void onClickPremiumSetAs(View view, final Wallpaper wallpaper) {
        m_wallpaper = wallpaper;

        if (m_rewardedInterstitialAd == null) {
            onClickSetAsHelper(wallpaper);
            AdCheckManager.getInstance().requestNewRewardedInterstitial(getActivity(), new RewardedInterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);

                }

                @Override
                public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                    super.onAdLoaded(rewardedInterstitialAd);

                    m_rewardedInterstitialAd = rewardedInterstitialAd;
                    AdCheckManager.getInstance().addInterstitialAdsList(m_rewardedInterstitialAd);

                    m_adapter.notifyDataSetChanged();

                }
            });
        } else {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.rewarded_request_title)
                    .content(R.string.rewarded_request_description)
                    .backgroundColorRes(R.color.white)
                    .contentColorRes(R.color.black)
                    .titleColorRes(R.color.black)
                    .positiveColor(R.color.gnt_blue)
                    .negativeColor(R.color.grey_600)
                    .negativeText(android.R.string.no)
                    .positiveText(android.R.string.yes)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            if (m_rewardedInterstitialAd == null) {
                                m_rewardedInterstitialAd = AdCheckManager.getInstance().getRewardedInterstitialAdsList().get(
                                        new Random().nextInt(AdCheckManager.getInstance().getInterstitialAdsList().size()));
                            }
                            // Set-as runs once the reward is earned; a failed show still runs it
                            // after the toast.
                            m_rewardedInterstitialAd.show(getActivity(), new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                    // Handle the reward.

                                    onClickSetAsHelper(wallpaper);
                                }
                            });

                            m_rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();

                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.

                                    super.onAdFailedToShowFullScreenContent(adError);

                                    ToastUtils.makeInfoToast(
                                            getActivity(),
                                            Toast.LENGTH_LONG,
                                            R.string.rewarded_error_not_prepared,
                                            getString(R.string.app_name)).show();

                                    onClickSetAsHelper(wallpaper);

                                }
                            });

                            // Requests the next rewarded ad, which replaces the field when it
                            // loads.
                            AdCheckManager.getInstance().requestNewRewardedInterstitial(getActivity(), new RewardedInterstitialAdLoadCallback() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    super.onAdFailedToLoad(loadAdError);

                                }

                                @Override
                                public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                                    super.onAdLoaded(rewardedInterstitialAd);

                                    m_rewardedInterstitialAd = rewardedInterstitialAd;
                                    AdCheckManager.getInstance().addInterstitialAdsList(m_rewardedInterstitialAd);

                                    m_adapter.notifyDataSetChanged();

                                }
                            });
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        }
                    })
                    .cancelable(true).show();
        }
    }

    /**
     * Creates the fragment with the feed position stored under KEY_DATA_POSITION; the returned
     * object is what DataUtils.wrap makes of it, so callers get a plain Fragment.
     */
    public static Fragment newInstance(int position) {
        Fragment fragment = new WallpapersFragment();

        Bundle arguments = new Bundle();
        arguments.putInt(KEY_DATA_POSITION, position);
        fragment.setArguments(arguments);

        return DataUtils.wrap(fragment);
    }

    protected int getSpanCount() {
        // One column by default; subclasses can return more, and onCreateView passes the value to
        // GUtils.updateWallpapers.
        return 1;
    }

    /**
     * Returns true when the permission is missing and a rationale dialog or system request has
     * been started, false when it is already granted. Requests go through getParentFragment(), so
     * the result reaches the parent's onRequestPermissionsResult and a parent fragment must exist.
     */
    private boolean requestPermission(final String permission, final int requestCode) {
        if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    permission)) {
                showRequestPermissionRationale(permission, requestCode);

            } else {
                getParentFragment().requestPermissions(new String[]{permission}, requestCode);
            }
            return true;
        }
        return false;
    }

    private void showRequestPermissionRationale(final String permission, final int requestCode) {
        // The app name is passed twice to fill the message format's two arguments.
        String content = String.format(getString(R.string.perm_request_content),
                getString(R.string.app_name),
                getString(R.string.app_name));

        // Not cancelable, so the user must choose: OK asks for the permission through the parent
        // fragment, Not now shows a rejection toast.
        new MaterialDialog.Builder(getContext())
                .title(R.string.perm_request_title)
                .content(content)
                .backgroundColorRes(R.color.grey_900)
                .negativeText(R.string.perm_request_not_now)
                .positiveText(R.string.perm_request_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        getParentFragment().requestPermissions(new String[]{permission}, requestCode);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ToastUtils.makeInfoToast(
                                getActivity(),
                                Toast.LENGTH_LONG,
                                R.string.perm_rejected,
                                getString(R.string.app_name)).show();
                    }
                })
                .cancelable(false)
                .show();
    }

    private void downloadImage(final SimpleDownloadListener listener) {
        // Glide fetches m_wallpaper's image URL into a File; on success it is copied to the path
        // from GUtils.createFileFromWallpaper, recorded in DownloadsManager and scanned, and any
        // exception there goes to onException.
        m_downloadTarget = new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                // Skips all work once the fragment is destroyed, since the steps below use its
                // context.
                if (FragmentUtils.isDestroyed(WallpapersFragment.this)) {
                    return;
                }

                try {
                    File newFile = GUtils.createFileFromWallpaper(m_wallpaper);

                    copyFile(resource, newFile);
                    DownloadsManager.getInstance().insert(newFile);

                    // scanFile supplies the Uri handed to the listener; simpleScanFile then runs a
                    // second scan of the same file.
                    Uri uri = MediaScanner.scanFile(getContext(), newFile);
                    MediaScanner.simpleScanFile(getContext(), newFile);

                    if (listener != null) {
                        listener.onComplete(newFile, uri);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onException(e);
                    }
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (FragmentUtils.isDestroyed(WallpapersFragment.this)) {
                    return;
                }

                if (listener != null) {
                    listener.onException(e);
                }
            }
        };

        // downloadOnly delivers a File rather than a decoded image, which copyFile then writes out
        // with or without EXIF added.
        Glide.with(getContext())
                .load(m_wallpaper.getImageUrl())
                .downloadOnly(m_downloadTarget);
    }

    // Copies the image with the wallpaper title written to its EXIF data, or plainly if that fails
    private void copyFile(File src, File dst) throws Exception {
        try {
            // Reads the source's EXIF into an output set, adds the wallpaper title as the title
            // tag and writes image and metadata to dst.
            final TiffOutputSet outputSet = ExifUtils.getOutputSet(src);

            final String title = m_wallpaper.getTitle();

            ExifUtils.add(outputSet, ExifUtils.TIFF_TAG_TITLE, title);

            dst.getParentFile().mkdirs();

            ExifUtils.writeExifMetaData(outputSet, src, dst);
        } catch (Exception e) {
            // Any failure in reading, tagging or writing EXIF falls back to commons-io
            // FileUtils.copyFile, which also creates missing parent directories; if that copy
            // fails too, the exception reaches downloadImage and then the listener's onException.
            FileUtils.copyFile(src, dst);
        }
    }

    public interface Callback {
        void onOpenWallpapers(String title, String url);
    }


}
