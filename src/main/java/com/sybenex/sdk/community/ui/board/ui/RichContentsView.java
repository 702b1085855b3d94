/*
 * A TextView that shows each self-closing <img src='...'/> tag in its text as an inline picture.
 * Every setText call scans the text, covers each tag at once with a placeholder drawable span, and
 * starts one Glide download per tag. When a bitmap arrives, it is spanned over the same range on
 * the UI thread, as long as the view still shows the same text. Pictures wider than the view are
 * scaled down to its width.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.sybenex.sdk.community.ui.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichContentsView extends TextView {

    public RichContentsView(Context context) {
        super(context);
    }

    public RichContentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichContentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Unlike the editor's pattern, this constant also matches tags ending in a bare ">", but
     * setText matches with its own inline pattern that needs "/>".
     */
    public static final String IMAGE_TAG_PATTERN = "<img[^>]*src=[\"']?([^>\"']+)[\"']?[^>]*>";

    /**
     * Keeps the aspect ratio with integer division, and narrower images keep their size; a
     * 2160x1440 bitmap in a 1080px view gets bounds 1080x720.
     */
    private ImageSpan getSpan(Drawable drawable) {
        int pxEditorWidth = this.getWidth();
        int pxImageWidth = drawable.getIntrinsicWidth();
        int pxImageHeight = drawable.getIntrinsicHeight();
        if (pxImageWidth > pxEditorWidth) {
            pxImageHeight = pxImageHeight * pxEditorWidth / pxImageWidth;
        } else {
            pxEditorWidth = pxImageWidth;
        }
        drawable.setBounds(0, 0, pxEditorWidth, pxImageHeight);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
    }

    /**
     * Calls super.setText so this override is not entered again, which would rescan and restart
     * every download; the same SpannableString is set each time, so earlier spans stay on it.
     */
    private void replace(int start, int length, SpannableString sSpan, Drawable image) {
        sSpan.setSpan(getSpan(image), start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        super.setText(sSpan, BufferType.SPANNABLE);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        // A null text is treated as empty, so nothing matches and no download starts.
        String brosString = text == null ? "" : text.toString();
        Pattern pattern = Pattern.compile("<img[^>]*src=[\"']?([^>\"']+)[\"']?[^>]*/>");
        // One SpannableString holds every tag's placeholder and later bitmap span; each callback
        // captures it along with its tag's start.
        final SpannableString sSpan = new SpannableString(brosString);
        Matcher matcher = pattern.matcher(brosString);
        while (matcher.find()) {
            final String tag = matcher.group(0);
            final String src = matcher.group(1);
            if (TextUtils.isEmpty(src)) {
                continue;
            }
            final int start = matcher.start();
            replace(start, tag.length(), sSpan,
                    ContextCompat.getDrawable
                            (
                                    getContext(), R.drawable.ic_ncc_chk_box //default
                            )
            ); //placeholder until Glide calls back

            Glide.with(getContext())
                    .asBitmap()
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource,
                                                       Object model,
                                                       Target<Bitmap> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {
                            // submit() calls back on a Glide worker thread, so the span is set on
                            // the UI thread. Each finished download replaces its placeholder span
                            // and sets the whole spannable again, unless other text was set since.
                            post(() -> {
                                // The check compares plain strings, so setting identical text
                                // again still lets an earlier download fill in its span.
                                if (brosString.equals(getText().toString())) {
                                    replace(start, tag.length(), sSpan,
                                            new BitmapDrawable(getContext().getResources(),
                                                    resource
                                            )
                                    );
                                }
                            });
                            // Returning true tells Glide the listener handled the resource, so the
                            // request's target is not handed the bitmap.
                            return true;
                        }
                    })
                    .apply(RequestOptions.downsampleOf(DownsampleStrategy.AT_MOST).skipMemoryCache(true).encodeQuality(70))
                    .load(src).submit();
        }
    }
}
