/*
 * Shows a headed list of up to two article rows loaded from a bucket. bind first sets the header
 * title. When the list has a link, bind shows the more marker and makes the header open that link.
 * It then fills row one and row two from the first two children. Each row gets an optional
 * thumbnail, video play marks, a title, and a writer shown as text or as an emoticon image.
 * convert maps the bucket JSON to a BHomeList, whose children have the same type.
 */
package com.sybenex.sdk.community.ui.board.ui.home;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.helpler.BViewHelper;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;

import org.json.JSONObject;

public class BHomeListThumbnailType extends BHomeArticleTypes<BHomeList> {

    @Nullable
    View boardHomeItemBRow1 = view.findViewById(R.id.boardHomeItemBRow1);
    @Nullable
    View boardHomeItemBRow2 = view.findViewById(R.id.boardHomeItemBRow2);
    @Nullable
    TextView boardHomeItemBRow1Title = view.findViewById(R.id.boardHomeItemBRow1Title);
    @Nullable
    TextView boardHomeItemBRow2Title = view.findViewById(R.id.boardHomeItemBRow2Title);
    @Nullable
    TextView boardHomeItemBRow2SubTitle = view.findViewById(R.id.boardHomeItemBRow2SubTitle);
    @Nullable
    TextView boardHomeItemBRow1SubTitle = view.findViewById(R.id.boardHomeItemBRow1SubTitle);
    @Nullable
    ImageView boardHomeItemBRow1Image = view.findViewById(R.id.boardHomeItemBRow1Image);
    @Nullable
    ImageView boardHomeItemBRow2Image = view.findViewById(R.id.boardHomeItemBRow2Image);
    @Nullable
    View boardHomeItemBRow2ImageLayout = view.findViewById(R.id.boardHomeItemBRow2ImageLayout);
    @Nullable
    View boardHomeItemBRow1ImageLayout = view.findViewById(R.id.boardHomeItemBRow1ImageLayout);
    @Nullable
    View boardHomeItemBRow1ImagePlayOverlay = view.findViewById(R.id.boardHomeItemBRow1ImagePlayOverlay);
    @Nullable
    View boardHomeItemBRow2ImagePlayOverlay = view.findViewById(R.id.boardHomeItemBRow2ImagePlayOverlay);
    @Nullable
    View boardHomeItemBRow1ImagePlay = view.findViewById(R.id.boardHomeItemBRow1ImagePlay);
    @Nullable
    View boardHomeItemBRow2ImagePlay = view.findViewById(R.id.boardHomeItemBRow2ImagePlay);
    @Nullable
    ImageView boardHomeItemBRow1Emoticon = view.findViewById(R.id.boardHomeItemBRow1Emoticon);
    @Nullable
    ImageView boardHomeItemBRow2Emoticon = view.findViewById(R.id.boardHomeItemBRow2Emoticon);
    /**
     * These two fields hide the same-named fields of BHomeArticleTypes: code in this class reads
     * these copies, while the superclass looks up its own fields separately.
     */
    @Nullable
    TextView boardHomeItemTitle = view.findViewById(R.id.boardHomeItemTitle);
    @Nullable
    View boardHomeItemTitleLayout = view.findViewById(R.id.boardHomeItemTitleLayout);

    public BHomeListThumbnailType(@NonNull ViewGroup aViewGroup, @NonNull BHome aBHome) {
        super(aViewGroup, aBHome);
        // Sets the inherited more-marker field from this row's view.
        boardHomeItemMore = view.findViewById(R.id.boardHomeItemMore);
    }

    @Override
    public void bind(@NonNull final BHomeList data) {
        if (boardHomeItemTitle != null) {
            // An empty title leaves the header text as it was rather than clearing it.
            if (!TextUtils.isEmpty(data.title)) {
                boardHomeItemTitle.setText(data.title);
            }
        }

        if (boardHomeItemMore != null) {
            // With a link, the more marker is shown, and a tap on the header opens that link while
            // a community view exists.
            if (!TextUtils.isEmpty(data.link)) {
                boardHomeItemMore.setVisibility(View.VISIBLE);
                boardHomeItemTitleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CommunityUI.communityView() != null) {
                            IUri.execute(data.link);
                        }
                    }
                });
            } else {
                boardHomeItemMore.setVisibility(View.GONE);
                // Without a link the header gets an empty listener, which replaces any listener an
                // earlier bind of this view set, so a tap can no longer open an old link.
                boardHomeItemTitleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }

        // index maps the first child to row one and the second to row two. Further children are
        // skipped, and a row with no child keeps its earlier content.
        int index = 0;
        for (final BHomeList child : data.data) {
            // A child counts as video when flagged, or when IUUtil recognises its thumbnail as a
            // YouTube thumbnail; empty thumbnails skip that check.
            boolean isVideo = child.isVideo || (!TextUtils.isEmpty(child.thumbnailUrl) && IUUtil.isYoutubeThumbnailUrl(child.thumbnailUrl));

            // child is final so each row's listener opens its own child's link, and only when the
            // link is non-empty and a community view exists.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommunityUI.communityView() != null) {
                        if (!TextUtils.isEmpty(child.link)) {
                            IUri.execute(child.link);
                        }
                    }
                }
            };
            switch (index) {
                case 0:
                    // For an empty thumbnail the whole image layout is hidden, and loadImage also
                    // hides the image view itself, so the row shrinks to text only; a null
                    // thumbnailUrl, for example, leaves both views GONE.
                    if (TextUtils.isEmpty(child.thumbnailUrl)) {
                        boardHomeItemBRow1ImageLayout.setVisibility(View.GONE);
                    } else {
                        boardHomeItemBRow1ImageLayout.setVisibility(View.VISIBLE);
                    }
                    loadImage(child.thumbnailUrl, boardHomeItemBRow1Image);
                    boardHomeItemBRow1Title.setText(BViewHelper.textViewTag(child.title));

                    // The null check comes first because the writer is not defaulted here. A
                    // writer starting with http is loaded fit-centered as an emoticon image in
                    // place of the text line; anything else, including null, goes to the text
                    // line.
                    if (child.writer != null && child.writer.startsWith("http")) {
                        boardHomeItemBRow1Emoticon.setVisibility(View.VISIBLE);
                        boardHomeItemBRow1SubTitle.setVisibility(View.GONE);
                        Glide.with(boardHomeItemBRow1Emoticon.getContext()).load(child.writer).apply(RequestOptions.fitCenterTransform()).into(boardHomeItemBRow1Emoticon);
                    } else {
                        boardHomeItemBRow1Emoticon.setVisibility(View.GONE);
                        boardHomeItemBRow1SubTitle.setVisibility(View.VISIBLE);
                        boardHomeItemBRow1SubTitle.setText(child.writer);
                    }

                    boardHomeItemBRow1.setOnClickListener(listener);
                    // The play icon and its overlay both follow isVideo, so they always appear and
                    // disappear together.
                    boardHomeItemBRow1ImagePlay.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                    boardHomeItemBRow1ImagePlayOverlay.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                    break;

                case 1:
                    // Same steps as row one, applied to row two's views.
                    if (TextUtils.isEmpty(child.thumbnailUrl)) {
                        boardHomeItemBRow2ImageLayout.setVisibility(View.GONE);
                    } else {
                        boardHomeItemBRow2ImageLayout.setVisibility(View.VISIBLE);
                    }
                    loadImage(child.thumbnailUrl, boardHomeItemBRow2Image);
                    boardHomeItemBRow2Title.setText(BViewHelper.textViewTag(child.title));

                    if (child.writer != null && child.writer.startsWith("http")) {
                        boardHomeItemBRow2Emoticon.setVisibility(View.VISIBLE);
                        boardHomeItemBRow2SubTitle.setVisibility(View.GONE);
                        Glide.with(boardHomeItemBRow2Emoticon.getContext()).load(child.writer).apply(RequestOptions.fitCenterTransform()).into(boardHomeItemBRow2Emoticon);
                    } else {
                        boardHomeItemBRow2Emoticon.setVisibility(View.GONE);
                        boardHomeItemBRow2SubTitle.setVisibility(View.VISIBLE);
                        boardHomeItemBRow2SubTitle.setText(child.writer);
                    }

                    boardHomeItemBRow2.setOnClickListener(listener);
                    boardHomeItemBRow2ImagePlay.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                    boardHomeItemBRow2ImagePlayOverlay.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                    break;
            }
            index++;
        }
    }

    @Override
    BHomeList convert(JSONObject jsonObject) {
        // Gson with IDENTITY naming: JSON keys must equal the BHomeList field names, such as data,
        // title and link, exactly.
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .create().fromJson(jsonObject.toString(), BHomeList.class);
    }

    @Override
    int layout() {
        return R.layout.board_home_b;
    }
}
