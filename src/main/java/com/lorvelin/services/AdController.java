/*
 * Picks which ad provider shows each ad, with settings read lazily from a ConfProvider. Init must
 * supply the configuration before the first ShowAd, which reads frequency, alternation and
 * per-provider enable flags once. ShowAd asks providers in list order, and ConfirmAd starts the
 * skip count that the next ShowAd calls use up.
 */
package com.lorvelin.services;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Singleton that rotates ads across providers, unless AD_ALTERNATE is false. Once an ad is
 * confirmed, the next mFrequency ShowAd calls are skipped.
 */
public class AdController {

    private static final String TAG = "AdController";
    private static final boolean Debug = false;

    /**
     * Created on the first getInstance call.
     */
    private static AdController mInstance;

    private ConfProvider mConfiguration = null;
    /**
     * Set after the first ShowAd has read the configuration, so later configuration changes are
     * not picked up.
     */
    private boolean mConfigured = false;

    /**
     * Used marks a provider as already shown in the current round when alternating.
     */
    private class AdProviderData {
        public IAdProvider Provider;
        public boolean Enabled;
        public boolean Used;
        public AdProviderData(IAdProvider p, boolean enabled)
        {
            this.Provider = p;
            this.Enabled = enabled;
            this.Used = false;
        }
    }

    /**
     * The number of ShowAd calls still to skip; only ConfirmAd raises it.
     */
    private int mCounter = 0;
    private int mFrequency = 3;
    private boolean mAlternate = true;

    /**
     * Search order for ShowAd; AddProvider puts each new provider at the head.
     */
    LinkedList<AdProviderData> mProviders = new LinkedList<AdProviderData>();

    public static AdController getInstance(){
        if(mInstance == null){
            mInstance = new AdController();
        }

        return mInstance;
    }

    public void Init(ConfProvider configuration)
    {
        this.mConfiguration = configuration;
    }

    /**
     * Push adds at the head, so the provider added last is tried first. New providers start
     * enabled.
     */
    public void AddProvider(IAdProvider p)
    {
        mProviders.push( new AdProviderData(p, true) );
    }

    public void ShowAd(String tag)
    {
        if(!mConfigured)
        {
            // A non-numeric value makes parseInt throw before mConfigured is set, so the read is
            // attempted again on the next call.
            String freq = mConfiguration.GetValue("AD_FREQUENCY");
            if(freq != null)
                mFrequency = Integer.parseInt(freq);

            String alternate = mConfiguration.GetValue("AD_ALTERNATE");
            if(alternate != null)
                mAlternate = Boolean.parseBoolean(alternate);

            int availProvider = 0;
            for(AdProviderData d : mProviders)
            {
                // Each provider's key is looked up as a config key. A missing key leaves it
                // enabled; any value other than "true" in any case disables it. availProvider
                // counts keys that were found and is only logged.
                String enable = mConfiguration.GetValue(d.Provider.GetKey());
                if(enable != null)
                {
                    d.Enabled = Boolean.parseBoolean(enable);
                    availProvider++;
                }
            }

            Log.d(TAG, "Ad frequency: " + mFrequency);
            Log.d(TAG, "# of providers: " + availProvider);

            mConfigured = true;
        }

        if(mCounter <= 0)
        {
            for(AdProviderData d : mProviders)
            {
                // The first eligible provider in list order shows the ad. With mAlternate false,
                // Used stays false, so that same provider keeps winning. Example with providers A
                // then B: calls show A, then B, and the round then resets.
                if(d.Enabled && !d.Used && d.Provider.IsAdAvailable())
                {
                    Log.d(TAG, "Using provider "+d.Provider.GetKey()+" for displaying ad.");

                    d.Used = mAlternate;
                    d.Provider.ShowAd(tag);
                    break;
                }
            }

            int used = 0;
            for(AdProviderData d : mProviders)
            {
                if(d.Used || !d.Enabled || !d.Provider.IsAdAvailable())
                    used++;
            }

            // Every provider is used up or unavailable: start a new round
            if(used == mProviders.size())
            {
                Log.d(TAG, "Reseting providers.");

                for(AdProviderData d : mProviders)
                    d.Used = false;
            }

        }
        else
        {
            Log.d(TAG, "Ad display is skiped.");
            mCounter--;
        }
    }

    /**
     * With mFrequency 3, the next three ShowAd calls only count mCounter down from 3 to 0, and the
     * fourth call shows an ad.
     */
    public void ConfirmAd()
    {
        Log.d(TAG, "Ad is confirmed. Begin of counting.");
        mCounter = mFrequency;
    }

}
