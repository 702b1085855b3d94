/*
 * Renders one article card for a home row from bucket data. convert maps the JSON to a BHomeImage1
 * with Gson. bind then fills the card's image, title, video badge and writer line, and makes the
 * card open the article link. The writer value is shown either as plain text or as an image URL,
 * chosen by its prefix.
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

public class BHomeImage1Type extends BHomeArticleTypes<BHomeImage1> {

    @Nullable
    View boardHomeItemCColumn1 = view.findViewById(R.id.boardHomeItemCColumn1);
    @Nullable
    TextView boardHomeItemCColumn1Title = view.findViewById(R.id.boardHomeItemCColumn1Title);
    @Nullable
    ImageView boardHomeItemCColumn1Image = view.findViewById(R.id.boardHomeItemCColumn1Image);
    @Nullable
    View boardHomeItemCColumn1Video = view.findViewById(R.id.boardHomeItemCColumn1Video);
    @Nullable
    TextView boardHomeItemCColumn1SubTitle = view.findViewById(R.id.boardHomeItemCColumn1SubTitle);
    @Nullable
    ImageView boardHomeItemCColumn1WriterEmoticon = view.findViewById(R.id.boardHomeItemCColumn1WriterEmoticon);

    public BHomeImage1Type(@NonNull ViewGroup aContainer, @NonNull BHome bHome) {
        super(aContainer, bHome);
    }

    @Override
    public void bind(@NonNull BHomeImage1 bHomeImage1) {
        String title = bHomeImage1.title;
        final String link = bHomeImage1.link;
        String subTitle = bHomeImage1.writer;
        String imageUrl = bHomeImage1.imageUrl;

        // Null or empty title and writer become empty strings, so the later setText and startsWith
        // calls always get a value.
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        if (TextUtils.isEmpty(subTitle)) {
            subTitle = "";
        }

        // A card counts as video when it is flagged, or when IUUtil recognises its image URL as a
        // YouTube thumbnail; the empty check keeps that helper from being called for a missing
        // URL.
        boolean isVideo = bHomeImage1.isVideo || (!TextUtils.isEmpty(imageUrl) && IUUtil.isYoutubeThumbnailUrl(imageUrl));

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while CommunityUI has no community view, and also when the link
                // is empty.
                if (CommunityUI.communityView() != null) {
                    if (!TextUtils.isEmpty(link)) {
                        IUri.execute(link);
                    }
                }
            }
        };

        loadImage(imageUrl, boardHomeItemCColumn1Image);
        boardHomeItemCColumn1Title.setText(BViewHelper.textViewTag(title));
        boardHomeItemCColumn1.setOnClickListener(listener);
        boardHomeItemCColumn1Video.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        // A writer starting with http is treated as an emoticon image URL: it is loaded
        // fit-centered into the emoticon view and the text line is hidden. Anything else goes to
        // the text line; for example, an empty writer shows an empty text line with the emoticon
        // hidden.
        if (subTitle.startsWith("http")) {
            boardHomeItemCColumn1WriterEmoticon.setVisibility(View.VISIBLE);
            boardHomeItemCColumn1SubTitle.setVisibility(View.GONE);
            Glide.with(boardHomeItemCColumn1WriterEmoticon.getContext()).load(subTitle).apply(RequestOptions.fitCenterTransform()).into(boardHomeItemCColumn1WriterEmoticon);
        } else {
            boardHomeItemCColumn1WriterEmoticon.setVisibility(View.GONE);
            boardHomeItemCColumn1SubTitle.setVisibility(View.VISIBLE);
            boardHomeItemCColumn1SubTitle.setText(subTitle);
        }
    }

    @Override
    BHomeImage1 convert(JSONObject jsonObject) {
        // IDENTITY naming means JSON keys must match the BHomeImage1 field names exactly, so
        // imageUrl is read but image_url would not be; a new Gson instance is built on each call.
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .create().fromJson(jsonObject.toString(), BHomeImage1.class);
    }

    @Override
    int layout() {
        return R.layout.board_home_c;
    }
}
