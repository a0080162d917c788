// Stand-in for Google Mobile Ads (not served here): it shows no ads, only logs what it is asked.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    static final String TAG = "MobileAds";

    public static void initialize(Context context){
        Log.i(TAG, "initialize " + context.getPackageName());
    }
}
