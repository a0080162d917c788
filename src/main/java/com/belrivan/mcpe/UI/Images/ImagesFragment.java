/*
 * start binds the grid to adapter and asks ImagesLogic for the image list. showImages then fills
 * the adapter and queues one Volley request per preview; each request writes its own slot of
 * previews, which uses the adapter's positions. A tap downloads the full image into the cache,
 * opens a CropImageFragment on that file and gives it a back listener that lasts as long as the
 * step. The cropped bitmap comes back to setWallpaper, which shows an interstitial ad only on
 * success.
 */
package com.belrivan.mcpe.UI.Images;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.belrivan.mcpe.Core.ImageModel;
import com.belrivan.mcpe.Core.ImagesLogic;
import com.belrivan.mcpe.MainActivity;
import com.belrivan.mcpe.R;
import com.belrivan.mcpe.UI.CropImageFragment;
import com.belrivan.mcpe.UI.TopBarFragment;
import com.belrivan.mcpe.UI.UIFragment;
import com.belrivan.mcpe.UI.UIMasters.DisplayMaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A grid of random images. A tap on one opens the crop step; the cropped image becomes the wallpaper.
 */
public class ImagesFragment extends UIFragment {

    GridView gridImages;

    /**
     * getView reads this by position, so it must be at least as long as the adapter's list; a slot
     * stays null until its preview arrives.
     */
    Bitmap[] previews = new Bitmap[0];
    /**
     * Field initializers run after the UIFragment constructor, so this uses whatever activity that
     * constructor has set.
     */
    final ImagesLogic imagesLogic = new ImagesLogic(activity);

    public ImagesFragment(ViewGroup container, MainActivity activity){
        super(R.layout.images_fragment, container, activity);
    }

    @Override
    public void findViews() {
        gridImages = find(R.id.grid_images);
    }

    @Override
    public void start() {
        gridImages.setAdapter(adapter);
        gridImages.setOnItemClickListener((parent, view, position, id) -> openImage(adapter.getItem(position)));

        imagesLogic.getImages(this::showImages);
    }

    void showImages(ArrayList<ImageModel> images){
        if(images.isEmpty()){
            showError();
            return;
        }

        // Resized before addAll, because addAll notifies the grid, which may call getView for
        // every new position at once.
        previews = new Bitmap[images.size()];
        adapter.addAll(images);

        for(int i = 0; i < images.size(); i ++){
            // Copied because the lambda below may only capture an effectively final value;
            // previews can arrive in any order, and each fills its own slot.
            int index = i;
            // Max width and height 0 make Volley decode at full size, and RGB_565 uses two bytes a
            // pixel; only a success writes the slot, so a failed preview leaves it null.
            imagesLogic.requestQueue.add(new ImageRequest(images.get(i).previewUrl, bitmap -> {
                previews[index] = bitmap;
                adapter.notifyDataSetChanged();
            }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null));
        }
    }

    /**
     * Resource 0 is never inflated, since getView is overridden to build plain ImageViews.
     */
    final ArrayAdapter<ImageModel> adapter = new ArrayAdapter<ImageModel>(activity, 0) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView cell = (ImageView) convertView;
            if(cell == null){
                cell = new ImageView(activity);
                // 160 dp high, for example 320 px at density 2.
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayMaster.dp(activity, 160)));
                cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            // A null preview also clears a recycled cell, so the cell never keeps another
            // position's image.
            cell.setImageBitmap(previews[position]);
            return cell;
        }
    };

    void openImage(ImageModel image){
        imagesLogic.requestQueue.add(new Request<File>(Request.Method.GET, image.fullImageUrl, error -> showError()) {
            @Override
            protected Response<File> parseNetworkResponse(NetworkResponse response) {
                // One fixed name, so each download replaces the previous full image.
                File file = new File(activity.getCacheDir(), "full_image");

                // parseNetworkResponse runs on a Volley worker thread, so the file is written off
                // the main thread.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(response.data);
                    // A null cache entry keeps the file out of Volley's cache.
                    return Response.success(file, null);
                } catch (IOException e) {
                    // A write failure goes to the error listener above, which shows the toast.
                    return Response.error(new VolleyError(e));
                }
            }

            @Override
            protected void deliverResponse(File file) {
                // deliverResponse runs on the main thread, where the crop fragment can be added.
                openCropStep(Uri.fromFile(file));
            }
        });
    }

    void openCropStep(Uri uri){
        CropImageFragment cropImageFragment = new CropImageFragment(uri, activity.fragmentContainer, activity);
        cropImageFragment.setOnDoneListener(this::setWallpaper);

        // Back closes the step; its listener goes when the step is removed, however it closes.
        TopBarFragment.OnBackPressedListener onBackPressedListener = cropImageFragment::remove;
        cropImageFragment.addStateListener(state -> {
            if(state == State.REMOVED){
                // Removes the very instance that was added, which is why the method reference is
                // kept in a variable rather than written again.
                activity.removeOnBackPressedListener(onBackPressedListener);
            }
        });
        // Added last, so it is the newest back listener and gets back presses before older ones.
        activity.addOnBackPressedListener(onBackPressedListener);

        cropImageFragment.add();
    }

    void setWallpaper(Bitmap bitmap){
        try {
            // setBitmap throws IOException when the wallpaper cannot be set; the ad is then
            // skipped and the toast shown instead.
            WallpaperManager.getInstance(activity).setBitmap(bitmap);

            activity.showInterstitialAd();
        } catch (IOException e) {
            showError();
        }
    }

    void showError(){
        Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
    }
}
