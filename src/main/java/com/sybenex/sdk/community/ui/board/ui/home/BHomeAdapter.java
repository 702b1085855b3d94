/*
 * Feeds a list of BHome entries into a RecyclerView, inflating every row from board_home_item into
 * a BHomeRowHolder. Each row is bound either as a banner or as a two-column row, depending on the
 * entry's HomeType. The adapter joins the SimpleEvent bus in its constructor and leaves it on
 * detach or through removeSubscribeEvent. Binding remembers the last banner holder and the last
 * profile position. An AutoScroll event then advances that banner's pager, and refreshProfile
 * redraws only the profile row.
 */
package com.sybenex.sdk.community.ui.board.ui.home;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.board.event.SimpleEventSubscriber;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.UIEvent;

import java.util.List;

public class BHomeAdapter extends RecyclerView.Adapter<BHomeRowHolder> implements SimpleEventSubscriber {

    /**
     * Holder most recently bound to a banner entry; AutoScroll events act on it, and it stays null
     * until a banner has been bound.
     */
    private BHomeRowHolder bannerHolder;
    private List<BHome> items;
    /**
     * -1 means no profile row has been bound yet, in which case refreshProfile does nothing.
     */
    private int profilePosition = -1;


    public BHomeAdapter(List<BHome> items) {
        this.items = items;
        SimpleEvent.get().add(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(BHomeRowHolder aHolder, int position) {
        BHome item = items.get(position);
        HomeType type = HomeType.of(item.type);
        if (type == HomeType.BANNER) {
            bannerHolder = aHolder;
            aHolder.bindBanner(item);
        } else {
            if (type == HomeType.PROFILE) {
                profilePosition = position;
            }
            aHolder.bind2Column(item);
        }
    }

    @Override
    public BHomeRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BHomeRowHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.board_home_item, parent, false)
        );
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops the registration made in the constructor so a detached adapter stops reacting to
        // bus events.
        removeSubscribeEvent();
    }

    @Override
    public void onSubscribed(Event event) {
        if (event.is(UIEvent.AutoScroll)) {
            if (bannerHolder != null) {
                bannerHolder.scrollViewPager();
            }
        }
    }

    public void refreshProfile() {
        if (profilePosition != -1) {
            notifyItemChanged(profilePosition);
        }
    }

    public void removeSubscribeEvent() {
        SimpleEvent.get().remove(this);
    }
}
