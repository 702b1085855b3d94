package com.sybenex.sdk.community.ui.board.common.article;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Comment;
import com.sybenex.sdk.community.board.api.Nc2FileServer;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.common.BPermissionCheckUtil;
import com.sybenex.sdk.community.ui.board.common.editor.EditorWebFunction;
import com.sybenex.sdk.community.ui.board.ui.BApiUri;
import com.sybenex.sdk.community.ui.board.ui.BCoreWebView;
import com.sybenex.sdk.community.ui.iu.common.IUThemeDialog;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;
import com.sybenex.sdk.community.utils.CLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BArticleWebViewClient extends WebViewClient {
	private static final String TAG = BArticleWebViewClient.class.getSimpleName();
	/**
	 * Used for the permission checks and for the alert and progress dialogs shown while opening
	 * the image picker.
	 */
	private Context context;
	private ArticleWebFunction articleWebFunction;
	private EditorWebFunction editorWebFunction;

	public BArticleWebViewClient(Context context) {
		this.context = context;
	}

	public BArticleWebViewClient(Context context, ArticleWebFunction articleWebFunction) {
		this.articleWebFunction = articleWebFunction;
		this.context = context;
	}

	public BArticleWebViewClient(Context context, EditorWebFunction editorWebFunction) {
		this.context = context;
		this.editorWebFunction = editorWebFunction;
	}

	/**
	 * Only article clients report load errors, through the article callback. Editor-only clients
	 * just keep the default handling.
	 */
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		super.onReceivedError(view, request, error);

		if (articleWebFunction != null && articleWebFunction.getCallback() != null) {
			articleWebFunction.getCallback().onReceivedUnknownError();
		}
	}

	/**
	 * Returns false only for an Api URL whose path is NOT_SUPPORTED, which leaves that load to the
	 * WebView. Every other URL is consumed here and returns true.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (view instanceof BCoreWebView) {
			BCoreWebView bCoreWebView = (BCoreWebView) view;
			// Runs on every call, including the recursive call made for the wrapped http URL, so
			// SSO is checked on both the raw and the wrapped form.
			bCoreWebView.checkSSO(url);
		}

		CLog.e(TAG, String.format("shouldOverrideUrlLoading: %s", url));

		if (url.startsWith("http")) {
			return shouldOverrideUrlLoading(view, "nc2://webview?url=" + url);
		}

		Uri uri = Uri.parse(url);
		IUri.Host host = IUri.getHost(uri);

		// URLs with no recognised host are loaded directly into the same view.
		if (host == null) {
			view.loadUrl(url);
			return true;
		}

		// Read once for all branches. Report, delete, like, reply-permission and profile lookups
		// all use it.
		long commentId = BApiUri.getLong(uri, "commentId");

		switch (host) {

			case Api:
				BApiUri.WebApi path = BApiUri.whatApi(uri);
				if(path == BApiUri.WebApi.NOT_SUPPORTED){
					return false;
				}
				switch (path) {
					case INITIALINFO:
						articleWebFunction.initArticle();
						return true;
					case ARTICLE:
						// These are case-sensitive substring tests, and the first match wins.
						// Because of the capital L, a path with "unLike" does not match "like",
						// and "unScrap" does not match "scrap" for the same reason.
						if (uri.getPath().contains("delete")) {
							articleWebFunction.callDelete();
						} else if (uri.getPath().contains("report")) {
							articleWebFunction.callReport(commentId);
						} else if (uri.getPath().contains("like")) {
							articleWebFunction.doLike();
						} else if (uri.getPath().contains("unLike")) {
							articleWebFunction.doUnlike();
						} else if (uri.getPath().contains("scrap")) {
							articleWebFunction.doScrap();
						} else if (uri.getPath().contains("unScrap")) {
							articleWebFunction.doCancelScrap();
						} else if (uri.getPath().contains("guild")) {
							String guildId = uri.getQueryParameter("game_group_id");
							int serverId = (int) BApiUri.getLong(uri, "game_server_id");
							articleWebFunction.setGuild(serverId, guildId);
						} else if (uri.getPath().contains("openMenu")) {
							articleWebFunction.openMenu();
						} else {
							// A path with no recognised action reloads whichever function object
							// is present.
							if(articleWebFunction != null) {
								articleWebFunction.loadArticle(false);
							}
							if(editorWebFunction != null) {
								editorWebFunction.loadArticle(editorWebFunction.getBoardAlias(),editorWebFunction.getArticleId());
							}
						}
						return true;
					case COMMENT:
						if (uri.getPath().contains("report")) {
							articleWebFunction.callReport(commentId);
						} else if (uri.getPath().contains("delete")) {
							articleWebFunction.deleteComment(commentId);
						} else if (uri.getPath().contains("write")) {
							// The progress indicator opens before the asynchronous permission
							// check and is closed in the callback whether or not permission is
							// granted.
							articleWebFunction.openProgress();
							BPermissionCheckUtil.checkPermission(articleWebFunction.getServiceAlias(), context,
									commentId > 0 ? BPermissionCheckUtil.ActionType.WRITE_COMMENT_REPLY : BPermissionCheckUtil.ActionType.WRITE_COMMENT,
									new BPermissionCheckUtil.CheckPermissionCallback() {
										@Override
										public void onResult(boolean isHasPermission, BPermissionCheckUtil.AuthType resultType) {
											if(isHasPermission){
												// Re-parses the captured nc2 URL, so the full query
												// string reaches callWriteComment.
												articleWebFunction.callWriteComment(Uri.parse(url));
											}
											articleWebFunction.closeProgress();
										}
									});
						}else if (uri.getPath().contains("doWrite")) {
							String contents = uri.getQueryParameter("contents");
							String type = uri.getQueryParameter("type");
							editorWebFunction.requestWriteComment(contents, type);
						}else if (uri.getPath().contains("modify")) {
							// The depth defaults to 0 when it is missing or not numeric, which is
							// treated as a top-level comment. For example, depth=2 selects
							// WRITE_COMMENT_REPLY.
							int depth = 0;
							String depthStr = uri.getQueryParameter("depth");
							if (TextUtils.isEmpty(depthStr) == false) {
								try {
									depth = Integer.parseInt(depthStr);
								} catch (NumberFormatException e) {
									CLog.e(TAG, "NumberFormatException : depth = %s", depthStr);
								}
							}
							articleWebFunction.openProgress();
							BPermissionCheckUtil.checkPermission(articleWebFunction.getServiceAlias(), context,
									depth > 0 ? BPermissionCheckUtil.ActionType.WRITE_COMMENT_REPLY : BPermissionCheckUtil.ActionType.WRITE_COMMENT,
									new BPermissionCheckUtil.CheckPermissionCallback() {
										@Override
										public void onResult(boolean isHasPermission, BPermissionCheckUtil.AuthType resultType) {
											if(isHasPermission){
												articleWebFunction.callWriteComment(Uri.parse(url));
											}
											articleWebFunction.closeProgress();
										}
									});
						} else if (uri.getPath().contains("like")) {
							articleWebFunction.doLikeComment(commentId);
						} else if (uri.getPath().contains("unLike")) {
							articleWebFunction.doUnLikeComment(commentId);
						} else if (uri.getPath().contains("list")) {
							// The previousCommentId query value is passed to loadComment, which
							// loads the comment list from that point.
							long previousCommentId = BApiUri.getLong(uri, "previousCommentId");
							articleWebFunction.loadComment(previousCommentId);
						} else if (uri.getPath().contains("reload")) {
							articleWebFunction.loadArticle(true);
						} else if (uri.getPath().contains("attach")) {
							callAttachOption(url);
						} else {
							// This fallback only acts in editor modify mode, where it reloads the
							// comment being edited.
							if(editorWebFunction != null && editorWebFunction.isModify()) {
								editorWebFunction.loadComment(editorWebFunction.getBoardAlias(), editorWebFunction.getCommentId());
							}
						}
						return true;
					case COPYURL:
						articleWebFunction.callCopyUrl();
						return true;
					case SHAREURL:
						articleWebFunction.callShare();
						return true;
					case IMAGEVIEWER:
						List<String> urlList = new ArrayList<>();
						String positionStr = uri.getQueryParameter("position");
						// Integer.parseInt(null) throws NumberFormatException, so a missing
						// position also falls back to 0.
						int imagePosition = 0;
						try {
							imagePosition = Integer.parseInt(positionStr);
						} catch (NumberFormatException e) {
							CLog.e(TAG, "NumberFormatException : position = %s", positionStr);
						}

						String imagesUrl = uri.getQueryParameter("imageUrl");
						try{
							if (!TextUtils.isEmpty(imagesUrl)) {
								// The list holds comma-separated URLs. For example, "a.jpg,b.jpg"
								// gives two entries, and an empty or missing value leaves the list
								// empty.
								String[] imagesUrlArray = imagesUrl.split(",");
								for (String imageUrl : imagesUrlArray) {
									urlList.add(imageUrl);
								}
							}
						}catch(Exception e){
							CLog.e(TAG, "IMAGEVIEW url : %s", imagesUrl);
						}

						articleWebFunction.callImageViewer(imagePosition, urlList);
						return true;
					case EDITOR:
						callAttachOption(url);
						return true;
					case USERPROFILE:
						// This tests the whole URL rather than the path, and "article" is checked
						// before "comment". The article branch also passes the commentId query
						// value.
						if (url.contains("article")) {
							articleWebFunction.openProfile(commentId);
						} else if (url.contains("comment")) {
							// The comment is fetched only for a positive id. The progress
							// indicator closes on any response, and the profile opens only on
							// success with a callback present.
							if(commentId>0) {
								articleWebFunction.openProgress();
								Nc2Comment.get(articleWebFunction.getServiceAlias(), articleWebFunction.getArticleBoardAlias(), commentId,
										new Nc2ApiCallback<Nc2Comment>() {

											@Override
											public void onResult(Nc2ApiResponse<Nc2Comment> response) {
												articleWebFunction.closeProgress();
												if(response.isSuccess() && articleWebFunction.getCallback()!=null){
													articleWebFunction.getCallback().onCallOpenProfile(response.result.writer.loginUser.uid,response.result.writer.loginUser.name,response.result.writer.gameUser);
												}
											}
										});

							}
						}
						return true;
					case COLOR:
						// The theme is applied to both function objects when both are set.
						if(articleWebFunction != null) {
							articleWebFunction.applyTheme();
						}
						if(editorWebFunction != null) {
							editorWebFunction.applyTheme();
						}

						return true;
					// Api paths with no case here fall out of the switch and reach IUri.execute
					// below.
					default:
						break;
				}
				break;
			case Web:
				// Only EXTERNALURL is acted on, by opening its url parameter outside the app.
				// Every Web URL is consumed.
				switch (BApiUri.whatApi(uri)) {
					case EXTERNALURL:
						String externalUrl = IUri.getParam(uri,  IUri.Param.url);
						IUri.openExternal(view.getContext(), externalUrl);
						break;
				}
				return true;
			case Unknown:
			default:
				// The legacy rewrite is tried only on pages whose current URL contains "v1.0". If
				// it does not apply, the Unknown host skips IUri.execute below and the URL is
				// consumed without any action.
				if(view.getUrl().contains("v1.0")) {
					if(legacyCheck(view, uri)) {
						return true;
					}
				}
		}

		// The Activity overload is chosen when CommunityUI.communityView() returns null and the
		// view's context is an Activity.
		if(host != IUri.Host.Unknown) {
			if(CommunityUI.communityView() == null && (view.getContext() instanceof Activity)) {
				IUri.execute((Activity) view.getContext(), url);
			}else{
				IUri.execute(url);
			}
		}
		return true;
	}

	/**
	 * "youtube" is checked first, so a URL containing both words opens the video picker. A missing
	 * imageCount is treated as "0".
	 */
	private void callAttachOption(String url){
		if (url.contains("youtube")) {
			editorWebFunction.openVideoPicker();
		}else if(url.contains("image")){
			Uri uri = Uri.parse(url);
			String imageCount = uri.getQueryParameter("imageCount");
			int count = Integer.parseInt(TextUtils.isEmpty(imageCount) ? "0" : imageCount);
			openImagePicker(count);
		}
	}

	/**
	 * Returns true only after a supported nc2 host has been rewritten and dispatched again.
	 */
	private boolean legacyCheck(WebView view, Uri uri) {
		// scheme nc2
		if(TextUtils.equals(uri.getScheme(), "nc2") == false) {
			return false;
		}

		// Matching is exact and case-sensitive on the host, for example "initialInfo" and not
		// "initialinfo".
		Set<String> legacyScheme = new HashSet<>();
		legacyScheme.add("initialInfo");
		legacyScheme.add("article");
		legacyScheme.add("comment");
		legacyScheme.add("copyUrl");
		legacyScheme.add("shareUrl");
		legacyScheme.add("imageViewer");
		legacyScheme.add("editor");
		legacyScheme.add("userProfile");

		if(legacyScheme.contains(uri.getHost())) {
			String schemeUrl = uri.toString();
			String schemeUrl2 = "nc2://api" + schemeUrl.substring(5);
			CLog.d(TAG, String.format("Convert SCHEME [%s] to [%s]", schemeUrl, schemeUrl2));
			shouldOverrideUrlLoading(view, schemeUrl2);
			return true;
		}

		return false;
	}

	private void openImagePicker(int count) {
		// Without a board alias, no upload token can be requested, so an alert is shown instead.
		// The context is cast to Activity for the alert.
		if( TextUtils.isEmpty(editorWebFunction.getBoardAlias()) ) {
			IUThemeDialog.alert((Activity) context, R.string.nc2_write_missing_board);
			return;
		}

		// The progress dialog exists only for an Activity context, which is why the callback
		// checks it for null before dismissing.
		final Dialog p = context instanceof Activity ? IUUtil.progressDialog((Activity) context) : null;
		Nc2FileServer.Token.Board.get(editorWebFunction.getServiceAlias(), editorWebFunction.getBoardAlias(), new Nc2ApiCallback<Nc2FileServer.Token>() {
			@Override
			public void onResult(Nc2ApiResponse<Nc2FileServer.Token> response) {
				if(p!=null) {
					p.dismiss();
				}
				if(response.isSuccess()) {
					final String tokenId = response.result.tokenId;
					// The token is stored on the editor before the emptiness checks, so it is set
					// even when the picker does not open.
					editorWebFunction.setFileToken(tokenId);
					final String fileUrl = response.result.uploadUrl;
					if(!TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(fileUrl)) {
						// An external callback, when present, opens the picker instead of the
						// editor's own openImagePicker.
						if(editorWebFunction.getCallback() != null){
							editorWebFunction.getCallback().onCallOpenPicker(count, tokenId, fileUrl);
						}else {
							editorWebFunction.openImagePicker(count, fileUrl);
						}
					}
				}
			}
		});
	}


}
