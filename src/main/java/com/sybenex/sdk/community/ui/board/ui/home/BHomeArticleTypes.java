/*
 * Shared base for home rows whose content comes from a remote bucket. load() requests the bucket
 * named after the row's alias, parses the reply, and passes it through the subclass's convert()
 * into its bind(). Subclasses choose the data type T, map JSON to it and fill their own views.
 * Helpers let them show or hide an image by URL and lay a dimmed overlay over the row view.
 * closeOverlayProgress only acts after openOverlayProgress has added an overlay.
 */
package com.sybenex.sdk.community.ui.board.ui.home;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sybenex.sdk.community.board.api.Nc2Buckets;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.utils.CLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BHomeArticleTypes<T> extends BHomeTypes {

    private static final String TAG = "BHomeArticleTypes";

    /**
     * Overlay added by openOverlayProgress; it is non-null while attached or fading out, which
     * stops a second overlay from being added.
     */
    View overlayProgress;
    /**
     * Looked up in field initializers, which run after the superclass constructor returns, so view
     * must already be set by then; each lookup yields null if the layout lacks that id.
     */
    @Nullable
    TextView boardHomeItemTitle = view.findViewById(R.id.boardHomeItemTitle);
    @Nullable
    View boardHomeItemTitleLayout = view.findViewById(R.id.boardHomeItemTitleLayout);
    @Nullable
    ImageView boardHomeItemMore = view.findViewById(R.id.boardHomeItemMore);

    abstract void bind(T t);

    abstract T convert(JSONObject jsonObject);

    public BHomeArticleTypes(@NonNull ViewGroup aContainer, @NonNull BHome bHome) {
        super(aContainer, bHome);
    }

    /**
     * Fades the overlay out and only removes and clears it when the animation ends, since removing
     * it earlier would cut the fade short; does nothing if no overlay is open or the row view
     * cannot hold children.
     */
    protected void closeOverlayProgress() {
        if (overlayProgress != null && view instanceof ViewGroup) {
            Animation anim = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_out);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ((ViewGroup) view).removeView(overlayProgress);
                    overlayProgress = null;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            overlayProgress.startAnimation(anim);
        }
    }

    /**
     * Sends three parameters: the bucket host URL, a key built from the Nc2Buckets.KEY pattern and
     * this row's alias, and a locale key such as data.en when BUCKET_LOCALE is en. The work is
     * posted asynchronously, so bind runs later in the callback, not before load returns.
     */
    public void load() {
        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.BucketCommon);
        builder.addParams("url", RuntimeEnvironment.BUCKET_HOST_URL);
        builder.addParams("bucket_key", String.format(Nc2Buckets.KEY, bHome.alias));
        builder.addParams("bucket_locale", String.format("data.%s", RuntimeEnvironment.BUCKET_LOCALE));
        builder.setCallBack(new NeNetworkCallBack<Map>() {
            @Override
            public void onResult(@NonNull NeNetworkResponse<Map> neNetworkResponse) {
                if (neNetworkResponse.isSuccess()) {
                    try {
                        // The reply body is an envelope whose value field holds the row data as a
                        // JSON string, so the data is parsed twice: first the envelope, then the
                        // text read from value.
                        JSONObject jsonObject1 = new JSONObject(neNetworkResponse.getResponseText());
                        JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("value"));
                        bind(convert(jsonObject2));
                    } catch (JSONException e) {
                        // Malformed JSON or a missing value field is only logged and the row keeps
                        // its current content; unsuccessful responses are skipped without any log.
                        CLog.e(TAG, "JSONException - neNetworkResponse : %s", neNetworkResponse.getResponseText());
                    }
                }
            }
        });

        Ne.Companion.postWorkAsync(builder.toWork());
    }

    protected void loadImage(String aUrl, ImageView aView) {
        // A null or empty URL hides the image view instead of leaving an old picture in it; a
        // later non-empty URL makes the view visible again and loads the image center-cropped.
        if (TextUtils.isEmpty(aUrl)) {
            aView.setVisibility(View.GONE);
        } else {
            aView.setVisibility(View.VISIBLE);
            Glide.with(aView.getContext()).load(aUrl).apply(RequestOptions.centerCropTransform()).into(aView);
        }
    }

    protected void openOverlayProgress() {
        if (overlayProgress == null && view instanceof ViewGroup) {
            overlayProgress = LayoutInflater.from(view.getContext()).inflate(R.layout.board_overlay_progress, (ViewGroup) view, false);
            // The overlay gets the dim color as its background, and its progress child is hidden,
            // so only the dim layer shows over the row.
            overlayProgress.setBackgroundColor(view.getContext().getResources().getColor(R.color.nc2_main_back_dim));
            overlayProgress.findViewById(android.R.id.progress).setVisibility(View.GONE);

            ((ViewGroup) view).addView(overlayProgress);
            Animation anim = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
            overlayProgress.startAnimation(anim);
        }
    }
}
