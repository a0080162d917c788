// Replacement for SimpleCropView's CropImageView (not served here): off the main thread it decodes
// the image to show it, or crops its largest centred frame of the mode's ratio to the output height.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.Callback;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {

    public enum CropMode {
        /**
         * Only RATIO_9_16 exists here; SimpleCropView's CropMode also has other modes, such as
         * FREE, SQUARE and FIT_IMAGE.
         */
        RATIO_9_16(9, 16);

        final int width, height;

        CropMode(int width, int height){
            this.width = width;
            this.height = height;
        }
    }

    CropMode cropMode;
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CropImageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public void setCropMode(CropMode cropMode){
        this.cropMode = cropMode;
    }

    public Request load(Uri uri){
        return new Request(uri);
    }

    public Request crop(Uri uri){
        return new Request(uri);
    }

    Bitmap decode(Uri uri) throws IOException {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if(bitmap == null){
                throw new IOException("Not an image: " + uri);
            }
            return bitmap;
        }
    }

    Bitmap cropCentred(Bitmap source, int outputHeight){
        int width = source.getWidth(), height = source.getHeight();

        if((long) width * cropMode.height > (long) height * cropMode.width){
            width = height * cropMode.width / cropMode.height;
        }else{
            height = width * cropMode.height / cropMode.width;
        }

        Bitmap frame = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        return Bitmap.createScaledBitmap(frame, outputHeight * cropMode.width / cropMode.height, outputHeight, true);
    }

    /** Runs off the main thread; returns what the main thread does next. */
    interface Work {
        Runnable run() throws Exception;
    }

    void answer(Work work, Callback callback){
        new Thread(() -> {
            try {
                mainHandler.post(work.run());
            } catch (Exception | OutOfMemoryError e) {
                mainHandler.post(() -> callback.onError(e));
            }
        }).start();
    }

    public class Request {
        final Uri uri;
        int outputHeight;

        Request(Uri uri){
            this.uri = uri;
        }

        public Request outputHeight(int outputHeight){
            this.outputHeight = outputHeight;
            return this;
        }

        public void execute(LoadCallback callback){
            answer(() -> {
                Bitmap bitmap = decode(uri);
                return () -> {
                    setImageBitmap(bitmap);
                    callback.onSuccess();
                };
            }, callback);
        }

        public void execute(CropCallback callback){
            answer(() -> {
                Bitmap cropped = cropCentred(decode(uri), outputHeight);
                return () -> callback.onSuccess(cropped);
            }, callback);
        }
    }
}
