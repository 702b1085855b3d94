/*
 * Shows colour swatches and tracks one selected position, which starts at -1 for none. Each row
 * tints its background drawable with the colour string at its position. Only the selected row gets
 * the check mark background. A row click sets the selection, notifies the listener and redraws
 * every row; setItem changes the selection from outside in the same way.
 */
package com.sybenex.sdk.community.ui.live.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.ui.R;

import java.util.List;

public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorListViewHolder> {

    private List<String> viewColors;
    private final OnItemClickListener listener;
    /**
     * A value of -1 means nothing is selected, and getSelectedItem returns null in that state.
     */
    private int selectedPosition = -1;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ColorListAdapter(List<String> viewColors, OnItemClickListener listener) {
        this.viewColors = viewColors;
        this.listener = listener;
    }

    public String getItem(int position) {
        return viewColors.get(position);
    }

    /**
     * Returns null when there is no list or no selection; otherwise it returns the colour string
     * at the selected index.
     */
    public String getSelectedItem() {
        if (viewColors == null || selectedPosition == -1) {
            return null;
        } else {
            return viewColors.get(selectedPosition);
        }
    }
    public void setItem(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return viewColors.size();
    }

    @Override
    public void onBindViewHolder(ColorListAdapter.ColorListViewHolder holder, int position) {
        holder.bind(position, listener);
    }

    @Override
    public ColorListAdapter.ColorListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorListAdapter.ColorListViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.m2dia_color_list_item, parent, false)
        );
    }

    class ColorListViewHolder extends RecyclerView.ViewHolder {
        View colorView;
        ImageView checkbox;

        ColorListViewHolder(View itemView) {
            super(itemView);

            colorView = itemView.findViewById(R.id.color_view);
            checkbox = itemView.findViewById(R.id.checkbox_image);
        }

        void bind(final int position, final ColorListAdapter.OnItemClickListener listener) {
            // mutate gives this view its own drawable state, so setting the colour does not tint
            // other views that share the background. The background must be a GradientDrawable and
            // the string must be a colour that Color.parseColor accepts.
            GradientDrawable drawable = (GradientDrawable) colorView.getBackground().mutate();
            drawable.setColor(Color.parseColor(getItem(position)));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is set before the listener runs, so getSelectedItem inside
                    // onItemClick already returns the clicked colour. The position used is the one
                    // captured at bind time.
                    selectedPosition = position;
                    listener.onItemClick(position);
                    notifyDataSetChanged();
                }
            });

            if (position == selectedPosition) {
                checkbox.setSelected(true);
                checkbox.setBackgroundResource(R.drawable.m2dia_checkbox_color_background);
            } else {
                checkbox.setSelected(false);
                checkbox.setBackground(null);
            }
        }
    }
}
