/*
 * Fetches a batch of images from a web API through a Volley queue and turns the JSON reply into
 * ImageModel objects. getImages builds the request and passes the result to a DataGetListener.
 * convertResponseToImages does the parsing. seed supplies a fresh random value for each request
 * URL.
 */
package com.belrivan.mcpe.Core;

import android.content.Context;

import com.belrivan.mcpe.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImagesLogic {

    Context context;
    /**
     * One queue per ImagesLogic, created in the constructor; every getImages call is added to it.
     */
    public RequestQueue requestQueue;

    public ImagesLogic(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
    }

    public void getImages(DataGetListener<ArrayList<ImageModel>> listener){
        // The base query comes from a string resource, and the seed changes on every call, so two
        // requests share a URL only if the six characters repeat.
        String requestURL = context.getString(R.string.images_query) + "&sorting=random&seed=" + seed();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestURL, response -> {
            listener.onDataGet(convertResponseToImages(response));
        }, error -> {
            // A network error hands the listener an empty list instead of nothing, so the listener
            // is always given a list.
            listener.onDataGet(new ArrayList<>());
        });

        requestQueue.add(stringRequest);
    }

    public ArrayList<ImageModel> convertResponseToImages(String response){
        ArrayList<ImageModel> images = new ArrayList<>();

        // Any parsing failure is caught below, so the returned list keeps the entries built before
        // it; if the third entry lacks "thumbs", the first two are still returned.
        try {
            JSONObject mainObject = new JSONObject(response);
            JSONArray data = new JSONArray(mainObject.getString("data"));

            for(int i = 0; i < data.length(); i ++){
                JSONObject object = data.getJSONObject(i);

                String url = object.getString("path");
                String previewURL = object.getJSONObject("thumbs").getString("small");

                int width = object.getInt("dimension_x");
                int height = object.getInt("dimension_y");

                ImageModel image = new ImageModel(url, previewURL, width, height);
                images.add(image);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return images;
    }

    public String seed(){
        // Six hex characters from a random UUID with its hyphens stripped, giving 16^6 possible
        // values, for example "3f9a1c".
        return UUID.randomUUID().toString().replace("-", "").substring(0, 6);
    }
}
