/*
 * Screen that lists every theme as a preview cell in a two-column grid and lets the user pick one.
 * onStart builds the grid and an adapter seeded with the current theme's file name, which marks
 * that cell as selected. Each bound cell is styled with its own theme and given margins from its
 * row and column. A tap either reports that the theme is already applied or saves, sets and
 * broadcasts the new one, then hands the back action to the community view.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.iu.common.IUPreference;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.theme.IUThemeHolder;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BThemeSettingView extends BContentsView {

    private ThemePreviewAdapter adapter;
    RecyclerView boardThemeSettingRecyclerView;

    public BThemeSettingView(BCommunityView parents) {
        super(parents);
    }

    @Override
    protected Set<BCommunityView.FloatingButton> floatingButtons() {
        return new HashSet<>();
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.nc2_theme_title);
    }

    @Override
    public int layout() {
        return R.layout.board_theme_setting;
    }

    @Override
    protected Set<NavigationAttribute> navigationAttributes() {
        return new HashSet<>(Arrays.asList(NavigationAttribute.Close, NavigationAttribute.Title));
    }

    @Override
    protected void onStart(Uri uri) {
        super.onStart(uri);

        // Views are looked up here, so the recycler and adapter exist only after the screen has
        // started.
        boardThemeSettingRecyclerView = findViewById(R.id.boardThemeSettingRecyclerView);
        boardThemeSettingRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), SPAN_COUNT));
        // The selected marker stays on this name for the adapter's whole lifetime.
        adapter = new ThemePreviewAdapter(IUTheme.getCurrentTheme().fileName);
        boardThemeSettingRecyclerView.setAdapter(adapter);
    }


    private static class ThemePreviewHolder extends RecyclerView.ViewHolder {
        public ThemePreviewHolder(View itemView) {
            super(itemView);
            boardThemeSettingPreviewSelected = itemView.findViewById(R.id.boardThemeSettingPreviewSelected);
            boardThemeSettingPreviewCheckedView = itemView.findViewById(R.id.boardThemeSettingPreviewCheckedView);
        }

        View boardThemeSettingPreviewSelected;
        BThemeSettingCheckedView boardThemeSettingPreviewCheckedView;


    }

    /**
     * Number of grid columns; the margin code reads a cell's row as position / SPAN_COUNT and its
     * column as position % SPAN_COUNT.
     */
    static final int SPAN_COUNT = 2;

    private static class ThemePreviewAdapter extends RecyclerView.Adapter<ThemePreviewHolder> {
        /**
         * File name of the theme that was current when the adapter was made; the cell with the
         * same name shows its selected marker.
         */
        String selectedTheme = null;

        public ThemePreviewAdapter(String selectedTheme) {
            this.selectedTheme = selectedTheme;
        }

        @Override
        public int getItemCount() {
            // One cell per theme, in IUTheme's index order.
            return IUTheme.getThemeCount();
        }

        @Override
        public void onBindViewHolder(final ThemePreviewHolder holder, int position) {

            final IUThemeHolder theme = IUTheme.getTheme(position);
            // The cell takes its own theme, but the check view below always takes the current
            // theme, so the check circle has the same color in every cell.
            IUTheme.apply(theme, holder.itemView);
            IUTheme.apply(holder.boardThemeSettingPreviewSelected);
            holder.boardThemeSettingPreviewCheckedView.applyTheme(IUTheme.getCurrentTheme());

            holder.boardThemeSettingPreviewSelected.setVisibility(theme.fileName.equals(selectedTheme) ? VISIBLE : GONE);

            // The params can be cast because RecyclerView's LayoutParams extend
            // MarginLayoutParams.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();

            // The first row (positions 0 and 1) gets the outer margin on top; every later row gets
            // the gap between cells.
            layoutParams.topMargin = (position < SPAN_COUNT ? sideMargin : gap);
            // Cells in the last row get the outer bottom margin. With 6 items that is positions 4
            // and 5.
            layoutParams.bottomMargin = (position / SPAN_COUNT == (getItemCount() - 1) / SPAN_COUNT ? sideMargin : gap);

            // Even positions form the left column, with the outer margin on the left and the gap
            // on the right; odd positions mirror this, so position 3 gets gap on the left and
            // sideMargin on the right.
            if (position % SPAN_COUNT == 0) {
                layoutParams.leftMargin = sideMargin;
                layoutParams.rightMargin = gap;
            } else {

                layoutParams.leftMargin = gap;
                layoutParams.rightMargin = sideMargin;
            }

            // Setting the params again makes the recycled view lay out with the new margins.
            holder.itemView.setLayoutParams(layoutParams);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = holder.itemView.getContext();
                    // This compares against the theme current at tap time, not the name captured
                    // in selectedTheme.
                    if (theme.fileName.equals(IUTheme.getCurrentTheme().fileName)) {
                        IUUtil.showToast(context, R.string.nc2_already_applied_theme);
                        // With no community view there is nothing to hand the back action to, so
                        // the tap ends after the toast.
                        if (CommunityUI.communityView() == null)
                            return;
                    } else {
                        IUUtil.showToast(context, R.string.nc2_success_changed_theme);
                        // The name is stored, then made current, and only then announced, so the
                        // ChangedTheme event goes out after IUTheme already holds the new theme.
                        IUPreference.setString(context, "KEY_SAVED_THEME", theme.fileName);
                        IUTheme.setTheme(theme.fileName);
                        SimpleEvent.get().sendEvent(Event.EventBuilder.with(UIEvent.ChangedTheme).build());
                        if (CommunityUI.communityView() == null)
                            return;
                    }

                    // Both branches reach this point, so after either toast the community view's
                    // back handling runs.
                    CommunityUI.communityView().onBackKeyPressed();
                }
            });
        }

        /**
         * Pixel sizes are loaded lazily when the first holder is created, which always happens
         * before any bind. Zero means not yet loaded, so a dimension that resolves to zero is read
         * again on every creation.
         */
        int sideMargin;
        int gap;

        @Override
        public ThemePreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (sideMargin == 0) {
                sideMargin = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.boardThemeSettingPreviewItemSideMargin);
            }

            if (gap == 0) {
                gap = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.boardThemeSettingPreviewItemGap);
            }

            return new ThemePreviewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.board_theme_setting_preview_item, parent, false));
        }
    }
}
