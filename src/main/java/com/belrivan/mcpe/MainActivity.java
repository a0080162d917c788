/*
 * Hosts the app's single screen: it finds four FrameLayout containers, hides the status bar, sets
 * up mobile ads, places the top bar and the image list into their containers, and loads an
 * interstitial ad. Back presses are handed to the top bar's stack of back listeners, and
 * permission results go to listeners stored by request code. findViews must run before start,
 * because the fragments are built with those containers.
 */
package com.belrivan.mcpe;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.belrivan.mcpe.UI.Images.ImagesFragment;
import com.belrivan.mcpe.UI.TopBarFragment;
import com.belrivan.mcpe.UI.UIMasters.DisplayMaster;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity {

    /**
     * Keyed by request code, so a second listener registered under the same code replaces the
     * first.
     */
    HashMap<Integer, OnRequestPermissionsResultListener> onRequestPermissionsResultListeners = new HashMap<>();

    public TopBarFragment topBarFragment;

    public FrameLayout topBarContainer, mainFragmentContainer, fragmentContainer, dialogContainer;
    public InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViews();
        start();
    }

    public void findViews(){
        topBarContainer = find(R.id.top_bar_container);
        mainFragmentContainer = find(R.id.main_fragment_container);
        fragmentContainer = find(R.id.fragment_container);
        dialogContainer = find(R.id.dialog_container);
    }

    public <V extends View> V find(int id){
        return findViewById(id);
    }

    public void start(){
        DisplayMaster.hideStatusBar(this);
        MobileAds.initialize(this);

        // The top bar must exist before any back-listener method below is called, since each of
        // them goes straight to topBarFragment.
        setTopBar();
        setMainFragment();
        setInterstitialAd();
    }

    public void setTopBar(){
        topBarFragment = new TopBarFragment(topBarContainer, this);
        topBarFragment.replace();
    }

    public void setMainFragment(){
        ImagesFragment imagesFragment = new ImagesFragment(mainFragmentContainer, this);
        imagesFragment.replace();
    }

    public void setInterstitialAd(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

        loadInterstitialAd();
    }

    /**
     * Each load builds a fresh request with one test device registered.
     */
    public void loadInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("790B46DEE204376F69754A3AB74F36A0")
                .build();

        interstitialAd.loadAd(adRequest);
    }

    public void showInterstitialAd(){
        interstitialAd.show();

        // A new ad is requested right after showing one, so the next call to showInterstitialAd
        // has one loading.
        loadInterstitialAd();
    }

    @Override
    public void onBackPressed() {
        // back() returns true when a pushed listener took the press. Only when the stack is empty
        // does the activity's normal back handling run, after which the top bar's back button is
        // collapsed.
        if(!topBarFragment.back()){
            super.onBackPressed();

            topBarFragment.disableBack();
        }
    }

    public void removeOnBackPressedListener(TopBarFragment.OnBackPressedListener listener){
        topBarFragment.removeOnBackPressedListener(listener);
    }

    public void addOnBackPressedListener(TopBarFragment.OnBackPressedListener listener){
        topBarFragment.addOnBackPressedListener(listener);
    }

    public void setOnBackPressedListener(TopBarFragment.OnBackPressedListener listener){
        // Clearing first leaves exactly this listener on the stack, so the next back press goes
        // only to it.
        topBarFragment.clearOnBackPressedListeners();
        addOnBackPressedListener(listener);
    }


    public interface OnRequestPermissionsResultListener{
        void onResult(String[] permissions, int[] grantResults);
    }

    public void addOnRequestPermissionsResultListener(int requestCode, OnRequestPermissionsResultListener listener){
        onRequestPermissionsResultListeners.put(requestCode, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every stored listener is called, whatever request code it was stored under, and then
        // dropped. Looping over a copy of the keys lets entries be removed inside the loop without
        // a ConcurrentModificationException.
        for(Integer key : new ArrayList<>(onRequestPermissionsResultListeners.keySet())){
            OnRequestPermissionsResultListener listener = onRequestPermissionsResultListeners.get(key);

            if(listener != null){
                listener.onResult(permissions, grantResults);
            }

            onRequestPermissionsResultListeners.remove(key);
        }
    }
}
