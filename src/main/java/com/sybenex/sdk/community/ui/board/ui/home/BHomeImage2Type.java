/*
 * Shows two image-and-title columns for a home row, filled from a bucket list. convert turns the
 * JSON into a BHomeList. bind walks that list's data children and puts the first in column one and
 * the second in column two. Each column gets a thumbnail, a tag-formatted title, a play mark for
 * videos, and a click that opens the child's link.
 */
package com.sybenex.sdk.community.ui.board.ui.home;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.helpler.BViewHelper;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;

import org.json.JSONObject;

public class BHomeImage2Type extends BHomeArticleTypes<BHomeList> {

    @Nullable
    View boardHomeItemDColumn1 = view.findViewById(R.id.boardHomeItemDColumn1);
    @Nullable
    View boardHomeItemDColumn2 = view.findViewById(R.id.boardHomeItemDColumn2);
    @Nullable
    TextView boardHomeItemDColumn1Title = view.findViewById(R.id.boardHomeItemDColumn1Title);
    @Nullable
    TextView boardHomeItemDColumn2Title = view.findViewById(R.id.boardHomeItemDColumn2Title);
    @Nullable
    ImageView boardHomeItemDColumn1Image = view.findViewById(R.id.boardHomeItemDColumn1Image);
    @Nullable
    ImageView boardHomeItemDColumn2Image = view.findViewById(R.id.boardHomeItemDColumn2Image);
    @Nullable
    ImageView boardHomeItemDColumn1PlayMark = view.findViewById(R.id.boardHomeItemDColumn1PlayMark);
    @Nullable
    ImageView boardHomeItemDColumn2PlayMark = view.findViewById(R.id.boardHomeItemDColumn2PlayMark);

    public BHomeImage2Type(@NonNull ViewGroup aContainer, @NonNull BHome bHome) {
        super(aContainer, bHome);
    }

    @Override
    public void bind(@NonNull BHomeList bHomeList) {
        // index picks the column, and children after the second match no case, so they are not
        // shown. With a single child, column two is not touched and keeps whatever it showed
        // before.
        int index = 0;
        for (BHomeList child : bHomeList.data) {
            String title = child.title;
            final String link = child.link;
            String imageUrl = child.thumbnailUrl;

            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            // A child counts as video when flagged, or when IUUtil recognises its thumbnail as a
            // YouTube thumbnail URL; the empty check skips that helper for missing thumbnails.
            boolean isVideo = child.isVideo || (!TextUtils.isEmpty(imageUrl) && IUUtil.isYoutubeThumbnailUrl(imageUrl));
            // link is final so each listener keeps its own child's link; a tap does nothing
            // without a community view or with an empty link.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommunityUI.communityView() != null) {
                        if (!TextUtils.isEmpty(link)) {
                            IUri.execute(link);
                        }
                    }
                }
            };

            switch (index) {
                case 0:
                    // loadImage hides the column's image view when the thumbnail URL is empty,
                    // instead of keeping an old picture.
                    loadImage(imageUrl, boardHomeItemDColumn1Image);
                    boardHomeItemDColumn1Title.setText(BViewHelper.textViewTag(title));
                    boardHomeItemDColumn1.setOnClickListener(listener);
                    boardHomeItemDColumn1PlayMark.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                    break;
                case 1:
                    loadImage(imageUrl, boardHomeItemDColumn2Image);
                    boardHomeItemDColumn2Title.setText(BViewHelper.textViewTag(title));
                    boardHomeItemDColumn2.setOnClickListener(listener);
                    boardHomeItemDColumn2PlayMark.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                    break;
            }
            index++;
        }
    }

    @Override
    BHomeList convert(JSONObject jsonObject) {
        // Under IDENTITY naming the JSON keys must equal the field names exactly; the nested
        // children are read into the data list of the same BHomeList type.
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .create().fromJson(jsonObject.toString(), BHomeList.class);
    }

    @Override
    int layout() {
        return R.layout.board_home_d;
    }
}
