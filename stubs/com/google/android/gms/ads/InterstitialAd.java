// Stand-in for Google Mobile Ads' interstitial: it shows nothing, only logs what it is asked.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    String adUnitId;

    /**
     * Ignores the context, which the real ad needs in order to load and show.
     */
    public InterstitialAd(Context context){
    }

    public void setAdUnitId(String adUnitId){
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request){
        Log.i(MobileAds.TAG, "loadAd " + adUnitId);
    }

    public void show(){
        Log.i(MobileAds.TAG, "show " + adUnitId);
    }
}
