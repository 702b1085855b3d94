/*
 * Shows one board article inside the community container by hosting an ArticleCoreWebView and
 * turning its callbacks into native actions such as the image viewer, editors, reporting,
 * profiles, sharing and closing. onStart finds the web view, wires its scroll listener and
 * callback, and subscribes this view to SimpleEvent; onStopped unsubscribes it again. Because the
 * constructor calls load right after super, and load uses the web view that onStart assigns,
 * onStart has to have run by then. onSubscribed keeps the shown page current when articles,
 * comments or the theme change elsewhere, either by reloading or by pushing fresh comment data
 * into the page via script.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Article;
import com.sybenex.sdk.community.board.api.Nc2Comment;
import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.board.event.SimpleEventSubscriber;
import com.sybenex.sdk.community.board.utils.Nc2BroadCastSender;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.common.BPermissionCheckUtil;
import com.sybenex.sdk.community.ui.board.common.BoardConstants;
import com.sybenex.sdk.community.ui.board.common.article.ArticleCoreWebView;
import com.sybenex.sdk.community.ui.board.common.article.ArticleViewCallback;
import com.sybenex.sdk.community.ui.board.common.editor.WebEditorType;
import com.sybenex.sdk.community.ui.board.common.profile.ProfileUriBuilder;
import com.sybenex.sdk.community.ui.board.ui.image.BImageViewerView;
import com.sybenex.sdk.community.ui.iu.common.IUObservableWebView;
import com.sybenex.sdk.community.ui.iu.common.IUThemeDialog;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;
import com.sybenex.sdk.community.utils.CLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BArticleDetailView extends BContentsView implements SimpleEventSubscriber {
    
    private static final String TAG = BArticleDetailView.class.getSimpleName();
    
    /**
     * Assigned only in onStart; every other method dereferences it without a null check.
     */
    ArticleCoreWebView webView;
    
    /**
     * WriteComment is not in this set; onLoadedArticle makes that button visible later, once
     * comments are allowed.
     */
    @Override
    protected Set<BCommunityView.FloatingButton> floatingButtons() {
        return new HashSet<>(Arrays.asList(BCommunityView.FloatingButton.Back, BCommunityView.FloatingButton.ToTheTop));
    }
    
    @Override
    public int layout() {
        return R.layout.board_article;
    }
    
    /**
     * Casts the parent, so any ViewGroup that is not a BCommunityView throws ClassCastException;
     * unlike the other constructor it loads nothing.
     */
    @Deprecated
    public BArticleDetailView(ViewGroup parent) {
        super((BCommunityView) parent);
    }
    
    public BArticleDetailView(BCommunityView parent, Uri uri) {
        super(parent, uri);
        // Relies on webView already being set by onStart, otherwise this throws
        // NullPointerException.
        load(uri);
    }
    
    public void load(Uri uri) {
        webView.load(uri);
    }
    
    @Override
    protected void onForeground() {
        super.onForeground();
        
        // Reports a scroll of (0, 0) so the container's scroll-driven UI starts from the top each
        // time this view returns to the foreground.
        parents().setTitle(webView.getTitle());
        parents().onScrollContents(0, 0);
    }
    
    @Override protected void onStart(Uri uri) {
        // Subscribing here and removing in onStopped keeps each started view registered exactly
        // once for article, comment and theme events.
        SimpleEvent.get().add(this);
        
        webView = (ArticleCoreWebView) findViewById(R.id.nc2_webview);
        webView.setWebViewOnScrollChangeListener(new IUObservableWebView.OnScrollChangeListener() {
            @Override public void onScrollChange(WebView webView, int x, int y, int old_x, int old_y) {
                // Passes the absolute offset and the delta, e.g. scrolling from 300 to 340 reports
                // (340, 40).
                parents().onScrollContents(y, y - old_y);
            }
            @Override public void onIdle() {
            }
        });
        
        webView.setCallback(new ArticleViewCallback() {
            @Override public void onCallImageViewer(int position, List<String> imageUrls) {
                // The viewer reads the URL list and position from a shared singleton, so both are
                // set before open is called.
                BImageViewerView.CommunityImageViewerInstance.getInstance().setImageUrls(imageUrls);
                BImageViewerView.CommunityImageViewerInstance.getInstance().setPosition(position);
                BImageViewerView.open(getContext());
            }
            
            @Override public void onCallModify(long articleId) {
                // Articles with a vote cannot be edited at all; popular articles need confirmation
                // first; all others open the article editor straight away with id 0.
                if (webView.getArticle().hasVote) {
                    IUThemeDialog.alert(getActivity(), R.string.nc2_vote_disable);
                } else if (webView.getArticle().isPopularity) {
                    IUThemeDialog.alert(getActivity(),
                            R.string.nc2_popularity_contents_editable,
                            R.string.nc2_editable,
                            new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    openEditor(WebEditorType.ARTICLE, 0, true);
                                }
                            },
                            R.string.nc2_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    openEditor(WebEditorType.ARTICLE, 0, true);
                }
            }
            
            @Override public void onCallWriteComment(long articleId) {
                // New comments pass the article id with false, while edits pass the comment id
                // with true, so the third argument selects create versus modify.
                openEditor(WebEditorType.COMMENT, articleId, false);
            }
            
            @Override public void onCallModifyComment(long commentId) {
                openEditor(WebEditorType.COMMENT, commentId, true);
            }
            
            @Override public void onCallClose() {
                parents().removeContents(BArticleDetailView.this);
            }
            
            @Override public void onReceivedUnknownError() {
                // Replaces this view with an error screen whose button behaves like the back key.
                parents().swapContents(new BErrorContents(parents(), getActivity().getString(R.string.nc2_try_again_plz), new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        parents().onBackKeyPressed();
                    }
                }));
            }
            
            @Override public void onCallReportArticle(final Nc2Article article) {
                // The overlay stays up until the permission check answers and is closed whether or
                // not permission was granted.
                openOverlayProgress();
                
                BPermissionCheckUtil.checkPermission(
                        webView.getServiceAlias(),
                        getActivity(),
                        BPermissionCheckUtil.ActionType.REPORT,
                        new BPermissionCheckUtil.CheckPermissionCallback() {
                            @Override
                            public void onResult(boolean hasPermission, BPermissionCheckUtil.AuthType authType) {
                                if (hasPermission) {
                                    IUri.execute(String.format("nc2://report/%s/%s",
                                            webView.getValidBoardAlias(),
                                            article.articleId));
                                }
                                
                                closeOverlayProgress();
                            }
                        },
                        null);
            }
            
            @Override public void onCallReportComment(final Nc2Comment comment) {
                openOverlayProgress();
                
                BPermissionCheckUtil.checkPermission(
                        webView.getServiceAlias(),
                        getActivity(),
                        BPermissionCheckUtil.ActionType.REPORT,
                        new BPermissionCheckUtil.CheckPermissionCallback() {
                            @Override public void onResult(boolean hasPermission, BPermissionCheckUtil.AuthType authType) {
                                if (hasPermission) {
                                    IUri.execute(String.format("nc2://report/%s/%s/%s",
                                            webView.getValidBoardAlias(),
                                            comment.articleId,
                                            comment.commentId));
                                }
                                
                                closeOverlayProgress();
                            }
                        },
                        null);
            }
            
            @Override public void onDeletedArticle() {
                IUUtil.showToast(getActivity(), R.string.nc2_success_delete_article);
                
                // Asks other screens, via a delayed broadcast carrying the writer's uid, to
                // refresh their article lists.
                Nc2BroadCastSender.sendDelayed(getActivity(),
                        new Intent("com.sybenex.sdk.community.board.event.EVENT_REQUEST_REFRESH_ARTICLE")
                                .putExtra(BoardConstants.UUID, webView.getArticle().writer.loginUser.uid));
                
                // Every subscriber to SimpleEvent, including this view while it is started,
                // receives this event before the view removes itself.
                SimpleEvent.get().sendEvent(Event.EventBuilder
                        .with(UIEvent.DeletedArticle)
                        .build());
                
                onCallClose();
            }
            
            @Override public void onCallOpenProfile(String serviceAlias, String nickname, Nc2Article.GameUser gameUser) {
                ProfileUriBuilder builder = new ProfileUriBuilder(serviceAlias, nickname);
                // Game account fields are added only when the writer has a game user; otherwise
                // the profile URI carries just the service alias and nickname.
                if (gameUser != null) {
                    builder.setGameAccountId(gameUser.gameUserUid);
                    builder.setServerId(gameUser.gameServerId);
                    builder.setCharacterId(gameUser.gameCharacterId);
                    builder.setCharacterName(gameUser.gameCharacterName);
                    builder.setGroupId(gameUser.gameGroupId);
                }
                
                IUri.execute(builder.build().toString());
            }
            
            @Override public void onCallShare(String url) {
                // Failures such as no app handling ACTION_SEND are only logged, so sharing never
                // crashes the view.
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                    getActivity().startActivity(shareIntent);
                } catch (Exception e) {
                    CLog.e(TAG, "onCallShare() url - %s", url);
                }
            }

            @Override
            public void onLoadedArticle(Nc2Article article) {
                boolean visibleWriteComment = true;
                
                // The comment button stays hidden without write permission or when the article's meta tags turn comments off
                if (webView != null && webView.getPermission() != null && !webView.getPermission().commentWritable) {
                    visibleWriteComment = false;
                } else if (article != null && article.metaTags != null) {
                    for (String tag: article.metaTags) {
                        if (tag.equalsIgnoreCase("CommentWriteOFF") || tag.equalsIgnoreCase("CommentUiOFF")) {
                            visibleWriteComment = false;
                        }
                    }
                }
                
                // This only ever shows the button, so it stays hidden unless an earlier step made
                // it visible.
                if (BCommunityView.get().getFloatingButtons() != null && visibleWriteComment) {
                    BCommunityView.get().getFloatingButtons().get(BCommunityView.FloatingButton.WriteComment).setVisibility(View.VISIBLE);
                }
            }
            
        });
    }
    
    @Override
    protected void onStopped() {
        super.onStopped();
        SimpleEvent.get().remove(this);
    }
    
    @Override protected void toTheTop() {
        super.toTheTop();
        // Scrolls the web content itself, on top of whatever the base class does for the
        // container.
        webView.scrollTo(0, 0);
    }
    
    @Override
    public void onSubscribed(Event event) {
        // Changes to the article reload the whole page, while comment changes are patched into it
        // without a reload.
        if (event.is(UIEvent.ModifiedArticle)) {
            webView.reload();
        } else if (event.is(UIEvent.NewComment) || event.is(UIEvent.ModifiedComment)) {
            // The param is cast to Long and unboxed, so an event without "comment_id" would throw
            // NullPointerException here.
            final long commentId = (Long) event.getParam("comment_id");
            final String script = event.is(UIEvent.NewComment) ? "BoardSDKComment.write(\"%s\")" : "BoardSDKComment.modify(\"%s\")";
            
            // Fetches the full comment so the page script receives the server's JSON text rather
            // than just the id.
            Nc2Comment.get(webView.getServiceAlias(), webView.getValidBoardAlias(), commentId, new Nc2ApiCallback<Nc2Comment>() {
                @Override public void onResult(Nc2ApiResponse<Nc2Comment> response) {
                    if (response.isSuccess()) {
                        // The response text goes through IUUtil.appendReverseSlash before it is
                        // placed inside the double-quoted script argument; failed responses are
                        // ignored.
                        webView.callScript(String.format(script, IUUtil.appendReverseSlash(response.getResponseText())));
                    }
                }
            });
        } else if (event.is(UIEvent.DeletedArticle)) {
            Long deletedArticleId = (Long) event.getParam("article_id");
            // The null check guards the unboxing in the comparison, so an event without
            // "article_id" leaves the page untouched.
            if (deletedArticleId != null && webView.getArticle().articleId == deletedArticleId) {
                webView.oopsThisArticleWasDeleted();
            }
        } else if (event.is(UIEvent.ChangedTheme)) {
            webView.applyTheme();
        }
    }
}
