/*
 * Shows the image at a Uri in a crop view locked to a 9:16 frame. When the user taps done, it
 * crops the image to a Bitmap at screen height and passes it to the listener set with
 * setOnDoneListener. If the image fails to load, the fragment removes itself and shows an error
 * toast. Adding and removing are animated: add attaches the view and then animates it in, while
 * remove animates it out and detaches it only once the animation ends.
 */
package com.belrivan.mcpe.UI;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.belrivan.mcpe.Core.DataGetListener;
import com.belrivan.mcpe.MainActivity;
import com.belrivan.mcpe.R;
import com.belrivan.mcpe.UI.UIMasters.AnimationMaster;
import com.belrivan.mcpe.UI.UIMasters.DisplayMaster;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;

public class CropImageFragment extends UIFragment {

    CropImageView cropView;
    Button buttonDone;
    Uri uri;

    public CropImageFragment(Uri uri, ViewGroup container, MainActivity activity){
        super(R.layout.crop_image_fragment, container, activity);

        this.uri = uri;
    }

    @Override
    public void findViews() {
        cropView = find(R.id.crop_image_view);
        buttonDone = find(R.id.button_done);
    }

    @Override
    public void start() {
        cropView.setCropMode(CropImageView.CropMode.RATIO_9_16);

        cropView.load(uri).execute(new LoadCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Throwable e) {
                remove();

                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });

        buttonDone.setOnClickListener(view -> {
            // The crop is given the loaded Uri, and its output height is the screen height in
            // pixels, so a 1920-pixel-tall screen gives a 1920-pixel-tall bitmap.
            cropView.crop(uri).outputHeight(DisplayMaster.getScreenHeight(activity)).execute(new CropCallback() {
                @Override
                public void onSuccess(Bitmap cropped) {
                    onDoneListener.onDataGet(cropped);
                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });

            // Removal starts as soon as the crop is requested. The crop callbacks arrive later.
            remove();
        });
    }

    DataGetListener<Bitmap> onDoneListener;
    /**
     * Must be set before the done button is tapped, since the crop's success callback calls it
     * directly.
     */
    public void setOnDoneListener(DataGetListener<Bitmap> onDoneListener){
        this.onDoneListener = onDoneListener;
    }

    public void remove(){
        // super.remove runs only inside the hide callback, so the view stays attached, and the
        // state stays unchanged, until the animation ends.
        AnimationMaster.hideView(v, () -> {
            super.remove();
        });
    }

    public void add(){
        super.add();
        AnimationMaster.showView(v, null);
    }
}
