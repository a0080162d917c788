/*
 * Screen helpers built on the activity's window and display metrics: the full-screen flag, the
 * screen height in pixels and dp to px conversion.
 */
package com.belrivan.mcpe.UI.UIMasters;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class DisplayMaster {

    public static void hideStatusBar(Activity activity){
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static int getScreenHeight(Activity activity){
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp(Context context, int dp){
        // Rounds to the nearest pixel; for example, 44 dp at density 2.625 is 115.5, which gives
        // 116.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
