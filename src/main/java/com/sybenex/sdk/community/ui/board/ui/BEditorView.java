/*
 * Hosts an EditorViewCore web editor that writes either an article or a comment, inside the
 * community view's content area. onStart wires the editor's close and image-picker callbacks. The
 * constructor loads the given URI into the editor. onForeground either titles the view for a
 * comment or fetches the writable boards and their categories to fill the navigation spinner. Back
 * presses are routed through the editor, which calls back onCallClose before the view really
 * closes. onClickDone submits only when a board is selected.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.sdk.community.board.api.Nc2Board;
import com.sybenex.sdk.community.board.api.Nc2Category;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.common.editor.EditorUriBuilder;
import com.sybenex.sdk.community.ui.board.common.editor.EditorViewCallback;
import com.sybenex.sdk.community.ui.board.common.editor.EditorViewCore;
import com.sybenex.sdk.community.ui.board.common.editor.WebEditorType;
import com.sybenex.sdk.community.ui.board.ui.helpler.BBackKeyControllable;
import com.sybenex.sdk.community.ui.board.ui.image.BImagePickerView;
import com.sybenex.sdk.community.ui.iu.common.IUThemeDialog;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BEditorView extends BContentsView implements BBackKeyControllable {
    public static final int MAX_COUNT_ATTACH_IMAGE = 10;

    private boolean forceClose = false;
    /**
     * The image limit that onCallOpenPicker compares against.
     */
    private int maxImageCount = 10;

    EditorViewCore webView;

    protected Set<BCommunityView.FloatingButton> floatingButtons() {
        // The editor shows no floating buttons.
        return new HashSet(Arrays.asList(new BCommunityView.FloatingButton[0]));
    }

    public boolean isEmptyBoard() {
        // True when the URI carries no board alias, or when the navigation title still shows the
        // select-category prompt; onClickDone then alerts instead of submitting.
        return TextUtils.isEmpty(IUri.getBoardAlias(this.uri)) || parents().getNavigationView().getTitle().equals(getActivity().getString(R.string.nc2_title_select_category));
    }

    public int layout() {
        return R.layout.board_editor;
    }

    public BEditorView(BCommunityView boardMainView, Uri uri2) {
        // load uses webView, which is assigned in onStart, so onStart must have run before this
        // point.
        super(boardMainView, uri2);
        load(uri2);
        if (this.webView.getType() == WebEditorType.ARTICLE) {
            String boardAlias = IUri.getBoardAlias(uri2);
            if (!TextUtils.isEmpty(boardAlias)) {
                Nc2Board nc2Board = (Nc2Board) ((Map) BCache.CacheType.BOARD.cache).get(boardAlias);
                if (nc2Board != null && nc2Board.articleActivated) {
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }
        // The replacement URI has no board alias, so isEmptyBoard returns true until a board is
        // picked.
        this.uri = Uri.parse("nc2://writeform");
    }

    protected Set<NavigationAttribute> navigationAttributes() {
        // SelectableTitle is the title that loadCategories fills with the writable-board spinner.
        return new HashSet(Arrays.asList(NavigationAttribute.Cancel, NavigationAttribute.Confirm, NavigationAttribute.SelectableTitle));
    }

    public void load(Uri uri2) {
        this.webView.load(uri2);
    }

    public boolean onBackKeyPressed() {
        // The first back press returns true and asks the editor to exit; onCallClose then sets
        // forceClose and replays the back press, which returns false here so the parent can close
        // the view.
        if (this.forceClose) {
            return false;
        }
        this.webView.requestExit();
        return true;
    }

    public void onClickDone() {
        if (!isEmptyBoard()) {
            this.webView.done();
        } else {
            IUThemeDialog.alert(getActivity(), R.string.nc2_write_missing_board);
        }
    }

    protected void onForeground() {
        super.onForeground();
        // A comment editor only gets a comment or reply title; any other editor type refetches
        // boards and categories each time it returns to the foreground.
        if (this.webView.getType() == WebEditorType.COMMENT) {
            parents().setTitle(this.webView.isCommentReply() ? getContext().getString(R.string.nc2_comment_reply) : getContext().getString(R.string.nc2_comment));
        } else {
            loadCategories();
        }
    }

    protected void onStart(Uri uri2) {
        this.webView = (EditorViewCore) findViewById(R.id.nc2_webview);
        this.webView.setCallback(new EditorViewCallback() {
            public void onCallClose() {
                // Posting the close defers it to the view's message queue, so forceClose is set
                // before the parent's back handling runs.
                BEditorView.this.post(new Runnable() {
                    public void run() {
                        BEditorView.this.forceClose = true;
                        BEditorView.this.parents().onBackKeyPressed();
                    }
                });
            }

            public void onCallOpenPicker(int count, String fileToken, String url) {
                // count is the current image count. With maxImageCount at 10, a count of 10 shows the
                // alert and 9 opens the picker, provided url is non-empty.
                if (count >= BEditorView.this.maxImageCount) {
                    IUThemeDialog.alert((Activity) BEditorView.this.getContext(), R.string.nc2_image_over_count, R.string.nc2_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            BEditorView.this.postDelayed(new Runnable() {
                                public void run() {
                                }
                            }, 200);
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialogInterface) {
                            BEditorView.this.postDelayed(new Runnable() {
                                public void run() {
                                }
                            }, 200);
                        }
                    });
                } else if (!TextUtils.isEmpty(url)) {
                    // The picker type follows the editor type, and setData is called after open
                    // with the upload url and the current image count.
                    BImagePickerView.open(BEditorView.this.getContext(), BEditorView.this.webView.getType() == WebEditorType.ARTICLE ? BImagePickerView.ImagePickerType.ARTICLE_IMAGE : BImagePickerView.ImagePickerType.COMMENT_IMAGE);
                    BImagePickerView.setData(url, count);
                }
            }
        });
    }

    protected void onStopped() {
        super.onStopped();
    }

    public void openWriteForm(String boardAlias, int categoryId) {
        EditorUriBuilder editorUriBuilder = new EditorUriBuilder();
        editorUriBuilder.setBoardAlias(boardAlias);
        // A categoryId of 0 or less leaves the category out of the URI, so only the board alias is
        // set.
        if (categoryId > 0) {
            editorUriBuilder.setCategoryId(categoryId);
        }
        this.uri = editorUriBuilder.build();
        // overwrite hands the new URI to the already loaded editor instead of creating a new view.
        this.webView.overwrite(this.uri);
    }

    /**
     * Sends two chained requests: first all boards the user may access, then the categories of the
     * writable ones. The overlay progress opened here is closed when the first request fails or
     * when the second one returns.
     */
    private void loadCategories() {
        final String boardAlias = IUri.getBoardAlias(this.uri);
        final int categoryId = IUri.getParamInteger(this.uri, IUri.Param.categoryId);
        final List writableBoards = new ArrayList();
        final Map writableBoardsByAlias = new HashMap();
        IUUtil.findMyServerName();
        openOverlayProgress();
        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.BoardPermissionAll);
        builder.setCallBack(new NeNetworkCallBack<Nc2Board[]>() {
            public void onResult(NeNetworkResponse<Nc2Board[]> neNetworkResponse) {
                if (neNetworkResponse.isSuccess()) {
                    StringBuilder sb = new StringBuilder();
                    Nc2Board[] result = neNetworkResponse.getResult();
                    for (Nc2Board nc2Board : result) {
                        // Writable boards are indexed by alias and their aliases are joined with
                        // commas, for example "free,qna", for the category request.
                        if (nc2Board.isWriteEnable()) {
                            writableBoardsByAlias.put(nc2Board.aliasName, nc2Board);
                            if (sb.length() > 0) {
                                sb.append(",");
                            }
                            sb.append(nc2Board.aliasName);
                        }
                    }
                    Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.CategoryMultipleBoards);
                    builder.addParams("service_alias", CommunityUI.serviceAlias());
                    builder.addParams("board_aliases", sb.toString());
                    builder.setCallBack(new NeNetworkCallBack<Nc2Category.MultipleBoardCategories[]>() {
                        public void onResult(NeNetworkResponse<Nc2Category.MultipleBoardCategories[]> neNetworkResponse) {
                            BEditorView.this.closeOverlayProgress();
                            try {
                                if (neNetworkResponse.isSuccess()) {
                                    String boardName = null;
                                    String categoryName = null;
                                    List<BSpinnerView.Nc2SpinnerSelectableItem<Nc2Board.WritableBoard>> spinnerItems = new ArrayList<>();
                                    for (Nc2Category.MultipleBoardCategories multipleBoardCategories : neNetworkResponse.getResult()) {
                                        // Each category entry is matched back to its board through
                                        // the alias map built in the first response.
                                        Nc2Board nc2Board = (Nc2Board) writableBoardsByAlias.get(multipleBoardCategories.boardAlias);
                                        // The spinner's initial board name is taken from the first
                                        // entry whose alias equals the URI's alias.
                                        if (TextUtils.isEmpty(boardName) && !TextUtils.isEmpty(boardAlias) && TextUtils.equals(boardAlias, nc2Board.aliasName)) {
                                            boardName = nc2Board.boardName;
                                        }
                                        Nc2Board.WritableBoard writableBoard;
                                        if (multipleBoardCategories.categories != null && multipleBoardCategories.categories.length > 0) {
                                            // Resolve the preselected category's name once its board is known
                                            if (TextUtils.isEmpty(categoryName) && categoryId > 0 && !TextUtils.isEmpty(boardName)) {
                                                for (Nc2Category category : multipleBoardCategories.categories) {
                                                    if (category.categoryId == categoryId) {
                                                        categoryName = category.categoryName;
                                                    }
                                                }
                                            }
                                            writableBoard = new Nc2Board.WritableBoard(nc2Board, multipleBoardCategories);
                                        } else {
                                            writableBoard = new Nc2Board.WritableBoard(nc2Board, null);
                                        }
                                        writableBoards.add(writableBoard);
                                        // The index argument is the item's position in
                                        // spinnerItems, taken before the add.
                                        spinnerItems.add(new BSpinnerView.Nc2SpinnerSelectableItem<>(writableBoard.nc2Board.boardName, spinnerItems.size(), writableBoard, writableBoard.byBoard != null));
                                    }
                                    // The last argument is the negation of webView.isModify().
                                    BEditorView.this.parents().getNavigationView().setWritableBoards(boardName, categoryName, spinnerItems, !BEditorView.this.webView.isModify());
                                }
                            } catch (Exception e) {}
                        }
                    });
                    Ne.Companion.postWorkAsync(builder.toWork());
                    return;
                }
                BEditorView.this.closeOverlayProgress();
            }
        });
        // The service alias is added after the callback but before posting, so the request still
        // carries it.
        builder.addParams("service_alias", CommunityUI.serviceAlias());
        Ne.Companion.postWorkAsync(builder.toWork());
    }
}
