/*
 * Runs the board screen's top navigation bar. viewInit binds the bar's views and fills
 * navigationViewMap, and init calls it before attaching the click, key, focus and text listeners,
 * so nothing else works until init has run. Which controls show comes from the
 * navigationAttributes() of bCommunityView's current contents. Search typing is debounced into
 * suggest calls, and Enter, the search key or the search button runs doSearch. setCategory builds
 * a two-level category spinner that reports picks to onChangedCategory. setWritableBoards builds a
 * board picker whose picks reach BEditorView.openWriteForm, directly or through a second category
 * spinner.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Board;
import com.sybenex.sdk.community.board.api.Nc2Category;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.helpler.BAnimationHelper;
import com.sybenex.sdk.community.ui.board.ui.helpler.BSearchableView;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.iu.utils.IUDeviceUtil;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.RFinder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Top navigation bar of the board: title with category spinner, search field and action buttons.
 */
public class BNavigationView extends BView implements TextWatcher {

    private static final String TAG = BNavigationView.class.getSimpleName();

    /**
     * These public view fields stay null until viewInit runs, and every listener and attribute
     * toggle below reads them.
     */
    public View boardNavigationBarMenu;
    public ImageView boardNavigationBarToHome;
    public TextView boardNavigationBarTitle;
    public ImageView boardNavigationBarBI;
    public ImageView boardNavigationBarSearch;
    public EditText boardNavigationBarSearchEditText;
    public ImageButton boardNavigationBarSearchEditTextClear;
    public TextView boardNavigationBarSearchCancel;
    public TextView boardNavigationBarBack;
    public TextView boardNavigationBarCancel;
    public TextView boardNavigationBarDone;
    public TextView boardNavigationBarClose;
    public TextView boardNavigationBarConfirm;
    public View boardNavigationBarTitleTouch;
    public TextView boardNavigationBarToday;
    public TextView boardNavigationBarEdit;
    public TextView boardNavigationBarAdd;

    /**
     * Built by viewInit. SelectableTitle and Title both map to boardNavigationBarTitleTouch. The
     * search field, its clear and cancel buttons, the title text and the selectable marker are not
     * in the map, so attribute toggling never touches them.
     */
    protected Map<NavigationAttribute, View> navigationViewMap;

    /**
     * Marker showing that the title opens a spinner. setCategory shows it, and setWritableBoards
     * shows it when enableTitle is true or removes it otherwise. setTitle only makes it invisible.
     */
    public View boardNavigationBarTitleSelectable;

    /**
     * setCategory fills parentCategory, has2Depth and depth1. depth1 holds one item per top
     * category, each carrying its own subcategory list. The depth2 field is replaced per category,
     * so afterwards it holds only the last category's list.
     */
    public Nc2Category parentCategory;
    public boolean has2Depth;
    public List<BSpinnerView.Nc2SpinnerSelectableItem> depth1;
    public List<BSpinnerView.Nc2SpinnerSelectableItem> depth2;

    /**
     * Indexes into parentCategory.categories and into the chosen category's subcategories.
     * setCategory resets them to 0, the spinner callback updates them, and selectedCategory reads
     * them.
     */
    public int selectedPosition1 = 0;
    public int selectedPosition2 = 0;
    public BCommunityView bCommunityView;
    public BSpinnerView nc2SpinnerView;
    /**
     * Names picked in the writable-board second-depth spinner. They choose that spinner's
     * preselected label and whether a title tap also calls onClickSelected. Picking a board with
     * no categories clears both.
     */
    private String alreadySelectedCategoryName;
    private String alreadySelectedSubCategoryName;

    /**
     * Keeps the owning BCommunityView, which every handler asks for the current contents.
     */
    public BNavigationView(BCommunityView bCommunityView) {
        super(bCommunityView.getContext());
        this.bCommunityView = bCommunityView;
    }

    /**
     * Builds the category spinner that opens over the board picker. The preselected label is the
     * remembered subcategory name when both remembered names are set. Otherwise it is the
     * session's game server name if game data exists, and otherwise "". A pick acts only while the
     * current contents is a BEditorView. Exceptions from the list lookups are caught and dropped,
     * so a pick that fails part way keeps the changes made before the failure.
     */
    private void afterSecondDepth(final String aliasName, final int rootCategoryId, final boolean hasChild, final List<BSpinnerView.Nc2SpinnerSelectableItem<Nc2Board.WritableBoard>> items, final BSpinnerView parent){
        final BSpinnerView child = BSpinnerView.create(getActivity());
        child.setCheckable(true);
        child.setTitle(localizingString(getActivity(), R.string.nc2_title_select_category));
        child.setCancelButtonText(localizingString(getActivity(), R.string.nc2_back));
        child.setSelectableItems(!TextUtils.isEmpty(alreadySelectedCategoryName) && !TextUtils.isEmpty(alreadySelectedSubCategoryName) ? alreadySelectedSubCategoryName : (BSession.hasGameData() ? BSession.get().getGameInfo().serverName : ""), items);
        child.setNc2SpinnerOnSelectedItem(new BSpinnerView.Nc2SpinnerOnSelectedItem() {
            @Override
            public void onSelectedItem(String label, int selectedPosition1, long selectedItemId1, int selectedPosition2, long selectedItemId2) {
                try{
                    if( bCommunityView.getCurrentContents() != null && bCommunityView.getCurrentContents() instanceof BEditorView){
                        // With hasChild true and the picked item holding children, the write form
                        // opens on the child's id. For positions (1,0) that is
                        // items[1].children[0].id, and the title shows that child's label.
                        if( hasChild && items.get(selectedPosition1).getChildren() != null ){
                            ((BEditorView) bCommunityView.getCurrentContents()).openWriteForm(aliasName, (int) items.get(selectedPosition1).getChildren().get(selectedPosition2).getId() );
                            boardNavigationBarTitle.setText( items.get(selectedPosition1).getChildren().get(selectedPosition2).getLabel());
                            alreadySelectedCategoryName = items.get(selectedPosition1).getLabel();
                            alreadySelectedSubCategoryName = label;
                        }else{
                            // An empty list with a non-empty label shows the label as a plain
                            // title. In every other case the item's label is remembered and shown.
                            // The form then opens on selectedItemId2 when it is above 0, and
                            // otherwise on the board's rootCategoryId.
                            if(TextUtils.isEmpty(label) == false && items.size() == 0 ){
                                setTitle(label);
                            }else {
                                alreadySelectedCategoryName = items.get(selectedPosition1).getLabel();
                                boardNavigationBarTitle.setText( alreadySelectedCategoryName );
                            }
                            ((BEditorView) bCommunityView.getCurrentContents()).openWriteForm(aliasName, selectedItemId2 > 0 ? (int) selectedItemId2 : rootCategoryId );
                        }
                        // Closes the board picker, since the write form is already open by this
                        // point.
                        if( parent != null ) {
                            parent.onBackKeyPressed();
                        }
                    }
                }catch (Exception ex){

                }
            }
        });
        // Attaches the new spinner as the parent's child before opening it on top.
        parent.setChild(child);
        parent.getChild().open();

    }

    /**
     * Linear scan of the current contents' attributes. onOpenedMenu and onClosedMenu use it to
     * decide whether the logo must be animated separately.
     */
    private boolean hasBI(){
        for (NavigationAttribute navigationAttribute : bCommunityView.getCurrentContents().navigationAttributes()) {
            if( navigationAttribute == NavigationAttribute.BI){
                return true;
            }
        }
        return false;
    }

    /**
     * With no alias name, the board's own flat category list is used. Otherwise the categories are
     * requested by alias, and the result arrives through the callback. Success uses the nested
     * server list, and failure falls back to the board's own list, so the second spinner opens in
     * both cases.
     */
    private void openSecondDepth(final Nc2Board.WritableBoard writableBoard, final BSpinnerView parent) {
        String aliasName = writableBoard.nc2Board.aliasName;
        if (TextUtils.isEmpty(aliasName)) {
            useAllBoardCategories(writableBoard, parent);
        } else {
            Nc2Category.Depth.getAll(aliasName, new Nc2ApiCallback<Nc2Category>() {
                @Override
                public void onResult(Nc2ApiResponse<Nc2Category> response) {
                    if (response.isSuccess()) {
                        CLog.d(TAG, "depth_categories succeed");
                        useDepthCategories(response, parent);
                    } else {
                        CLog.d(TAG, "depth_categories failed");
                        useAllBoardCategories(writableBoard, parent);
                    }
                }
            });
        }
    }

    /**
     * byBoard.categories is flat, with parentCategoryId links between entries, so it is grouped
     * with flattenDepth2 true. The alias and root id come from nc2Board.
     */
    private void useAllBoardCategories(Nc2Board.WritableBoard writableBoard, final BSpinnerView parent){
        Nc2Category[] nc2Categories = writableBoard.byBoard.categories;
        final Nc2Board nc2Board = writableBoard.nc2Board;
        useCommonCategories(nc2Categories, nc2Board.aliasName, nc2Board.rootCategoryId, true, parent);

    }

    /**
     * Builds one spinner item per top entry. When flattenDepth2 is true, each category gathers the
     * entries whose parentCategoryId equals its id, and a childless category that has its parent
     * in the list is skipped. Example: A(id 1, parent 0), B(id 2, parent 1) and C(id 3, parent 0)
     * give A with child B, then C with null children. B is dropped. When flattenDepth2 is false,
     * each category's own nested array becomes its children and every category is added.
     */
    private void useCommonCategories(Nc2Category[] categories, final String aliasName, final int rootCategoryId, boolean flattenDepth2, final BSpinnerView parent){
        // hasChild is kept across the whole loop, not reset per category. A category without
        // children is added on its own unless its parent is in the list. The final value tells
        // afterSecondDepth whether the list holds child items.
        boolean hasChild = false;
        List<BSpinnerView.Nc2SpinnerSelectableItem<Nc2Board.WritableBoard>> nc2SpinnerSelectableItems = new ArrayList<>();
        try {
            for (Nc2Category category : categories) {
                // set when the category's own parent is also in the flat list
                boolean skipParentData = false;
                List<BSpinnerView.Nc2SpinnerSelectableItem> children = new ArrayList<>();
                // Flat mode rescans the whole list for every category, which costs n² comparisons
                // for n categories. Nested mode walks only that category's array.
                for (Nc2Category subCategory : flattenDepth2 ? categories : category.categories) {

                    if (flattenDepth2) {
                        if(category.categoryId == subCategory.parentCategoryId){
                            children.add( new BSpinnerView.Nc2SpinnerSelectableItem(subCategory.categoryName, subCategory.categoryId));
                            hasChild = true;
                        }

                        if(category.parentCategoryId == subCategory.categoryId){
                            skipParentData = true;
                        }
                    } else {
                        children.add( new BSpinnerView.Nc2SpinnerSelectableItem(subCategory.categoryName, subCategory.categoryId));
                        hasChild = true;
                    }
                }
                if (flattenDepth2 == true){
                    if(children.size() == 0) {
                        if (skipParentData == true) {
                            continue;
                        }
                        // The null children list sends afterSecondDepth to its branch that uses
                        // the item's own label and id.
                        nc2SpinnerSelectableItems.add(new BSpinnerView.Nc2SpinnerSelectableItem(category.categoryName, category.categoryId, null));
                    }else if(children.size() > 0 ){
                        nc2SpinnerSelectableItems.add(new BSpinnerView.Nc2SpinnerSelectableItem(category.categoryName, category.categoryId, children));
                    }
                }else{
                    nc2SpinnerSelectableItems.add(new BSpinnerView.Nc2SpinnerSelectableItem(category.categoryName, category.categoryId, children));
                }
            }
        }catch (Exception ex){
            // continue with the items collected so far
        }
        // Runs even when the loop threw, using whatever items were collected before the exception.
        afterSecondDepth(aliasName, rootCategoryId, hasChild, nc2SpinnerSelectableItems, parent);
    }

    /**
     * The server result carries children nested under result.categories, so no flattening is done.
     * result.categoryId serves as the root id.
     */
    private void useDepthCategories(Nc2ApiResponse<Nc2Category> response, final BSpinnerView parent) {

        useCommonCategories(response.result.categories, response.result.aliasName,response.result.categoryId,false,parent);
    }

    /**
     * Text handling happens in onTextChanged, so this callback is left empty.
     */
    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    /**
     * Hides every mapped view first, then shows the listed ones. Because of this order, the title
     * touch view stays visible when either Title or SelectableTitle is listed, even though both
     * share it.
     */
    public void checkAttributes() {
        for (View view : navigationViewMap.values()) {
            view.setVisibility(View.GONE);
        }

        for (NavigationAttribute attribute : bCommunityView.getCurrentContents().navigationAttributes()) {
            navigationViewMap.get(attribute).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing the text here still fires onTextChanged. That hides the clear button and schedules
     * one empty suggestion 300 ms later. Search is skipped in the animation because
     * enableSearchMode never hid it.
     */
    public void disableSearchMode(){
        IUDeviceUtil.hideSoftKeyboard(boardNavigationBarSearchEditText);
        boardNavigationBarSearchEditText.setText("");
        boardNavigationBarSearchEditText.clearFocus();
        boardNavigationBarSearchCancel.setVisibility(GONE);
        boardNavigationBarSearchEditText.setVisibility(GONE);
        for (NavigationAttribute attribute : bCommunityView.getCurrentContents().navigationAttributes()) {
            if( attribute == NavigationAttribute.Search ) continue;
            BAnimationHelper.comingFromDown(navigationViewMap.get(attribute));
        }
    }

    /**
     * Cancels a pending suggestion so it cannot arrive after the search. The text is trimmed, so "
     * cat " searches "cat". keepFocus runs even when the contents cannot search.
     */
    public void doSearch(){
        removeCallbacks(querySuggestKeyword);
        if( bCommunityView.getCurrentContents() instanceof BSearchableView){
            String text = boardNavigationBarSearchEditText.getText().toString().trim();
            ((BSearchableView) bCommunityView.getCurrentContents()).search(text);
        }
        bCommunityView.keepFocus();
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden controls keep their layout space while the
     * search field is shown.
     */
    public void enableSearchMode( ){
        for (View view : navigationViewMap.values()) {
            if( view == boardNavigationBarSearch || view == boardNavigationBarSearchCancel|| view == boardNavigationBarSearchEditText ){
                continue;
            }
            if( view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.INVISIBLE);
            }
        }
        if( bCommunityView.getCurrentContents() instanceof BSearchableView){
            String keyword = ((BSearchableView) bCommunityView.getCurrentContents()).history();
            if( TextUtils.isEmpty(keyword) == false ){
                // The listener is detached while the history keyword is written back, so restoring
                // it schedules no suggestion query and does not update the clear button.
                searchEditText().removeTextChangedListener(this);
                searchEditText().setText(keyword);
                searchEditText().addTextChangedListener(this);
            }
        }
        boardNavigationBarSearchCancel.setVisibility(VISIBLE);
        boardNavigationBarSearchEditText.setVisibility(VISIBLE);
    }

    /**
     * Reads the current text, whether it came from setTitle, a spinner pick or a direct setText.
     */
    public String getTitle() {
        return getTitleView().getText().toString();
    }

    public TextView getTitleView() {
        return boardNavigationBarTitle;
    }

    /**
     * viewInit must come first, because every listener below is attached to a field it fills.
     */
    @Override
    protected void init() {
        viewInit();
        boardNavigationBarMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if( bCommunityView.isOpenedMenu()){
                    bCommunityView.closeMenu();
                }else{
                    bCommunityView.openMenu();
                }
            }
        });

        // While the menu is open this button closes it. Otherwise it acts as back.
        boardNavigationBarClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if( bCommunityView.isOpenedMenu()){
                    bCommunityView.closeMenu();
                }else{
                    bCommunityView.onBackKeyPressed();
                }
            }
        });

        boardNavigationBarToHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IUri.execute("nc2://home");
            }
        });

        // The same button either opens search through IUri.execute, when the field is not shown
        // yet, or runs the search once the field is visible.
        boardNavigationBarSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if( boardNavigationBarSearchEditText.getVisibility() != VISIBLE ){
                    IUri.execute("nc2://search");
                } else {
                    doSearch();
                }
            }
        });

        boardNavigationBarSearchCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On BHomeView the cancel button does nothing.
                if( !(bCommunityView.getCurrentContents() instanceof BHomeView)) {
                    bCommunityView.onBackKeyPressed();
                }
            }
        });

        boardNavigationBarSearchEditTextClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boardNavigationBarSearchEditText.setText("");
            }
        });
        boardNavigationBarSearchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus asks for suggestions right away with the current text, without the
                // 300 ms delay used while typing.
                if( hasFocus ) {
                    if (bCommunityView.getCurrentContents() instanceof BSearchableView) {
                        ((BSearchableView) bCommunityView.getCurrentContents()).suggest( boardNavigationBarSearchEditText.getText().toString());
                    }
                }
            }
        });

        boardNavigationBarSearchEditText.addTextChangedListener(this);
        boardNavigationBarSearchEditText
                .setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only ACTION_DOWN is handled, so one key press searches once rather than
                        // again on key up. Returning true consumes the key.
                        if (event.getAction() == KeyEvent.ACTION_DOWN
                                && (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
                                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            doSearch();
                            return true;
                        }
                        return false;
                    }
                });


        boardNavigationBarCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bCommunityView.onBackKeyPressed();
            }
        });
        // Done, Today, Confirm, Edit and Add all call the same onClickDone of the current
        // contents. Which one was tapped is not passed on.
        OnClickListener onClickDone = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bCommunityView.getCurrentContents() != null) {
                    bCommunityView.getCurrentContents().onClickDone();
                }
            }
        };
        boardNavigationBarDone.setOnClickListener(onClickDone);
        boardNavigationBarToday.setOnClickListener(onClickDone);
        boardNavigationBarConfirm.setOnClickListener(onClickDone);
        boardNavigationBarEdit.setOnClickListener(onClickDone);
        boardNavigationBarAdd.setOnClickListener(onClickDone);
        boardNavigationBarBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bCommunityView.onBackKeyPressed();
            }
        });

        // Starts with all corners rounded, matching the closed-menu state that onClosedMenu
        // restores.
        roundCornerAll();
    }

    @Override
    public int layout() {
        return R.layout.board_navigation;
    }

    public void onClear(){
        removeCallbacks(querySuggestKeyword);
    }

    /**
     * Reverses onOpenedMenu. The logo shown for the menu is taken away only when the contents does
     * not list BI itself, and the close button is always taken away.
     */
    public void onClosedMenu(){
        roundCornerAll();
            for (NavigationAttribute attribute : bCommunityView.getCurrentContents().navigationAttributes()) {
                if( attribute == NavigationAttribute.BI ) continue;
                BAnimationHelper.comingFromDown(navigationViewMap.get(attribute));
            }
            if( hasBI() == false ) {
                BAnimationHelper.goingToUp(boardNavigationBarBI);
            }
        BAnimationHelper.goingToUp(boardNavigationBarClose);
    }

    /**
     * Only the top corners are rounded while the menu hangs below. Every listed control except BI
     * moves down. The logo and the close button come in, and the logo is animated only when the
     * contents lacks BI, since otherwise it is already shown.
     */
    public void onOpenedMenu() {
        roundCornerTop();
        for (NavigationAttribute attribute : bCommunityView.getCurrentContents().navigationAttributes()) {
            if( attribute == NavigationAttribute.BI ) continue;
            BAnimationHelper.goingToDown(navigationViewMap.get(attribute), 200 , 4);
        }
        if( hasBI() == false ) {
            BAnimationHelper.comingFromUp(boardNavigationBarBI);
        }
        BAnimationHelper.comingFromUp(boardNavigationBarClose);

    }

    /**
     * Debounce: each change removes the pending runnable and posts it again 300 ms later. Changes
     * at 0, 100 and 250 ms give one suggest call at about 550 ms with the final text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boardNavigationBarSearchEditTextClear.setVisibility(boardNavigationBarSearchEditText.getText().length() > 0 ? VISIBLE : GONE);
        removeCallbacks(querySuggestKeyword);
        postDelayed(querySuggestKeyword, 300);
    }

    public EditText searchEditText(){
        return boardNavigationBarSearchEditText;
    }

    /**
     * Reads the field when it runs, not when it was posted, so it sees the text as of the last
     * pause.
     */
    Runnable querySuggestKeyword = new Runnable() {
        @Override
        public void run() {
            String keyword = boardNavigationBarSearchEditText.getText().toString();
            if (bCommunityView.getCurrentContents() instanceof BSearchableView) {
                ((BSearchableView) bCommunityView.getCurrentContents()).suggest(keyword);
            }
        }
    };

    /**
     * Returns the subcategory only when some category has subcategories and the selected one has a
     * non-empty array. For positions (2,1), where categories[2] has three subcategories, it
     * returns categories[2].categories[1]. Otherwise it returns the top category at
     * selectedPosition1.
     */
    protected Nc2Category selectedCategory() {
        if (has2Depth && parentCategory.categories[selectedPosition1].categories != null && parentCategory.categories[selectedPosition1].categories.length > 0) {
            return parentCategory.categories[selectedPosition1].categories[selectedPosition2];
        } else {
            return parentCategory.categories[selectedPosition1];
        }
    }

    /**
     * A value of -1 for categoryId or subCategoryId turns off the search for it. Within each
     * category its subcategories are checked before the category itself, and the first match fixes
     * the positions and the title. With no match the positions stay (0,0) and the title becomes
     * the localized select-category prompt. Returns true only when at least one subcategory
     * exists, since a non-null but empty array leaves has2Depth false.
     */
    protected boolean setCategory(final Nc2Category parentCategory, boolean trigger, final int categoryId, final int subCategoryId) {
        selectedPosition1 = 0;
        selectedPosition2= 0;

        this.parentCategory = parentCategory;
        has2Depth = false;
        depth1 = new ArrayList<>();
        boolean found = false;
        int section = 0;
        int row = 0;
        String title = null;
        for (Nc2Category category : parentCategory.categories) {
            depth2 = new ArrayList<>();
            if (category.categories != null) {
                row = 0;
                for (Nc2Category subCategory : category.categories) {
                    has2Depth = true;
                    depth2.add(new BSpinnerView.Nc2SpinnerSelectableItem(subCategory.categoryName, subCategory.categoryId));
                    if( found == false && subCategoryId > -1 ){
                        found = subCategoryId == subCategory.categoryId;
                        if( found ){
                            selectedPosition1 = section;
                            selectedPosition2 = row;
                            title = subCategory.categoryName;
                        }
                    }
                    row++;
                }
            }
            if( found == false && categoryId > -1 ){
                found = categoryId == category.categoryId;
                if( found ){
                    selectedPosition1 = section;
                    title = category.categoryName;
                }
            }
            depth1.add(new BSpinnerView.Nc2SpinnerSelectableItem(category.categoryName, category.categoryId, depth2));
            section++;
            row = 0;
        }

        // Each call replaces the previous spinner. The items receive the title text as it was
        // before this call's setTitle below.
        nc2SpinnerView = new BSpinnerView<>(getActivity());
        nc2SpinnerView.setTitle(localizingString(getActivity(), R.string.nc2_title_select_category));
        nc2SpinnerView.setSelectableItems(boardNavigationBarTitle.getText().toString(), depth1);
        // The ids are cast from long to int before they reach onChangedCategory.
        nc2SpinnerView.setNc2SpinnerOnSelectedItem(new BSpinnerView.Nc2SpinnerOnSelectedItem() {
            @Override
            public void onSelectedItem(String label, int selectedPosition1, long selectedItemId, int selectedPosition2, long selectedItemId2) {
                getTitleView().setText(label);
                BNavigationView.this.selectedPosition1 = selectedPosition1;
                BNavigationView.this.selectedPosition2 = selectedPosition2;
                bCommunityView.onChangedCategory(selectedPosition1, (int) selectedItemId, selectedPosition2, (int) selectedItemId2);
            }
        });

        // setTitle hides the marker and installs an empty click listener, so the marker and the
        // spinner-opening listener below must be set after it.
        if (TextUtils.isEmpty(title) == false ) {
            setTitle(title);
        } else {
            setTitle(localizingString(getActivity(), R.string.nc2_title_select_category));
        }
        boardNavigationBarTitleSelectable.setVisibility(VISIBLE);
        boardNavigationBarTitleTouch.setTag("[{\"BTBackground\":\"shapeTopNavigationTouch\"}]");
        IUTheme.apply(boardNavigationBarTitleTouch);
        boardNavigationBarTitleTouch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-selects the item matching the current title, so an outside title change is
                // reflected before the spinner opens.
                nc2SpinnerView.setSelection(boardNavigationBarTitle.getText().toString());
                nc2SpinnerView.open();
                IUDeviceUtil.hideSoftKeyboard(boardNavigationBarSearchEditText);
            }
        });
        if (trigger) {
            nc2SpinnerView.setSelectionWithEvent(selectedPosition1, selectedPosition2);
        } else {
            nc2SpinnerView.setSelection(selectedPosition1, selectedPosition2);
        }
        return has2Depth;
    }

    public void setDoneButtonText(String text) {
        boardNavigationBarDone.setText(text);
    }

    /**
     * A later setTitle replaces this listener with an empty one, so callers must call this again
     * after setTitle.
     */
    public void setOnClickTitle(OnClickListener listener) {
        boardNavigationBarTitleTouch.setTag("[{\"BTBackground\":\"shapeTopNavigationTouch\"}]");
        IUTheme.apply(boardNavigationBarTitleTouch);
        boardNavigationBarTitleTouch.setOnClickListener(listener);
    }

    /**
     * Installing an empty listener rather than null keeps the view clickable, so taps are taken
     * and do nothing.
     */
    public void setTitle(String title) {
        boardNavigationBarTitleSelectable.setVisibility(INVISIBLE);
        getTitleView().setVisibility(VISIBLE);
        getTitleView().setText(title);
        boardNavigationBarTitleTouch.setTag("[{\"BTBackground\":\"shapeTopNavigation\"}]");
        IUTheme.apply(boardNavigationBarTitleTouch);
        boardNavigationBarTitleTouch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Same as the four-argument form with the selectable title turned on.
     */
    protected void setWritableBoards(final String selectedDisplayName, String alreadySelectedCategoryName,final List<BSpinnerView.Nc2SpinnerSelectableItem<Nc2Board.WritableBoard>> items) {
        setWritableBoards(selectedDisplayName, alreadySelectedCategoryName, items, true);
    }

    /**
     * The local spinner named depth1 hides the depth1 field. The remembered category name is
     * stored before the spinner is built. Any exception during setup is caught and dropped, which
     * leaves whatever was configured before it.
     */
    protected void setWritableBoards(final String selectedDisplayName, String alreadySelectedCategoryName, final List<BSpinnerView.Nc2SpinnerSelectableItem<Nc2Board.WritableBoard>> items, boolean enableTitle) {
        final BSpinnerView depth1 = BSpinnerView.create(getActivity());
        this.alreadySelectedCategoryName = alreadySelectedCategoryName;

        try{
            depth1.setTitle(localizingString(getContext(), R.string.nc2_title_select_category));
            depth1.setCheckable(true);
            depth1.setKeepAfterSelection(true);
            depth1.setSelectableItems(null, items);
            if(TextUtils.isEmpty(selectedDisplayName) == false ) {
                depth1.setSelection(selectedDisplayName);
            }
            depth1.setNc2SpinnerOnSelectedItem(new BSpinnerView.Nc2SpinnerOnSelectedItem() {
                @Override
                public void onSelectedItem(String label, int selectedPosition, long itemId, int selectedPosition2, long selectedPosition3) {
                    Nc2Board.WritableBoard item = ((Nc2Board.WritableBoard) items.get(selectedPosition).getItem());
                    // A board with no byBoard has no category step. The form opens on its
                    // rootCategoryId, the remembered names are cleared, and the picker closes.
                    // Otherwise any old child spinner is dropped and the second depth is built for
                    // this board.
                    if (item.byBoard == null) {

                        if (bCommunityView.getCurrentContents() != null && bCommunityView.getCurrentContents() instanceof BEditorView) {
                            ((BEditorView) bCommunityView.getCurrentContents()).openWriteForm(item.nc2Board.aliasName, item.nc2Board.rootCategoryId);
                            boardNavigationBarTitle.setText(items.get(selectedPosition).getLabel());
                        }
                        if (TextUtils.isEmpty(BNavigationView.this.alreadySelectedCategoryName) == false) {
                            BNavigationView.this.alreadySelectedCategoryName = null;
                            BNavigationView.this.alreadySelectedSubCategoryName = null;
                        }

                        depth1.onBackKeyPressed();
                        if (depth1.getChild() != null) {
                            depth1.setChild(null);
                        }
                    } else {
                        if (depth1.getChild() != null) {
                            depth1.setChild(null);
                        }
                        openSecondDepth(item, depth1);
                    }
                }
            });
            // The title prefers the remembered category name, then selectedDisplayName, then the
            // localized prompt.
            if(TextUtils.isEmpty(alreadySelectedCategoryName)){
                setTitle(TextUtils.isEmpty(selectedDisplayName) ? localizingString(getActivity(), R.string.nc2_title_select_category) : selectedDisplayName);
            }else{
                setTitle(alreadySelectedCategoryName);
            }
            if( enableTitle ) {
                boardNavigationBarTitleSelectable.setVisibility(VISIBLE);
                // This reads the field rather than the parameter, so a clearing done by the pick
                // callback changes what later taps do.
                boardNavigationBarTitleTouch.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        depth1.open();
                        if (TextUtils.isEmpty(BNavigationView.this.alreadySelectedCategoryName) == false) {
                            depth1.onClickSelected();
                        }
                        IUDeviceUtil.hideSoftKeyboard(boardNavigationBarSearchEditText);
                    }
                });
            }else{
                boardNavigationBarTitleSelectable.setVisibility(GONE);
            }
        }catch (Exception ex){

        }

    }

    /**
     * Title and SelectableTitle share one view in the map. An empty theme logo value leaves the
     * logo with its layout image.
     */
    protected void viewInit() {
        boardNavigationBarMenu = findViewById(R.id.boardNavigationBarMenu);
        boardNavigationBarToHome = findViewById(R.id.boardNavigationBarToHome);
        boardNavigationBarTitle = findViewById(R.id.boardNavigationBarTitle);
        boardNavigationBarBI = findViewById(R.id.boardNavigationBarBI);
        boardNavigationBarSearch = findViewById(R.id.boardNavigationBarSearch);
        boardNavigationBarCancel = findViewById(R.id.boardNavigationBarCancel);
        boardNavigationBarDone = findViewById(R.id.boardNavigationBarDone);
        boardNavigationBarClose = findViewById(R.id.boardNavigationBarClose);
        boardNavigationBarConfirm = findViewById(R.id.boardNavigationBarConfirm);
        boardNavigationBarTitleSelectable = findViewById(R.id.boardNavigationBarTitleSelectable);
        boardNavigationBarTitleTouch = findViewById(R.id.boardNavigationBarTitleTouch);
        boardNavigationBarToday = findViewById(R.id.boardNavigationBarToday);
        boardNavigationBarEdit = findViewById(R.id.boardNavigationBarEdit);
        boardNavigationBarBack = findViewById(R.id.boardNavigationBarBack);
        boardNavigationBarAdd = findViewById(R.id.boardNavigationBarAdd);
        boardNavigationBarSearchCancel = findViewById(R.id.boardNavigationBarSearchCancel);
        boardNavigationBarSearchEditText = findViewById(R.id.boardNavigationBarSearchEditText);
        boardNavigationBarSearchEditTextClear = findViewById(R.id.boardNavigationBarSearchEditTextClear);

        navigationViewMap = new HashMap<>();
        navigationViewMap.put(NavigationAttribute.BI, boardNavigationBarBI);
        navigationViewMap.put(NavigationAttribute.Cancel, boardNavigationBarCancel);
        navigationViewMap.put(NavigationAttribute.Done, boardNavigationBarDone);
        navigationViewMap.put(NavigationAttribute.Confirm, boardNavigationBarConfirm);
        navigationViewMap.put(NavigationAttribute.NavigationMenu, boardNavigationBarMenu);
        navigationViewMap.put(NavigationAttribute.Search, boardNavigationBarSearch);
        navigationViewMap.put(NavigationAttribute.SelectableTitle, boardNavigationBarTitleTouch);
        navigationViewMap.put(NavigationAttribute.Title, boardNavigationBarTitleTouch);
        navigationViewMap.put(NavigationAttribute.ToHome, boardNavigationBarToHome);
        navigationViewMap.put(NavigationAttribute.Close, boardNavigationBarClose);
        navigationViewMap.put(NavigationAttribute.Today, boardNavigationBarToday);
        navigationViewMap.put(NavigationAttribute.Edit, boardNavigationBarEdit);
        navigationViewMap.put(NavigationAttribute.Add, boardNavigationBarAdd);
        navigationViewMap.put(NavigationAttribute.Back, boardNavigationBarBack);

        String bi = IUTheme.getBi();
        if (TextUtils.isEmpty(bi) == false) {
            // Values starting with http are loaded with Glide. The view's tag is taken off during
            // the into() call and put back afterwards.
            if (bi.startsWith("http")) {
                String tag = boardNavigationBarBI.getTag().toString();
                boardNavigationBarBI.setTag(null);

                RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                IUTheme.apply(boardNavigationBarBI);
                            }
                        });
                        return false;
                    }
                };

                Glide.with(getContext()).load(bi).listener(requestListener).into(boardNavigationBarBI);
                boardNavigationBarBI.setTag(tag);

            } else {
                // Otherwise the value is first tried as a drawable resource name, where an id
                // above 0 means it was found, and then as an asset path. try-with-resources closes
                // the stream, and an IOException is only logged.
                int id = RFinder.drawable(getActivity(), bi);
                if (id > 0) {
                    boardNavigationBarBI.setImageResource(id);
                } else {
                    try (InputStream in = getContext().getAssets().open(bi)) {
                        Drawable drawable = Drawable.createFromStream(in, null);
                        boardNavigationBarBI.setImageDrawable(drawable);
                    } catch (IOException e) {
                        CLog.e(TAG, e);
                    }
                }
            }
            // Applied in every non-empty case, including right after the Glide load is requested.
            IUTheme.apply(boardNavigationBarBI);
        }

    }
}
