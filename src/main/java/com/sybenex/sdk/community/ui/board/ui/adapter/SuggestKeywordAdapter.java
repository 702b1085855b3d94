/*
 * Lists suggested search keywords and colours, in each one, the first match of the text typed in
 * the shared navigation search field. The accent colour comes from the theme key "textKey" and is
 * cached on first bind. Tapping a suggestion writes it into that search field, hides the soft
 * keyboard and starts the search. Binding and clicks therefore rely on CommunityUI's navigation
 * view being reachable.
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.utils.IUDeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class SuggestKeywordAdapter extends RecyclerView.Adapter<SuggestKeywordViewHolder> {

    /**
     * Starts as an empty list so getItemCount works before setKeywords; getKeywords hands out this
     * same list, so callers can edit it in place.
     */
    List<String> keywords;
    /**
     * Zero means not yet resolved; the colour is looked up on first bind.
     */
    int searchAccentColor;
    public SuggestKeywordAdapter() {
        this.keywords = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return keywords.size();
    }

    public List<String> getKeywords() {
        return keywords;
    }

    @Override
    public SuggestKeywordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SuggestKeywordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.board_search_suggest_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SuggestKeywordViewHolder holder, int position) {
        String keyword = keywords.get(position);
        String search = CommunityUI.communityView().getNavigationView().searchEditText().getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // If the theme also yields 0, the lookup repeats on every bind, since 0 stays the
        // unresolved marker.
        if(searchAccentColor == 0){
            searchAccentColor = IUTheme.getThemeColor("textKey");
        }

        // Fall back to a fixed accent color when the theme defines none
        ForegroundColorSpan foregroundColorSpan;
        if(searchAccentColor == 0){
            foregroundColorSpan = new ForegroundColorSpan(Color.rgb(217, 177, 126));
        }else{
            foregroundColorSpan = new ForegroundColorSpan(searchAccentColor);
        }
        builder.append(keyword);
        // The match is case-sensitive and only the first occurrence is coloured; for keyword
        // "abcab" and search "ab", only characters 0 to 2 get the span. An empty search gives
        // index 0 and a zero-length span.
        int index = keyword.indexOf(search);
        if(index >= 0){
            builder.setSpan(foregroundColorSpan, index, index + search.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        holder.boardSearchSuggestLabel.setText(builder, TextView.BufferType.SPANNABLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is set first so that doSearch reads the chosen keyword from the field.
                CommunityUI.communityView().getNavigationView().searchEditText().setText(keyword);
                IUDeviceUtil.hideSoftKeyboard(CommunityUI.communityView().getNavigationView().searchEditText());
                CommunityUI.communityView().getNavigationView().doSearch();
            }
        });
    }

    /**
     * The new list replaces the old reference without any notify call, so the caller has to
     * refresh the adapter for the change to show.
     */
    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }
}
