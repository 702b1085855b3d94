/*
 * Lists the users of a stream room, leaving out the current user. Each row shows a circle-cropped
 * profile image and the user's name inside a font tag coloured with their theme colour. The name
 * is HTML-escaped, and String.valueOf turns a null name into the text "null". A click passes that
 * user's info to the listener.
 */
package com.sybenex.sdk.community.ui.live.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;
import com.sybenex.sdk.community.ui.R;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<DefaultListItemHolder>{

    private List<StreamRoomUserInfo> roomUserInfos;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(StreamRoomUserInfo userInfo);
    }

    /**
     * Copies userInfos once and skips any entry whose gameUserId matches myGameUserId, ignoring
     * case; a null myGameUserId keeps everyone. With users A, B and me, and myGameUserId me, the
     * adapter shows A and B. Later changes to userInfos do not reach the adapter.
     */
    public UserListAdapter(List<StreamRoomUserInfo> userInfos, String myGameUserId, OnItemClickListener listener) {
        this.listener = listener;
        this.roomUserInfos = new ArrayList<>();

        for (StreamRoomUserInfo userInfo : userInfos) {
            if (myGameUserId != null && myGameUserId.equalsIgnoreCase(userInfo.gameUserId)) {
                continue;
            }
            roomUserInfos.add(userInfo);
        }
    }

    @Override
    public int getItemCount() {
        return roomUserInfos.size();
    }

    @Override
    public void onBindViewHolder(DefaultListItemHolder holder, int position) {
        if (roomUserInfos == null) {
            return;
        }

        final StreamRoomUserInfo userInfo = roomUserInfos.get(position);

        // The basic profile drawable shows while the image loads, and the loaded image is cropped
        // to a circle.
        Glide.with(holder.itemView.getContext())
                .load(userInfo.profileImageSmall)
                .apply(RequestOptions.placeholderOf(R.drawable.ic_ncc_list_basic_profile)
                        .optionalCircleCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.icon);
        // User names are escaped so they are shown as plain text, not parsed as markup
        holder.title.setText(Html.fromHtml("<font color=" + userInfo.userThemeColor + ">" + TextUtils.htmlEncode(String.valueOf(userInfo.name)) + "</font>"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(userInfo);
            }
        });
    }

    @Override
    public DefaultListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DefaultListItemHolder(
                LayoutInflater.from(parent.getContext())
                .inflate(R.layout.m2dia_default_list_item, parent, false)
        );
    }
}
