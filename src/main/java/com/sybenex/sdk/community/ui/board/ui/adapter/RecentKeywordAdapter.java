/*
 * Shows recent search keywords kept as a JSON array string in IUPreference under
 * KEY_RECENT_KEYWORD, one row per entry in stored order. The adapter loads the array from
 * preferences on construction and again after each deletion. Tapping a row puts the keyword in the
 * navigation search field, runs the search and hides the soft keyboard. Tapping the clear control
 * removes that entry from the stored array, saves it, reloads, rebinds all rows and tells
 * BSearchView through recentKeywords().
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.BSearchView;
import com.sybenex.sdk.community.ui.iu.common.IUPreference;
import com.sybenex.sdk.community.ui.iu.utils.IUDeviceUtil;
import com.sybenex.sdk.community.utils.CLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RecentKeywordAdapter extends RecyclerView.Adapter<RecentKeywordViewHolder> {
    private static final String TAG = "RecentKeywordAdapter";

    /**
     * In-memory copy of the stored array; getItemCount and binding read it, and reload replaces
     * it.
     */
    JSONArray recentKeywords;

    private int SPAN = 3;
    /**
     * The only view type this adapter returns.
     */
    private final int TYPE_NORMAL = 0;
    private BSearchView searchView;

    public RecentKeywordAdapter(BSearchView searchView) {
        this.searchView = searchView;
        // Loads before the first layout so getItemCount has data. A malformed stored string is
        // logged inside reload.
        reload(searchView.getContext());
    }

    @NonNull
    @Override
    public RecentKeywordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecentKeywordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.board_search_recent_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(@NonNull RecentKeywordViewHolder holder, int position) {
        try {
            final String keyword = recentKeywords.getString(position);
            holder.boardSearchRecentKeyword.setText(keyword);

            holder.boardSearchClearRecentKeyword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Deletion starts from the stored preference, not this copy, and removes
                        // by index. For example, stored ["a","b","c"] with row 1 cleared saves
                        // ["a","c"].
                        recentKeywords = removeJsonObject(position);
                        IUPreference.setString(searchView.getContext(), "KEY_RECENT_KEYWORD",recentKeywords.toString());
                        reload(holder.boardSearchRecentKeyword.getContext());
                        // A full refresh rebinds every row, so each listener captures its new
                        // position after the shift.
                        notifyDataSetChanged();
                        searchView.recentKeywords();
                    } catch (JSONException e) {
                        CLog.e(TAG,"JSONException removeJsonObject() recentKeyWords : %s , keyword : %s", recentKeywords, keyword);
                    }
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The keyword goes through the shared navigation search field, so the search
                    // runs exactly as if it had been typed.
                    CommunityUI.communityView().getNavigationView().searchEditText().setText(keyword);
                    CommunityUI.communityView().getNavigationView().doSearch();
                    IUDeviceUtil.hideSoftKeyboard(CommunityUI.communityView().getNavigationView().searchEditText());
                }
            });

            holder.boardSearchClearRecentKeyword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        recentKeywords = removeJsonObject(position);
                        IUPreference.setString(searchView.getContext(), "KEY_RECENT_KEYWORD",recentKeywords.toString());
                        reload(holder.boardSearchRecentKeyword.getContext());
                        notifyDataSetChanged();
                        searchView.recentKeywords();
                    } catch (JSONException e) {
                        CLog.e(TAG,"JSONException removeJsonObject()");
                    }
                }
            });

        } catch (JSONException e) {
            CLog.e(TAG,"JSONException - recentKeywords.getString()");
        }
    }

    @Override
    public int getItemCount() {
        return recentKeywords.length();
    }

    public JSONArray loadRecentKeywords(Context context) throws JSONException {
        String json = IUPreference.getString(context, "KEY_RECENT_KEYWORD");
        // A missing or empty preference yields an empty array instead of a parse error.
        if (TextUtils.isEmpty(json)) {
            return new JSONArray();
        }

        // Throws JSONException on malformed text, which reload catches and logs.
        return new JSONArray(json);

    }

    /**
     * Only replaces the field; callers must notify the adapter themselves.
     */
    public void reload(Context context) {
        try {
            recentKeywords = loadRecentKeywords(context);
        } catch (JSONException e) {
            CLog.e(TAG,"JSONException loadRecentKeywords()");
        }

    }


    /**
     * Copies the stored strings into a list, removes the entry at the given index (the int
     * overload, so by position, not by value) and builds a new JSONArray from what remains. An
     * index outside the stored array throws IndexOutOfBoundsException.
     */
    private JSONArray removeJsonObject(int position) throws JSONException {
        JSONArray array = loadRecentKeywords(searchView.getContext());
        String[] arrayLists = new String[array.length()];

        for(int i = 0; i < array.length(); i++ ){
            arrayLists[i] = array.getString(i);
        }

        List<String> list = new ArrayList<String>(Arrays.asList(arrayLists));
        list.remove(position);

        String[] removedArray = list.toArray(new String[0]);
        JSONArray newJson = new JSONArray(Arrays.asList(removedArray));

        return newJson;
    }
}
