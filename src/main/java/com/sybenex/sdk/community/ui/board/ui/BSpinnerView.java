/*
 * Shows a dimmed overlay holding a one- or two-level pick list and reports the user's choice
 * through callbacks. A caller creates it, fills it with setSelectableItems, may preset a
 * selection, then calls open, which attaches it to BCommunityView's dialog root view and sizes it.
 * When any item has children, the first list holds parents and the second list shows the children
 * of the tapped parent. Otherwise only the first list is shown. Selection state is shared by both
 * adapters: rows are checked by comparing ids, while positions drive scrolling and which parent's
 * children are listed. Closing removes the view from the root.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.adapter.BViewHolder;
import com.sybenex.sdk.community.ui.iu.IUView;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.utils.IUDeviceUtil;

import java.util.List;

/**
 * 서브 메뉴를 노출하는 Spinner
 *
 * @param <T> 타입
 */
public class BSpinnerView<T> extends BView {
    BSpinnerView<T>.ListItemAdapter2 adapter2;
    BSpinnerView<T>.ListItemAdapter1 adapter1;
    View boardSpinnerLayout;
    View boardSpinnerNavigation;
    RecyclerView listView1;
    RecyclerView listView2;
    TextView boardSpinnerNavigationCancel;
    TextView boardSpinnerNavigationTitle;
    View boardSpinnerVerticalDivider;
    Nc2SpinnerOnSelectedItem nc2SpinnerOnSelectedItem;
    Nc2SpinnerOnCancel nc2SpinnerOnCancel;
    /**
     * Stays null until setSelectableItems runs; adjustSize treats null as a list that needs the
     * large window.
     */
    List<Nc2SpinnerSelectableItem<T>> itemList = null;
    View rootView;
    private BSpinnerView child;
    /**
     * Positions index itemList and the chosen parent's children; ids are what rows compare against
     * to show the checked state. Position 2 and id 2 start at -1, meaning no child is chosen.
     */
    private int selectedPosition1;
    private int selectedPosition2 = -1;
    private long selectedId1;
    private long selectedId2 = -1;
    /**
     * Set to true once any item has children; nothing in this class sets it back to false.
     */
    private boolean has2Depth = false;
    private boolean checkable = true;
    /**
     * Only single-level choices honour this; tapping a child in the two-level list always closes
     * the overlay.
     */
    private boolean keepAfterSelection = false;
    private String selectedLabel;

    private static Dialog dialog;

    public static final int MAX_SIZE_FOR_SMALL_WINDOW = 6;

    public BSpinnerView(Context context) {
        super(context);
    }

    public static BSpinnerView create(Activity activity) {
        return new BSpinnerView(activity);
    }

    /**
     * Refreshes both lists after the selection changes. adapter1 is null until setSelectableItems
     * has run, so earlier calls do nothing. The second list is re-pointed at selectedPosition1 so
     * that it lists that parent's children.
     */
    private void onChangeValues() {
        if (adapter1 != null) {
            adapter1.notifyDataSetChanged();
            listView1.scrollToPosition(selectedPosition1);
            if (adapter2 != null) {
                adapter2.setParentPosition(selectedPosition1);
                adapter2.notifyDataSetChanged();
                listView2.scrollToPosition(selectedPosition2);
            }
        }
    }

    public static BSpinnerView open(final BSpinnerView c) {
        WindowManager.LayoutParams p = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1000, WindowManager.LayoutParams.TYPE_APPLICATION,
                PixelFormat.TRANSLUCENT);

        p.gravity = Gravity.CENTER;
        p.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        // The overlay fills the root view, so the dimmed background under the list catches taps
        // outside it; adjustSize runs after attaching because it relies on itemList and has2Depth
        // being set.
        rootView().addView(c, p);
        c.adjustSize();
        return c;
    }

    private static ViewGroup rootView() {
        return BCommunityView.get().dialogRootView();
    }

    /**
     * Picks between a large fixed window with a navigation bar and a compact window that wraps its
     * content. For example, on a 1080x1920 screen the large window is 1080*74/100 = 799 px wide
     * and 1920*231/360 = 1232 px high, after integer division. The large window is used for a null
     * list, for more than six items, or for a two-level list.
     */
    public void adjustSize() {
        final ViewGroup.LayoutParams layoutParams = boardSpinnerLayout.getLayoutParams();
        if (itemList == null || itemList.size() > MAX_SIZE_FOR_SMALL_WINDOW
                || has2Depth) {
            layoutParams.width = IUDeviceUtil.getScreenWidth(getActivity()) * 74 / 100;
            layoutParams.height = IUDeviceUtil.getScreenHeight(getActivity()) * 231 / 360;
            boardSpinnerNavigation.setVisibility(View.VISIBLE);
        } else {
            layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.boardSpinnerWidth);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            boardSpinnerNavigation.setVisibility(View.GONE);
        }
        boardSpinnerLayout.setLayoutParams(layoutParams);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both down and up so that it never reaches views behind the overlay,
        // but it closes only on down. Closing this way does not call the cancel listener.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                onBackKeyPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public BSpinnerView getChild() {
        return child;
    }

    @Override
    protected void init() {
        rootView = findViewById(R.id.root);
        rootView.setBackgroundColor(IUView.dimedColor());
        boardSpinnerLayout = findViewById(R.id.boardSpinnerLayout);
        boardSpinnerNavigation = findViewById(R.id.boardSpinnerNavigation);
        listView1 = findViewById(R.id.boardSpinnerList1);
        listView2 = findViewById(R.id.boardSpinnerList2);
        boardSpinnerNavigationCancel = findViewById(R.id.boardSpinnerNavigationCancel);
        boardSpinnerNavigationTitle = findViewById(R.id.boardSpinnerNavigationTitle);
        boardSpinnerVerticalDivider = findViewById(R.id.boardSpinnerVerticalDivider);

        // Tapping the dimmed backdrop and tapping the cancel button both close the overlay and
        // then notify the cancel listener, if one is set.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BSpinnerView.this.onBackKeyPressed();
                if (nc2SpinnerOnCancel != null) {
                    nc2SpinnerOnCancel.onCancel();
                }
            }
        });

        boardSpinnerNavigationCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BSpinnerView.this.onBackKeyPressed();
                if (nc2SpinnerOnCancel != null) {
                    nc2SpinnerOnCancel.onCancel();
                }
            }
        });
    }

    @Override
    public int layout() {
        return R.layout.board_spinner;
    }

    /**
     * Closing only detaches the view from the root; it fires no callback.
     */
    public void onBackKeyPressed() {
        rootView().removeView(this);
    }

    /**
     * With a two-level list this only shows the children of the current parent. With a
     * single-level list it reports the stored label, position and id, using -1 for the child
     * fields, and closes unless keepAfterSelection is set. Because selectedPosition1 starts at 0,
     * the guard passes unless a caller stored a negative position.
     */
    public void onClickSelected() {
        if (selectedPosition1 > -1) {
            if (has2Depth) {
                adapter2.setParentPosition(selectedPosition1);
                adapter2.notifyDataSetChanged();
            } else {
                if (nc2SpinnerOnSelectedItem != null) {
                    nc2SpinnerOnSelectedItem.onSelectedItem(selectedLabel, selectedPosition1, selectedId1, -1, -1);
                }

                if (!keepAfterSelection) {
                    onBackKeyPressed();
                }
            }
        }
    }

    public BSpinnerView open() {
        open(this);
        return this;
    }

    public void setCancelButtonText(String cancelButtonText) {
        boardSpinnerNavigationCancel.setText(cancelButtonText);
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setChild(BSpinnerView c) {
        this.child = c;
    }

    public void setKeepAfterSelection(boolean keepAfterSelection) {
        this.keepAfterSelection = keepAfterSelection;
    }

    public void setNc2SpinnerOnCancel(Nc2SpinnerOnCancel nc2SpinnerOnCancel) {
        this.nc2SpinnerOnCancel = nc2SpinnerOnCancel;
    }

    public void setNc2SpinnerOnSelectedItem(Nc2SpinnerOnSelectedItem nc2SpinnerOnSelectedItem) {
        this.nc2SpinnerOnSelectedItem = nc2SpinnerOnSelectedItem;
    }

    /**
     * Matches the title against labels to preselect a row, then builds the adapters and layout
     * managers that fit the list's depth. A label that contains the title only records the
     * position. If instead the title contains a label, the selection is resolved by setSelection,
     * which needs an adapter. When none exists yet, the title is kept and applied at the end. For
     * example, title "Event news" against label "Event" takes that path.
     */
    public void setSelectableItems(String title, List<Nc2SpinnerSelectableItem<T>> items) {
        itemList = items;
        int idx = 0;
        // 어댑터 생성 전이라 적용하지 못한 선택 라벨
        String pendingTitle = null;
        for (Nc2SpinnerSelectableItem<T> i : items) {
            // With no title there is nothing to match, so the loop can stop at the first parent;
            // the loop below still checks every item for children.
            if (i.hasChildren()) {
                has2Depth = true;
                if (TextUtils.isEmpty(title)) {
                    break;
                }
            }

            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(i.label)) {
                if (i.label.contains(title)) {
                    selectedPosition1 = idx;
                    break;
                } else if (title.contains(i.label)) {
                    if (adapter1 != null) {
                        setSelection(title);
                    } else {
                        pendingTitle = title;
                    }
                    break;
                }
            }
            idx++;
        }
        // The loop above may stop early, so every item is checked again to decide whether the list
        // has two levels.
        for (Nc2SpinnerSelectableItem<T> i : items) {
            if (i.hasChildren()) {
                has2Depth = true;
            }
        }

        if (has2Depth) {
            listView1.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter1 = new ListItemAdapter1();
            listView1.setAdapter(adapter1);

            listView1.setLayoutManager(new LinearLayoutManager(getActivity()));

            listView2.setVisibility(View.VISIBLE);
            boardSpinnerVerticalDivider.setVisibility(View.VISIBLE);
            // In landscape the child list uses two columns; the divider lines drawn by
            // ListItemAdapter2 rely on this.
            listView2.setLayoutManager(new GridLayoutManager(getActivity(), IUDeviceUtil.isLandscape(getActivity()) ? 2 : 1));
            adapter2 = new ListItemAdapter2();
            listView2.setAdapter(adapter2);
        } else {
            // A single-level list takes all the row's width, since the second list is hidden.
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView1.getLayoutParams();
            layoutParams.weight = 1;
            listView1.setLayoutParams(layoutParams);
            listView2.setVisibility(View.GONE);

            // Up to six items fit in one column. Longer lists switch to a three-column grid,
            // matching the large window that adjustSize picks for them.
            if (itemList.size() <= MAX_SIZE_FOR_SMALL_WINDOW) {
                listView1.setLayoutManager(new LinearLayoutManager(getActivity()));
            } else {
                listView1.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            }

            adapter1 = new ListItemAdapter1();
            listView1.setAdapter(adapter1);
        }

        if (!TextUtils.isEmpty(pendingTitle)) {
            setSelection(pendingTitle);
        }
    }

    public void setSelectableItems(List<Nc2SpinnerSelectableItem<T>> items) {
        setSelectableItems(null, items);
    }

    /**
     * Only moves the positions; the ids used to check rows are not changed, so the checked rows
     * stay as they were while the lists scroll and the child list switches parent.
     */
    public void setSelection(int position1, int position2) {
        selectedPosition1 = position1;
        selectedPosition2 = position2;
        onChangeValues();
    }

    /**
     * Takes the first item whose label is contained in the given label, then a child whose label
     * equals it, ignoring case. For example, "Event" inside "Event news" selects that parent, and
     * a child named "event news" selects that child too. When nothing matches, the positions and
     * ids stay as they were; the lists are refreshed in every case.
     */
    public void setSelection(String label) {
        if (!TextUtils.isEmpty(label)) {
            selectedLabel = label;

            int idx = 0;
            int subIdx = 0;
            for (Nc2SpinnerSelectableItem<T> item : itemList) {
                if (!TextUtils.isEmpty(item.label) && label.contains(item.label)) {
                    selectedPosition1 = idx;
                    selectedId1 = item.id;
                    if (item.children != null) {
                        for (Nc2SpinnerSelectableItem<T> subItem : item.children) {
                            if (subItem.label.equalsIgnoreCase(label)) {
                                selectedPosition2 = subIdx;
                                selectedId2 = subItem.id;
                                break;
                            }
                            subIdx++;
                        }
                    }
                    break;
                }
                idx++;
            }
        }
        onChangeValues();
    }

    //setSelection(label) position 적용
    public void setSelectionWithCheck(int position1, int position2) {
        // Unlike setSelection(int, int), this also sets the ids, so the checked rows move too.
        // position1 must be a valid index. In a two-level list, position2 must be a valid index
        // into that parent's children, or the lookup throws.
        selectedPosition1 = position1;
        selectedPosition2 = position2;
        selectedId1 = itemList.get(position1).id;
        if (has2Depth) {
            selectedId2 = itemList.get(position1).children.get(position2).id;
        }
        onChangeValues();
    }

    //선택 적용 후 리스너 호출
    public void setSelectionWithEvent(int position1, int position2) {
        // With items [A with children a1 and a2, B] in two-level mode, (-1, -1) becomes parent 0
        // and child 0. The listener then gets label a1, 0, A's id, 0 and a1's id.
        // selectedPosition2 keeps the value that was passed in, while the listener receives the
        // value after the default is applied.
        if(itemList == null || itemList.size() <= 0) return;
        if (has2Depth && position1 == -1) position1 = 0;
        selectedPosition1 = position1;
        selectedPosition2 = position2;
        selectedId1 = itemList.get(position1).id;
        // A parent without children has no second-level id, even in the two-level list.
        final boolean withChild = has2Depth && itemList.get(position1).hasChildren();
        if (withChild) {
            if(position2 == -1) position2 = 0;
            selectedId2 = itemList.get(position1).children.get(position2).id;
        }

        if (nc2SpinnerOnSelectedItem != null) {
            String selectedLabel = itemList.get(position1).label;
            if(position2 != -1 && itemList.get(position1).children.size() > 0) {
                selectedLabel = itemList.get(position1).children.get(position2).label;
            }

            nc2SpinnerOnSelectedItem.onSelectedItem(selectedLabel, position1, itemList.get(position1).id, position2, withChild ? itemList.get(position1).children.get(position2).id : -1);
        }
        onChangeValues();
    }

    public void setTitle(String title) {
        boardSpinnerNavigationTitle.setText(title);
    }

    public interface Nc2SpinnerOnCancel {
        void onCancel();
    }

    public interface Nc2SpinnerOnSelectedItem {
        void onSelectedItem(String label, int position1, long id1, int position2, long id2);
    }

    /**
     * One row of the spinner: a label, an id used to match the selection, an optional payload and
     * optional children for the second level.
     */
    public static final class Nc2SpinnerSelectableItem<T> {
        private String label;
        private long id;
        private T item;
        /**
         * Only draws an arrow on rows of a single-level list; it does not create a second level.
         * Children do that.
         */
        public boolean hasDepth;
        private List<Nc2SpinnerSelectableItem<T>> children;

        public Nc2SpinnerSelectableItem(String label) {
            this.label = label;
        }

        public Nc2SpinnerSelectableItem(String label, long id) {
            this.label = label;
            this.id = id;
        }

        public Nc2SpinnerSelectableItem(String label, long id, T item) {
            this.label = label;
            this.id = id;
            this.item = item;
        }

        public Nc2SpinnerSelectableItem(String label, long id, T item, List<Nc2SpinnerSelectableItem<T>> children) {
            this.label = label;
            this.id = id;
            this.item = item;
            this.children = children;
        }

        public Nc2SpinnerSelectableItem(String label, long id, T item, boolean hasDepth) {
            this.label = label;
            this.id = id;
            this.item = item;
            this.hasDepth = hasDepth;
        }

        public Nc2SpinnerSelectableItem(String label, long id, List<Nc2SpinnerSelectableItem<T>> children) {
            this.label = label;
            this.id = id;
            this.children = children;
        }

        /**
         * A null list and an empty list both count as having no children.
         */
        private boolean hasChildren() {
            return children != null && children.size() > 0;
        }

        public List<Nc2SpinnerSelectableItem<T>> getChildren() {
            return children;
        }

        public long getId() {
            return id;
        }

        public T getItem() {
            return item;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public String toString() {
            return "Nc2SpinnerSelectableItem{" +
                    "label='" + label + '\'' +
                    ", id=" + id +
                    ", item=" + item +
                    ", children=" + children +
                    '}';
        }
    }

    /**
     * Adapter for the first list: parents in two-level mode, or all choices in single-level mode.
     */
    private class ListItemAdapter1 extends RecyclerView.Adapter<BSpinnerView<T>.ListItemAdapter1.ListItemViewHolder> {
        @Override
        public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Layouts by case: two-level rows use the parent layout. Six or more single-level
            // items use the regular row, while fewer use the small one. So exactly six items get
            // the regular row inside a one-column list.
            if (has2Depth) {
                return new ListItemViewHolder(
                        LayoutInflater.from(getContext()).inflate(R.layout.board_spinner_2_item, parent, false));
            } else if (itemList.size() >= MAX_SIZE_FOR_SMALL_WINDOW) {
                return new ListItemViewHolder(
                        LayoutInflater.from(getContext()).inflate(R.layout.board_spinner_1_item, parent, false));
            } else {
                return new ListItemViewHolder(
                        LayoutInflater.from(getContext()).inflate(R.layout.board_spinner_1_s_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(ListItemViewHolder holder, int position) {
            final int idx = position;
            final Nc2SpinnerSelectableItem<T> item = itemList.get(position);

            holder.boardSpinnerCheck.setText(item.label);

            if(checkable) {
                // Rows are checked by id rather than by position, so items that share an id are
                // all shown as checked.
                holder.boardSpinnerCheck.setChecked(item.id == selectedId1);

                if (has2Depth) {
                    holder.itemView.setSelected(item.id == selectedId1);
                    if (item.id == selectedId1) {
                        final Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.ic_ncc_2_depth_arrow_select);
                        IUTheme.setTintDrawable(d, "iconArrow");
                        holder.boardSpinnerCheck.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                    } else {
                        holder.boardSpinnerCheck.setCompoundDrawables(null, null, null, null);
                    }
                } else {
                    holder.itemView.setSelected(false);
                    if (item.hasDepth) {
                        final Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.ic_ncc_2_depth_arrow_select);
                        IUTheme.setTintDrawable(d, "iconArrow");
                        holder.boardSpinnerCheck.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                    } else {
                        holder.boardSpinnerCheck.setCompoundDrawables(null, null, null, null);
                    }

                    // In the compact list the last row hides its bottom line, so no separator
                    // appears under it.
                    if(getItemCount() < MAX_SIZE_FOR_SMALL_WINDOW && holder.boardSpinnerBottomLine != null) {
                        holder.boardSpinnerBottomLine.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
                    }
                }
                holder.boardSpinnerCheck.setTypeface(item.id == selectedId1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In two-level mode a tap only shows this parent's children; no callback
                    // fires, and selectedPosition1 is set only once a child is tapped. In
                    // single-level mode the tap is reported and the overlay closes unless
                    // keepAfterSelection is set.
                    selectedId1 = item.id;
                    adapter1.notifyDataSetChanged();
                    if (has2Depth) {
                        adapter2.setParentPosition(idx);
                        adapter2.notifyDataSetChanged();
                    } else {
                        selectedPosition1 = idx;
                        if (nc2SpinnerOnSelectedItem != null) {
                            nc2SpinnerOnSelectedItem.onSelectedItem(item.label, selectedPosition1, item.id, -1, -1);
                        }

                        if(!keepAfterSelection) {
                            onBackKeyPressed();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        class ListItemViewHolder extends BViewHolder {
            View boardSpinnerRightLine;
            View boardSpinnerBottomLine;
            CheckedTextView boardSpinnerCheck;

            public ListItemViewHolder(View v) {
                super(v);
                boardSpinnerCheck = (CheckedTextView) v.findViewById(R.id.boardSpinnerCheck);
                boardSpinnerRightLine = v.findViewById(R.id.boardSpinnerRightLine);
                boardSpinnerBottomLine = v.findViewById(R.id.boardSpinnerBottomLine);
            }
        }
    }

    /**
     * Adapter for the second list; it lists the children of itemList at parentPosition, which
     * defaults to 0 and is moved by setParentPosition.
     */
    private class ListItemAdapter2 extends RecyclerView.Adapter<BSpinnerView<T>.ListItemAdapter2.Depth2ViewHolder> {
        private int parentPosition = 0;

        @Override
        public Depth2ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Depth2ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.board_spinner_2_item2, parent, false));
        }

        @Override
        public void onBindViewHolder(Depth2ViewHolder holder, int position) {
            final int idx = position;
            final Nc2SpinnerSelectableItem<T> item = itemList.get(parentPosition).children.get(position);

            holder.boardSpinnerCheck.setText(item.label);
            if(checkable) {
                holder.boardSpinnerCheck.setChecked(item.id == selectedId2);
                if (item.id == selectedId2) {
                    // The chosen child gets theme colours set directly. Other rows get a theme tag
                    // that IUTheme.apply reads, so recycled views lose the chosen styling.
                    holder.boardSpinnerCheck.setTextColor(IUTheme.getThemeColor("textNormalBtnInversion"));
                    holder.boardSpinnerCheck.setBackgroundColor(IUTheme.getThemeColor("shapeIdentity"));
                    holder.boardSpinnerCheck.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    holder.boardSpinnerCheck.setTag("[{\"BTText\":\"textNormalBtn\"},{\"BTBackground\":\"shapePopup2DepthTouch\"}]");
                    IUTheme.apply(holder.boardSpinnerCheck);
                    holder.boardSpinnerCheck.setTypeface(Typeface.DEFAULT);
                }
            } else {
                holder.boardSpinnerCheck.setTypeface(Typeface.DEFAULT);
            }
            // Even positions show a vertical line; in the two-column landscape grid these are the
            // left-column cells.
            holder.boardSpinnerCheckVerticalLine.setVisibility(position % 2 == 0 ? View.VISIBLE : View.GONE);

            holder.boardSpinnerCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A child tap commits both the parent and the child as the selection,
                    // refreshes both lists, reports them and always closes the overlay.
                    selectedPosition1 = parentPosition;
                    selectedPosition2 = idx;
                    selectedId2 = item.id;
                    selectedId1 = itemList.get(parentPosition).id;
                    adapter1.notifyDataSetChanged();
                    adapter2.notifyDataSetChanged();
                    if (nc2SpinnerOnSelectedItem != null) {
                        nc2SpinnerOnSelectedItem.onSelectedItem(item.label, selectedPosition1, itemList.get(parentPosition).id, idx, item.id);
                    }
                    onBackKeyPressed();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A parent with null children shows an empty second list instead of failing.
            if (itemList.get(parentPosition).children != null) {
                return itemList.get(parentPosition).children.size();
            }
            return 0;
        }

        public void setParentPosition(int position) {
            parentPosition = position;
        }

        class Depth2ViewHolder extends BViewHolder {
            View boardSpinnerCheckVerticalLine;
            CheckedTextView boardSpinnerCheck;

            public Depth2ViewHolder(View v) {
                super(v);
                boardSpinnerCheck = (CheckedTextView) v.findViewById(R.id.boardSpinnerCheck);
                boardSpinnerCheckVerticalLine = v.findViewById(R.id.boardSpinnerCheckVerticalLine);
            }
        }
    }
}
