/*
 * Binds a home-screen list block. The constructor finds three row TextViews in the inflated view.
 * convert parses a JSON object into a BHomeList with Gson. bind fills the header and at most three
 * rows from that object. Header and row taps pass their links to IUri.execute, and row taps do so
 * only while CommunityUI.communityView() returns non-null.
 */
package com.sybenex.sdk.community.ui.board.ui.home;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.helpler.BViewHelper;
import com.sybenex.sdk.community.ui.iu.uri.IUri;

import org.json.JSONObject;

public class BHomeListType extends BHomeArticleTypes<BHomeList> {

    /**
     * These are the only three row slots, so list entries past the third are never displayed.
     */
    TextView boardHomeItemARow1, boardHomeItemARow2, boardHomeItemARow3;

    public BHomeListType(ViewGroup parent, BHome dto) {
        super(parent, dto);
        // These lookups use the inherited view field, so they must run after super(parent, dto).
        boardHomeItemARow1 = view.findViewById(R.id.boardHomeItemARow1);
        boardHomeItemARow2 = view.findViewById(R.id.boardHomeItemARow2);
        boardHomeItemARow3 = view.findViewById(R.id.boardHomeItemARow3);

    }

    @Override
    int layout() {
        return R.layout.board_home_a;
    }

    @Override
    public void bind(final BHomeList data) {
        // An empty title leaves whatever text the title view already holds.
        if (boardHomeItemTitle != null && !TextUtils.isEmpty(data.title)) {
            boardHomeItemTitle.setText(data.title);
        }

        if (boardHomeItemMore != null) {
            if (!TextUtils.isEmpty(data.link)) {
                boardHomeItemMore.setVisibility(View.VISIBLE);
                // This assumes boardHomeItemTitleLayout is non-null whenever boardHomeItemMore is,
                // because only the latter is null-checked.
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
                // The no-op listener replaces any listener left by an earlier bind, so a header
                // without a link does nothing when tapped.
                boardHomeItemTitleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }

        // data.data must be non-null, or the for-each throws; an empty array leaves all three rows
        // as they were.
        BHomeList[] sections = data.data;
        int position = 0;
        for (BHomeList section : sections) {

            // A null or empty title becomes "", so the row text is cleared rather than skipped.
            final String title = TextUtils.isEmpty(section.title) ? "" : section.title;
            final String itemLink = section.link;

            // Each entry gets its own listener over its own final itemLink, so a tap opens that
            // row's link; an empty link makes the tap a no-op.
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommunityUI.communityView() == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(itemLink)) {
                        IUri.execute(itemLink);
                    }
                }
            };

            // Only the first three entries have a row to show them in
            switch (position) {
                case 0:
                    boardHomeItemARow1.setText(BViewHelper.textViewTag(title));
                    boardHomeItemARow1.setOnClickListener(onClick);
                    break;
                case 1:
                    boardHomeItemARow2.setText(BViewHelper.textViewTag(title));
                    boardHomeItemARow2.setOnClickListener(onClick);
                    break;
                case 2:
                    boardHomeItemARow3.setText(BViewHelper.textViewTag(title));
                    boardHomeItemARow3.setOnClickListener(onClick);
                    break;
            }

            // The counter still advances past 2. With five entries, positions 3 and 4 match no
            // case and are only counted.
            position++;
        }
    }

    @Override
    BHomeList convert(JSONObject json) {
        // IDENTITY naming means JSON keys must equal the Java field names exactly, so a "title"
        // key fills title. The JSONObject is first written back to a string for Gson to parse.
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create().fromJson(
                json.toString(),
                BHomeList.class
        );
    }
}
