/*
 * Base adapter for a wallpaper feed whose rows are either wallpapers or ad slots, all held by one
 * ViewHolder type. A row's view type is a layout resource id: onCreateViewHolder inflates that
 * layout and bindViewHolder picks the matching construct method by it. Subclasses supply the
 * in-house app list, the native ad lists, the interstitial and rewarded ads, and the click
 * handlers. Wallpaper buttons carry their Wallpaper in the view tag and are wired through
 * ListenerUtils to a public method named on the holder's target, which reads the tag back and
 * calls the abstract handler. Ad rows choose which ad or app to show from the row's position.
 */
package com.melmevel.wallpapers.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.MediaView;
import com.melmevel.wallpapers.R;
import com.melmevel.wallpapers.data.App;
import com.melmevel.wallpapers.data.Wallpaper;
import com.melmevel.wallpapers.system.AdCheckManager;
import com.melmevel.wallpapers.system.G;
import com.melmevel.wallpapers.system.PreferencesManager;
import com.melmevel.wallpapers.utils.ListenerUtils;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class WallpapersAdapter extends RecyclerView.Adapter<WallpapersAdapter.ViewHolder> {

    public WallpapersAdapter() {

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // MARK : Create ViewHolder
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // viewType is inflated directly as a layout resource id, not attached to parent since
        // RecyclerView attaches it; the adapter becomes the holder's click target.
        return new ViewHolder(inflater.inflate(viewType, parent, false), this);
    }

    /**
     * Not a RecyclerView override: the caller supplies the context and the Wallpaper for this
     * position.
     */
    public void onBindViewHolder(Context context, Wallpaper wallpaper, ViewHolder viewHolder, int position) {
        bindViewHolder(context, wallpaper, viewHolder, position);
    }

    /**
     * Click entry points reached by name: each reads the Wallpaper that a construct method stored
     * in the button's tag and passes it to the subclass handler.
     */
    public void onClickDownload(View v) { onClickDownload(v, (Wallpaper)v.getTag()); }
    public void onClickSetAs(View v)    { onClickSetAs(v, (Wallpaper)v.getTag());    }

    public void onClickPremiumDownload (View v) { onClickPremiumDownload(v, (Wallpaper)v.getTag()); }
    public void onClickPremiumSetAs    (View v) { onClickPremiumSetAs(v, (Wallpaper)v.getTag());    }

    private void bindViewHolder(final Context context, Wallpaper wallpaper, ViewHolder holder, int position) {
        // The holder's type is the layout id it was inflated from, so each case matches one
        // layout; any other type leaves the holder unbound.
        switch (holder.getItemViewType()) {
            case R.layout.item_background_admob_native_ads:
                constructAdMobNativeAd(context, wallpaper, holder, position);
                break;

            case R.layout.item_background_inhouse_ads:
                constructInhouseAd(context, wallpaper, holder, position);
                break;

            case R.layout.item_background_native_ads:
                constructNativeAd(context, wallpaper, holder, position);
                break;

            case R.layout.item_premium_wallpaper:
                constructPremiumWallpaper(context, wallpaper, holder, position);
                break;

            case R.layout.item_wallpaper:
                constructWallpaper(context, wallpaper, holder, position);
                break;

            default:
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // MARK : updateAdsNotice
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void updateAdsNotice (final Context context, ViewHolder holder) {
        // Reads the remaining count from preferences; the holder must contain the ads_notice view,
        // otherwise adsNoticeView is null.
        int chance = PreferencesManager.getInstance().getInterstitialAdChance(context);
        holder.adsNoticeView.setText("Ads will appear in " + chance + " downloads");
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // MARK : Construct InhouseAd Function
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void constructInhouseAd (final Context context, Wallpaper wallpaper, ViewHolder viewHolder, int position) {
        // Shuffles a copy, so the activity's list, which the drawer reads by position, keeps its
        // order. Because of the shuffle, the app shown at a position can change each time it is
        // rebound.
        final ArrayList<App> apps = getInHouseAdsList() == null ? null : new ArrayList<>(getInHouseAdsList());

        // A null or empty list returns before any view is touched.
        if (apps == null || apps.size() == 0)
            return;

        Collections.shuffle(apps);

        // Java integer division truncates toward zero, so positions 0 to 10 give index 0, 11 to 16
        // give 1, and so on; with 4 apps, position 35 gives (30 / 6) % 4 = 1.
        final App app = apps.get(((position - 5) / 6) % apps.size());  // get app depending on position
        // The wallpapers_in_title string is a format with one slot, filled with the app's title.
        viewHolder.title.setText(String.format(context.getString(R.string.wallpapers_in_title), app.getTitle()));
        Glide.with(context).load(app.getIcon()).into(viewHolder.icon);

        ArrayList<String> portraitImages = new ArrayList<>();
        // Portrait URLs are numbered from 1 to getPortraitSize() - 1; a portrait size of 5 yields
        // images 1 to 4.
        for (int i = 0; i < app.getPortraitSize() - 1; i++) {
            portraitImages.add("https://wallpaper-images.example/images/" + app.getGroup() + "/portrait/" + (i+1) + ".jpg");
        }
        Collections.shuffle(portraitImages);

        // Three distinct random portraits come from the front of the shuffled list, so it needs at
        // least three entries, that is a portrait size of four or more.
        Glide.with(context)
                .load(portraitImages.get(0))
                .into(viewHolder.portrait1);
        Glide.with(context)
                .load(portraitImages.get(1))
                .into(viewHolder.portrait2);
        Glide.with(context)
                .load(portraitImages.get(2))
                .into(viewHolder.portrait3);

        // The listener captures this binding's app, and each rebind replaces it.
        viewHolder.nativeAdContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appPackageName = app.getPackageName();
                try {
                    // The market: URI, carrying referrer parameters, opens a store app; if no
                    // activity handles it, the web store page for the same package is opened
                    // instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName +"&referrer=utm_source%3Dhouse%26utm_medium%3Dfeed")));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
    }

      ///////////////////////////////////////////////////////////////////////////////////////////////
    // MARK : Construct AdMob native ad Function
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void constructAdMobNativeAd(final Context context, Wallpaper wallpaper, ViewHolder viewHolder, int position) {
        // Ads come from the AdCheckManager singleton's shared list.
        ArrayList<NativeAd> mNativeAdList = AdCheckManager.getInstance().getAdMobNativeAdList();

        // A default template style is built and applied on every bind.
        NativeTemplateStyle style = new NativeTemplateStyle.Builder().build();
        viewHolder.adMobNativeAdTemplateView.setStyles(style);

        if(mNativeAdList.size() > 0) {

            // Here the raw position picks the ad: position 7 with 3 ads shows ad 7 % 3 = 1.
            final NativeAd nativeAd = mNativeAdList.get(position % mNativeAdList.size());
            viewHolder.adMobNativeAdTemplateView.setNativeAd(nativeAd);
            // A holder collapsed while no ads were loaded gets its size and visibility back.
            viewHolder.adMobNativeAdTemplateView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder.adMobNativeAdTemplateView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.adMobNativeAdTemplateView.setVisibility(View.GONE);
            // With no ads, the item collapses to zero size so it leaves no gap.
            viewHolder.adMobNativeAdTemplateView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        }
    }

    /**
     * May be null or empty; constructInhouseAd then returns without touching the views.
     */
    protected abstract ArrayList<App> getInHouseAdsList();

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // MARK : Construct Native Ad Function
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void constructNativeAd(Context context, Wallpaper wallpaper, ViewHolder viewHolder, int position) {
        final ArrayList<com.facebook.ads.NativeAd> nativeAds = getNativeAdsList();

        ViewGroup adView = viewHolder.nativeAdContainer;

        // Views are looked up inside the container on every bind instead of being held by the
        // holder.
        TextView mNativeAdBody = adView.findViewById(R.id.native_ad_body);
        MediaView mNativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView mNativeAdSponsoredLabel = adView.findViewById(R.id.native_advertiser);
        TextView mNativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView mNativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        ImageView mNativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView mNativeAdDownloadButton = adView.findViewById(R.id.native_ad_download_button);

        // Returns if no native ad is available.
        if (nativeAds == null || nativeAds.size() == 0)
            return;

        // Same slot formula as the in-house row: with 2 ads, position 17 gives (12 / 6) % 2 = 0.
        final com.facebook.ads.NativeAd nativeAd = nativeAds.get(((position - 5) / 6) % nativeAds.size());

        mNativeAdSponsoredLabel.setText(nativeAd.getAdvertiserName());
        mNativeAdTitle.setText(nativeAd.getAdHeadline());
        mNativeAdBody.setText(nativeAd.getAdBodyText());
        mNativeAdCallToAction.setText(nativeAd.getAdCallToAction());

        // Title, CTA and download button as clickable views.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(mNativeAdTitle);
        clickableViews.add(mNativeAdCallToAction);
        clickableViews.add(mNativeAdDownloadButton);

        // Registers the whole container with the ad, along with its media and icon views.
        nativeAd.registerViewForInteraction(adView, mNativeAdMedia, mNativeAdIcon);

        String body = nativeAd.getAdBodyText();
        // A null body is treated as empty. The body view is hidden in that case, and shown again
        // when a recycled holder is bound to an ad with a body.
        body = body != null ? body.trim() : "";

        if(TextUtils.isEmpty(body)) {
            mNativeAdBody.setVisibility(View.GONE);
        } else {
            mNativeAdBody.setVisibility(View.VISIBLE);
        }
    }

    /**
     * May be null or empty; constructNativeAd then returns right after its view lookups.
     */
    protected abstract ArrayList<com.facebook.ads.NativeAd> getNativeAdsList();

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // MARK : Construct Wallpaper Function
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void constructWallpaper(final Context context, Wallpaper wallpaper, ViewHolder viewHolder, int position) {
        // Read back by onClickDownload(View) and onClickSetAs(View) when the buttons are clicked.
        viewHolder.downloadBtn.setTag(wallpaper);
        viewHolder.setAsBtn.setTag(wallpaper);

        // ~30% alpha for dim
        viewHolder.container.setBackgroundColor(wallpaper.getPrettyColor() & 0x4DFFFFFF);

        // A ratio of 0 becomes 1, avoiding division by zero and giving a row exactly itemHeight
        // tall.
        final float imageRatio = wallpaper.getImageRatio() == 0.0f ? 1.0f : wallpaper.getImageRatio();
        // Height is itemHeight divided by the ratio, rounded: itemHeight 600 and ratio 1.5 give
        // 400. Container and image are both set on each bind so a recycled holder does not keep
        // the previous wallpaper's height.
        viewHolder.container.getLayoutParams().height = Math.round(G.wallpapers.itemHeight / imageRatio);
        viewHolder.image.getLayoutParams().height = Math.round(G.wallpapers.itemHeight / imageRatio);

        String imageURL = wallpaper.getThumbnailUrl();

        // Both listener callbacks return false, so Glide still applies its normal handling of the
        // loaded image or the failure.
        Glide.with(context)
                .load(imageURL)
                .fitCenter()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(viewHolder.image);

        // ListenerUtils is given the button, the holder's target and the name of the public
        // one-View method above to invoke on click.
        ListenerUtils.setOnClickListener(viewHolder.downloadBtn, viewHolder.target, "onClickDownload");
        ListenerUtils.setOnClickListener(viewHolder.setAsBtn, viewHolder.target, "onClickSetAs");

        // Each bind clears the notice and re-enables both buttons, so a recycled holder starts
        // from the same state.
        viewHolder.adsNoticeView.setText("");
        viewHolder.downloadBtn.setEnabled(true);
        viewHolder.setAsBtn.setEnabled(true);

        viewHolder.pinId.setText(wallpaper.getId());
    }

    protected abstract InterstitialAd getInterstitialAd();

    protected abstract void onClickDownload(View v, Wallpaper wallpaper);
    protected abstract void onClickSetAs (View v, Wallpaper wallpaper);

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // MARK : Construct Premium Wallpaper Function
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void constructPremiumWallpaper(final Context context, Wallpaper wallpaper, ViewHolder viewHolder, int position) {
        // Read back by onClickPremiumDownload(View) and onClickPremiumSetAs(View).
        viewHolder.premiumDownloadBtn.setTag(wallpaper);
        viewHolder.premiumSetAsBtn.setTag(wallpaper);

        // ~30% alpha for dim
        viewHolder.premiumContainer.setBackgroundColor(wallpaper.getPrettyColor() & 0x4DFFFFFF);

        // Same sizing rule as constructWallpaper, applied to the premium container and image.
        final float imageRatio = wallpaper.getImageRatio() == 0.0f ? 1.0f : wallpaper.getImageRatio();
        viewHolder.premiumContainer.getLayoutParams().height = Math.round(G.wallpapers.itemHeight / imageRatio);
        viewHolder.premiumImage.getLayoutParams().height = Math.round(G.wallpapers.itemHeight / imageRatio);

        String imageURL = wallpaper.getThumbnailUrl();

        Glide.with(context)
                .load(imageURL)
                .fitCenter()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(viewHolder.premiumImage);

        ListenerUtils.setOnClickListener(viewHolder.premiumDownloadBtn, viewHolder.target, "onClickPremiumDownload");
        ListenerUtils.setOnClickListener(viewHolder.premiumSetAsBtn, viewHolder.target, "onClickPremiumSetAs");

        viewHolder.premiumPinId.setText(wallpaper.getId());

        // Plain style when the subclass holds no rewarded interstitial ad and the manager's list
        // is empty: ad icon and notice hidden, standard button background with white text.
        // Otherwise the ad markers show and the buttons use the premium background with black
        // text. Both branches set every one of these views, so no style carries over between
        // recycled holders.
        if(getRewardedInterstitialAd() == null && AdCheckManager.getInstance().getRewardedInterstitialAdsList().size() == 0) {
            viewHolder.premiumAdsIconView.setVisibility(View.GONE);
            viewHolder.premiumAdsNoticeView.setVisibility(View.GONE);

            viewHolder.premiumDownloadBtn.setBackgroundResource(R.drawable.download_button_bg);
            viewHolder.premiumDownloadBtn.setTextColor(Color.parseColor("#FFFFFF"));
            viewHolder.premiumSetAsBtn.setBackgroundResource(R.drawable.download_button_bg);
            viewHolder.premiumSetAsBtn.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            viewHolder.premiumAdsIconView.setVisibility(View.VISIBLE);
            viewHolder.premiumAdsNoticeView.setVisibility(View.VISIBLE);

            viewHolder.premiumDownloadBtn.setBackgroundResource(R.drawable.download_premium_button_bg);
            viewHolder.premiumDownloadBtn.setTextColor(Color.parseColor("#000000"));
            viewHolder.premiumSetAsBtn.setBackgroundResource(R.drawable.download_premium_button_bg);
            viewHolder.premiumSetAsBtn.setTextColor(Color.parseColor("#000000"));
        }
    }

    /**
     * Null here, together with an empty manager list, switches premium rows to the plain style.
     */
    protected abstract RewardedInterstitialAd getRewardedInterstitialAd();

    protected abstract void onClickPremiumDownload(View v, Wallpaper wallpaper);
    protected abstract void onClickPremiumSetAs (View v, Wallpaper wallpaper);

    protected abstract ArrayList<NativeAd> getAdMobNativeAdsList();

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // MARK : ViewHolder
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Wallpaper-row views, bound by constructWallpaper; adsNoticeView is also written by
         * updateAdsNotice.
         */
        @Nullable @BindView(R.id.container)
        FrameLayout container;
        @Nullable @BindView(R.id.image)
        ImageView image;
        @Nullable @BindView(R.id.download)
        TextView downloadBtn;
        @Nullable @BindView(R.id.set_as)
        TextView setAsBtn;
        @Nullable @BindView(R.id.pin_id)
        TextView pinId;
        @Nullable @BindView(R.id.ads_notice)
        TextView adsNoticeView;

        /**
         * Premium-row views, bound only by constructPremiumWallpaper.
         */
        @Nullable @BindView(R.id.container_premium)
        FrameLayout premiumContainer;
        @Nullable @BindView(R.id.download_premium)
        TextView premiumDownloadBtn;
        @Nullable @BindView(R.id.set_as_premium)
        TextView premiumSetAsBtn;
        @Nullable @BindView(R.id.image_premium)
        ImageView premiumImage;
        @Nullable @BindView(R.id.premium_icon)
        ImageView premiumAdsIconView;
        @Nullable @BindView(R.id.ads_notice_premium)
        TextView premiumAdsNoticeView;
        @Nullable @BindView(R.id.pin_id_premium)
        TextView premiumPinId;

        /**
         * In-house app row views, bound by constructInhouseAd.
         */
        @Nullable @BindView(R.id.inhouse_ad_title)
        TextView title;
        @Nullable @BindView(R.id.inhouse_ad_icon)
        ImageView icon;
        @Nullable @BindView(R.id.inhouse_ad_portrait1)
        ImageView portrait1;
        @Nullable @BindView(R.id.inhouse_ad_portrait2)
        ImageView portrait2;
        @Nullable @BindView(R.id.inhouse_ad_portrait3)
        ImageView portrait3;

        /**
         * Used by constructInhouseAd for its click listener and by constructNativeAd as the
         * container searched for the ad views.
         */
        @Nullable @BindView(R.id.native_ad_container)
        LinearLayout nativeAdContainer;

        /**
         * Filled, or collapsed when no ads are loaded, by constructAdMobNativeAd.
         */
        @Nullable @BindView(R.id.admob_wallpaper_item_template)
        TemplateView adMobNativeAdTemplateView;

        /**
         * Object on which ListenerUtils invokes the named click methods; onCreateViewHolder passes
         * the adapter.
         */
        Object target;

        ///////////////////////////////////////////////////////////////////////////////////////////////
        // MARK : Constructor
        ///////////////////////////////////////////////////////////////////////////////////////////////

        public ViewHolder(View v, Object target) {
            super(v);

            // ButterKnife's bind is followed by findViewById for the same fields. The same holder
            // type is used for every layout, so every binding is @Nullable: fields whose ids are
            // not in the inflated layout end up null.
            ButterKnife.bind(this, v);

            this.container = v.findViewById(R.id.container);
            this.image = v.findViewById(R.id.image);
            this.downloadBtn = v.findViewById(R.id.download);
            this.setAsBtn = v.findViewById(R.id.set_as);
            this.pinId = v.findViewById(R.id.pin_id);
            this.adsNoticeView = v.findViewById(R.id.ads_notice);

            this.premiumContainer = v.findViewById(R.id.container_premium);
            this.premiumDownloadBtn = v.findViewById(R.id.download_premium);
            this.premiumSetAsBtn = v.findViewById(R.id.set_as_premium);
            this.premiumImage = v.findViewById(R.id.image_premium);
            this.premiumAdsIconView = v.findViewById(R.id.premium_icon);
            this.premiumAdsNoticeView = v.findViewById(R.id.ads_notice_premium);
            this.premiumPinId = v.findViewById(R.id.pin_id_premium);

            this.title = v.findViewById(R.id.inhouse_ad_title);
            this.icon = v.findViewById(R.id.inhouse_ad_icon);
            this.portrait1 = v.findViewById(R.id.inhouse_ad_portrait1);
            this.portrait2 = v.findViewById(R.id.inhouse_ad_portrait2);
            this.portrait3 = v.findViewById(R.id.inhouse_ad_portrait3);

            this.nativeAdContainer = v.findViewById(R.id.native_ad_container);
            this.adMobNativeAdTemplateView = v.findViewById(R.id.admob_wallpaper_item_template);

            this.target = target;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Default: every row is a wallpaper row, so the ad and premium cases in bindViewHolder are
        // reached only when a subclass overrides this.
        return R.layout.item_wallpaper;
    }
}
