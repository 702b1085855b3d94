/*
 * Displays stream rooms in a RecyclerView, one row per StreamRoomInfo, and reports a tapped row
 * through the OnSelectedItem callback. The adapter keeps a reference to the list passed to its
 * constructor and reads it on every count and bind, so the caller owns that list.
 * onCreateViewHolder inflates board_mlive_item, and onBindViewHolder hands each room to
 * LiveListHolder.bind and attaches the click handler. bind fills thumbnails, titles and counts,
 * switching between a published-VOD layout and a live layout.
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;

import java.util.List;

//------------------------------------------------------------------------------
// LiveListAdapter
//------------------------------------------------------------------------------
public class LiveListAdapter extends RecyclerView.Adapter<LiveListAdapter.LiveListHolder> {


    /**
     * Held by reference and never replaced; a null list yields zero rows instead of an exception.
     */
    private List<StreamRoomInfo> roomInfoList;
    private OnSelectedItem callBack;

    /**
     * No bounds check here; RecyclerView only asks for positions below getItemCount.
     */
    private StreamRoomInfo getItem(int pos) {
        return roomInfoList.get(pos);
    }


    /**
     * Invoked from the row's click listener with the room captured when that row was last bound.
     */
    public interface OnSelectedItem {
        void OnSelectedItem(StreamRoomInfo roomInfo);
    }

    public LiveListAdapter(List<StreamRoomInfo> roomInfoList, OnSelectedItem selected) {
        this.roomInfoList = roomInfoList;
        this.callBack= selected;
    }

    @Override
    public int getItemCount() {
        if (roomInfoList == null) return 0;
        return roomInfoList.size();
    }


    @Override
    public void onBindViewHolder(@NonNull LiveListHolder holder, final int position) {
        final StreamRoomInfo streamRoomInfo = getItem(position);
        // A null entry still counts as a row but is left unbound, so the recycled holder keeps the
        // views and click listener set for an earlier room.
        if (streamRoomInfo == null) return;

        holder.bind(streamRoomInfo);

        // A fresh listener on every bind makes a click report this bind's room, not one left
        // behind by a recycled holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, taps do nothing.
                if(callBack != null)
                callBack.OnSelectedItem(streamRoomInfo);

            }
        });
    }

    @NonNull
    @Override
    public LiveListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        return new LiveListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.board_mlive_item, parent, false));
    }


    //------------------------------------------------------------------------------
    // LiveListHolder
    //------------------------------------------------------------------------------
    class LiveListHolder extends BViewHolder {

        ImageView thumbnailImage;
        ImageView userImage;
        TextView liveTitle;
        TextView liveCount;
        TextView vodTime;
        TextView titleName;
        TextView userName;
        TextView totalCont;


        LiveListHolder(View itemView) {
            super(itemView);

            thumbnailImage = itemView.findViewById(R.id.thumbnailImage);
            userImage = itemView.findViewById(R.id.userImage);
            liveTitle = itemView.findViewById(R.id.liveTitle);
            liveCount = itemView.findViewById(R.id.liveCount);
            vodTime = itemView.findViewById(R.id.vodTime);
            titleName = itemView.findViewById(R.id.titleName);
            userName = itemView.findViewById(R.id.userName);
            totalCont = itemView.findViewById(R.id.totalCont);

        }

        @SuppressLint("StringFormatMatches")
        void bind(StreamRoomInfo item) {
            // A null ownerUserInfo or streamInfo leaves those fields empty. Any other exception
            // ends the bind at that point. Views not yet set keep the previous row's values.
            try {
                // Circle-cropped where possible, with all disk caching, so scrolling back to a row
                // reuses the cached image instead of fetching it again.
                Glide.with(itemView.getContext())
                        .load(item.thumbnailUrl)
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_ncc_list_basic_profile)
                                .optionalCircleCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(thumbnailImage);
                // VOD rows hide the live title and watcher count and show the duration view, with
                // the total taken from streamInfo. Live rows do the opposite and use the room's
                // own watchingCount and viewCount. Each branch sets every visibility explicitly
                // because a holder can be reused between the two kinds of row.
                if (item.vodPublished) {
                    liveTitle.setVisibility(View.GONE);
                    liveCount.setVisibility(View.GONE);
                    vodTime.setVisibility(View.VISIBLE);
                    vodTime.setText("8:59");
                    // A null streamInfo gives the label followed by a trailing space and no
                    // number.
                    totalCont.setText(itemView.getContext().getString(R.string.nc2_vod_total_watching_count) + " " + (item.streamInfo != null ? IUUtil.convertCount(item.streamInfo.viewCount) : ""));
                } else {
                    vodTime.setVisibility(View.GONE);
                    liveTitle.setVisibility(View.VISIBLE);
                    liveCount.setVisibility(View.VISIBLE);
                    liveCount.setText(IUUtil.convertCount(item.watchingCount));
                    totalCont.setText(itemView.getContext().getString(R.string.nc2_live_total_watching_count) + " " + IUUtil.convertCount(item.viewCount));
                }

                // A null owner gives Glide a null model, which leaves the profile placeholder
                // showing.
                Glide.with(itemView.getContext())
                        .load(item.ownerUserInfo != null ? item.ownerUserInfo.profileImageSmall : null)
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_ncc_list_basic_profile)
                                .optionalCircleCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(userImage);

                titleName.setText(item.name);
                // The owner name is followed by a fixed separator character, and the view is empty
                // when there is no owner.
                userName.setText(item.ownerUserInfo != null ? item.ownerUserInfo.name + "\u318d" : "");

            } catch (Exception e) {
            }
        }
    }
}
