/*
 * Drives a WebView editor page for writing or modifying board articles and comments, and submits
 * the result through the board API. A Uri is parsed into board, article and comment ids plus a
 * modify flag, which choose the article or comment page and the query it is loaded with. Java asks
 * the page for data by running scripts on the BoardSDKArticle or BoardSDKComment object. The page
 * answers through this same object, registered as the "nc2sdk" bridge, and each answer is posted
 * to the UI thread. finishFlag decides whether those answers feed a submit chain or a
 * leave-with-confirmation check, and blockedTap stops a second submit from starting while one is
 * running.
 */
package com.sybenex.sdk.community.ui.board.common.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.widget.EditText;

import com.sybenex.sdk.community.CommunityCore;
import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.BaseApi;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Article;
import com.sybenex.sdk.community.board.api.Nc2Board;
import com.sybenex.sdk.community.board.api.Nc2Comment;
import com.sybenex.sdk.community.board.api.Nc2FileServer;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.board.event.SimpleEventSubscriber;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.common.article.BArticleWebViewClient;
import com.sybenex.sdk.community.ui.board.ui.BCoreWebView;
import com.sybenex.sdk.community.ui.board.ui.UIEvent;
import com.sybenex.sdk.community.ui.board.ui.helpler.FileUploadHelper;
import com.sybenex.sdk.community.ui.iu.common.IUThemeDialog;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.iu.utils.IUDeviceUtil;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;
import com.sybenex.sdk.community.ui.widget.BCapture;
import com.sybenex.sdk.community.utils.CLog;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own script bridge, editor contract and event subscriber, so script requests, page
 * answers and upload events all meet on the fields of one instance.
 */
public class EditorViewCore extends BCoreWebView implements EditorWebFunction, SimpleEventSubscriber {

	private static final String TAG = EditorViewCore.class.getSimpleName();
	/**
	 * Progress dialog shared by loading and by article submission; the article write and modify
	 * callbacks dismiss the dialog created just before the request.
	 */
	Dialog progressDialog;

	/**
	 * Set when a submit starts and cleared on every path that ends it, whether by an alert or by a
	 * server answer, so repeated taps on done are ignored in between.
	 */
	private boolean blockedTap;

	/**
	 * True while closing: the page's answers then only decide whether to ask for leave
	 * confirmation, instead of being validated and posted.
	 */
	private boolean finishFlag;

	private EditorViewCallback callback;

	// 웹뷰 에디터의 타입
	private WebEditorType type;

	// 게시물 수정 여부 설정 값
	private boolean isModify;

	// 현재 보드의 타입
	private int boardType = 1;

	/**
	 * Names of the script objects that the article and comment pages define; every call into the
	 * page goes through one of them, and the console check in init matches these names.
	 */
	public static final String ARTICLE_SDK = "BoardSDKArticle";
	public static final String COMMENT_SDK = "BoardSDKComment";

	// Article Editor Url
	static final String URL_WRITE = "/editor.html?";
	// Comment Editor Url
	static final String URL_WRITE_COMMENT = "/commentEditor.html?";

	// for PageLoad
	private String boardAlias;
	/**
	 * Read from the opened Uri; a value above zero selects an existing article to modify or to
	 * comment on, and zero or less means none.
	 */
	private long articleId;
	private String serviceAlias;
	/**
	 * Target comment: the one being modified, or the parent when replying.
	 */
	private long commentId;

	private int categoryId;

	/**
	 * Defaults to MAX_COUNT_ATTACH_IMAGE, which is ten images.
	 */
	private int maxImageCount = MAX_COUNT_ATTACH_IMAGE;

	private String fileToken;

	private String contents;
	/**
	 * Copied onto the article as reserved1 on submit, but only when it is not null.
	 */
	private Map reserved1;

	// 게시물 작성 시 사용할 field
	Nc2Article nc2Article = new Nc2Article();
	/**
	 * Image path and kind set by requestWriteComment; makeComment posts the path instead of the
	 * text when a path is present, and both fields are cleared once the write answers.
	 */
	private String commentImage;
	private String commentType;

	public static final int MAX_COUNT_ATTACH_IMAGE = 10;

	static final String reg = "(?:youtube(?:-nocookie)?\\.com\\/(?:[^\\/\\n\\s]+\\/\\S+\\/|(?:v|e(?:mbed)?)\\/|\\S*?[?&]v=)|youtu\\.be\\/)([a-zA-Z0-9_-]{11})";

	public EditorViewCore(Context context) {
		super(context);
		init();
	}

	public EditorViewCore(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditorViewCore(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setWebViewClient(new BArticleWebViewClient(getContext(), this));
		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				if(!TextUtils.isEmpty(consoleMessage.message())){
					if(consoleMessage.message().contains("Uncaught ReferenceError: BoardSDKArticle is not defined")
							|| consoleMessage.message().contains("Uncaught ReferenceError: BoardSDKComment is not defined")) {
						onJSError();
					}
				}
				return super.onConsoleMessage(consoleMessage);
			}
		});

		addJavascriptInterface(this, "nc2sdk");
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Subscribes only while attached, so onSubscribed receives image-attachment events only
		// then; detaching unsubscribes and clears the shared FileUploadHelper.
		SimpleEvent.get().add(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		SimpleEvent.get().remove(this);
		FileUploadHelper.getInstance().clear();
	}

	@Override
	public EditorViewCallback getCallback() {
		return callback;
	}

	public void setCallback(EditorViewCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean isModify() {
		return isModify;
	}

	@Override
	public long getArticleId() {
		return articleId;
	}

	@Override
	public void loadArticle(String boardAlias, long articleId) {
		// Fetches the article and hands its raw response text to the page's viewData; on failure
		// only the progress is closed and the page stays empty. The service alias comes from the
		// field set by overwrite, not from a parameter.
		openProgress();
		Nc2Article.get(serviceAlias, boardAlias, articleId, false, new Nc2ApiCallback<Nc2Article>() {
			@Override
			public void onResult(Nc2ApiResponse<Nc2Article> response) {
				closeProgress();
				if (response.isSuccess()) {
					String responseText = response.getResponseText();
					callScript(String.format("%s.viewData(\"%s\")",
							ARTICLE_SDK, IUUtil.appendReverseSlash(responseText)));
				}
			}
		});
	}

	@Override
	public long getCommentId() {
		return commentId;
	}

	@Override
	public void loadComment(String boardAlias, long commentId) {
		openProgress();
		Nc2Comment.get(serviceAlias, boardAlias, commentId, new Nc2ApiCallback<Nc2Comment>() {
			@Override
			public void onResult(Nc2ApiResponse<Nc2Comment> response) {
				closeProgress();
				if (response.isSuccess()) {
					String responseText = response.getResponseText();
					callScript(String.format("%s.viewData(\"%s\")", COMMENT_SDK, IUUtil.appendReverseSlash(responseText)));
				}
			}
		});
	}

	@Override
	public String getBoardAlias() {
		return boardAlias;
	}

	/**
	 * A new comment with a comment id is a reply to that comment; with isModify, the same id means
	 * the comment itself is being edited.
	 */
	public boolean isCommentReply(){
		return type == WebEditorType.COMMENT && !isModify && commentId > 0;
	}

	public WebEditorType getType() {
		return type;
	}

	public String getFileToken() {
		return fileToken;
	}

	@Override
	public void setFileToken(String token) {

	}

	public int getMaxImageCount() {
		return maxImageCount;
	}

	public void setMaxImageCount(int maxImageCount) {
		this.maxImageCount = maxImageCount;
	}

	@Override
	public String getServiceAlias() {
		return serviceAlias;
	}

	/**
	 * Only parses state and loads nothing, which is why load calls it before building the page
	 * URL.
	 */
	public void overwrite(Uri uri) {
		boardAlias = IUri.getBoardAlias(uri);
		articleId = IUri.getArticleId(uri);
		commentId = IUri.getCommentId(uri);

		// When the board is not known locally, boardType keeps its previous value, which is 1 by
		// default.
		Nc2Board nc2Board = Nc2Board.get(boardAlias);
		if (nc2Board != null) {
			boardType = nc2Board.boardType;
		}

		isModify = IUri.getParamBoolean(uri, IUri.Param.isModify);


		// Picks the comment editor when an article is given and either a new comment is written or
		// a comment id is given. Traces: article 5, not modifying, gives COMMENT; article 5,
		// modifying comment 9, gives COMMENT; article 5, modifying with comment 0, edits the
		// article and gives ARTICLE; article 0 gives ARTICLE.
		if (!TextUtils.isEmpty(boardAlias) && articleId > 0
				&& (!isModify || commentId > 0)) {
			type = WebEditorType.COMMENT;
		} else {
			type = WebEditorType.ARTICLE;
		}

		serviceAlias = IUri.getParam(uri, IUri.Param.serviceAlias);
		categoryId = IUri.getParamInteger(uri, IUri.Param.categoryId);
	}

	public void load(Uri uri) {

		overwrite(uri);

		loadInternal();

		// Images listed in the Uri are uploaded right after the page load starts, and they are
		// inserted into the page when the upload finishes.
		String imagePaths = IUri.getParam(uri, IUri.Param.imagePaths);
		if (!TextUtils.isEmpty(imagePaths)) {
			uploadAndAttachImage(imagePaths);
		}
	}

	private void loadInternal() {
		// Builds host plus page plus query, with each parameter appended after a leading
		// ampersand. A new article in service s gives
		// host/editor.html?&appId=<id>&serviceAlias=s&locale=<locale>, with region added when it
		// is set.
		StringBuilder url = new StringBuilder();
		url.append(RuntimeEnvironment.WEB_CONTENTS_HOST)
				.append(type == WebEditorType.ARTICLE ? URL_WRITE : URL_WRITE_COMMENT);

		url.append("&appId=")
				.append(CommunityCore.getAppId());

		if(!TextUtils.isEmpty(RuntimeEnvironment.REGION)){
			url.append("&region=")
					.append(RuntimeEnvironment.REGION);
		}

		// Only the id that matches the editor type is sent: articleId for the article page and
		// commentId for the comment page, so a comment page gets no article id.
		if (type == WebEditorType.ARTICLE) {
			if (articleId > 0) {
				url.append("&articleId=").append(articleId);
			}
		}

		if (type == WebEditorType.COMMENT) {
			if (commentId > 0) {
				url.append("&commentId=").append(commentId);
			}
		}

		if (!TextUtils.isEmpty(serviceAlias)) {
			url.append("&serviceAlias=").append(serviceAlias);
		}

		url.append("&locale=").append(CommunityCore.getLocale());

		loadUrl(url.toString());
	}

	@Override
	public void applyTheme() {
		// Sends the theme JSON for the current activity to the page's colorCodes. The JSON goes
		// through IUUtil.appendReverseSlash first because it is placed inside a double-quoted
		// script argument.
		callScript(String.format(type == WebEditorType.ARTICLE ?
						ARTICLE_SDK + ".colorCodes(\"%s\")"
						: COMMENT_SDK + ".colorCodes(\"%s\")",
				IUUtil.appendReverseSlash(
						IUTheme.getWebThemeJson(getActivity()))));
	}

	/**
	 * Each request method runs a script that reads a value from the SDK object and passes it
	 * straight back to the nc2sdk method of the same name; the answer arrives later on the
	 * matching received method.
	 */
	public void requestImageCount() {
		callScript(String.format(
				"nc2sdk.getImagesCount(%s.getImagesCount())",
				type == WebEditorType.COMMENT ? COMMENT_SDK : ARTICLE_SDK));
	}

	public void requestThumbnail() {
		callScript(String.format(
				"nc2sdk.getDataOnlyImage(%s.getDataOnlyImage())",
				type == WebEditorType.COMMENT ? COMMENT_SDK : ARTICLE_SDK));
	}

	public void requestTitle() {
		callScript(String.format(
				"nc2sdk.getDataTitle(%s.getDataTitle())",
				type == WebEditorType.COMMENT ? COMMENT_SDK : ARTICLE_SDK));
	}

	public void requestContents() {
		callScript(String.format(
				"nc2sdk.getDataContents(%s.getDataContents())",
				type == WebEditorType.COMMENT ? COMMENT_SDK : ARTICLE_SDK));
	}

	/**
	 * Same as close; the flag is set here and then set again inside close.
	 */
	public void requestExit() {
		setFinishFlag(true);
		close();
	}

	/**
	 * Runs through a javascript: URL rather than callScript; the JSON array is passed to
	 * setRowDataImages as a quoted string.
	 */
	public void requestInsertImages(String json) {
		loadUrl(String.format(
				"javascript:%s.setRowDataImages(\"%s\")",
				type == WebEditorType.COMMENT ? COMMENT_SDK : ARTICLE_SDK,
				IUUtil.appendReverseSlash(json)));
	}

	public void setFinishFlag(boolean finishFlag) {
		this.finishFlag = finishFlag;
	}

	/**
	 * First step for boards of type 3. When closing, any image counts as content that would be
	 * lost, so confirmation is asked; with no images the check goes straight to contents and skips
	 * the title. When submitting, zero images stops with an alert, and an unparsable answer also
	 * arrives here as zero.
	 */
	@Override
	public void receivedImageCount(int imageCount) {
		if (finishFlag) {
			if (imageCount > 0) {
				finishWithContents();
			} else {
				requestContents();
			}
		} else {

			if (imageCount == 0) {
				IUThemeDialog.alert(getActivity(),
						R.string.nc2_error_on_write_article_image);
				blockedTap = false;
				return;
			}

			requestTitle();
		}
	}

	/**
	 * When closing, a title alone is enough to ask for confirmation; otherwise the contents
	 * decide. When submitting, an empty title stops with an alert, and a non-empty title is stored
	 * on nc2Article before the thumbnail is requested.
	 */
	@Override
	public void receivedTitle(String title) {
		if (finishFlag) {
			if (!TextUtils.isEmpty(title)) {
				finishWithContents();
			} else {
				requestContents();
			}
		} else {
			if (TextUtils.isEmpty(title)) {
				IUThemeDialog.alert(getActivity(),
						R.string.nc2_error_on_write_article_title);
				blockedTap = false;
				return;
			}

			nc2Article.title = title;
			requestThumbnail();
		}
	}

	/**
	 * Not validated. thumbnailUrl is set only when the answer is non-empty, so a value from an
	 * earlier attempt on the same nc2Article stays; contents are requested in every case.
	 */
	@Override
	public void receivedThumbnail(String imagePath) {
		if (!TextUtils.isEmpty(imagePath)) {
			nc2Article.thumbnailUrl = imagePath;
		}

		requestContents();
	}

	/**
	 * Last step of both chains. When closing, empty contents finish at once and any contents ask
	 * for confirmation.
	 */
	@Override
	public void receivedContents(String contents) {
		if (finishFlag) {
			if (!TextUtils.isEmpty(contents)) {
				finishWithContents();
			} else {
				finishInternal();
			}
			return;
		}

		// A comment needs text or an image; when both are present, makeComment posts the image.
		if (type == WebEditorType.COMMENT) {

			if (!TextUtils.isEmpty(commentImage) || !TextUtils.isEmpty(contents)) {
				makeComment(contents, commentImage, commentType);
			} else {
				IUThemeDialog.alert(getActivity(),
						R.string.nc2_error_on_write_article_text);
				blockedTap = false;
			}

		} else {
			// Boards of type 3 accept empty contents, since their images were already checked in
			// receivedImageCount.
			if (boardType == 3
					|| !TextUtils.isEmpty(contents)) {
				nc2Article.contents = contents;
			} else {
				IUThemeDialog.alert(getActivity(),
						R.string.nc2_error_on_write_article_text);
				blockedTap = false;
				return;
			}

			nc2Article.userAgent = BSession.userAgent();

			if (!TextUtils.isEmpty(getFileToken())) {
				nc2Article._fileTokenId = getFileToken();
			}

			if (reserved1 != null) {
				nc2Article.reserved1 = reserved1;
			}

			// A fresh dialog is created and shown for each submission; the write and modify
			// callbacks dismiss it and clear blockedTap before handling the result.
			progressDialog = IUUtil.progressDialog(getActivity());
			progressDialog.show();

			// A positive articleId edits the existing article; otherwise a new one is written with
			// -1 as the last id argument. On success a toast is shown, ModifiedArticle or
			// NewArticle is broadcast, and the editor closes.
			if (articleId > 0) {

				nc2Article.articleId = articleId;

				Nc2Article.modify(serviceAlias, boardAlias, nc2Article, categoryId, articleId,
						new Nc2ApiCallback<Long>() {
					@Override
					public void onResult(Nc2ApiResponse<Long> response) {
						blockedTap = false;
						progressDialog.dismiss();

						if (response.isSuccess()) {
							IUUtil.showToast(getActivity(), R.string.nc2_done_modify_article);
							SimpleEvent.get()
									.sendEvent(Event.EventBuilder.with(UIEvent.ModifiedArticle)
											.build());
							finishInternal();

						} else {
							if (isBannedAccount(response.apiError)) {
								IUUtil.showToast(getActivity(), R.string.nc2_write_ban);
							} else {
								IUThemeDialog.alert(getActivity(), R.string.nc2_fail);
							}
							return;
						}
					}
				});
			} else {
				Nc2Article.write(serviceAlias, boardAlias, nc2Article, categoryId, -1L, new Nc2ApiCallback<Long>() {
					@Override
					public void onResult(Nc2ApiResponse<Long> response) {
						blockedTap = false;
						progressDialog.dismiss();

						if (response.isSuccess()) {
							IUUtil.showToast(getActivity(), R.string.nc2_done_write_article);
							SimpleEvent.get().sendEvent(Event.EventBuilder.with(UIEvent.NewArticle).build());
							finishInternal();

						} else {

							// Module codes 1014 and 101020 select the repeated-write message,
							// checked before the ban check.
							if (response.apiError != null && (response.apiError.module == 1014 || response.apiError.module == 101020)) {
								IUThemeDialog.alert(getActivity(), R.string.nc2_write_denied_with_repeat);
								return;
							}

							if (isBannedAccount(response.apiError)) {
								IUUtil.showToast(getActivity(), R.string.nc2_write_ban);
							} else {
								IUThemeDialog.alert(getActivity(), R.string.nc2_fail);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Shows the ban toast itself and returns true when the error module is 1013; a null error
	 * counts as not banned.
	 */
	private boolean isBannedAccount(BaseApi error) {
		if (error != null && error.module == 1013) {
			IUUtil.showToast(getActivity(), R.string.nc2_write_ban);
			return true;
		}

		return false;
	}

	/**
	 * Hides the keyboard and starts the leave check with the same first request as done, but with
	 * finishFlag set. If the page never answers because its SDK object is missing, onJSError
	 * closes the editor.
	 */
	public void close() {
		IUDeviceUtil.hideSoftKeyboard(this);

		finishFlag = true;

		if (type == WebEditorType.ARTICLE) {
			if (boardType == 3) {
				requestImageCount();
			} else {
				requestTitle();
			}
		} else {
			requestContents();
		}
	}

	/**
	 * The submit chain runs through the page, so the tap stays blocked until an alert or a server
	 * answer clears it; a second tap in between returns here.
	 */
	public void done() {
		if (blockedTap) {
			return;
		}

		blockedTap = true;

		finishFlag = false;

		if (type == WebEditorType.ARTICLE) {
			if (boardType == 3) {
				requestImageCount();
			} else {
				requestTitle();
			}
		} else {
			requestContents();
		}
	}

	/**
	 * Assumes the view was created with an Activity as its context; any other context type fails
	 * the cast.
	 */
	protected Activity getActivity() {
		return (Activity) getContext();
	}

	/**
	 * Asks whether to leave, and confirming closes through the callback. Both flags are reset
	 * right away rather than on the dialog result, so after cancelling, done and close work again.
	 */
	private void finishWithContents() {
		IUThemeDialog.alert(getActivity(),
				localizingString(getActivity(), R.string.nc2_alert_back_on_writing),
				R.string.nc2_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishInternal();
					}
		}, R.string.nc2_cancel, null);
		blockedTap = false;
		finishFlag = false;
	}

	/**
	 * Closing is left to the callback; without one, nothing happens.
	 */
	private void finishInternal() {
		if (callback != null) {
			callback.onCallClose();
		}
	}

	/**
	 * Called by the page through the "nc2sdk" bridge with the value the request script read. Runs
	 * on the WebView's JavaBridge thread, so each answer is posted to the UI thread.
	 */
	@JavascriptInterface
	public void getDataContents(String jsValue) {
		CLog.i(TAG, "getDataContents = %s", jsValue);
		post(() -> receivedContents(jsValue));
	}

	@JavascriptInterface
	public void getImagesCount(String imageCount) {
		CLog.i(TAG, "getImagesCount = %s", imageCount);
		// An answer that is not a number is logged and counted as zero images.
		int count = 0;
		try {
			count = Integer.parseInt(imageCount);
		} catch (NumberFormatException e) {
			CLog.e(TAG, "NumberFormatException : imageCount = %s", imageCount);
		}
		final int parsedCount = count;
		post(() -> receivedImageCount(parsedCount));
	}

	@JavascriptInterface
	public void getDataTitle(String jsValue) {
		CLog.i(TAG, "getDataTitle = %s", jsValue);
		post(() -> receivedTitle(jsValue));
	}

	@JavascriptInterface
	public void getDataOnlyImage(String jsValue) {
		CLog.i(TAG, "getDataOnlyImage = %s", jsValue);
		post(() -> receivedThumbnail(jsValue));
	}

	/**
	 * Dismisses and drops the dialog only while it is showing, so a dialog that was created but
	 * never shown is kept for the next openProgress.
	 */
	protected void closeProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Creates the dialog when none exists, but does not show it.
	 */
	protected void openProgress() {
		if (progressDialog == null) {
			progressDialog = IUUtil.progressDialog(getContext());
		}
	}

	/**
	 * Posts the image path as the comment body when one is given, otherwise the rich text.
	 * nowEditing records whether text was typed: after an image is posted, the editor stays open
	 * if text was typed and closes otherwise; a text-only comment always closes.
	 */
	void makeComment(String richText, final String imagePath, final String imageType) {
		final boolean nowEditing = !TextUtils.isEmpty(richText);

		final Nc2Comment comment = new Nc2Comment();

		if (TextUtils.isEmpty(imagePath)) {
			comment.contents = richText;
		} else {
			comment.contents = imagePath;
		}

		comment.userAgent = BSession.userAgent();

		// A new comment goes to the article with commentId as its parent, zero when not replying,
		// and NewComment carries the new id from response.result. Editing sends only commentId and
		// the body, then broadcasts ModifiedComment.
		if (!isModify) {
			Nc2Comment.write(serviceAlias, boardAlias, articleId, commentId, comment, new Nc2ApiCallback<Long>() {
				@Override
				public void onResult(Nc2ApiResponse<Long> response) {
					blockedTap = false;

					if (response.isSuccess()) {

						if (!TextUtils.isEmpty(imagePath)) {
							if (TextUtils.equals("image", imageType)) {
								IUUtil.showToast(getActivity(), R.string.nc2_register_image);
							} else if (TextUtils.equals("emoticon", imageType)) {
								IUUtil.showToast(getActivity(), R.string.nc2_register_emoticon);
							}

							if (!nowEditing) {
								finishInternal();
							}
						} else {
							finishInternal();
						}

						// The image fields are cleared after both success and failure, so a later
						// text-only send does not repost the image.
						commentImage = null;
						commentType = null;

						SimpleEvent.get()
								.sendEvent(Event.EventBuilder.with(UIEvent.NewComment)
										.addParam("article_id", articleId)
										.addParam("comment_id", response.result)
										.addParam("parent_comment_id", commentId)
										.build());

					} else {
						if (!isBannedAccount(response.apiError)) {
							IUThemeDialog.alert(getActivity(),
									R.string.nc2_error_on_write_comment,
									R.string.nc2_confirm, null);
						}

						commentImage = null;
						commentType = null;
					}
				}
			});
		} else {
			Nc2Comment.modify(serviceAlias, boardAlias, commentId, comment.contents, new Nc2ApiCallback<String>() {
				@Override
				public void onResult(Nc2ApiResponse<String> response) {
					blockedTap = false;
					if (response.isSuccess()) {
						finishInternal();

						SimpleEvent.get()
								.sendEvent(Event.EventBuilder.with(UIEvent.ModifiedComment)
										.addParam("article_id", articleId)
										.addParam("comment_id", commentId)
										.build());
					} else {
						if (!isBannedAccount(response.apiError)) {
							IUThemeDialog.alert(getActivity(),
									R.string.nc2_error_on_write_comment,
									R.string.nc2_confirm, null);
						}
					}
				}
			});
		}
	}

	@Override
	public void openImagePicker(int count, String extra) {
		if (callback != null) {
			callback.onCallOpenPicker(count, fileToken, extra);
		}
	}

	public void insertImage(String resultJson) {
		requestInsertImages(resultJson);
	}

	@Override
	public void openVideoPicker() {
		IUThemeDialog.edit((Activity) getContext(), R.string.nc2_editor_video_url_input_title,
				R.string.nc2_editor_video_url_input_msg, R.string.nc2_register,
				new IUThemeDialog.OnConfirmEditedText() {
			@Override
			public void onConfirmEditedText(EditText v, String edited) {
				edited = edited.trim();
				if (TextUtils.isEmpty(edited)) {
					IUUtil.showToast(getContext(), R.string.nc2_fail_to_attach_video);
					return;
				}

				// Input with no recognizable id is rejected. An accepted id is rebuilt into a
				// standard watch URL and sent to the article SDK object, whichever editor type is
				// loaded.
				String videoId = getVideoId(edited);

				if (TextUtils.isEmpty(videoId)) {
					IUUtil.showToast(getContext(), R.string.nc2_fail_to_attach_video);
					return;
				}

				loadUrl(String.format("javascript:%s.setDataYoutubeVideo(\"%s\")",
						ARTICLE_SDK, String.format("https://www.youtube.com/watch?v=%s", videoId)));

				IUDeviceUtil.hideSoftKeyboard(v);
			}

			@Override
			public void onCancelEditedText(EditText v) {
				IUDeviceUtil.hideSoftKeyboard(v);
			}
		});
	}

	/**
	 * Matches anywhere in the string, ignoring case, and returns the first captured id; it returns
	 * null for null, blank or unmatched input.
	 */
	String getVideoId(String videoUrl) {
		if (videoUrl != null && videoUrl.trim().length() > 0) {
			Pattern compiledPattern = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
			Matcher matcher = compiledPattern.matcher(videoUrl);

			if (matcher.find()) {
				return matcher.group(1);
			}
		}

		return null;
	}

	@Override
	public void requestWriteComment(String imagePath, String imageType) {
		this.commentType = imageType;
		this.commentImage = imagePath;
		requestContents();
	}

	@Override
	public void onJSError() {
		if (finishFlag) {
			finishInternal();
		}
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setReserved1(Map reserved1) {
		this.reserved1 = reserved1;
	}

	@Override
	public void onCallOpenPicker(int maxCount, String fileToken, String url) {
		if(callback != null){
			callback.onCallOpenPicker(maxCount, fileToken, url);
		}else{
			openImagePicker(maxCount, url);
		}
	}

	@Override
	public void onSubscribed(Event event) {
		if(event.is("com.sybenex.sdk.community.board.event.EVENT_ATTACHED_IMAGES")){
			String imgUploadResult = event.getParam("UPLOAD_RESULT").toString();
			String imgUploadSize = event.getParam("UPLOAD_IMAGE_SIZE").toString();
			if(TextUtils.isEmpty(imgUploadResult)){
				return;
			}

			// BitmapFactory.Options serves here only as a holder for width and height. A JSON
			// error leaves the map with the entries read so far and insertion goes on; images with
			// no entry get no size set here.
			Map<String, BitmapFactory.Options> outSizeMap = new HashMap<>();

			try{
				JSONArray imgSizeArray = new JSONArray(imgUploadSize);
				for(int i = 0; i < imgSizeArray.length(); i++){
					JSONObject sizeObject = imgSizeArray.getJSONObject(i);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.outHeight = sizeObject.getInt("height");
					options.outWidth = sizeObject.getInt("width");
					outSizeMap.put(sizeObject.getString("name"), options);
				}
			}catch(JSONException e){
				CLog.e(TAG, "JSONException uploadSize(height,width,name) = %s", imgUploadSize);
			}

			// The details are derived from the raw result string through getDetails; an empty list
			// means nothing usable came back.
			Nc2FileServer.FileUploadResult fileUploadResult = new Nc2FileServer.FileUploadResult();
			fileUploadResult.uploadResult = imgUploadResult;
			List<Nc2FileServer.FileUploadResultDetail> uploadResultDetails = fileUploadResult.getDetails();
			if(uploadResultDetails.size() > 0){
				StringBuilder sb = new StringBuilder();
				sb.append("[");

				for(int i = 0; i < uploadResultDetails.size(); i++){
					Nc2FileServer.FileUploadResultDetail detail = uploadResultDetails.get(i);
					BitmapFactory.Options options = outSizeMap.get(detail.name);
					if(options != null){
						detail._width = options.outWidth;
						detail._height = options.outHeight;
					}
					if(i > 0){
						sb.append(",");
					}

					sb.append(detail.toJsonParameter());
				}

				sb.append("]");

				requestInsertImages(sb.toString());

			}else{
				IUUtil.showToast(getActivity(), R.string.nc2_unsupported_image);
			}

			// The helper is marked done after either branch, but not when the result was empty and
			// the method returned early.
			FileUploadHelper.getInstance().completedUpload();
			FileUploadHelper.getInstance().clearJob();

		}
	}

	public void uploadAndAttachImage(String path) {
		// The parameter is URL-decoded, split on commas, and each path trimmed; for example
		// a%2C%20b decodes to "a, b" and gives a and b.
		String[] paths = URLDecoder.decode(path).split(",");
		for(int idx = 0; idx < paths.length; idx++){
			paths[idx] = paths[idx].trim();
		}


		// Toasts report the start, success and failure of the upload. On success the details get
		// sizes from the result's sizeMap and are inserted as one JSON array, the same form that
		// onSubscribed builds.
		BCapture.uploadImage(getContext(), serviceAlias, boardAlias, new BCapture.OnUploadImageCallback() {
			@Override
			public void onPreUpload() {
				IUUtil.showToast(getContext(), "이미지 업로드 중입니다");
			}

			@Override
			public void onProgressUpload(int percent) {

			}

			@Override
			public void onPostUpload(Nc2FileServer.FileUploadResult fileUploadResult) {

				IUUtil.showToast(getContext(), "이미지 업로드가 성공했습니다");

				StringBuilder sb = new StringBuilder();
				sb.append("[");

				Map<String, BitmapFactory.Options> outSizeMap = fileUploadResult.sizeMap;

				List<Nc2FileServer.FileUploadResultDetail> uploadResultDetails = fileUploadResult.getDetails();
				for(int i = 0; i < uploadResultDetails.size(); i++){
					Nc2FileServer.FileUploadResultDetail detail = uploadResultDetails.get(i);
					BitmapFactory.Options options = outSizeMap.get(detail.name);
					if(options != null){
						detail._width = options.outWidth;
						detail._height = options.outHeight;
					}
					if(i > 0){
						sb.append(",");
					}

					sb.append(detail.toJsonParameter());
				}

				sb.append("]");

				requestInsertImages(sb.toString());
			}

			@Override
			public void onFailUpload() {
				IUUtil.showToast(getContext(), "이미지 업로드가 실패했습니다");
			}
		}, paths);
	}
}
