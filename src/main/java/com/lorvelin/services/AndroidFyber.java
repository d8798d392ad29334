/*
 * Wraps a rewarded-video requester so native game code can fetch ads, show them and learn whether
 * to grant a reward, all through static calls and static state. Setup must run first, because it
 * stores the activity and the callback instance that CacheVideo passes to the requester. The
 * requester callbacks either store the ad intent or schedule a later retry. ShowAd launches the
 * stored intent, and OnActivityResult reports the outcome to native code through ConfirmAd before
 * requesting the next ad.
 */
package com.lorvelin.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.fyber.ads.AdFormat;
import com.fyber.cache.CacheManager;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;

public class AndroidFyber implements RequestCallback
{
	private static AndroidFyber mInstance = null;

	/**
	 * Implemented in native code; receives the placement recorded by ShowAd and whether to grant
	 * the reward.
	 */
	private native void ConfirmAd(int inAdPlacement, boolean inReward);

	private static final String TAG = "AndroidFyber";
	/**
	 * Lets OnActivityResult tell the ad activity's result apart from results of other activities.
	 */
	private static final int REQUEST_CODE = 781346541;
	private static Activity context = null;
	private static Intent mAdIntent = null;
	private static boolean mIsAdAvailable = false;
	private static boolean mIsPlayingAd = false;
	private static boolean mIsRunning = false;
	private static int mAdPlacement = 0;
	private static boolean mEnable = false;

	public static void Setup(Activity inContext)
	{
		context = inContext;
		mInstance = new AndroidFyber();
		mIsRunning = true;
	}

	public static void MainMenuLoaded()
	{
		CacheVideo();
	}

	public static boolean IsAdAvailable()
	{
		return mIsAdAvailable;
	}

	public static boolean IsPlayingAd()
	{
		return mIsPlayingAd;
	}

	public static void OnPause()
	{
		if(mEnable == false)
			return;

		CacheManager.pauseDownloads(context);
		// With this false, CacheVideoDelayed schedules no retries while paused.
		mIsRunning = false;
	}

	public static void OnResume()
	{
		if(mEnable == false)
			return;
        
		CacheManager.resumeDownloads(context);
		// Only re-request when nothing is held, since CacheVideo discards any cached intent.
		if (!mIsAdAvailable)
			CacheVideo();
		mIsRunning = true;
	}

	public static void OnActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(mEnable == false)
			return;

		if (resultCode == Activity.RESULT_OK)
			if (requestCode == REQUEST_CODE)
			{
				// The user has returned from the ad activity
				String engagementStatus = data.getStringExtra("ENGAGEMENT_STATUS");
				// Only "CLOSE_FINISHED" grants the reward; any other status reports the placement
				// with no reward.
				if(!engagementStatus.equals("CLOSE_FINISHED"))
				{
					Log.d(TAG, "Ad intent is complete with result " + engagementStatus + " AdPlacement: " + mAdPlacement);
					mInstance.ConfirmAd(mAdPlacement, false);
				}
				else
				{
					Log.d(TAG, "Ad intent is complete (sending reward) with result " + engagementStatus + " AdPlacement: " + mAdPlacement);
					mInstance.ConfirmAd(mAdPlacement, true);
				}
				// ConfirmAd has already read mAdPlacement, so CacheVideo can reset it to 0 here.
				CacheVideo();
			}
	}

	public static void ShowAd(final int adplacement)
	{
		if(mEnable == false)
			return;

		context.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Stored before launching so OnActivityResult can report which placement finished.
				mAdPlacement = adplacement;
				mIsPlayingAd = true;
				
				if (mAdIntent == null)
					Log.w(TAG, "Ad intent is not valid.");
				
				if (!mIsAdAvailable)
					Log.w(TAG, "No ad is available right now.");

				// Without an intent only warnings are logged, and mIsPlayingAd stays true until a
				// requester callback clears it.
				if (mAdIntent != null)
					context.startActivityForResult(mAdIntent, REQUEST_CODE);
			}
		});
	}

	private static void CacheVideoDelayed(int delay)
	{
		if (mIsRunning)
		{
			// The Handler binds to the calling thread's looper.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					CacheVideo();
				}
			}, delay);
		}
	}

	private static void CacheVideo()
	{
		// IsAdAvailable reads false from here until onAdAvailable runs.
		mIsAdAvailable = false;
		mAdIntent = null;
		mAdPlacement = 0;
        if(mEnable == true)
        	RewardedVideoRequester.create(mInstance).request(context);
	}
	
	@Override
	public void onAdAvailable(Intent intent)
	{              
		Log.d(TAG, "Ad is available");
        
		mAdIntent = intent;
		mIsAdAvailable = true;
		mAdPlacement = 0;
		mIsPlayingAd = false;
	}
	
	@Override
	public void onAdNotAvailable(AdFormat adFormat)
	{
		Log.d(TAG, "No ad available");
        
		mIsAdAvailable = false;
		mAdIntent = null;
		mAdPlacement = 0;
		mIsPlayingAd = false;
        
		// Query again after some time (30 minutes)
		CacheVideoDelayed(1800000);
	}
	
	@Override
	public void onRequestError(RequestError requestError)
	{
		// An error retries after 300000 ms, sooner than the 1800000 ms used when no ad is
		// available.
		Log.d(TAG, "Something went wrong with the request: " + requestError.getDescription());
        
		mIsAdAvailable = false;
		mAdIntent = null;
		mAdPlacement = 0;
		mIsPlayingAd = false;
        
		// Query again after some time (5 minutes)
		CacheVideoDelayed(300000);
	}
}
