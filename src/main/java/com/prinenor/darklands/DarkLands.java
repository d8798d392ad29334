/*
 * Hosts a Cocos2d-x game as an Android activity. onCreate starts crash reporting, loads a table of
 * device models, then sets up analytics, Facebook, achievements, purchase, persistence and Fyber
 * ad services, and later forwards lifecycle callbacks and activity results to them. onCreate also
 * stores the activity in a static field, so static helpers can answer queries about connectivity,
 * version, locale and device quality without an activity reference. Those helpers dereference that
 * field and the model table, so they work only after onCreate has run.
 */
package com.prinenor.darklands;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.lorvelin.platform.AchievementsService;
import com.lorvelin.platform.AnalyticsService;
import com.lorvelin.services.InAppPurchaseService;
import com.lorvelin.services.AndroidFyber;
import com.lorvelin.services.AndroidFacebook;
import com.lorvelin.services.AndroidPersister;
import com.lorvelin.util.Common;
import com.lorvelin.util.PackageName;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DarkLands extends Cocos2dxActivity{
	private final static String TAG = "DarkLands";	
	/**
	 * Loaded from an XML resource in onCreate; getDeviceQuality only tests whether a model name is
	 * present as a key.
	 */
	private static Map<String, String>	highDevices;
	
    /**
     * Assigned in onCreate; every static helper that uses it throws NullPointerException if called
     * before then.
     */
    protected static DarkLands mInstance;
    protected static boolean mAmazonStore = false;
    protected static boolean mUseAppirater = true;
    
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        // Fabric starts before any service setup, so Crashlytics is already running while the
        // calls below execute.
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk(), new Answers());
        
        mInstance = this;

        // Must be filled before getDeviceQuality runs, or containsKey there hits a null map.
        highDevices = Common.getHashMapResource(mInstance, R.xml.android_high);
        
        // GetClassName is overridable, so a subclass can pass a different name here.
        PackageName.SetupPackages(this, GetClassName());
        AnalyticsService.SetupService(savedInstanceState, this);
        AndroidFacebook.SetupService(savedInstanceState, this);
        AchievementsService.SetupService(savedInstanceState, this);
        InAppPurchaseService.SetupService(savedInstanceState, this);
        AndroidPersister.SetupService(savedInstanceState, this);
        AndroidFyber.Setup(this);
        
        //Set the delegate for In App Service
        InAppPurchaseService.SetDelegate(AnalyticsService.getInstance());
        
        // Runs last, after every service above has been set up and the purchase delegate is set;
        // subclasses can override it to change the store-specific setup.
        SetupServices();
    }
    
    protected String GetClassName()
    {
    	return "DarkLands";
    }
    
    protected void SetupServices()
    {
        //Setup google services
    	AchievementsService.SetupGoogleServices();
    	InAppPurchaseService.SetupGooglePlay();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.i(TAG, "OnActivityResult");
    	super.onActivityResult(requestCode, resultCode, data);
    	// Each of the three services receives every result, whatever the request code.
    	AndroidFacebook.OnActivityResult(requestCode, resultCode, data);
    	InAppPurchaseService.OnActivityResult(requestCode, resultCode, data);
    	AchievementsService.OnActivityResult(requestCode, resultCode, data);

     } 
    
     @Override
     public void onStart() {
          Log.i(TAG, "OnStart");
          super.onStart();
          AnalyticsService.OnStart();
          AndroidFacebook.OnStart();
          AchievementsService.OnStart();
     }
     
     @Override
     public void onStop() {
          Log.i(TAG, "OnStop");
          super.onStop();
          AnalyticsService.OnStop();
          AndroidFacebook.OnStop();             
          AchievementsService.OnStop();
     } 
     
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume()
    {
        Log.i(TAG, "OnResume");
        super.onResume();
        AndroidFacebook.OnResume();
        AnalyticsService.OnResume();
        // The native game is told to resume only while no Fyber ad is playing;
        // AndroidFyber.OnResume still runs in both cases.
        if(!AndroidFyber.IsPlayingAd()){
        	OnResumeApp();
        }
        AndroidFyber.OnResume();
    }

    @Override
    protected void onPause()
    {
        Log.i(TAG, "OnPause");
        super.onPause();
        AnalyticsService.OnPause();
        AndroidFyber.OnPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.i(TAG, "onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            // Calls the base class's onResume and onPause directly, not this class's overrides, so
            // focus changes do not repeat the service callbacks.
            super.onResume();
        }
        else
        {
            super.onPause();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        AnalyticsService.OnDestroy();
        InAppPurchaseService.OnDestroy();
        AndroidFacebook.OnDestroy();
    }
    
    
    /**
     * Implemented in the game's native library and called only from onResume.
     */
    private native void OnResumeApp();
    
    /**
     * check if the app is currently on a wifi connection
     * @return if it's on wifi
     */
    public boolean isConnectedToWifi(){
	    return isConnectedTo("WIFI");
    }
    /**
     * check if the app is currently on a mobile connection
     * @return if it's on mobile
     */
    public boolean isConnectedToMobile(){
    	return isConnectedTo("MOBILE");
    }
    
    /**
     * check to see if the app is connected to the internet
     * @return true if it's either on wifi or mobile
     */
    public boolean isConnected(){
    	return isConnectedToWifi() || isConnectedToMobile(); 
   }
    
    /**
     * Check to see if the app is currently connected to a specific connect type
     * (only the first network of that type is checked)
     * @param connectionMethod - ex WIFI, MOBILE...
     * @return true if matched
     */
    private boolean isConnectedTo(String  connectionMethod){
    	// Returns the state of the first network whose type name matches ignoring case, and false
    	// when none matches.
    	ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo ni : cm.getAllNetworkInfo()) {
            if (connectionMethod.equalsIgnoreCase(ni.getTypeName()))
                return ni.isConnected();
        }
        
        
        return false;
    }
    
    public static boolean isConnectedToInternet()
    {
    	return mInstance.isConnected();
    }
    
    public static boolean IsAmazonStore()
    {
	   return mAmazonStore;
   }
    
    public static void openWebSite(final String url)
    {
    	Common.openWebSite(mInstance, url);
    }
    
    public static void sendOnMainMenuLoading()
    {
    	// Posts the notifications to the UI thread, so the services run there whatever thread
    	// calls this method.
    	mInstance.runOnUiThread(new Runnable(){

    		public void run() {
    			AchievementsService.MainMenuLoaded();
    			AnalyticsService.MainMenuLoaded();
		    }
    	});
    }
    
    public String GetVersion(){
        String s = "";
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            // For example, versionName "1.2" with versionCode 15 gives "1.2 rev. 15"; if the
            // lookup throws, the empty string is returned.
            s =  packageInfo.versionName + " rev. " + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return s;
    }
    
    public static String getBundleVersion(){ 
    		return mInstance.GetVersion();
    }
    
    /**
     * The memory test comes first: a listed model with 512 reported by Common.getTotalMemory still
     * gets 2; otherwise a listed model gets 1 and any other model gets 0.
     */
    public static int getDeviceQuality(){
    	
    	Log.i(TAG, "Model type: " + Build.MODEL);
    	if(Common.getTotalMemory() < 600){
    		return 2;
    	}
    	else{
    		if(highDevices.containsKey(Build.MODEL)){
    			return 1;
    		}
    		else{
    			return 0;
    		}
    	}
  
    }
    
    public static String getEnvironmentCountry()
    {
    	// Gives the three-letter ISO code of the default locale; Locale throws
    	// MissingResourceException when no such code exists.
    	return Locale.getDefault().getISO3Country();
    }
    
    public static String getEnvironmentLang()
    {
    	return Locale.getDefault().getISO3Language();
    }
    
    public static void CloseApplication(){
    	  // Ends the process at once with status 0, so onStop and onDestroy and their service
    	  // hooks do not run.
    	  System.exit(0);
    }
}
