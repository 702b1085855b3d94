/*
 * An EditText that stores images as self-closing <img src='...'/> tags in its plain text and draws
 * each tag as the downloaded picture through an ImageSpan. After every change, a TextWatcher
 * (ImageHandler) rescans the whole text, puts each tag on its own line, and loads, caches and
 * spans its bitmap with Glide. While the view is attached it listens on the SimpleEvent bus for
 * attached-image events. For each event it loads the uploaded url first and only then inserts a
 * tag at the cursor. openPicker fetches an upload token and opens the image picker with its upload
 * URL.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2FileServer;
import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.board.event.SimpleEventSubscriber;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.image.BImagePickerView;
import com.sybenex.sdk.community.ui.iu.common.IUThemeDialog;
import com.sybenex.sdk.community.utils.CLog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RichContentsEditor extends EditText implements SimpleEventSubscriber {

    private static final String TAG = RichContentsEditor.class.getSimpleName();

    /**
     * Group 0 is the whole tag and group 1 the src value without quotes; only tags ending in "/>"
     * match, so for <img src='a.png'/> group 1 is a.png.
     */
    public static final String IMAGE_TAG_PATTERN = "<img[^>]*src=[\"']?([^>\"']+)[\"']?[^>]*/>";

    public RichContentsEditor(Context context) {
        super(context);
        init();
    }

    public RichContentsEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RichContentsEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The handler is built with the deletion flag false, so in this editor images get no trash
     * icon and tags no clickable span.
     */
    private void init() {
        addTextChangedListener(
                imageHandler = new ImageHandler(false, this)
        );
    }

    ImageHandler imageHandler;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SimpleEvent.get().add(this);
        // init already registered the handler, so removing it first keeps one registration; a
        // watcher added twice would rescan twice per edit.
        removeTextChangedListener(imageHandler);
        addTextChangedListener(imageHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Events are handled only while attached, and with the watcher removed, text set while
        // detached is not scanned until the next edit after reattaching.
        SimpleEvent.get().remove(this);
        removeTextChangedListener(imageHandler);
    }

    @Override
    public void onSubscribed(Event evt) {
        if (evt.is("com.sybenex.sdk.community.board.event.EVENT_ATTACHED_IMAGES")) {
            String upload_result = evt.getParam("UPLOAD_RESULT").toString();
            if (TextUtils.isEmpty(upload_result)) {
                return;
            }
            // The bitmap is fetched before any text changes, so a tag is inserted only for a url
            // Glide can load; on failure the listener returns false and nothing is inserted.
            try {
                final String url = new JSONObject(upload_result).getString("url");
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
                                // submit() calls back on a Glide worker thread, so the text is changed on
                                // the UI thread.
                                post(() -> {
                                    // The tag gets a leading newline unless the editor is empty,
                                    // and always a trailing one; with "hi" in the editor and url
                                    // u, the inserted text is "\n<img src='u'/>\n".
                                    String element = String.format("%s<img src='%s'/>\n",
                                            TextUtils.isEmpty(RichContentsEditor.this.getText().toString()) ? "" : "\n", url);
                                    RichContentsEditor.this.getEditableText().replace(RichContentsEditor.this.getSelectionEnd(), RichContentsEditor.this.getSelectionEnd(), element);
                                    RichContentsEditor.this.imageHandler.checkImageTag(RichContentsEditor.this.getEditableText());
                                });
                                return false;
                            }
                        }).load(url).submit();
            } catch (JSONException e) {
                CLog.e(TAG, e);
            }
        }
    }

    /**
     * Requests an upload token for the "free" board; only on success is the picker opened and
     * given the token's upload URL, otherwise nothing happens.
     */
    public void openPicker() {
        Nc2FileServer.Token.Board.get("free", new Nc2ApiCallback<Nc2FileServer.Token>() {
            @Override
            public void onResult(final Nc2ApiResponse<Nc2FileServer.Token> response) {
                if (response.isSuccess()) {
                    BImagePickerView.open(getContext(), BImagePickerView.ImagePickerType.CALENDAR);
                    BImagePickerView.setData(response.result.uploadUrl, 0);
                }
            }
        });
    }

    public void setText(String text, boolean flag) {
        super.setText(text);
    }

    /**
     * Caches one drawable per distinct tag text in imageByTag, so repeated tags and later rescans
     * reuse the first download. With the deletion flag on, each picture gets a trash icon on its
     * right and its tag becomes tappable to delete it.
     */
    private static class ImageHandler implements TextWatcher {
        private final EditText editor;
        private boolean isUsingImageDeletionButton;

        ImageHandler(EditText editText) {
            isUsingImageDeletionButton = false;
            editor = editText;
        }

        ImageHandler(boolean isWithImageDeletionButton, EditText editText) {
            isUsingImageDeletionButton = isWithImageDeletionButton;
            editor = editText;
        }

        /**
         * Keyed by the full matched tag, so the same url written with other quotes or attributes
         * is downloaded and cached separately.
         */
        private Map<String, Drawable> imageByTag = new HashMap<String, Drawable>();

        @Override
        public void afterTextChanged(Editable s) {
            // Edits made by checkImageTag itself come back here too, so scanning repeats until no
            // newline is missing.
            checkImageTag(s);
        }

        /**
         * Scans a snapshot of the text and makes at most one insert before returning, since an
         * insert shifts later offsets; the insert fires afterTextChanged, which rescans. For
         * "ab<img src='u'/>cd", pass one adds "\n" after the tag, pass two adds one before it,
         * pass three loads or spans the image.
         */
        private void checkImageTag(Editable s) {
            String text = s.toString();
            Matcher matcher = Pattern.compile(IMAGE_TAG_PATTERN).matcher(text);
            while (matcher.find()) {
                String tag = matcher.group(0);
                final String src = matcher.group(1);
                if (TextUtils.isEmpty(src)) {
                    continue;
                }
                final int start = matcher.start();
                // Checked only when text follows the tag; a tag at the very end needs no trailing
                // newline.
                if (editor.length() > start + tag.length() &&
                        !"\n".equalsIgnoreCase(editor.getText().subSequence(start + tag.length(), start + tag.length() + 1).toString())) { //line break check after the tag
                    s.insert(start + tag.length(), "\n");
                    return;
                }
                // A tag at offset 0 needs no leading newline; after inserting one, the cursor is
                // set to the offset where it went in.
                if (start > 0 && !"\n".equalsIgnoreCase(editor.getText().subSequence(start - 1, start).toString())) {
                    s.insert(start, "\n");
                    editor.setSelection(start);
                    return;
                }
                // On a cache miss the bitmap is downloaded and spanned later on the UI thread; on
                // a hit the cached drawable is spanned at once.
                if (!imageByTag.containsKey(tag)) {
                    Glide.with(editor.getContext())
                            .asBitmap()
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    return false;
                                }

                                // Draws the picture and the trash icon side by side on a new
                                // bitmap as wide as both and as tall as the picture, so a 400x300
                                // picture and a 48x48 icon give a 448x300 bitmap.
                                private Bitmap withTrashIcon(final Bitmap resource) {
                                    if (isUsingImageDeletionButton) {
                                        Bitmap trashImg = BitmapFactory.decodeResource(editor.getContext().getResources(), R.drawable.ncc_widget_delete);
                                        Bitmap combined = Bitmap.createBitmap(resource.getWidth() + trashImg.getWidth(), resource.getHeight(), resource.getConfig());
                                        Canvas canvas = new Canvas(combined);
                                        canvas.drawBitmap(resource, 0f, 0f, null);
                                        canvas.drawBitmap(trashImg, resource.getWidth(), 0f, null);
                                        return combined;
                                    } else {
                                        return resource;
                                    }
                                }

                                @Override
                                public boolean onResourceReady(final Bitmap resource,
                                                               Object model,
                                                               Target<Bitmap> target,
                                                               DataSource dataSource,
                                                               boolean isFirstResource) {
                                    // submit() calls back on a Glide worker thread, so the spans are set on
                                    // the UI thread.
                                    editor.post(() -> {
                                        // The span is placed at each offset where the tag is found in the current text.
                                        imageByTag.put(tag, new BitmapDrawable(editor.getContext().getResources(), withTrashIcon(resource)));
                                        String current = editor.getText().toString();
                                        for (int at = current.indexOf(tag); at >= 0; at = current.indexOf(tag, at + tag.length())) {
                                            tagToImage(at, tag, imageByTag.get(tag));
                                        }
                                    });

                                    return false;
                                }
                            })
                            .apply(RequestOptions.downsampleOf(DownsampleStrategy.AT_MOST).encodeQuality(70))
                            .load(src).submit();
                } else {
                    // No insert happened in this pass before this point, so the snapshot offset
                    // still matches the text.
                    tagToImage(start, tag, imageByTag.get(tag));
                }

                if (isUsingImageDeletionButton) {
                    setClickableTag(start, tag);
                }
            }
        }

        /**
         * Tapping asks for confirmation, then deletes the tag text, which removes its image span
         * with it. Clickable spans only get taps under LinkMovementMethod, so it is installed on
         * the first call.
         */
        private void setClickableTag(int start, String tag) {
            final Editable message = editor.getEditableText();
            final int length = tag.length();
            if (!(editor.getMovementMethod() instanceof LinkMovementMethod)) {
                editor.setMovementMethod(LinkMovementMethod.getInstance());
                if (Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG")) {
                    // Returning false from onCreateActionMode keeps the selection action mode from
                    // starting, on devices reporting the manufacturer as Samsung.
                    editor.setCustomSelectionActionModeCallback(new ActionMode.Callback() { //samsung only
                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            return false;
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                            return false;
                        }

                        @Override
                        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                            return false;
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {

                        }
                    });
                }
            }
            // The span ends one character before the tag does, while the delete removes the whole
            // tag: for a 20-character tag at offset 5 the span is 5 to 24 and the delete removes 5
            // to 25.
            message.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    IUThemeDialog.alert(
                            (Activity) editor.getContext(),
                            "This image will be deleted. Are you sure?",
                            R.string.nc2_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    message.delete(start, start + length);
                                }
                            }, R.string.nc2_cancel, null);
                }
            }, start, start + length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * The tag text stays in the Editable under the span, so getText() still returns the
         * markup.
         */
        private void tagToImage(int start, String tag, Drawable image) {
            Editable editable = editor.getEditableText();
            // Every rescan reaches a cached tag again, so a tag that already shows its image keeps it.
            if (editable.getSpans(start, start + tag.length(), ImageSpan.class).length > 0) {
                return;
            }
            ImageSpan span = imageSpan(image);
            editable.setSpan(span, start, start + tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Delete offsets are captured when each clickable span is set, so all of them are
            // removed before any change and the following afterTextChanged scan sets them again at
            // current offsets.
            Editable editable = editor.getEditableText();
            ClickableSpan[] spans = editable.getSpans(0, editor.length() - 1, ClickableSpan.class);
            if (spans != null && spans.length > 0) {
                for (ClickableSpan span :
                        spans) {
                    editor.getEditableText().removeSpan(span);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Caps width at half the editor's width and scales height by the same ratio using integer
         * division; narrower images keep their size. In an 800px editor a 1000x600 image gets
         * bounds 400x240 and a 300x200 image stays 300x200. With an editor width of 0, any image
         * wider than 0 gets height 0.
         */
        private ImageSpan imageSpan(Drawable resource) {
            // images are limited to half of the editor width
            int pxEditorWidth = editor.getWidth() / 2;
            int pxImageWidth = resource.getIntrinsicWidth();
            int pxImageHeight = resource.getIntrinsicHeight();
            if (pxImageWidth > pxEditorWidth) {
                pxImageHeight = pxImageHeight * pxEditorWidth / pxImageWidth;
            } else {
                pxEditorWidth = pxImageWidth;
            }
            resource.setBounds(0, 0, pxEditorWidth, pxImageHeight);
            return new ImageSpan(resource, ImageSpan.ALIGN_BASELINE);
        }
    }
}
