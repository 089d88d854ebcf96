/*
 * Sets up the app-wide singletons once per process start. The request queue and the downloads
 * manager get the application context first, then both ad SDKs start, and the ad check manager is
 * set up last.
 */
package com.melmevel.wallpapers;

import com.facebook.ads.AudienceNetworkAds;
import com.melmevel.wallpapers.request.RequestManager;
import com.melmevel.wallpapers.system.AdCheckManager;
import com.melmevel.wallpapers.system.DownloadsManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class Application extends android.app.Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		initManagers();
	}

	private void initManagers()
	{
		RequestManager.getInstance().init(this);
		DownloadsManager.getInstance().init(this);

		// The completion callback is empty, so nothing here waits for the SDK; MainActivity starts
		// its native-ad load from its own initialize callback.
		MobileAds.initialize(this, new OnInitializationCompleteListener()
		{
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus)
			{
			}
		});

		AudienceNetworkAds.initialize(this);


		AdCheckManager.getInstance().init(this);
	}
}
