/*
 * Backs a list with its own copy of the account items and binds each row of the
 * ncmop_view_simple_login_item layout to one of them, looking up layout and view ids by name
 * through ResourceUtils. Each bind routes the row and its two buttons to the one listener set
 * through setOnButtonClickListener, handing over the bound item; with no listener set the taps do
 * nothing.
 */
package com.sybenex.android.mop.internal;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the simple-login list: a tap on a row logs in with that account, its edit button
 * edits the memo and its delete button removes the account.
 */
public class SimpleLoginListViewAdapter extends BaseAdapter {

    public interface OnButtonClickListener {
        void onDeleteClick(SimpleLoginListViewItem item);

        void onItemClick(SimpleLoginListViewItem item);

        void onItemEditClick(SimpleLoginListViewItem item);
    }

    /**
     * The adapter's own list: addItems copies the given items in, so later changes to the caller's
     * list are not seen.
     */
    private final List<SimpleLoginListViewItem> itemList = new ArrayList<>();
    private OnButtonClickListener onButtonClickListener;

    /**
     * The list shows the given accounts, in place of the ones it showed.
     */
    public void addItems(List<SimpleLoginListViewItem> items) {
        // Clearing first makes the call a replacement, so a repeat call with the same items does
        // not double them.
        itemList.clear();
        itemList.addAll(items);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        onButtonClickListener = listener;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id names a row, not an account, and shifts when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        // A recycled row keeps its old texts and listeners, so everything below is set again on
        // every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    ResourceUtils.getLayoutResId(context, "ncmop_view_simple_login_item"), parent, false);
        }

        final SimpleLoginListViewItem item = itemList.get(position);

        ((TextView) convertView.findViewById(ResourceUtils.getIdResId(context, "txt_simple_login_name")))
                .setText(item.getDisplayName());
        TextView memo = (TextView) convertView.findViewById(ResourceUtils.getIdResId(context, "txt_simple_login_memo"));
        memo.setText(item.getMemo());
        // TextUtils.isEmpty counts null as empty, so a null or empty memo hides the memo line.
        memo.setVisibility(TextUtils.isEmpty(item.getMemo()) ? View.GONE : View.VISIBLE);
        convertView.findViewById(ResourceUtils.getIdResId(context, "img_simple_login_nc_icon"))
                .setVisibility(item.isNcIcon() ? View.VISIBLE : View.GONE);
        convertView.findViewById(ResourceUtils.getIdResId(context, "img_simple_login_online"))
                .setVisibility(item.isOnline() ? View.VISIBLE : View.GONE);

        // Each listener captures this call's item, and the null check runs at tap time, so a
        // listener set after binding still gets the tap.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onItemClick(item);
                }
            }
        });
        convertView.findViewById(ResourceUtils.getIdResId(context, "btn_simple_login_edit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onItemEditClick(item);
                }
            }
        });
        convertView.findViewById(ResourceUtils.getIdResId(context, "btn_simple_login_delete")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onDeleteClick(item);
                }
            }
        });

        return convertView;
    }
}
