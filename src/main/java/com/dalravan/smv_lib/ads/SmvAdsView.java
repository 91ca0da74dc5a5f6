/*
 * Fetches an ad list as JSON through the shared Volley queue, parses it with Gson and shows the
 * ads' images as a fading slideshow that advances every four seconds. loadAds hides the view, and
 * only a non-empty parsed list leads to setupSlideshow, which rebuilds the single ImageSwitcher
 * child, makes the view visible and starts a runnable that reposts itself. The attached flag, set
 * by the window attach and detach callbacks, gates that runnable. currentIndex is shared by the
 * runnable, which advances it after each image is ready, and the click listener, which maps it
 * back to the ad on screen.
 */
package com.dalravan.smv_lib.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalravan.smv_lib.SmvLib;
import com.dalravan.smv_lib.data.model.AdItem;
import com.dalravan.smv_lib.data.model.AdResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * Widget to show ads.
 * <br/>In order to use this view, a listener can be attached in <code>AdClickListener</code>, loading of the ads
 * are done by calling <code>loadAds()</code>
 * <br/>Control of ui flow:
 * <ul>
 * <li>on view detached, stop autoscroll; on view attached again, restart it</li>
 * </ul>
 *
 */
public class SmvAdsView extends LinearLayout {

    private static final String TAG = "";
    private AdClickListener listener = null;
    /**
     * Ads parsed from the last successful response, indexed by currentIndex in the slideshow.
     */
    private List<AdItem> ads = new ArrayList<>();
    /**
     * Zero until setupSlideshow sets it to 4000 ms; it is also the delay used when the slideshow
     * restarts on attach.
     */
    private int slideIntervalMs;
    private AdResponse adResponse;
    /**
     * Null until the first slideshow is built, so attaching before any ads load posts nothing.
     */
    private Runnable slideRunnable = null;
    /**
     * Checked by each slideshow tick; while false the tick neither loads an image nor reposts
     * itself, so detaching ends the loop.
     */
    private boolean attached = false;
    ImageSwitcher imageSwitcher;
    /**
     * Index of the next ad to load, not of the one on screen; it moves forward only once Glide
     * delivers an image.
     */
    private int currentIndex;
    private Context context;
    private AttributeSet attrs;
    private int defStyleAttr;

    public SmvAdsView(Context context) {
        super(context);
        this.context = context;
    }

    public SmvAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
    }

    public SmvAdsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.attrs = attrs;
        this.defStyleAttr = defStyleAttr;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG,"onDetachedFromWindow");
        // The running slideshow sees this on its next tick and stops reposting.
        attached = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG,"onAttachedToWindow");
        attached = true;
        // the slideshow stopped on detach starts again
        if (slideRunnable != null) {
            removeCallbacks(slideRunnable);
            postDelayed(slideRunnable, slideIntervalMs);
        }
    }

    public void loadAds(String url) {
        // Stays hidden until setupSlideshow gets a non-empty list; on a network error, a failed
        // status check or an empty list the view remains gone.
        this.setVisibility(GONE);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                try {
                    String status = obj.getString("status");
                    if(status.equals("")){
                        JSONObject data=obj.getJSONObject("data");
                        // throws when the response has no elements array
                        data.getJSONArray("elements");

                        Gson gson = new GsonBuilder().create();
                        // The whole response, not just its data, is mapped onto AdResponse and
                        // kept for the click callback.
                        adResponse = gson.fromJson(obj.toString(), AdResponse.class);
                        ads = adResponse.getData().getElements();
                        if (!ads.isEmpty()) {
                            setupSlideshow(context);
                        }
                    }
                } catch (Exception e) {
                    // Parse failures, including a missing status, data or elements field, end here
                    // and leave the view hidden.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG,"SmvAdsView onErrorResponse");
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The stored access token is sent with every ad request, as an empty value when
                // none is saved.
                params.put("Smv-Access-Token", SmvLib.prefs.getString("access_token", ""));
                return params;
            }
        };
        // The request runs asynchronously, and the listeners above are called later on the main
        // thread.
        SmvLib.requestQueue.add(jsonRequest);
    }

    /**
     * Creates the image switcher and starts the runnable responsible for switching images
     * @param ctx context
     */
    private void setupSlideshow(final Context ctx) {

        // Restarts from the first ad whenever a new list is loaded.
        currentIndex = 0;
        // a later load replaces the earlier switcher and its slideshow
        if (imageSwitcher != null) {
            // Stops the previous loop posted on the old switcher before removeAllViews discards
            // that switcher.
            imageSwitcher.removeCallbacks(slideRunnable);
        }
        removeAllViews();

            imageSwitcher = new ImageSwitcher(ctx);
            Animation in = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in);
            Animation out = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_out);
            imageSwitcher.setInAnimation(in);
            imageSwitcher.setOutAnimation(out);
            imageSwitcher.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300));
            imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    return new ImageView(ctx);
                }
            });
            slideIntervalMs = 4000;
            slideRunnable = new Runnable() {
                @Override
                public void run() {
                    ImageView v = (ImageView) imageSwitcher.getCurrentView();
                    if (attached) {
                        // The ImageView on screen is Glide's target, but because the listener
                        // returns true Glide leaves it untouched, and setImageDrawable puts the
                        // image on the other view and fades it in.
                        Glide
                                .with(ctx)
                                .load(ads.get(currentIndex).getImage().getUrl())
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        // The index advances only on success; a failed load
                                        // returns false so Glide handles the error itself, and the
                                        // same ad is tried again on the next tick. Example with 3
                                        // ads: after ad 2 is ready the index reaches 3 and wraps
                                        // to 0.
                                        currentIndex++;
                                        if (currentIndex == ads.size()) {
                                            currentIndex = 0;
                                        }
                                        imageSwitcher.setImageDrawable(resource);
                                        return true;
                                    }

                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(v);
                        // Reposted on every tick while attached, whether or not the load succeeds,
                        // so ticks come every slideIntervalMs.
                        imageSwitcher.postDelayed(this, slideIntervalMs);
                    }
                }
            };
            // A zero delay runs the first tick without waiting a full interval.
            imageSwitcher.postDelayed(slideRunnable, 0);
            addView(imageSwitcher);
            this.setVisibility(VISIBLE);
            imageSwitcher.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (adResponse != null && listener != null) {
                        // currentIndex already points past the shown ad, so the shown ad is at the
                        // previous index, and 0 means the last ad is showing. Example with 3 ads:
                        // showing ad 2 leaves the index at 0, so position 2 is reported.
                        if (currentIndex == 0) {
                            listener.onAdClick(adResponse, adResponse.getData().getElements().size() - 1);
                        } else {
                            listener.onAdClick(adResponse, currentIndex - 1);
                        }
                    }
                }
            });
    }

    /**
     * forces height in relation to 480x68 image, per given base
     * @param widthMeasureSpec widthMeasureSpec
     * @param heightMeasureSpec heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height follows the 480:68 ratio of the measured width with integer division; for a width
        // of 1080, 1080 * 68 / 480 gives 153.
        int baseWidth = 480;
        int baseHeight = 68;
        int measuredWidth = getMeasuredWidth();
        int h = measuredWidth * baseHeight / baseWidth;
        setMeasuredDimension(measuredWidth,h);
    }

    /**
     * The listener is called only once adResponse is set, so it may be attached before or after
     * loadAds.
     */
    public void setSmvAdsViewListener(AdClickListener listener) {
        this.listener = listener;
    }

}
