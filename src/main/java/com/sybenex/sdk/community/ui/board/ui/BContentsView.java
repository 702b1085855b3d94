/*
 * Base for content pages hosted by a BCommunityView. Each constructor stores the host, runs the
 * onStart hook and then tells the host the page has started loading. Subclasses override the
 * default navigation attributes, floating buttons and the mostly empty lifecycle hooks. openEditor
 * checks permissions first and then builds and executes an editor URI drawn from the page's uri.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.ui.board.common.BPermissionCheckUtil;
import com.sybenex.sdk.community.ui.board.common.editor.EditorUriBuilder;
import com.sybenex.sdk.community.ui.board.common.editor.WebEditorType;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.utils.CLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class BContentsView extends BView {
    private static final String TAG = BContentsView.class.getSimpleName();

    private BCommunityView v;
    protected Uri uri;

    public BContentsView(BCommunityView v) {
        super(v.getContext());
        this.v = v;

        // onStart runs inside this constructor, before the subclass's field initializers and
        // constructor body; this constructor leaves uri null.
        onStart(null);
        v.onStartedLoadContents(this);
    }

    public BContentsView(BCommunityView v, Uri uri) {
        super(v.getContext());
        this.v = v;

        this.uri = uri;
        onStart(uri);
        v.onStartedLoadContents(this);
    }

    /**
     * 0 stands for no category, and openEditor sets a category only when the value is above 0.
     */
    public int getCategoryId() {
        return 0;
    }

    public Uri getUri() {
        return uri;
    }

    protected Set<NavigationAttribute> navigationAttributes() {
        return new HashSet<>(Arrays.asList(
                NavigationAttribute.NavigationMenu,
                NavigationAttribute.ToHome,
                NavigationAttribute.Title,
                NavigationAttribute.Search
        ));
    }

    protected Set<BCommunityView.FloatingButton> floatingButtons() {
        Set<BCommunityView.FloatingButton> floatingButtons = new HashSet<>(Arrays.asList(
                BCommunityView.FloatingButton.Back,
                BCommunityView.FloatingButton.ToTheTop
        ));
        // WriteArticle is left out while RuntimeEnvironment.ON_REVIEWING is true.
        if (!RuntimeEnvironment.ON_REVIEWING) {
            floatingButtons.add(BCommunityView.FloatingButton.WriteArticle);
        }
        return floatingButtons;
    }

    protected void onBackground() {
        CLog.d(TAG, "#onBackground: " + this);
    }

    protected void onForeground() {
        CLog.d(TAG, "#onForeground: " + this);
    }

    protected void onClickDelete() {
    }

    public void onClickDone() {
    }

    protected void onResult(Uri uri) {
    }

    public void onChangedCategory(
            int previousCategoryId,
            int previousCategory1Sub,
            int currentCategoryId,
            int currentCategory1Sub
    ) {
    }

    protected void onStart(Uri uri) {
        CLog.d(TAG, "#onStart: " + this);
    }

    protected void onStopped() {
        CLog.d(TAG, "#onStopped: " + this);
    }

    protected BNavigationView getCustomNavigationView() {
        return null;
    }

    /**
     * Runs the default failure handling and then navigates back through the host.
     */
    protected void onError() {
        failDefault();
        v.onBackKeyPressed();
    }

    protected void onRefreshUI() {
    }

    protected void toTheTop() {

    }

    public String getTitle() {
        return null;
    }

    public void openEditor() {
        openEditor(WebEditorType.ARTICLE, 0, false);
    }

    /**
     * ARTICLE maps to the WRITE_ARTICLE check and every other type to WRITE_COMMENT. The overlay
     * covers the asynchronous check and is closed whatever the result; when the check fails,
     * nothing else happens.
     */
    protected void openEditor(final WebEditorType editorType, final long targetId, final boolean isModify) {
        openOverlayProgress();
        BPermissionCheckUtil.ActionType actionType = editorType == WebEditorType.ARTICLE
                ? BPermissionCheckUtil.ActionType.WRITE_ARTICLE : BPermissionCheckUtil.ActionType.WRITE_COMMENT;
        BPermissionCheckUtil.checkPermission(getActivity(), actionType, new BPermissionCheckUtil.CheckPermissionCallback() {
            @Override
            public void onResult(boolean pass, BPermissionCheckUtil.AuthType authType) {
                closeOverlayProgress();
                if (pass) {
                    EditorUriBuilder builder = new EditorUriBuilder();
                    // Without a uri, the builder gets no board alias, article id or service alias.
                    if (uri != null) {
                        String boardAlias;
                        // Board alias priority: a group page uses its own alias; otherwise the
                        // articleBoardAlias parameter is used, falling back to the alias read from
                        // the uri when that parameter is empty.
                        if (IUri.getHost(uri) == IUri.Host.Group && BContentsView.this instanceof BGroupView) {
                            boardAlias = ((BGroupView) BContentsView.this).getBoardAlias();
                        } else {
                            boardAlias = IUri.getParam(uri, IUri.Param.articleBoardAlias);
                            if (TextUtils.isEmpty(boardAlias)) {
                                boardAlias = IUri.getBoardAlias(uri);
                            }
                        }
                        builder.setBoardAlias(boardAlias);
                        builder.setArticleId(IUri.getArticleId(uri));
                        builder.setServiceAlias(IUri.getParam(uri, IUri.Param.serviceAlias));
                    }
                    if (getCategoryId() > 0) {
                        builder.setCategoryId(getCategoryId());
                    }
                    // targetId goes in as the comment id, so the no-argument openEditor passes 0.
                    builder.setCommentId(targetId);
                    builder.setModify(isModify);
                    IUri.execute(builder.build().toString());
                }
            }
        });

    }

    public BCommunityView parents() {
        return v;
    }

    public void setNavigationTitle(String title) {
        parents().getNavigationView().setTitle(title);
    }
}
