/*
 * Runs the top bar, which has a title, a back button, a rate button and a share button. Other
 * screens push OnBackPressedListener objects onto a stack; back calls the newest one and pops it.
 * The back button is animated open to 44dp while the stack holds anything and closed to zero width
 * when it empties. The rate button opens the app's store page, and the share button sends a
 * plain-text message carrying the store link through a chooser. findViews must run before start or
 * before any enable or disable call, since those use the found views.
 */
package com.belrivan.mcpe.UI;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrivan.mcpe.MainActivity;
import com.belrivan.mcpe.R;
import com.belrivan.mcpe.UI.UIMasters.DisplayMaster;

import java.util.ArrayList;

public class TopBarFragment extends UIFragment {

    /**
     * Used as a stack: the last element is the newest listener and the first to be called.
     */
    ArrayList<OnBackPressedListener> onBackPressedListeners = new ArrayList<>();

    ImageView buttonBack, buttonLike, buttonShare;
    TextView tvTitle;

    public TopBarFragment(ViewGroup container, MainActivity activity) {
        super(R.layout.top_bar_fragment, container, activity);
    }

    public void addOnBackPressedListener(OnBackPressedListener listener){
        onBackPressedListeners.add(listener);

        // Each push reopens the button even if it is already open, which only restarts the width
        // animation toward 44dp.
        enableBack();
    }

    public void removeOnBackPressedListener(OnBackPressedListener listener){
        // Removes the first matching entry only; the button collapses only when nothing is left.
        onBackPressedListeners.remove(listener);

        if(onBackPressedListeners.size() == 0){
            disableBack();
        }
    }

    public void clearOnBackPressedListeners(){
        onBackPressedListeners.clear();
        disableBack();
    }

    @Override
    public void findViews() {
        tvTitle = find(R.id.tv_title);
        buttonBack = find(R.id.button_back);
        buttonLike = find(R.id.button_like);
        buttonShare = find(R.id.button_share);
    }

    public void setTitle(String title){
        tvTitle.setText(title);
    }

    @Override
    public void start() {
        buttonBack.setOnClickListener(view -> back());
        buttonLike.setOnClickListener(view -> like());
        buttonShare.setOnClickListener(view -> share());
    }

    public boolean back(){
        // With listeners [A, B], a press calls B and pops it, leaving [A]; a second press calls A
        // and empties the stack, which closes the button; a third press returns false.
        if(onBackPressedListeners.size() > 0){
            OnBackPressedListener listener = onBackPressedListeners.get(onBackPressedListeners.size() - 1);
            listener.onBackPressed();
            removeOnBackPressedListener(listener);

            return true;
        }

        return false;
    }

    public void share(){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        String appLink = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();

        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Wow, look at this! - " + appLink);
        activity.startActivity(Intent.createChooser(sharingIntent, ""));
    }

    public void like(){
        Uri uri;
        Intent rateIntent;

        String packageName = activity.getPackageName();

        // The market URI opens the store app. When no app handles it, ActivityNotFoundException
        // sends the user to the same page in a browser, and any other failure is only logged.
        try {
            uri = Uri.parse("market://details?id="+packageName);
            rateIntent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(rateIntent);
        }
        catch (ActivityNotFoundException e) {
            uri = Uri.parse("http://play.google.com/store/apps/details?id="+packageName);
            rateIntent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(rateIntent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void disableBack(){
        buttonBack.setEnabled(false);
        animateViewWidth(buttonBack, 0);
    }

    public void enableBack(){
        buttonBack.setEnabled(true);
        animateViewWidth(buttonBack, DisplayMaster.dp(activity, 44));
    }

    public void animateViewWidth(final View view, final int newWidth){
        // Starts from the current layout width, so enabling twice in a row animates from 44dp to
        // 44dp with no visible change.
        final ValueAnimator widthAnimator = ValueAnimator.ofInt(view.getLayoutParams().width, newWidth);
        widthAnimator.setDuration(500);
        // Over 500 ms with an ease-in-out curve, each frame writes the new width and asks for a
        // layout pass so the change shows.
        widthAnimator.addUpdateListener(animation -> {
            view.getLayoutParams().width = (int) animation.getAnimatedValue();
            view.requestLayout();
        });

        final AnimatorSet as = new AnimatorSet();
        as.setInterpolator(new AccelerateDecelerateInterpolator());
        as.play(widthAnimator);

        as.start();
    }

    public interface OnBackPressedListener {
        void onBackPressed();
    }
}
